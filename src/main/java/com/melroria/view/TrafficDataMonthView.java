/*
 * Draws a monthly bar chart of daily traffic totals, one green bar per record at its day's x
 * position, over labeled axes and eleven gray grid lines. The constructors capture the display
 * size and the chart date, and sort the caller's list in place, largest total first. onDraw finds
 * the largest total and rounds it two ways: getValue gives the axis label and getLongMaxValue
 * gives a byte maximum, both built on getGoodValue. Each bar is then scaled against that maximum.
 * A fixed layout is used on 240x320 displays, and a layout taken from the screen width and half
 * the screen height elsewhere.
 */
package com.melroria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.melroria.dao.TrafficDataDao;
import com.melroria.model.RecordItem;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TrafficDataMonthView extends View {

    private DisplayMetrics dm = new DisplayMetrics();
    private List<RecordItem> recordItems;
    /**
     * Display pixel size taken at construction, not the view's measured size, so the chart spans
     * the whole screen width.
     */
    private int width;
    private int height;
    /**
     * Y position of the X axis in the non-240x320 layout: half the display height.
     */
    private float myHeight;
    private static final int PADDING_LEFT = 30;
    private boolean isQVGA;
    private Date date;

    public TrafficDataMonthView(Context context, AttributeSet attr, List<RecordItem> recordItems) {
        super(context, attr);
        dm = context.getApplicationContext().getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
        // onDraw reads date; without one given, the chart is this month's.
        this.date = new Date();
        this.recordItems = recordItems;
        this.myHeight = height / 2f;
        if (dm.widthPixels == 240 && dm.heightPixels == 320) {
            isQVGA = true;
        }
        //排序
        Collections.sort(recordItems, new Comparator<RecordItem>() {

            @Override
            public int compare(RecordItem item1, RecordItem item2) {
                long total1 = item1.getReceiveData() + item1.getTransmitData();
                long total2 = item2.getReceiveData() + item2.getTransmitData();
                // The comparison is reversed: returning 1 when the second total is larger puts the
                // largest receive-plus-transmit total first.
                return (total1 == total2 ? 0 : (total2 > total1 ? 1 : -1));
            }
        });
    }

    /**
     * Same as the other constructor, but keeps the given date, which onDraw reads, instead of
     * today. The given list is sorted in place the same way.
     */
    public TrafficDataMonthView(Context context, List<RecordItem> recordItems, Date date) {
        super(context);
        dm = context.getApplicationContext().getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
        this.date = date;
        this.recordItems = recordItems;
        this.myHeight = height / 2f;
        if (dm.widthPixels == 240 && dm.heightPixels == 320) {
            isQVGA = true;
        }

        Collections.sort(recordItems, new Comparator<RecordItem>() {

            @Override
            public int compare(RecordItem item1, RecordItem item2) {
                long total1 = item1.getReceiveData() + item1.getTransmitData();
                long total2 = item2.getReceiveData() + item2.getTransmitData();
                return (total1 == total2 ? 0 : (total2 > total1 ? 1 : -1));
            }
        });
    }

    protected void onDraw(Canvas canvas) {
        if (recordItems != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // getMaximum gives the largest day-of-month the calendar allows in any month (31 for
            // the Gregorian calendar), whatever month date falls in.
            int max_DAY = calendar.getMaximum(Calendar.DAY_OF_MONTH);
            long max = 0;
            // 求出最大值
            for (RecordItem recordItem : recordItems) {
                long temp = TrafficDataDao.getTotalData(recordItem);
                if (temp > max) {
                    max = temp;
                }
            }
            // Scale label for the largest total: 15,000,000 bytes is about 14.3 MB, rounded up to
            // 15 and then by getGoodValue to 20, giving "20M".
            String max_text = getValue(max);
            // Keeping only digits and dots leaves the scale number, 20 for "20M"; getValue always
            // writes an integer, so parseLong gets no dot.
            long max_draw = Long.parseLong(max_text.replaceAll("[^\\d.]", ""));
            // 求出表格应该显示的最大值
            max = getLongMaxValue(max);
            // Removing the number leaves the suffix, "M" here, drawn as the Y axis unit; max now
            // holds the scale in bytes, 20 * 1048576 = 20971520, which every bar height is divided
            // by.
            String unit = max_text.replaceAll("\\d+[.]?\\d*", "");
            // 单位
            int item = (int) max_draw / 10;
            if (dm.widthPixels == 240 && dm.heightPixels == 320) {
                int screenWidth = dm.widthPixels;
                // On 240 pixels, 240 / 33 = 7 pixels per day, and the Y axis sits two steps in at
                // x 14.
                int eve = screenWidth / 33;
                // 宽
                canvas.drawColor(Color.WHITE);
                // 背景色
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(10);
                // Both axes meet at y 140; the grid above spans 10 steps of 12 pixels up to y 20.
                canvas.drawLine(2 * eve, 5, 2 * eve, 140, paint);
                canvas.drawLine(2 * eve, 140, screenWidth, 140, paint);
                int i;
                // 横坐标
                for (i = 1; i <= 30; i++) {
                    // Only even days from 2 to 30 are labeled; two-digit labels are shifted 5
                    // pixels left instead of 2 because they are wider.
                    if (i % 2 == 0) {
                        if (i < 10) {
                            canvas.drawText(i + "", i * eve + 2 * eve - 2, 150, paint);
                        }
                        else {
                            canvas.drawText(i + "", i * eve + 2 * eve - 5, 150, paint);
                        }
                    }
                }
                paint.setTextAlign(Align.RIGHT);
                for (i = 0; i <= 10; i++) {
                    String str = String.valueOf(i * item);
                    canvas.drawText(str, 12, 140 - (i * 12), paint);
                    Paint pointline = new Paint();
                    pointline.setColor(Color.DKGRAY);
                    pointline.setStyle(Paint.Style.STROKE);
                    canvas.drawLine(2 * eve + 2, 140 - (i * 12), screenWidth, 140 - (i * 12), pointline);
                    // 绘制线条
                }
                paint.setTextAlign(Align.LEFT);
                int size = recordItems.size();
                for (i = 1; i <= size; i++) {
                    RecordItem recordItem = recordItems.get(i - 1);
                    Paint paintRect = new Paint();
                    paintRect.setColor(Color.GREEN);
                    int tempDay = recordItem.getDay();
                    long tempTotal = TrafficDataDao.getTotalData(recordItem);
                    if (item != 0 && tempTotal > 0) {
                        // Bars are 6 pixels wide starting at day * 7 + 12, and 120 * total / max
                        // pixels tall, so a total equal to max reaches the top grid line at y 20.
                        canvas.drawRect(tempDay * eve + 2 * eve - 2, 140 - 120 * (tempTotal / (float) max),
                                tempDay * eve + 2 * eve + 4, 140, paintRect);
                    }
                }
                canvas.drawText(unit, 0, 10, paint);
            }
            else {
                // Day width after the 30-pixel left margin: a 480-pixel screen gives 450 / 31 =
                // 14.
                int eve = (width - PADDING_LEFT) / 31;
                // 宽
                canvas.drawColor(Color.WHITE);
                // 背景色
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextAlign(Align.CENTER);

                if (isQVGA) {
                    paint.setTextSize(9);
                }
                // 画Y轴
                canvas.drawLine(PADDING_LEFT, 5, PADDING_LEFT, myHeight, paint);
                canvas.drawLine(PADDING_LEFT, myHeight, width, myHeight, paint); // 画X轴

                int i;
                // 横坐标
                for (i = 1; i <= max_DAY; i++) {
                    // Even days up to max_DAY are labeled, centered on their bar 16 pixels below
                    // the axis.
                    if (i % 2 == 0) {
                        canvas.drawText(String.valueOf(i), i * eve + PADDING_LEFT, myHeight + 16, paint);
                    }
                }

                // Ten equal steps between the X axis and y 20; with myHeight 400 each step is 38
                // pixels.
                float itemHeight = (myHeight - 20) / 10;

                paint.setTextAlign(Align.RIGHT);

                canvas.drawText(unit, 25, 10, paint);
                for (i = 0; i <= 10; i++) {
                    String str = String.valueOf(i * item);
                    // Adding 5 lowers each right-aligned label onto its grid line.
                    canvas.drawText(str, 25, myHeight - (i * itemHeight) + 5, paint);

                    Paint pointline = new Paint();
                    pointline.setColor(Color.DKGRAY);
                    pointline.setStyle(Paint.Style.STROKE);
                    canvas.drawLine(PADDING_LEFT, myHeight - (i * itemHeight), width, myHeight - (i * itemHeight),
                            pointline);
                    // 绘制线条
                }

                paint.setTextAlign(Align.LEFT);

                int size = recordItems.size();
                for (i = 1; i <= size; i++) {
                    RecordItem recordItem = recordItems.get(i - 1);
                    Paint paintRect = new Paint();
                    paintRect.setColor(Color.GREEN);
                    int tempDay = recordItem.getDay();
                    long tempTotal = TrafficDataDao.getTotalData(recordItem);
                    if (item != 0 && tempTotal > 0) {
                        // Each bar is centered on tempDay * eve + PADDING_LEFT with half-width eve
                        // / 2 - 1, so day 15 with eve 14 spans 234 to 246; its height is the plot
                        // height times total / max.
                        canvas.drawRect(tempDay * eve + PADDING_LEFT - (eve / (float) 2 - 1),
                                myHeight - ((myHeight - 20) * ((float) tempTotal / max)), tempDay * eve + PADDING_LEFT
                                        + (eve / (float) 2 - 1), myHeight, paintRect);
                    }
                }
            }
        }
    }

    /**
     * Rounds a byte count up to a short label with a B, K, M or G suffix, using powers of 1024 and
     * getGoodValue; zero or negative input gives "10B".
     */
    public static String getValue(long data) {
        String s = "10B";
        if (data <= 0) {
            return s;
        }
        long unit = 1;
        String suffix = "B";
        if (data >= 1073741824) {// GB
            unit = 1073741824;
            suffix = "G";
        }
        else
            if (data >= 1048576) {// MB
                unit = 1048576;
                suffix = "M";
            }
            else
                if (data >= 1024) {// KB
                    unit = 1024;
                    suffix = "K";
                }
                else
                    if (data >= 1) {
                        unit = 1;
                    }
        // Integer division followed by a bump rounds up: 1500 bytes gives 1 K, and since 1024 <
        // 1500 it becomes 2, which getGoodValue turns into 10, so the label is "10K".
        int temp = (int) (data / unit);
        if (temp * unit < data) {
            temp++;
        }
        temp = getGoodValue(temp);
        s = temp + suffix;
        return s;
    }

    /**
     * Same rounding as getValue, but it returns the rounded scale in bytes, so it matches the
     * number and unit of getValue's label: 1500 gives 10 * 1024 = 10240, and zero or negative
     * input gives 10.
     */
    public static long getLongMaxValue(long data) {
        long t = 10;
        if (data <= 0) {
            return t;
        }
        long unit = 1;
        if (data >= 1073741824) {// GB
            unit = 1073741824;
        }
        else
            if (data >= 1048576) {// MB
                unit = 1048576;
            }
            else
                if (data >= 1024) {// KB
                    unit = 1024;
                }
                else
                    if (data >= 1) {
                        unit = 1;
                    }
        int temp = (int) (data / unit);
        if (temp * unit < data) {
            temp++;
        }
        temp = getGoodValue(temp);
        t = temp * unit;

        return t;
    }

    /**
     * Rounds up to a chart-friendly ceiling: above 100 to the next multiple of 100 (250 becomes
     * 300), above 10 to the next multiple of 10 (15 becomes 20), and any value of 10 or less,
     * including zero and negatives, to 10.
     */
    public static int getGoodValue(int data) {
        int unit = 10;
        // 上限的最大值
        if (data > 100) {
            unit = 100;
        }
        else
            if (data > 10) {
                unit = 10;
            }
            else
                if (unit > 0) {
                    return 10;
                }
        int temp = data / unit;
        if (temp * unit < data) {
            temp = temp + 1;
        }
        return temp * unit;
    }
}
