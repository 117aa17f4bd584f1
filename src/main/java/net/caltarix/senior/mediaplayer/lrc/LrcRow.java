/*
 * One lyric line: start time in milliseconds, text, and the drawn height LrcView stores.
 */
package net.caltarix.senior.mediaplayer.lrc;

public class LrcRow {

    public long time;//歌词所在时间
    public String text;//歌词内容
    public Object height;
}
