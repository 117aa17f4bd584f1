// Stand-in for Facebook SoLoader (Fresco's loader of its native .so files) under Robolectric: the JVM
// host has no APK native-library directory, so init has nothing to set up and no library is loaded.
// Register it with @Config(shadows = ShadowSoLoader.class) or robolectric.properties' shadows key.
package stubhost;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SoLoader.class, isInAndroidSdk = false)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, int flags) {
    }

    @Implementation
    protected static boolean loadLibrary(String name) {
        return false;
    }
}
