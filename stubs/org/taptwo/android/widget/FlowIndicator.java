/*
 * Stand-in for the carousel library's flow indicator: a dot for each item of its ViewFlow, the
 * shown one white.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A View here; the library's FlowIndicator is an interface.
 */
public class FlowIndicator extends View {
    ViewFlow viewFlow;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewFlow == null || viewFlow.getAdapter() == null) {
            return;
        }
        int count = viewFlow.getAdapter().getCount();
        float radius = getHeight() / 4f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == viewFlow.getSelectedItemPosition() ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(getWidth() / 2f + (i - (count - 1) / 2f) * radius * 4, getHeight() / 2f, radius, paint);
        }
    }
}
