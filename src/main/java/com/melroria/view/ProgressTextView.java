/*
 * Draws a text view over a rounded, bordered background whose filled part grows from the left with
 * a percentage. setProgress stores the percentage and asks for a redraw. onDraw then paints the
 * fill, then the gray border, then lets TextView draw the text on top.
 */
package com.melroria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 自定义文本控件，用于在控件的背景显示进度信息
 *
 */
public class ProgressTextView extends TextView {

    // 进度百分比
    private int mPercent;

    // 圆角半径
    private static final float RX = 5.0f;
    private static final float RY = 5.0f;

    private static final float BORDER_WIDTH = 2.0f;

    /**
     * Alpha 200 of 255 keeps the green fill partly see-through.
     */
    private static final int FILL_COLOR = Color.argb(200, 126, 174, 0);

    private Paint mBorderPaint;
    private Paint mFillPaint;

    public ProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.GRAY);
        mBorderPaint.setStrokeWidth(BORDER_WIDTH);

        mFillPaint = new Paint();
        mFillPaint.setAntiAlias(true);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(FILL_COLOR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float l = getPaddingLeft();
        float t = getPaddingTop();
        float r = getPaddingRight();
        float b = getPaddingBottom();
        float w = getWidth();
        float h = getHeight();

        // The border runs from the left/top padding to the view size minus the right/bottom
        // padding. The fill starts as a copy of it, so both share left, top and bottom.
        RectF border = new RectF(l, t, w - r, h - b);
        RectF fill = new RectF(border);
        float currentWidth = border.right - border.left;
        // The fill's right edge is the border's width scaled by the percentage, offset by the left
        // padding; with width 200 and padding 10 on each side, 50 percent gives 50 * 180 / 100 +
        // 10 = 100.
        fill.right = mPercent * currentWidth / 100f + l;

        canvas.drawRoundRect(fill, RX, RY, mFillPaint);
        canvas.drawRoundRect(border, RX, RY, mBorderPaint);

        // Called last so the text is painted over the fill and the border.
        super.onDraw(canvas);
    }

    /**
     * 设置进度信息
     *
     * @param percentage 进度百分比
     */
    public void setProgress(int percentage) {
        // Negative values are ignored and the previous percentage is kept; invalidate schedules
        // onDraw to repaint with the new one.
        if (percentage >= 0) {
            mPercent = percentage;
            this.invalidate();
        }
    }
}
