/*
 * Copies a stream into the file named by the bean's path, overwriting any existing file, and
 * returns that file's absolute path.
 */
package xyz.talsadex.netlib.helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import xyz.talsadex.netlib.download.DownloadBean;

/**
 * <li>下载文件保存器</li>
 */

public class SimpleSaver {
    private DownloadBean bean;

    public SimpleSaver(DownloadBean b) {
        this.bean = b;
    }

    public String save(InputStream inputStream) {
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        // 下载文件的保存路径
        File file = new File(bean.getFilePath());

        // I/O errors are printed and not rethrown, so the path is returned even when the copy
        // stopped early.
        try {
            fos = new FileOutputStream(file);
            while ((len = inputStream.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed here on every outcome, so the caller's input stream is
            // consumed and closed.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return file.getAbsolutePath();
    }
}
