// Stands in for MPAndroidChart's ComponentBase (com.github.mikephil.charting, not on Maven Central):
// the chart's description and legend, which the app only switches on or off.
package com.github.mikephil.charting.components;

public class ComponentBase {
    public boolean enabled = true;
}
