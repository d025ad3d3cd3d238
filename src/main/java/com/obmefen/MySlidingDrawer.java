package com.obmefen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The settings drawer: its first child is the handle, its second the content, which slides up to
 * open and down to close in STEPS steps, one a DrawerHandler message. It is locked while it moves.
 */
public class MySlidingDrawer extends LinearLayout {
    static final int STEPS = 8;
    boolean locked;
    boolean opened;
    DoneCallback doneCallback;
    ReadyCallback readyCallback;
    private final DrawerHandler handler = new DrawerHandler(this);
    private int step;
    private int direction;

    public MySlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void open() {
        move(1);
    }

    void close() {
        move(-1);
    }

    private void move(int direction) {
        locked = true;
        this.direction = direction;
        // Starts the step chain at once; each later step is sent 20 ms after the one before.
        handler.sendEmptyMessage(1000);
    }

    /** One animation step; the last one unlocks the drawer and reports it opened or closed. */
    void finishAnimation() {
        // step stays in 0..STEPS: 0 is closed and STEPS is open.
        step += direction;
        place();
        // The chain ends at either end, after 8 steps opening and after 8 steps back closing.
        if (step > 0 && step < STEPS) {
            handler.sendEmptyMessageDelayed(1000, 20);
            return;
        }
        locked = false;
        // Both callbacks must be set before the first move, or the last step throws.
        opened = step == STEPS;
        if (opened) {
            doneCallback.onDone();
        } else {
            readyCallback.onReady();
        }
    }

    private void place() {
        View content = getChildAt(1);
        // Hides the unopened part of the content. Step 2 of 8 with 400 px content moves 400 * 6 /
        // 8 = 300 px down.
        setTranslationY(content.getHeight() * (STEPS - step) / (float) STEPS);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Applied again after layout, since the content height is known only then.
        place();
    }
}
