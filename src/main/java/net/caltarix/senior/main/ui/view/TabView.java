/*
 * A vertical tab item inflated from a layout, holding an icon, a title, a red dot and a number
 * badge, and used as the custom view of a TabLayout.Tab. Icons and colors come as two-element
 * arrays, index 0 for the unselected state and index 1 for the selected one, and setSelected swaps
 * between them. createTab builds a tab carrying a new TabView, and addToLayout adds it to the
 * layout separately. A click selects the linked tab.
 */
package net.caltarix.senior.main.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.caltarix.senior.R;

public class TabView extends LinearLayout {

    private TextView titleView;
    private ImageView iconView;

    private int[] iconResIds;

    private TabLayout.Tab tab;

    private View redDotView;
    private TextView redNumView;
    private int[] tabColors;
    protected int tabId;
    private Bundle extras;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(false);
        setFocusable(false);

        // Default colors for the two states, so setSelected works even without a setColors call.
        tabColors = new int[]{getContext().getResources().getColor(R.color.bg_font_sys_hint), getContext().getResources().getColor(R.color.font_color_primary)};

        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_main_bottom_tab, this, true);

        iconView = (ImageView) rootView.findViewById(R.id.tab_icon_view);
        titleView = (TextView) rootView.findViewById(R.id.tab_txt_view);
        titleView.setTextColor(tabColors[0]);

        redDotView = rootView.findViewById(R.id.tab_red_dot_view);
        redNumView = (TextView) rootView.findViewById(R.id.tab_num_red_dot_view);

        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.TabView);

        try {
            // Styleable index 2 supplies the name and indices 0 and 1 the two icons; icons are
            // applied only when both are present.
            String tabName = array.getString(2);
            if (!TextUtils.isEmpty(tabName)) {
                setTabName(tabName);
            }
            int[] iconResIds = new int[]{
                array.getResourceId(0, 0),
                array.getResourceId(1, 0)};
            if (0 != iconResIds[0] && 0 != iconResIds[1]) {
                setIcons(iconResIds);
            }
        } finally {
            array.recycle();
        }
    }

    public void setIcons(int[] iconResIds) {
        // Anything but a two-element array is ignored, keeping the earlier icons; a valid pair
        // shows the unselected icon.
        if (null == iconResIds
            || 2 != iconResIds.length) {
            return;
        }

        this.iconResIds = iconResIds;

        if (this.iconResIds != null && this.iconResIds.length == 2) {
            setIcon(iconResIds[0]);
        }
    }

    public void setColors(int[] tabColors) {
        // Same two-element rule as setIcons; a valid pair immediately applies the unselected
        // color.
        if (null == tabColors
            || 2 != tabColors.length) {
            return;
        }
        this.tabColors = tabColors;
        if (this.tabColors != null && this.tabColors.length == 2) {
            setColor(tabColors[0]);
        }
    }

    public void setTabName(String tabName) {
        if (null != titleView) {
            titleView.setText(tabName);
            // Only null hides the title; an empty string leaves it visible with no text.
            if (null == tabName) {
                titleView.setVisibility(GONE);
            }
        }
    }

    public void setBundle(Bundle b) {
        extras = b;
    }

    public Bundle getBundle() {
        return extras;
    }

    public void setTabNumberRedHint(int tabNum) {
        setTabNumberRedHint(redNumView, tabNum);
    }

    public static final void setTabNumberRedHint(TextView tv, int tabNum) {
        if (null == tv) {
            return;
        }
        // Zero or negative hides the badge, 1 to 99 shows the number, and 100 or more shows an
        // ellipsis, so 5 shows "5" and 150 shows "···".
        if (tabNum <= 0) {
            tv.setVisibility(GONE);
        } else {
            tv.setVisibility(VISIBLE);
            if (tabNum >= 100) {
                tv.setText("···");
            } else {
                tv.setText("" + tabNum);
            }
        }
    }

    private void setIcon(int resId) {
        if (null != iconView) {
            iconView.setImageResource(resId);
        }
    }

    private void setColor(int color) {
        if (null != titleView) {
            titleView.setTextColor(color);
        }
    }

    public void setRedDotViewVisible(boolean visible) {
        if (visible) {
            redDotView.setVisibility(VISIBLE);
        } else {
            redDotView.setVisibility(GONE);
        }
    }

    @Override
    public boolean performClick() {
        final boolean handled = super.performClick();

        // With a linked tab, the click selects it and is reported handled even when no click
        // listener ran.
        if (tab != null) {
            tab.select();
            return true;
        }
        return handled;
    }

    @TargetApi(14)
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports itself as a tab class to accessibility services.
        event.setClassName(ActionBar.Tab.class.getName());
    }

    @TargetApi(14)
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(ActionBar.Tab.class.getName());
    }

    @Override
    public void setSelected(boolean selected) {
        // State colors and icons change only on a real transition, so repeated calls with the same
        // value do nothing more.
        final boolean changed = isSelected() != selected;

        super.setSelected(selected);

        if (changed) {
            if (selected) {
                sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
                setColor(tabColors[1]);
                setIcon(iconResIds[1]);
            } else {
                setColor(tabColors[0]);
                titleView.setSelected(selected);
                setIcon(iconResIds[0]);
            }
        }
    }

    /**
     * Update the custom tab data using the given <code>tab</code> object.
     */
    public void setTab(@Nullable TabLayout.Tab tab) {
        // The stored tab is what performClick selects.
        if (tab != this.tab) {
            this.tab = tab;
        }
    }

    /**
     * Returns the id assigned by createTab.
     */
    public final int getDistinctId() {
        return this.tabId;
    }

    public static void addToLayout(TabLayout tabLayout, TabLayout.Tab tab) {
        tabLayout.addTab(tab);
    }

    /**
     * Configures a new view and attaches it to a new tab; the tab is not added to the layout until
     * addToLayout is called.
     */
    public static final TabLayout.Tab createTab(TabLayout tabLayout, int tabId, String tabName, int[] iconResIds, int[] tabColors) {
        TabLayout.Tab tab = tabLayout.newTab();
        TabView v = new TabView(tabLayout.getContext());
        v.setIcons(iconResIds);
        v.setTabName(tabName);
        v.setColors(tabColors);
        v.setTab(tab);
        v.tabId = tabId;
        tab.setCustomView(v);
        return tab;
    }
}
