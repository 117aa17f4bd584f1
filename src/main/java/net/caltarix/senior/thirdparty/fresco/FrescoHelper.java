/*
 * Static shortcuts for showing images in a SimpleDraweeView and for fetching one decoded bitmap.
 * The public overloads turn a string URL, resource id or Uri, with an optional target size, into
 * an ImageRequest. They all end in the private display that takes a request and a listener, which
 * builds a new controller while handing Fresco the view's current one. Empty URLs and negative
 * resource ids return quietly and leave the view as it was. Fresco has to be initialized, as
 * FrescoUtil.initFresco does, before any of these calls.
 */
package net.caltarix.senior.thirdparty.fresco;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class FrescoHelper {

    /**
     * ResizeOptions make the pipeline decode at about width by height, which saves memory for
     * large sources; the Uri overloads do no null check.
     */
    public static final void display(SimpleDraweeView draweeView, Uri uri, int width, int height) {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
        display(draweeView, imageRequest);
    }

    public static final void display(SimpleDraweeView draweeView, Uri uri) {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .build();
        display(draweeView, imageRequest);
    }

    public static final void display(SimpleDraweeView draweeView, String url) {
        display(draweeView, url, null);
    }

    public static final void display(SimpleDraweeView draweeView, String url, ControllerListener listener) {
        // A null or empty URL leaves whatever the view already shows.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).build();
        display(draweeView, imageRequest, listener);
    }

    public static final void display(SimpleDraweeView draweeView, String url, int width, int height) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        display(draweeView, uri, width, height);
    }

    public static final void displayRes(SimpleDraweeView draweeView, int resId) {
        String _url = "res://packagename/";
        if (resId < 0) {
            return;
        }
        _url = _url + resId;
        display(draweeView, _url);
    }

    public static final void displayRes(SimpleDraweeView draweeView, int resId, int width, int height) {
        if (resId < 0) {
            return;
        }
        String _url = "res://packagename/";
        _url = _url + resId;
        display(draweeView, _url, width, height);
    }

    private static final void display(SimpleDraweeView draweeView, ImageRequest imageRequest) {
        display(draweeView, imageRequest, null);
    }

    private static final void display(SimpleDraweeView draweeView, ImageRequest imageRequest, ControllerListener listener) {
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        if (listener != null) {
            builder.setControllerListener(listener);
        }
        // Passing the current controller lets Fresco reuse it rather than allocate a fresh one for
        // every display call.
        PipelineDraweeControllerBuilder controllerBuilder = builder.setOldController(draweeView.getController());
        controllerBuilder.setImageRequest(imageRequest);
        // Animated images start playing as soon as they load, without further calls.
        draweeView.setController(controllerBuilder.setAutoPlayAnimations(true).build());
    }

    public interface LoadCallback {
        void onSuccess(Bitmap bitmap);
        void onFailure();
    }

    /**
     * An empty URL returns without calling the callback. CallerThreadExecutor runs the subscriber
     * on whichever thread delivers the result, so the callback may run off the main thread.
     */
    public static final void loadBitmap(String url, final LoadCallback callback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(url))
                .build();

        BaseBitmapDataSubscriber subscriber = new BaseBitmapDataSubscriber() {

            // The bitmap may be null, and it is passed to onSuccess as it is.
            @Override
            public void onNewResultImpl(@Nullable Bitmap bitmap) {
                if (callback != null) {
                    callback.onSuccess(bitmap);
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        };

        Fresco.getImagePipeline()
                .fetchDecodedImage(imageRequest, null)
                .subscribe(subscriber, CallerThreadExecutor.getInstance());
    }

}
