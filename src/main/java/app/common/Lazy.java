/*
 * Computes a value once, on the first getValue, and caches it with double-checked locking: the
 * volatile field is read without the lock, and only while it still holds the UNINITIALIZED marker
 * does a thread lock and check again before running the initializer.
 */
package app.common;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class Lazy implements Serializable {
    public Function0 initializer;

    public final Object lock;

    public volatile Object value = Done.UNINITIALIZED;

    public Lazy(Function0 task) {
        this.initializer = task;
        this.lock = this;
    }

    public final Object getValue() {
        Object obj = this.value;
        Done done = Done.UNINITIALIZED;
        if (obj == done) {
            synchronized (this.lock) {
                obj = this.value;
                if (obj == done) {
                    Function0 task = this.initializer;
                    Intrinsics.checkNotNull(task);
                    obj = task.invoke();
                    this.value = obj;
                    // Dropping the initializer after its single use lets whatever it captured be
                    // collected.
                    this.initializer = null;
                }
            }
        }
        return obj;
    }

    @Override 
    public final String toString() {
        // Reads the field directly, so printing never triggers the computation.
        return this.value != Done.UNINITIALIZED ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
