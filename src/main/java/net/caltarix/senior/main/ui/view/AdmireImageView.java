package net.caltarix.senior.main.ui.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

import net.caltarix.senior.thirdparty.fresco.FrescoHelper;

/**
 * Fresco image view that loads a url, a local uri or a resource id. An empty url or a null uri
 * clears it back to its placeholder.
 */
public class AdmireImageView extends SimpleDraweeView {

    public AdmireImageView(Context context) {
        super(context);
    }

    public AdmireImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdmireImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImage(String url) {
        if (TextUtils.isEmpty(url)) {
            clearImage();
            return;
        }
        FrescoHelper.display(this, url);
    }

    public void setImage(Uri uri) {
        if (uri == null) {
            clearImage();
            return;
        }
        FrescoHelper.display(this, uri);
    }

    public void setImage(int resId) {
        FrescoHelper.displayRes(this, resId);
    }

    /**
     * Drops the current request and shows the placeholder again.
     */
    public void clearImage() {
        setController(null);
        if (hasHierarchy()) {
            getHierarchy().reset();
        }
    }
}
