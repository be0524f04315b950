/*
 * Holds running totals of duration, distance and calorie, each starting at zero.
 */
package com.norritec.db;

public class SummaryTotals
{
    public double duration;
    public double distance;
    public double calorie;

    public SummaryTotals()
    {
        duration = 0;
        distance = 0;
        calorie = 0;
    }
}
