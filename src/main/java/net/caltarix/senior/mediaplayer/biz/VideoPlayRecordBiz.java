/*
 * Stores and reads back a played video per product in the local database through a greenDAO
 * VideoPlayRecordDao. Each record holds the product id and the VideoInfo as text. saveRecord
 * writes it with insertOrReplace, getRecord looks it up by product id and parses it with
 * GsonHelper, and clearRecords empties the table.
 */
package net.caltarix.senior.mediaplayer.biz;

import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

import net.caltarix.senior.VideoPlayRecordDao;
import net.caltarix.senior.database.UserDbHelper;
import net.caltarix.senior.database.model.VideoPlayRecord;
import net.caltarix.senior.mediaplayer.bean.VideoInfo;
import net.caltarix.senior.util.GsonHelper;

public class VideoPlayRecordBiz {
    private static WeakReference<VideoPlayRecordBiz> instance;
    private static final Object lock = new Object();

    public static VideoPlayRecordBiz getInstance() {
        synchronized (lock) {
            // The referent is read once into biz, so a collection between the check and the return
            // cannot hand back null.
            VideoPlayRecordBiz biz = instance == null ? null : instance.get();
            if (biz == null) {
                biz = new VideoPlayRecordBiz();
                instance = new WeakReference<>(biz);
            }
            return biz;
        }
    }

    public final boolean saveRecord(Context context, VideoInfo videoInfo) {
        if (videoInfo == null) {
            return false;
        }

        UserDbHelper dbHelper = UserDbHelper.getInstance(context);

        VideoPlayRecordDao dao = dbHelper.getDaoSession().getVideoPlayRecordDao();
        // getRecord parses recordValue with GsonHelper.fromJson, so the text from
        // videoInfo.toString() has to be JSON that maps back to a VideoInfo.
        VideoPlayRecord record = new VideoPlayRecord(videoInfo.productId, videoInfo.toString());
        long result = dao.insertOrReplace(record);

        // insertOrReplace returns the row id, and a non-positive id is reported as a failed save.
        if (result <= 0) {
            return false;
        } else {
            return true;
        }
    }

    public final VideoInfo getRecord(Context context, String productId) {
        if (TextUtils.isEmpty(productId)) {
            return null;
        }

        UserDbHelper dbHelper = UserDbHelper.getInstance(context);

        VideoPlayRecordDao dao = dbHelper.getDaoSession().getVideoPlayRecordDao();
        // unique() gives null when no row has this product id; that case and an empty stored value
        // both yield null.
        VideoPlayRecord record = dao.queryBuilder()
                .where(VideoPlayRecordDao.Properties.productIdProperty.eq(productId))
                .unique();

        if (record == null || TextUtils.isEmpty(record.recordValue)) {
            return null;
        }

        VideoInfo videoInfo = GsonHelper.fromJson(VideoInfo.class, record.recordValue);

        return videoInfo;
    }

    public final void clearRecords(Context context) {
        UserDbHelper dbHelper = UserDbHelper.getInstance(context);

        VideoPlayRecordDao dao = dbHelper.getDaoSession().getVideoPlayRecordDao();
        dao.deleteAll();
    }

}
