/*
 * Lazily created single entry point that wraps each bean and listener in a task and hands it to a
 * queue holding up to 20 tasks.
 */
package xyz.talsadex.netlib.helper;

import xyz.talsadex.netlib.download.DownloadBean;

/**
 * <li>下载管理器</li>
 */

public final class DownloadManager {

    private static DownloadManager instance;

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    private DownloadManager() {
    }

    private DownloadQueue queue = new DownloadQueue(20);

    public void download(DownloadBean bean, DownloadTaskListener l) {
        // A null bean is dropped with no callback.
        if (bean == null) return;
        queue.enqueue(new DownloadTask(bean, l));
    }
}
