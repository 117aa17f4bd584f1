/*
 * Opens app screens from an external link carried as the intent's data URI. For the app's own
 * scheme, the text from the host onward is Base64-decoded into JSON whose type picks the target: 1
 * opens a web page from data.url, and 2 opens the player with data.productId and data.audioId.
 * Plain http and https links go straight to the web page. Any other scheme, a bad payload,
 * malformed JSON, a missing data object or an unknown type opens nothing.
 */
package net.caltarix.senior.main;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.main.ui.activity.WebViewActivity;
import net.caltarix.senior.main.webengine.WebViewContract;
import net.caltarix.senior.mediaplayer.activity.PlayMainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class OutsideOpenAppHelper {

    public static final void openFromIntent(BaseActivity activity, Intent intent) {
        if (intent != null && intent.getData() != null) {
            Uri uri = intent.getData();
            String scheme = uri.getScheme();
            if ("yqjseniorweb".equals(scheme)) {
                String url = uri.toString();
                String host = uri.getHost();
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(host)) {
                    int startIndex = url.indexOf(host);
                    if (startIndex >= 0) {
                        String sencode = url.substring(startIndex, url.length());

                        if (!TextUtils.isEmpty(sencode)) {
                            String srresult;
                            try {
                                // Invalid Base64 throws IllegalArgumentException and the link is
                                // dropped; the bytes become a String in the platform default
                                // charset.
                                srresult = new String(Base64.decode(sencode, Base64.DEFAULT));
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                                return;
                            }

                            try {
                                JSONObject json = new JSONObject(srresult);
                                // optInt gives 0 when type is missing or not a number, and 0
                                // matches no case.
                                int type = json.optInt("type");
                                JSONObject data = json.optJSONObject("data");

                                // Without a data object nothing opens, even for a known type.
                                if (data == null) return;

                                switch (type) {
                                    case 1: {
                                        openWebPage(activity,
                                                data.optString("url"));
                                    }
                                    break;
                                    case 2: {
                                        openPlayer(activity,
                                                data.optString("productId"),
                                                data.optString("audioId"));
                                    }
                                    break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else if ("https".equals(scheme) || "http".equals(scheme)) {
                // The whole URI is passed on unchanged.
                openWebPage(activity, uri.toString());
            }
        }
    }

    public static final void openWebPage(BaseActivity activity, String url) {
        WebViewActivity.start(activity,
                new WebViewContract.OpenNewWebPage(url, false, null));

    }

    public static final void openPlayer(BaseActivity activity, String productId, String cataId) {
        // The link's audioId arrives here as cataId and is forwarded in that position.
        PlayMainActivity.start(activity, productId, cataId, 1);
    }
}
