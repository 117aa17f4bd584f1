package xyz.talsadex.netlib.helper;

import xyz.talsadex.netlib.download.DownloadBean;

/**
 * All callbacks arrive on the download thread, and max may be -1 when the length is unknown.
 */
public interface DownloadTaskListener {
    void onSuccess(DownloadBean bean);
    void onProgress(long max, long cur);
    void onFailure(DownloadBean bean);
}
