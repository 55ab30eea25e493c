package com.obladex.prometheus.ui.home.uidata;

import java.util.List;

/**
 * One day of a column graph: the raw value of each filled column, the number of columns the day
 * spans and the legends under it. Heights are scaled so the largest value reaches the max height.
 * Load state 1 marks a placeholder whose data is still being loaded.
 */
public class ActivityGraphData {

    private List<Float> unscaledPoints;
    private int numberOfElements;
    private List<String> legends;
    private int maxHeight;
    private int loadState;

    public List<Float> getUnscaledPoints() {
        return unscaledPoints;
    }

    public void setUnscaledPoints(List<Float> unscaledPoints) {
        this.unscaledPoints = unscaledPoints;
    }

    /**
     * The columns the graph is divided into, filled or not.
     */
    public int getNumberOfElements() {
        return numberOfElements;
    }

    public void setNumberOfElements(int numberOfElements) {
        this.numberOfElements = numberOfElements;
    }

    /**
     * The leading columns that have a value.
     */
    public int getNumberOfElementsHavingData() {
        return unscaledPoints == null ? 0 : unscaledPoints.size();
    }

    public List<String> getLegends() {
        return legends;
    }

    public void setLegends(List<String> legends) {
        this.legends = legends;
    }

    /**
     * In pixels, set by the view before it asks for scaled heights.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    /**
     * The column's height in pixels: for example, with values 500 and 1000 and a max height of
     * 200, the first column is 100 high. All columns are 0 when no value is above 0.
     */
    public float getScaledHeight(int index) {
        float maxValue = 0;
        for (Float point : unscaledPoints) {
            maxValue = Math.max(maxValue, point);
        }
        return maxValue > 0 ? unscaledPoints.get(index) * maxHeight / maxValue : 0;
    }

    public int getLoadState() {
        return loadState;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }
}
