/*
 * A clickable span holding a fixed URL string; a tap passes the widget's context and that URL to
 * TelephoneUtil.openUrl.
 */
package net.caltarix.senior.main.ui.view;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import net.caltarix.senior.util.telephone.TelephoneUtil;

class AdmireURLSpan extends ClickableSpan {

    private final String url;

    public AdmireURLSpan(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    @Override
    public void onClick(View widget) {
        Context context = widget.getContext();
        String url = getUrl();
        TelephoneUtil.openUrl(context, url);
    }
}
