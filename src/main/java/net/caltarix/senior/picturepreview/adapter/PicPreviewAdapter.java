/*
 * Pager adapter that builds one zoomable photo view per image path and reports page taps and the
 * current page's path to a single OnItemClickListener. Pages are created in instantiateItem, added
 * to the container at full size, and removed again in destroyItem. The page view itself is the key
 * object the pager tracks.
 */
package net.caltarix.senior.picturepreview.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.caltarix.senior.picturepreview.photoview.PhotoViewAttacher;
import net.caltarix.senior.picturepreview.view.FrescoPhotoView;

/**
 * One zoomable FrescoPhotoView per image path.
 */
public class PicPreviewAdapter extends PagerAdapter {
    private final Activity activity;
    private final List<String> paths;
    private OnItemClickListener onItemClickListener;

    public PicPreviewAdapter(Activity activity, List<String> paths) {
        this.activity = activity;
        this.paths = paths;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getCount() {
        // A null path list counts as empty, so the pager asks for no pages.
        return paths == null ? 0 : paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as its key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FrescoPhotoView photoView = new FrescoPhotoView(activity);
        photoView.setImageUri(paths.get(position));
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (onItemClickListener != null) {
                    // The tap carries no position; a listener can rely on the path last sent
                    // through onPathSelected.
                    onItemClickListener.onItemClick();
                }
            }
        });
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (onItemClickListener != null) {
            // ViewPager calls setPrimaryItem on each layout pass, not only when the page changes,
            // so the same path can be reported several times.
            onItemClickListener.onPathSelected(paths.get(position));
        }
    }

    public interface OnItemClickListener {
        void onItemClick();

        void onPathSelected(String imgPath);
    }
}
