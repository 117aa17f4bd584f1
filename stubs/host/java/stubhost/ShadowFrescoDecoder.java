// Stand-in for the bitmap reuse of Android's native image decoder under Robolectric: Fresco's platform decoder
// decodes into a pooled bitmap (BitmapFactory.Options.inBitmap), which the host's BitmapFactory does not reuse,
// so Fresco would reject every decoded image; here each image is decoded into a bitmap of its own.
// Registered in robolectric.properties' shadows key.
package stubhost;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.platform.DefaultDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;

@Implements(value = DefaultDecoder.class, isInAndroidSdk = false)
public class ShadowFrescoDecoder {

    @Implementation
    protected CloseableReference<Bitmap> decodeFromStream(InputStream stream, BitmapFactory.Options options, Rect regionToDecode, boolean transformToSRGB) {
        options.inBitmap = null;
        Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
        if (bitmap == null) {
            throw new IllegalStateException("undecodable image");
        }
        return CloseableReference.of(bitmap, SimpleBitmapReleaser.getInstance());
    }
}
