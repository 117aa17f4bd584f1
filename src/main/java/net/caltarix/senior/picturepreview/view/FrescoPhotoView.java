/*
 * A layout holding a zoomable PhotoView and a loading spinner; it loads an image from a URI string
 * through Fresco and shows it in that view. The constructor inflates the item layout and creates a
 * DraweeHolder once, and the four attach and detach callbacks keep the holder attached only while
 * the view is in a window. setImageUri starts a decoded-image fetch and a Drawee controller with
 * the same request, and the controller's listener then passes the decoded bitmap to the PhotoView
 * and hides the spinner on the UI thread. Tap and long-click listeners go to the inner PhotoView.
 */
package net.caltarix.senior.picturepreview.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import net.caltarix.senior.R;
import net.caltarix.senior.picturepreview.photoview.PhotoView;
import net.caltarix.senior.picturepreview.photoview.PhotoViewAttacher;

public class FrescoPhotoView extends RelativeLayout {
    private PhotoView photoView;
    private MaterialProgressBar loadingBar;

    private String uri;

    public FrescoPhotoView(Context context) {
        this(context, null);
    }

    public FrescoPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrescoPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The context is cast to Activity and later used for runOnUiThread, so constructing this
        // view with any other Context type throws ClassCastException.
        activity = (Activity) context;

        // Inflated with attachToRoot true; the layout must provide photo_view and pb_loading.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_picture_preview_item, this, true);

        photoView = (PhotoView) view.findViewById(R.id.photo_view);
        loadingBar = (MaterialProgressBar) view.findViewById(R.id.pb_loading);

        // Creating the holder here means the attach and detach callbacks never find it null.
        ensureDraweeHolder();
    }

    private Activity activity;

    DraweeHolder draweeHolder;

    /**
     * Builds a default hierarchy only on the first call; later calls keep the existing holder and
     * its controller.
     */
    private void ensureDraweeHolder() {
        if (draweeHolder == null) {
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources()).build();
            draweeHolder = DraweeHolder.create(hierarchy, getContext());
        }
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener onViewTapListener) {
        photoView.setOnViewTapListener(onViewTapListener);
    }

    /**
     * Overridden so that long-click listeners are registered on the inner PhotoView, not on this
     * layout.
     */
    @Override
    public void setOnLongClickListener(@Nullable OnLongClickListener listener) {
        photoView.setOnLongClickListener(listener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The same call is made on temporary detach, and onAttach() is made on both attach paths, so the
        // calls stay paired.
        draweeHolder.onDetach();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        draweeHolder.onDetach();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        draweeHolder.onAttach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        draweeHolder.onAttach();
    }

    /**
     * The last string passed to setImageUri, or null before the first call.
     */
    public String getUri() {
        return uri;
    }

    public void setImageUri(String uri) {
        this.uri = uri;

        // Progressive rendering lets the pipeline deliver partial progressive-JPEG scans before
        // the image has fully loaded.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri)).setProgressiveRenderingEnabled(true).build();
        // A separate fetch of the same request, with this view as caller context; its result is
        // read only when the controller reports the final image.
        final DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, this);

        // Passing the old controller lets the builder reuse it for the new request.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(draweeHolder.getController())
                .setImageRequest(request)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);

                        // The data source and the reference are both closed in finally, so the
                        // pipeline's hold on the image is released even if reading it throws.
                        CloseableReference<CloseableImage> reference = null;
                        try {
                            reference = dataSource.getResult();
                            if (reference != null) {
                                CloseableImage image = reference.get();
                                // Only static bitmaps are copied across; for other image types, or
                                // when the fetch has no result yet, the PhotoView keeps showing
                                // the Drawee drawable set below.
                                if (image != null && image instanceof CloseableStaticBitmap) {
                                    final Bitmap bitmap = ((CloseableStaticBitmap) image).getUnderlyingBitmap();
                                    if (bitmap != null) {
                                        // 手动设置它上面的Bitmap
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                photoView.setImageBitmap(bitmap);
                                            }
                                        });
                                    }
                                }
                            }
                        } finally {
                            // The spinner is hidden whether or not a bitmap was found.
                            dataSource.close();
                            CloseableReference.closeSafely(reference);
                            // 清除加载提示
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingBar.setVisibility(GONE);
                                }
                            });
                        }
                    }

                    // On failure only the spinner is hidden, and the PhotoView keeps the Drawee
                    // drawable.
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        dataSource.close();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingBar.setVisibility(GONE);
                            }
                        });
                    }
                })
                .build();
        // The holder's top-level drawable is shown at once and is filled in by the controller; on
        // success the listener then replaces it with the plain bitmap.
        draweeHolder.setController(controller);
        photoView.setImageDrawable(draweeHolder.getTopLevelDrawable());
    }
}
