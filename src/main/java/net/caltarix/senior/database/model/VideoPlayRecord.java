/*
 * Holds one play record as two strings, an id and a value, which can be read through getters and
 * set through the constructor or the public fields.
 */
package net.caltarix.senior.database.model;

/**
 * 视频播放记录
 */
public class VideoPlayRecord {
    public String recordId;
    public String recordValue;

    public VideoPlayRecord(String recordId, String recordValue) {
        this.recordId = recordId;
        this.recordValue = recordValue;
    }

    public VideoPlayRecord() {
    }

    public String getRecordId() {
        return this.recordId;
    }

    public String getRecordValue() {
        return this.recordValue;
    }
}
