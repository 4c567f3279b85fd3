package app.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Posted after a list is filled. Mode 1 scrolls the vertical list to the row at index and gives
 * that row focus; nothing happens when the list has no such row.
 */
public final class ScrollToItemRunnable implements Runnable {
    public final int mode;

    public final LinearLayout list;

    public final int index;

    public final ScrollView scroll;

    public ScrollToItemRunnable(LinearLayout list, int index, ScrollView scroll, int mode) {
        this.mode = mode;
        this.list = list;
        this.index = index;
        this.scroll = scroll;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 1: {
                View row = this.list.getChildAt(this.index);
                if (row != null) {
                    // The row's top is measured inside the list, which is the scroll view's only
                    // child.
                    this.scroll.scrollTo(0, this.list.getTop() + row.getTop());
                    row.requestFocus();
                }
                break;
            }
        }
    }
}
