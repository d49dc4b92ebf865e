// Stand-in for MPAndroidChart (a chart library no registry serves): a plain stand-in with only
// the members the app calls; the charts draw plain bars from the data they are given.
package com.github.mikephil.charting.components;

/**
 * A part of a chart that can be switched off. The stand-in draws only the bars, so the switch
 * is kept but shows nothing either way.
 */
public class ComponentBase {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
