/*
 * Gson model for the update check reply, nested as updateInfo, then version, then the version
 * range, version name, intro text, download url, checksum and alert flag. The two match methods
 * compare the minimum or maximum version string with the running app's SystemVal.versionName
 * through StringUtil.versionMatches, which decides how a match is judged. A missing key leaves its
 * field null or false.
 */
package net.caltarix.senior.main.model;

import com.google.gson.annotations.SerializedName;

import net.caltarix.senior.util.StringUtil;
import net.caltarix.senior.util.SystemVal;

/**
 * 检查更新
 */
public class AppUpdateInfo {
    public static class UpdateInfo {
        @SerializedName("version")
        public Version version;
    }

    public static class Version {
        @SerializedName("minimumVersion")
        public String minimumVersion;

        @SerializedName("maximumVersion")
        public String maximumVersion;

        @SerializedName("versionName")
        public String versionName;

        @SerializedName("upgradeIntro")
        public String upgradeIntro;

        @SerializedName("url")
        public String url;

        @SerializedName("md5Verify")
        public String md5Verify;// 应用MD5校验码

        @SerializedName("alert")
        public boolean alert;

        public final boolean matchesMinimumVersion() {
            return StringUtil.versionMatches(minimumVersion, SystemVal.versionName);
        }
        public final boolean matchesMaximumVersion() {
            return StringUtil.versionMatches(maximumVersion, SystemVal.versionName);
        }
    }

    @SerializedName("updateInfo")
    public UpdateInfo updateInfo;
}
