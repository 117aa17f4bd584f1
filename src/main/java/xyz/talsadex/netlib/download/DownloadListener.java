package xyz.talsadex.netlib.download;

/**
 * <li>文件下载监听器</li>
 */

public interface DownloadListener<R> {

    /**
     * max is the total length (OkHttp gives -1 when unknown); current is the number of bytes read
     * so far.
     */
    void onProgress(long max, long current);

    void onSuccess(DownloadBean bean, R result);

    /**
     * A network error or a non-2xx response.
     */
    void onFailure(DownloadBean bean);
}
