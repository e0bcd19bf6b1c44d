/*
 * Groups numeric statistics with a label; total starts at 0.0, while minValue, maxValue and
 * average start null.
 */
package model;

public class Totals {
    public double weight;
    public int count;
    public double scale;
    public double rate;
    public double ratio;
    public double offset;

    public Double minValue;
    public Double maxValue;
    public String label;
    public Double average;
    public Double total=0.0;
    public int first;
    public int last;
    public int index;
}
