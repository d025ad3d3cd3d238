/*
 * Fills the view with one colour, or, while start has given it text, paints black and scrolls that
 * text across. setColor and start/stop can be called in any order: onDraw checks text first, so a
 * running marquee ignores the fill and only uses color for the text. Each marquee frame moves the
 * text and schedules the next redraw 30 ms later, until stop clears the text.
 */
package com.obmefen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Paints the whole screen in the light's colour. While the marquee runs the screen is black and
 * the text scrolls across it in that colour.
 */
public class ScreenRenderer extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int color = Color.BLACK;
    String text;
    float textX;
    private int width;

    public ScreenRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setColor(int color) {
        this.color = color;
        invalidate();
    }

    void start(int w, int h, String text) {
        this.text = text;
        width = w;
        textX = w;
        // Text height is a quarter of the height passed to start, so h = 800 gives 200 px text.
        paint.setTextSize(h / 4f);
        invalidate();
    }

    void stop() {
        text = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (text == null) {
            canvas.drawColor(color);
            return;
        }
        canvas.drawColor(Color.BLACK);
        // Black text would vanish on the black background, so black is swapped for white.
        paint.setColor(color == Color.BLACK ? Color.WHITE : color);
        canvas.drawText(text, textX, (getHeight() + paint.getTextSize()) / 2, paint);
        textX -= 8;
        // Once the text's full measured width has passed the left edge, it restarts at the width
        // given to start.
        if (textX < -paint.measureText(text)) {
            textX = width;
        }
        postInvalidateDelayed(30);
    }
}
