/*
 * Runs marker and answer-sheet recognition on a background thread that is fed camera frames.
 * feedFrame, on the caller's thread, converts each byte frame into grayMat while holding the
 * reader's monitor and sets frameReady. ReadTableRunnable, started by the constructor, waits on
 * that same monitor, clones grayMat, then recognises the clone while holding readLock and reports
 * through ReadListener. release sets finished, wakes the thread and, under readLock, destroys the
 * reader and recycles the bitmap, so it first waits for any pass in progress. The thread stops
 * after the first non-null table or once released.
 */
package net.caltarix.senior.tablereader;

import android.graphics.Bitmap;

import java.util.ArrayList;

import net.caltarix.opencv.CvType;
import net.caltarix.opencv.CvUtils;
import net.caltarix.opencv.Mat;
import net.caltarix.opencv.Point;
import net.caltarix.tablereader.ImageReader;

public final class ImageReaderHelper {
    /**
     * Its monitor is the handoff lock between feedFrame and the reader thread; release sets it to
     * null, after which feedFrame drops every frame.
     */
    ImageReader reader;
    private Mat yuvMat;
    Mat grayMat;
    private Bitmap bitmap;
    private int width;
    private int height;
    private float ratio;
    /**
     * Set by release or after a table is read; either way the reader thread's loop ends.
     */
    private boolean finished;
    /**
     * Starts true so the reader thread's first pass skips waiting and processes whatever grayMat
     * holds at that moment.
     */
    private boolean frameReady = true;
    private ImageReaderHelper.ReadListener listener;
    private int readMode;
    private final Object readLock = new Object();

    public ImageReaderHelper(int width, int height, ImageReaderHelper.ReadListener listener) {
        this.width = width;
        this.height = height;
        this.listener = listener;
        this.grayMat = new Mat();
        this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        this.reader = new ImageReader();
        this.finished = false;

        (new Thread(new ImageReaderHelper.ReadTableRunnable())).start();
    }


    public void setScale(float scale) {
        ratio = 1;
    }

    public void release() {
        this.finished = true;
        // wake the reader thread so it sees that reading has finished
        synchronized (this.reader) {
            this.reader.notify();
        }
        // Taking readLock blocks until any recognition pass already inside it returns, so the
        // reader is not destroyed and the bitmap not recycled mid-pass.
        synchronized (this.readLock) {
            this.reader.destory();
            this.reader = null;
            if (this.bitmap != null && !this.bitmap.isRecycled()) {
                this.bitmap.recycle();
            }

            this.bitmap = null;
        }
        if (this.yuvMat != null) {
            this.yuvMat.release();
        }

        if (this.grayMat != null) {
            this.grayMat.release();
        }

    }

    public void feedFrame(byte[] data, int readMode) {
        // The field is read once so that a concurrent release nulling it cannot split the lock and
        // the notify across two values.
        ImageReader localReader = this.reader;
        if (null != localReader) {
            synchronized (localReader) {
                this.readMode = readMode;
                if (this.yuvMat == null) {
                    // Allocated on the first frame and reused, with width + width/2 rows and
                    // height columns, e.g. width 1280 gives 1920 rows; each data array is copied
                    // in from (0,0).
                    this.yuvMat = new Mat(this.width + this.width / 2, this.height, CvType.CV_8UC1);
                }

                this.yuvMat.put(0, 0, data);
                CvUtils.cvtColor(this.yuvMat, this.grayMat, 92, 0);
                this.frameReady = true;
                localReader.notify();
            }
        }
    }


    class ReadTableRunnable implements Runnable {
        ReadTableRunnable() {
        }

        public void run() {
            Mat grayMat = null;
            do {
                boolean frameReady = false;
                try {
                    synchronized (ImageReaderHelper.this.reader) {
                        try {
                            // The loop absorbs spurious wakeups; an interrupt is only printed, and
                            // the check below then decides whether a frame is there.
                            while (!ImageReaderHelper.this.frameReady && !ImageReaderHelper.this.finished) {
                                ImageReaderHelper.this.reader.wait();
                            }
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }

                        // Clearing the flag under the lock means frames arriving during
                        // recognition just overwrite grayMat, so only the newest one is processed
                        // next.
                        if (ImageReaderHelper.this.frameReady) {
                            frameReady = true;
                            ImageReaderHelper.this.frameReady = false;

                            // The clone is taken under the same lock feedFrame writes under, so a
                            // later frame cannot change the image mid-recognition.
                            grayMat = ImageReaderHelper.this.grayMat.clone();
                            // 转为竖直（顺时针 90 度），与竖屏位图同尺寸
                            CvUtils.flip(grayMat, 1);
                        }
                    }

                    synchronized (ImageReaderHelper.this.readLock) {
                    // Rechecked under readLock because release may have set finished while this
                    // pass waited for the lock.
                    if (!ImageReaderHelper.this.finished && frameReady) {
                            Mat mat = new Mat();
                            try {
                            ArrayList<Point> corners;
                            corners = new ArrayList<>();
                            ImageReaderHelper.this.reader.checkMarker(grayMat, mat, corners, ImageReaderHelper.this.readMode);
                            // Recognition goes on only when checkMarker leaves exactly four
                            // elements in mat; otherwise the pass ends with no callback.
                            if (4L == mat.total()) {
                                int[][] markIds = ImageReaderHelper.this.reader.getMarkIds(corners,
                                        ImageReaderHelper.this.ratio);
                                int[] markBuff = ImageReaderHelper.this.reader.getMarkBuff(mat);
                                // The same bitmap is reused on every pass, so listeners see it
                                // overwritten by later frames and recycled by release.
                                CvUtils.matToBitmap(grayMat, ImageReaderHelper.this.bitmap);

                                if (ImageReaderHelper.this.listener != null) {
                                    if (4 == markIds.length) {
                                        ImageReaderHelper.this.listener.onMarkersDetected(ImageReaderHelper.this.bitmap, markBuff, markIds);
                                    }
                                }

                                System.currentTimeMillis();
                                ImageReader.AnswerTable table = null;
                                // readMode 1 reads a table and 2 a page; any other value leaves
                                // table null and reports onReadFailed.
                                if (1 == ImageReaderHelper.this.readMode) {
                                    table = ImageReaderHelper.this.reader.readTableImage(grayMat);
                                } else if (2 == ImageReaderHelper.this.readMode) {
                                    table = ImageReaderHelper.this.reader.readPageImage(grayMat);
                                }
                                if (null != table) {
                                    table.markerValues = markBuff;
                                    if (ImageReaderHelper.this.listener != null) {
                                        ImageReaderHelper.this.listener.onTableRead(table, ImageReaderHelper.this.readMode);
                                    }

                                    // One successful read ends the loop; later frames are still
                                    // converted by feedFrame, but nothing consumes them.
                                    ImageReaderHelper.this.finished = true;
                                } else {
                                    if (ImageReaderHelper.this.listener != null) {
                                        ImageReaderHelper.this.listener.onReadFailed();
                                    }
                                }
                            }
                            } finally {
                                mat.release();
                            }
                    }
                    }

                    // The clone is released on success and in both catch blocks, and nulling it
                    // stops the finally block releasing it twice; exceptions are swallowed, so the
                    // loop moves on to the next frame.
                    if (frameReady && grayMat != null) {
                        grayMat.release();
                        grayMat = null;
                    }
                } catch (NullPointerException e) {
                    if (frameReady && grayMat != null) {
                        grayMat.release();
                        grayMat = null;
                    }
                } catch (Exception e) {
                    if (frameReady && grayMat != null) {
                        grayMat.release();
                        grayMat = null;
                    }
                } finally {
                    if (frameReady && grayMat != null) {
                        grayMat.release();
                        grayMat = null;
                    }

                }
            }
            while (!ImageReaderHelper.this.finished && ImageReaderHelper.this.reader != null);


        }
    }

    /**
     * Every callback is invoked on the reader thread, not on the thread that calls feedFrame.
     */
    public interface ReadListener {
        void onMarkersDetected(Bitmap bitmap, int[] markValues, int[][] corners);

        void onTableRead(ImageReader.AnswerTable answerTable, int readMode);

        void onReadFailed();
    }


}
