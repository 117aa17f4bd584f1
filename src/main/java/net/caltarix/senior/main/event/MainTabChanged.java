/*
 * Event object holding a tab index, a sub-tab index and a Bundle of arguments, all set by its
 * constructor.
 */
package net.caltarix.senior.main.event;

import android.os.Bundle;

public class MainTabChanged {
    public int tabIndex;
    public int subTabIndex;
    public Bundle args;
    public MainTabChanged(int tabIndex, int subTabIndex, Bundle args) {
        this.tabIndex = tabIndex;
        this.subTabIndex = subTabIndex;
        this.args = args;
    }
}
