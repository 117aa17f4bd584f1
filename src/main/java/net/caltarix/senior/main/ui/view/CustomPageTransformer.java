/*
 * Page transformer that records the hosting ViewPager from the first page it sees and otherwise
 * leaves each page's properties unchanged.
 */
package net.caltarix.senior.main.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

public class CustomPageTransformer implements ViewPager.PageTransformer {
    private ViewPager viewPager;

    public CustomPageTransformer(Context context) {
    }

    @Override
    public void transformPage(View view, final float position) {

        if(viewPager==null) viewPager = (ViewPager)view.getParent();
    }
}
