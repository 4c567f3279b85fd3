/*
 * Wraps a Throwable as a serializable value; two wrappers are equal when their exceptions are
 * equal, and the hash and string forms come from the exception.
 */
package app.common;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class Failure implements Serializable {
    public final Throwable exception;

    public Failure(Throwable exception) {
        this.exception = exception;
    }

    @Override 
    public final boolean equals(Object obj) {
        return (obj instanceof Failure) && Intrinsics.areEqual(this.exception, ((Failure) obj).exception);
    }

    @Override 
    public final int hashCode() {
        return this.exception.hashCode();
    }

    @Override 
    public final String toString() {
        return "Failure(" + this.exception + ")";
    }
}
