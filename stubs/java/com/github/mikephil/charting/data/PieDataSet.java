// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), written for this project from its callers:
// the slice values of a pie chart with their colours (used in turn) and display settings.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet {

    private final List<Entry> entries;
    private final String label;
    private List<Integer> colors;
    private float sliceSpace;
    private float valueTextSize = 17f;
    private float selectionShift;

    public PieDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public List<Integer> getColors() {
        return colors;
    }

    /** Gap between slices, in degrees. */
    public void setSliceSpace(float sliceSpace) {
        this.sliceSpace = sliceSpace;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    /** Size of the slice labels, in dp. */
    public void setValueTextSize(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    /** Kept for a selected slice; this stand-in has no selection. */
    public void setSelectionShift(float selectionShift) {
        this.selectionShift = selectionShift;
    }
}
