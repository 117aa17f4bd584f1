// Stand-in for ShareSDK's Platform: with no user set by a test the client counts as not installed.
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    String user;
    private boolean authorized;
    private PlatformActionListener listener;

    public abstract String getName();

    /** The error the real client reports when its app is missing. */
    protected abstract Throwable clientMissing();

    public void setPlatformActionListener(PlatformActionListener l) {
        this.listener = l;
    }

    public void SSOSetting(boolean disable) {
    }

    public boolean isAuthValid() {
        return authorized && user != null;
    }

    public PlatformDb getDb() {
        return new PlatformDb(isAuthValid() ? user : null);
    }

    public void removeAccount(boolean removeCookie) {
        authorized = false;
    }

    /**
     * Ignores the account and completes with an empty map, whereas ShareSDK passes the fetched
     * user's fields in the result.
     */
    public void showUser(String account) {
        if (user == null) {
            fail(ACTION_USER_INFOR);
            return;
        }
        authorized = true;
        if (listener != null) {
            listener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>());
        }
    }

    /**
     * Ignores params: the outcome rests only on whether user is set, whereas ShareSDK hands them
     * to the platform's client.
     */
    public void share(ShareParams params) {
        if (user == null) {
            fail(ACTION_SHARE);
            return;
        }
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    private void fail(int action) {
        if (listener != null) {
            listener.onError(this, action, clientMissing());
        }
    }

    public static class ShareParams {
        private final HashMap<String, Object> params = new HashMap<>();

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setText(String text) {
            params.put("text", text);
        }

        public void setUrl(String url) {
            params.put("url", url);
        }

        public void setTitleUrl(String titleUrl) {
            params.put("titleUrl", titleUrl);
        }

        public void setImageUrl(String imageUrl) {
            params.put("imageUrl", imageUrl);
        }

        public void setShareType(int shareType) {
            params.put("shareType", shareType);
        }
    }
}
