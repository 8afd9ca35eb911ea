/*
 * Draws a pie chart of GPRS versus WIFI traffic in a circle at fixed coordinates: first a full red
 * disc, then a blue wedge whose angle is the GPRS share of the combined total. The constructors
 * only store the two records and the display metrics. onDraw does all the drawing and draws
 * nothing while the WIFI record is null.
 */
package com.melroria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.melroria.dao.TrafficDataDao;
import com.melroria.model.RecordItem;

/**
 * 饼状图
 *
 */
public class TrafficDataView extends View {

    private DisplayMetrics dm = new DisplayMetrics();
    private RecordItem recordWIFIItem;
    private RecordItem recordGPRSItem;

    public TrafficDataView(Context context, AttributeSet attr, RecordItem recordWIFIItem, RecordItem recordGPRSItem) {
        super(context, attr);
        dm = context.getApplicationContext().getResources().getDisplayMetrics();
        this.recordWIFIItem = recordWIFIItem;
        this.recordGPRSItem = recordGPRSItem;
    }

    public TrafficDataView(Context context, RecordItem recordWIFIItem, RecordItem recordGPRSItem) {
        super(context);
        dm = context.getApplicationContext().getResources().getDisplayMetrics();
        this.recordWIFIItem = recordWIFIItem;
        this.recordGPRSItem = recordGPRSItem;
    }

    protected void onDraw(Canvas canvas) {
        if (recordWIFIItem != null) {
            super.onDraw(canvas);
            Paint gprsPaint = new Paint();
            gprsPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            gprsPaint.setColor(Color.BLUE);
            gprsPaint.setStyle(Paint.Style.FILL);
            Paint backgroundPaint = new Paint();
            backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            backgroundPaint.setColor(Color.RED);
            backgroundPaint.setStyle(Paint.Style.FILL);

            RectF oval;
            // A 240x320 display gets a 120-pixel circle and any other display a 200-pixel one,
            // both placed at fixed offsets from the view's top-left corner.
            if (dm.widthPixels == 240 && dm.heightPixels == 320) {
                oval = new RectF(45f, 0f, 165f, 120f);
            }
            else {
                oval = new RectF(50f, 0f, 250f, 200f);
            }

            long tempGprsData = TrafficDataDao.getTotalData(recordGPRSItem);
            long tempWifiData = TrafficDataDao.getTotalData(recordWIFIItem);
            // GPRS share of the total: 30 GPRS and 90 WIFI give 0.25, a 90-degree blue wedge
            // starting at angle 0 over the red disc, which stays visible for the remaining 270
            // degrees. If both totals are 0, the double division yields NaN.
            double gprsShare = tempGprsData / (double) (tempGprsData + tempWifiData);
            // 画WIFI 没有数据 全是红色
            canvas.drawArc(oval, 0, 360, true, backgroundPaint);
            // 画GPRS 部分 蓝色
            canvas.drawArc(oval, 0, (float) gprsShare * 360, true, gprsPaint);
        }
    }
}
