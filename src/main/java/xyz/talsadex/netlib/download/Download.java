/*
 * Contract for fetching a bean's url and reporting through a listener.
 */
package xyz.talsadex.netlib.download;

public interface Download {
    void download(DownloadBean bean, DownloadListener listener);
}
