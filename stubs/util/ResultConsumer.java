// Stand-in for media3's util Consumer: receives each result a decoder produces.
package util;

public interface ResultConsumer<T> {
    void accept(T result);
}
