/*
 * Adapts a Kotlin Function0 into a view click handler, so any task object can back a button. The
 * clicked view and the callback's result are ignored.
 */
package app.ui;

import android.view.View;

import kotlin.jvm.functions.Function0;

/**
 * Every action value runs the same callback.invoke(), so action only selects between identical
 * branches.
 */
public final class TaskClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Invoked once per click, on the UI thread.
     */
    public final Function0 callback;

    public TaskClickListener(final Function0 callback, final int action) {
        this.action = action;
        this.callback = callback;
    }

    @Override
    public final void onClick(final View view) {
        switch (action) {
            case 0 -> {
                callback.invoke();
            }
            case 1 -> {
                callback.invoke();
            }
            default -> {
                callback.invoke();
            }
        }
    }
}
