// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), written for this project from its callers:
// where and in what shape a chart's legend goes; this stand-in keeps the settings and draws no legend.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendPosition {
        RIGHT_OF_CHART
    }

    public enum LegendForm {
        CIRCLE
    }

    private LegendPosition position;
    private LegendForm form;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }
}
