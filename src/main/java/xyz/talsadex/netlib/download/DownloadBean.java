/*
 * Holds a url, a target directory and a file name, and builds the local path a download is saved
 * to.
 */
package xyz.talsadex.netlib.download;

import java.io.File;

/**
 * <li>文件下载JavaBean</li>
 */

public abstract class DownloadBean {
    protected String url = "";
    protected String directory = "";
    protected String fileName = "";

    protected abstract void init();

    public DownloadBean(String directory, String url) {
        this.directory = directory;
        this.url = url;
        // init runs from this constructor, before any subclass field initializers or constructor
        // body, so it sees those fields unset.
        this.init();
    }

    /**
     * 创建不存在的文件夹
     */
    public String getDirectory() {
        if (directory == null || directory.length() == 0) {
            return "";
        }
        File dir = new File(directory);
        final File file = new File(dir.getPath());
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * 获取完整的文件路径
     */
    public String getFilePath() {
        // With an empty directory the path becomes the separator plus fileName, for example
        // "/a.zip".
        return getDirectory() + File.separator + fileName;
    }
}
