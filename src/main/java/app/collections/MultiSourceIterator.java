/*
 * Walks one of three sources through an index held in position, with kind fixed at construction
 * choosing how hasNext, next and remove read the source: a list's size, an array's length, or a
 * view group's child count. Each call casts source to the type its kind implies, so a mismatched
 * pair fails with ClassCastException on first use. Only view-group iteration supports remove.
 */
package app.collections;

import android.view.View;
import android.view.ViewGroup;

import kotlin.collections.AbstractList;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates an AbstractList (kind 0), an array (kind 1) or a ViewGroup's children (any other
 * kind).
 */
public class MultiSourceIterator implements Iterator {
    public int position;
    public final int kind;
    public final Object source;

    public MultiSourceIterator(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override 
    public final boolean hasNext() {
        switch (this.kind) {
            case 0:
                return this.position < ((AbstractList) this.source).size();
            case 1:
                return this.position < ((Object[]) this.source).length;
            default:
                return this.position < ((ViewGroup) this.source).getChildCount();
        }
    }

    @Override 
    public final Object next() {
        switch (this.kind) {
            case 0: {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                int index = this.position;
                this.position = index + 1;
                return ((AbstractList) this.source).get(index);
            }
            case 1:
                try {
                    Object[] array = (Object[]) this.source;
                    int index = this.position;
                    this.position = index + 1;
                    return array[index];
                } catch (ArrayIndexOutOfBoundsException e) {
                    // Undo the increment so that a failed call leaves position at the array length
                    // and hasNext stays false.
                    this.position--;
                    throw new NoSuchElementException(e.getMessage());
                }
            default:
                // getChildAt returns null for an index outside the children, and that null is
                // reported as IndexOutOfBoundsException rather than NoSuchElementException.
                View result = ((ViewGroup) this.source).getChildAt(this.position++);
                if (result == null) {
                    throw new IndexOutOfBoundsException();
                }
                return result;
        }
    }

    @Override 
    public final void remove() {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            case 1:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                // Step back first so the following next reads the child that slid into the freed
                // slot. Example: after next returned child 2, position is 3; it drops to 2, child
                // 2 is removed, and the old child 3 comes next.
                this.position--;
                ((ViewGroup) this.source).removeViewAt(this.position);
                return;
        }
    }
    /**
     * Array form; sets kind 1 itself and rejects a null array before storing it.
     */
    public MultiSourceIterator(Object[] array) {
        this.kind = 1;
        Intrinsics.checkNotNullParameter(array, "array");
        this.source = array;
    }
}
