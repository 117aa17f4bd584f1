/*
 * Header-bar operations that callers can use without knowing the concrete view, such as
 * HeadBarSimpleView.
 */
package net.caltarix.senior.main.ui.view;

import android.support.annotation.IdRes;
import android.view.View;

public interface IHeadbarView {
    void setTitle(CharSequence title);
    void setRightBtnText(CharSequence text);
    void setRightBtnVisibility(int visibility);
    View findHeaderChildView(@IdRes int id);
    void setClickListener(@IdRes int[] ids, View.OnClickListener listener);
}
