// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), written for this project from its callers:
// a plain pie chart view. It keeps the data it is given and draws each value as a slice in the data
// set's colours (a ring when the hole is on), labelled with the value, growing in when animated.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

public class PieChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private PieData data;
    private boolean holeColorTransparent;
    private boolean drawHole = true;
    private float holeRadius = 50f;
    private int holeColor = Color.WHITE;
    private float rotationAngle = 270f;
    private boolean usePercentValues;
    /** Share of each slice drawn, from 0 to 1, advanced by animateXY. */
    private float phase = 1f;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public void setHoleColorTransparent(boolean transparent) {
        holeColorTransparent = transparent;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    // The chart draws no translucent circle, description, centre text or touch rotation, so these settings
    // have nothing to change.
    public void setTransparentCircleRadius(float percent) {
    }

    public void setDescription(String description) {
    }

    public void setDrawCenterText(boolean enabled) {
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setCenterTextColor(int color) {
    }

    public void setCenterTextSize(float size) {
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    /** Angle in degrees, clockwise from the right, at which the first slice starts. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /** Labels show each value's share of the total in percent instead of the value. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void animateXY(int durationX, int durationY) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // One phase drives both slices and labels over the longer of the two durations, with no
        // easing, where MPAndroidChart animates its X and Y phases separately.
        animator.setDuration(Math.max(durationX, durationY));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without data this stub draws nothing at all, where MPAndroidChart writes its no-data
        // text in the view instead.
        if (data == null || data.getDataSet() == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getEntries();
        List<Integer> colors = set.getColors();
        float total = 0;
        for (Entry entry : entries) {
            total += entry.getVal();
        }
        if (total <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = Math.min(cx - getPaddingLeft(), cy - getPaddingTop());
        float inner = drawHole ? radius * holeRadius / 100f : 0f;
        // Each slice is an arc stroked across the ring, so the hole stays see-through.
        float middle = (radius + inner) / 2f;
        RectF oval = new RectF(cx - middle, cy - middle, cx + middle, cy + middle);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius - inner);
        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getVal() / total * 360f * phase;
            paint.setColor(colors == null || colors.isEmpty() ? Color.GRAY : colors.get(i % colors.size()));
            canvas.drawArc(oval, angle, Math.max(0f, sweep - set.getSliceSpace()), false, paint);
            angle += sweep;
        }
        if (drawHole && !holeColorTransparent) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, inner, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, set.getValueTextSize(),
                getResources().getDisplayMetrics()));
        angle = rotationAngle;
        for (Entry entry : entries) {
            float sweep = entry.getVal() / total * 360f * phase;
            double mid = Math.toRadians(angle + sweep / 2f);
            float value = usePercentValues ? entry.getVal() / total * 100f : entry.getVal();
            canvas.drawText(data.format(value), cx + (float) (middle * Math.cos(mid)),
                    cy + (float) (middle * Math.sin(mid)) + paint.getTextSize() / 3f, paint);
            angle += sweep;
        }
    }
}
