package app.ui;

import android.view.View;

import com.vtechhub.ott.MainActivity;

/**
 * Every action value runs the same callback.b(), so action only selects between identical
 * branches.
 */
public final class ClickActionListener2 implements View.OnClickListener {
    public final int action;
    public final f1.a_2 callback;

    public ClickActionListener2(final f1.a_2 callback, final int n) {
        this.action = n;
        this.callback = callback;
    }

    @Override
    public final void onClick(final View view) {
        switch (action) {
            case 0 -> {
                int maxItems = MainActivity.MAX_ITEMS;
                callback.b();
            }
            case 1 -> {
                int maxItems = MainActivity.MAX_ITEMS;
                callback.b();
            }
            default -> {
                int maxItems = MainActivity.MAX_ITEMS;
                callback.b();
            }
        }
    }
}
