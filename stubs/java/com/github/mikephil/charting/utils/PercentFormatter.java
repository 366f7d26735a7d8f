// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), written for this project from its callers:
// writes a slice value as a percentage with one decimal, e.g. "27.0 %".
package com.github.mikephil.charting.utils;

import java.text.DecimalFormat;

public class PercentFormatter {

    private final DecimalFormat format = new DecimalFormat("##0.0");

    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
