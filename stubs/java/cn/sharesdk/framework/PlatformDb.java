// Stand-in for ShareSDK's PlatformDb: holds the account data a test set for the platform.
package cn.sharesdk.framework;

public class PlatformDb {
    private final String data;

    PlatformDb(String data) {
        this.data = data;
    }

    public String exportData() {
        return data;
    }
}
