/*
 * Draws a bar chart of a list of float values as a custom View, with a title, axis labels,
 * horizontal grid lines labelled with y values, and 1-based bar numbers under the bars. Setters
 * store the data, colors, labels and scale options, and the chart only changes when it is drawn
 * again. onDraw runs the drawing steps in a fixed order. drawYAxis first recomputes the y range
 * when auto scaling is on, then widens leftMargin and plotRect to fit the widest label, and the
 * later bar and bar-number steps place themselves from that leftMargin and plotRect.
 * Value-to-pixel mapping goes through yScale, which updateScale derives from the range and the
 * plot height.
 */
package com.norritec.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.norritec.gpsloggerpro.R;

import java.util.ArrayList;

public class BarChart extends View {
    Context context;
    final String logTag = "Barchart";

    /* Data values */
    ArrayList<Float> values;

    /* Color */
    int barColor;
    int xLabelColor;
    int yLabelColor;
    int titleColor;
    int backgroundColor;

    /* y-scale values */
    float minValue = 0;
    float maxValue = 10;
    /**
     * Data units per pixel of plot height; valueToPoint divides by it, so it must be refreshed
     * whenever the range or the plotRect height changes.
     */
    float yScale;
    /**
     * Number of intervals on the y axis, so tickCount + 1 labels and grid lines are drawn.
     */
    int tickCount = 5;

    float densityFactor = 5;
    int fontSize;
    int charWidth = 16;
    int charHeight = 16;

    /* margins */
    int leftMargin;
    int rightMargin;
    int bottomMargin;
    int topMargin;
    /**
     * Left margin before label fitting; drawYAxis resets leftMargin to this on every draw so the
     * margin can shrink again when labels get shorter.
     */
    int defaultLeftMargin;

    /* Rectangle of plot area */
    Rect plotRect;

    /**
     * View size from onSizeChanged; zero until the first layout.
     */
    int viewWidth;
    int viewHeight;

    int screenWidth = 320;
    int screenHeight = 480;

    /* labels */
    String xLabel = "";
    String yLabel = "";
    String title = "";

    int decimalPlaces = 0;

    /**
     * When true, computeScale takes that bound from the data and rounds it; setMinValue clears
     * autoMin.
     */
    boolean autoMin = true;
    boolean autoMax = true;

    /************************************************************************/
    /*              Constructor                                             */
    /************************************************************************/
    public BarChart(Context context) {
        super(context);
        this.context = context;
        this.values = new ArrayList<Float>();
        initialize();
        Log.v(logTag, "constructor1 : margin " + leftMargin + "," + rightMargin + "," + topMargin + "," + bottomMargin);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.values = new ArrayList<>();
        initialize();
        Log.v(logTag, "constructor2 : margin " + leftMargin + "," + rightMargin + "," + topMargin + "," + bottomMargin);
    }

    /* Initialization, set default parameters, margins, fonts*/
    public void initialize() {

        // Font size in pixels from a dimension resource, reused for every text paint.
        fontSize = getResources().getDimensionPixelSize(R.dimen.myFontSize);

        /* font width and height*/
        Paint tp = new Paint();
        tp.setTextAlign(Paint.Align.LEFT);
        tp.setTextSize(fontSize);
        Rect bounds = new Rect();
        // Size of one glyph from its tight bounds; margins and text positions are multiples of
        // these.
        tp.getTextBounds("N", 0, "N".length(), bounds);
        charWidth = bounds.right - bounds.left;
        charHeight = bounds.bottom - bounds.top;
        Log.v(logTag, "Scaled char = " + charWidth + " x " + charHeight);

        /* screen metrix*/
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        if (metrics.widthPixels > 320) {
            densityFactor = 8;
        }

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        /* Margins */
        leftMargin = charWidth * 1;
        defaultLeftMargin = leftMargin;
        rightMargin = charWidth * 1;
        // The top margin holds the title and y label row at 1.5 char heights; the bottom margin
        // holds bar numbers at 3 char heights and the x label at 0.5 char heights above the view
        // bottom.
        topMargin = charHeight * 4;
        bottomMargin = charHeight * 5;

        // viewWidth and viewHeight are still zero here, so this rect and the yScale from
        // updateScale are provisional until onSizeChanged rebuilds both.
        plotRect = new Rect(leftMargin, topMargin, viewWidth - rightMargin, viewHeight - bottomMargin);

        updateScale();


        /* Color */
        barColor = Color.parseColor("#c04f80b0");
        xLabelColor = Color.parseColor("#ff000000");
        yLabelColor = Color.parseColor("#ff000000");
        titleColor = Color.parseColor("#ff000000");
        backgroundColor = Color.parseColor("#FFf0f0f0");

    }

    /************************************************************************/
    /*              Set parameters functions                                */
    /************************************************************************/

    /* set x label color*/
    public void setXLabelColor(int clr) {
        this.xLabelColor = clr;
    }

    /* set y label color*/
    public void setYLabelColor(int clr) {
        this.yLabelColor = clr;
    }

    /* set x label*/
    public void setXLabel(String xLabel) {
        this.xLabel = xLabel;
    }

    /* set y label*/
    public void setYLabel(String yLabel) {
        this.yLabel = yLabel;
    }

    /* set title color*/
    public void setTitleColor(int clr) {
        this.titleColor = clr;
    }

    /* set data value*/
    public void setValues(ArrayList<Float> vals) {
        // Stores the caller's list itself, so later changes to that list show up on the next draw.
        this.values = vals;
    }

    /* set y-axis tick count*/
    public void setTickCount(int tickCount) {
        this.tickCount = tickCount;
    }

    /* set decimal places for y labels*/
    public void setDecimalPlaces(int dec) {
        decimalPlaces = dec;
    }

    /* set minimum value*/
    public void setMinValue(float minVal) {
        // computeScale then keeps this value as the lower bound instead of the data minimum.
        this.minValue = minVal;
        this.autoMin = false;
    }

    /* enable auto max*/
    public void enableAutoMax() {
        autoMax = true;
    }

    /* update plotRect */
    public void updatePlotRect() {
        // Only the rect is rebuilt and yScale is not recomputed, which holds when only the left
        // margin changes because the height stays the same.
        plotRect = new Rect(leftMargin, topMargin, viewWidth - rightMargin, viewHeight - bottomMargin);
    }

    /* Compute the y scale based on dataset*/
    public void computeScale() {
        // Scans values for the data minimum and maximum; with an empty list both stay 0.
        float tmin = 0;
        float tmax = 0;
        for (int i = 0; i < values.size(); i++) {
            float y = values.get(i);
            if (i == 0) {
                tmin = y;
                tmax = y;
            } else {
                if (y < tmin) tmin = y;
                if (y > tmax) tmax = y;
            }
        }

        if (autoMin == false) {
            tmin = minValue;
        }

        if (autoMax == false) {
            tmax = maxValue;
        }
        // Tests the stored fields, not the scanned range: only when both are zero is the range
        // reset to 0..100, and then updateScale is not called.
        if (minValue == 0 && maxValue == 0) {
            minValue = 0;
            maxValue = 100;
        } else {

            // Example: tmin 23 gives log10 1.36, pwr 1 and multiplier 10, so tmin rounds down to
            // 20; the same multiplier seeds the step search for the maximum.
            int multiplier = 1;
            if ((autoMin == true) && (tmin != 0)) {
                int pwr = (int) Math.log10(tmin);
                multiplier = (int) Math.pow(10, pwr);
                tmin -= (tmin % multiplier);
            }

            if (autoMax == true) {
                // Example: values 23, 57 and 41 with five ticks give tmin 20, then niceStep(20,
                // 57, 5, 10) returns 20 + 10 * 5 = 70, so the axis runs 20..70 in steps of 10.
                tmax = niceStep(tmin, tmax, tickCount, multiplier);
            }
            this.minValue = tmin;
            this.maxValue = tmax;
            updateScale();
        }
    }

    /*
    function to find the smallest minVal + step * tickCount that is >= maxVal,
    where step = factor * modifier and modifier grows by 10 until one fits
    @param minVal: min value of y
    @param maxVal : max value of y
    @param tickCount: number of ticks in yaxis
    @param modifier:  starting multiplier of the step factors
     */
    public float niceStep(float minVal, float maxVal, int tickCount, float modifier) {
        float newMax = 0;
        float step = 0;
        boolean bLoop = true;
        float m = modifier;
        float[] multipler_list = {1, 2, 3, 4, 5, 6, 8};

        // Tries the factors in ascending order within one power of ten, then moves to the next
        // power, and stops at the first fit. Example: minVal 0, maxVal 37, tickCount 5, modifier 1
        // tries maxima 5, 10, 15, 20, 25 and 30, then reaches 40 with factor 8 and returns 40.
        while (bLoop == true) {
            for (float factor : multipler_list) {
                step = factor * m;
                newMax = minVal + step * tickCount;
                if (newMax >= maxVal) {
                    bLoop = false;
                    break;
                }
            }
            m *= 10;
        }
        return newMax;
    }
    /************************************************************************/
    /*              onView functions                                        */
    /************************************************************************/

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Records the new size, rebuilds plotRect with the current margins, then recomputes yScale
        // for the new plot height.
        viewWidth = w;
        viewHeight = h;
        Log.v(logTag, "sizechange=" + w + " x " + h);
        plotRect = new Rect(leftMargin, topMargin, w - rightMargin, h - bottomMargin);
        updateScale();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /* update y scale*/
    public void updateScale() {
        // Example: a 20..70 range over a 500-pixel plot gives 0.1 units per pixel.
        yScale = (maxValue - minValue) / (float) plotRect.height();
    }


    /*draw background*/
    public void drawBackground(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(backgroundColor);
        canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
    }

    /* Draw y-axis*/
    public void drawYAxis(Canvas canvas) {

        // Restarts from the default so the margin is refitted to this draw's labels instead of
        // only ever growing.
        leftMargin = defaultLeftMargin;

        /* use two ticks if tickCount=0*/
        if (tickCount == 0) {
            // Prevents a divide by zero in the step and an endless niceStep in computeScale, and
            // keeps at least the min and max labels.
            tickCount = 2;
        }

        /* calulcate min/max values if necessary*/
        if ((autoMin) || (autoMax)) {
            // Recomputes the range from the current values before any label is formatted.
            computeScale();
        }

        Rect lineRect = new Rect(plotRect.left, plotRect.top, plotRect.left, plotRect.bottom);
        Paint paint = new Paint();
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(fontSize);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.RIGHT);

        // Value between neighbouring grid lines; e.g. 20..70 with five ticks gives 10.
        float step = (maxValue - minValue) / tickCount;
        // Builds a format such as "%.2f" when decimalPlaces is 2.
        String fmt = String.format("%%.%df", decimalPlaces);

        ArrayList<String> labelList = new ArrayList<>();

        /* Add all label texts into labelList, and find out max length*/
        for (int i = 0; i <= tickCount; i++) {
            // Labels are formatted here only to be measured, before anything is drawn.
            float f = minValue + i * step;
            String szlabel = String.format(fmt, f);
            labelList.add(szlabel);
        }

        /* find out maximum length*/
        int MaxLength = maxLabelWidth(labelList, leftMargin);

        /* adjust plotRect and leftMargin width*/
        if (charWidth + MaxLength > leftMargin) {
            // Widens the margin to the widest label plus one char width and rebuilds plotRect so
            // the labels fit left of the plot; the bars drawn later use this new margin.
            leftMargin = charWidth + MaxLength;
            Log.v(logTag, "MaxLength=" + MaxLength + " , left margin=" + leftMargin);
            updatePlotRect();
        }

        /* Draw all labels and grid*/
        for (int i = 0; i <= tickCount; i++) {
            float f = minValue + i * step;
            Point pt = valueToPoint(f);
            paint.setColor(yLabelColor);
            String szlabel = String.format(fmt, f);
            // Labels are right-aligned, ending half a char width left of the plot edge, and the
            // grid line runs across the full plot width at the same y.
            int width = (int) (plotRect.left - (charWidth * 0.5));
            canvas.drawText(szlabel, width, pt.y, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawLine(plotRect.left, pt.y, plotRect.right, pt.y, paint);
        }
    }

    /* return maximum string width from labelList. If iniLength > MaxLength, return iniLength */
    public int maxLabelWidth(ArrayList<String> labelList, int iniLength) {
        // Starts from iniLength so the result is never below it; widths are the tight glyph bounds
        // from measureText.
        int MaxLength = iniLength;
        for (int i = 0; i < labelList.size(); i++) {
            String szlabel = labelList.get(i);
            Point sz = measureText(szlabel);
            int len = sz.x;
            if (len > MaxLength) {
                MaxLength = len;
            }
        }
        return MaxLength;
    }


    /* Convert the value to its Y location point in canvas */
    public Point valueToPoint(double value) {
        // Pixels above the plot bottom; e.g. value 45 with min 20 and yScale 0.1 gives 250, so y
        // is plotRect.bottom - 250. Only y is meaningful, and x stays 0.
        int dy = (int) ((value - minValue) / yScale);
        Point pt = new Point(0, plotRect.bottom - dy);
        return pt;
    }

    /* Convert graph-like Y coordinate to canvas Y coordinate*/
    public int toCanvasY(int y) {
        // Turns a distance from the view bottom into a canvas y, since canvas y grows downward.
        return viewHeight - y;
    }

    /* draw Title*/
    public void drawTitle(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(titleColor);
        paint.setTextSize(fontSize);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        int x = viewWidth / 2;
        // Baseline at 1.5 char heights, inside the four-char-height top margin.
        int y = (int) (charHeight * 1.5);

        canvas.drawText(title, x, y, paint);
    }

    /* draw X label*/
    public void drawXLabel(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(xLabelColor);
        paint.setTextSize(fontSize);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        int x = viewWidth / 2;
        // Baseline half a char height above the view bottom.
        int y = toCanvasY((int) (charHeight * 0.5));
        canvas.drawText(xLabel, x, y, paint);
    }

    /* draw Y label*/
    public void drawYLabel(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(yLabelColor);
        paint.setTextSize(fontSize);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        int x = charWidth;
        // Same row as the title, but left-aligned one char width from the edge.
        int y = (int) (charHeight * 1.5);
        canvas.drawText(yLabel, x, y, paint);
    }

    /* Draw X values of Bar*/
    public void drawBarLabels(Canvas canvas) {

        int nBar = values.size();
        if (nBar == 0) return;

        // plotRect.width() / nBar is integer division, so each slot is a whole number of pixels.
        double barWidth = (plotRect.width() / nBar);
        double halfWidth = 0.5 * barWidth;
        Paint paint = new Paint();
        paint.setColor(xLabelColor);
        paint.setTextSize(fontSize);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);

        for (int i = 1; i <= nBar; i++) {
            double x;
            if (i == 1) {
                x = leftMargin + halfWidth;
            } else {
                // Centre of slot i; the first-slot branch gives the same value as this formula
                // with i = 1.
                x = leftMargin + halfWidth + (i - 1) * barWidth;
            }

            String szlabel = String.format("%d", i);
            Point sz = measureText(szlabel);
            // Numbers sit three char heights above the view bottom, inside the bottom margin.
            double y = toCanvasY(3 * charHeight);
            int ptx = (int) x;
            int pty = (int) y;
            canvas.drawText(szlabel, ptx, pty, paint);
        }

    }

    /* Draw bar chart for the values*/
    public void drawBars(Canvas canvas) {
        int nBar = values.size();
        if (nBar == 0) return;

        double barWidth = (plotRect.width() / nBar);
        double halfWidth = 0.5 * barWidth;
        Paint paint = new Paint();
        paint.setColor(barColor);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < nBar; i++) {
            double x;
            if (i == 0) {
                x = leftMargin + halfWidth;
            } else {
                x = leftMargin + halfWidth + i * barWidth;
            }
            // Each bar is half a slot wide and centred in its slot: with a 400-pixel plot and four
            // bars, slots are 100 pixels and the first bar spans leftMargin + 25 to leftMargin +
            // 75.
            double left = x - halfWidth / 2;
            double right = left + barWidth / 2;
            // Equals plotRect.bottom, the pixel of minValue, so bars grow up from the axis
            // minimum.
            double bottom = toCanvasY(bottomMargin);

            // The top comes from the same mapping as the grid lines, so bar heights line up with
            // the labels.
            Point pt = valueToPoint(values.get(i));

            double top = pt.y;
            canvas.drawRect(new Rect((int) left, (int) top, (int) right, (int) bottom), paint);

        }
    }

    /* Measure text width and height using a font size in paint*/
    private Point measureText(String text) {
        /* set font size and length*/
        fontSize = getResources().getDimensionPixelSize(R.dimen.myFontSize);
        // Re-reads the font size from resources on each call and returns the tight text bounds as
        // x = width and y = height.
        Paint tp = new Paint();
        tp.setTextAlign(Paint.Align.CENTER);
        tp.setTextSize(fontSize);
        Rect bounds = new Rect();
        tp.getTextBounds(text, 0, text.length(), bounds);
        int width = bounds.right - bounds.left;
        int height = bounds.bottom - bounds.top;
        return new Point(width, height);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Order matters: drawYAxis sets the range, leftMargin and plotRect that drawBarLabels and
        // drawBars use, and the background must be painted before everything else.
        drawBackground(canvas);
        drawTitle(canvas);
        drawYAxis(canvas);
        drawYLabel(canvas);
        drawXLabel(canvas);
        drawBarLabels(canvas);
        drawBars(canvas);
    }
}
