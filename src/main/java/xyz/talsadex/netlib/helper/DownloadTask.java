/*
 * Queue task that downloads its bean with a fresh OkHttp downloader and saves the body to the
 * bean's file path.
 */
package xyz.talsadex.netlib.helper;

import java.io.InputStream;

import xyz.talsadex.netlib.download.DownloadBean;
import xyz.talsadex.netlib.download.DownloadListener;
import xyz.talsadex.netlib.download.DownloadOkhttpImpl;

public class DownloadTask extends DownloadQueue.Task {

    public DownloadBean bean;
    public DownloadTaskListener listener;

    public DownloadTask(DownloadBean bean, DownloadTaskListener l) {
        this.bean = bean;
        this.listener = l;
    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onExecute(long time) {
        new DownloadOkhttpImpl().download(bean, new DownloadListener<InputStream>() {
            @Override
            public void onSuccess(DownloadBean bean, InputStream obj) {
                // A null stream ends the task with neither success nor failure reported.
                if (obj != null) {
                    // Saving reads the whole stream, which drives the progress callbacks, and
                    // onSuccess is reported only after it returns; save errors are printed inside
                    // the saver, so onSuccess still follows them.
                    new SimpleSaver(bean).save(obj);
                    if (listener != null) listener.onSuccess(bean);
                }
            }

            @Override
            public void onProgress(long max, long current) {
                if (listener != null) listener.onProgress(max, current);
            }

            @Override
            public void onFailure(DownloadBean bean) {
                if (listener != null) listener.onFailure(bean);
            }
        });
    }
}
