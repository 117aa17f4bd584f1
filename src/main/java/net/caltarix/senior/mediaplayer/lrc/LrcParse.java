/*
 * Turns LRC lyric text into an LrcInfo. parse reads the text line by line and hands each non-empty
 * line to parseLine. parseLine keeps only a line that starts with a numeric [mm:ss] or [mm:ss.fff]
 * tag and adds one LrcRow with the tag's time from parseTime and the text after the tag. Tags
 * without digits, such as metadata, produce no row.
 */
package net.caltarix.senior.mediaplayer.lrc;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LrcParse {

    private LrcInfo info = new LrcInfo();    //歌词信息
    private String content;    //歌词文件内容

    private long time;
    private String text;

    /**
     * parse never clears this list, so calling parse again on the same object appends the rows a
     * second time.
     */
    ArrayList<LrcRow> rows = new ArrayList<LrcRow>();
    public static String charset = "utf-8";   //指定LRC文件的字符集

    //构造LrcParse对象
    public LrcParse(String path) {
        // The argument is stored as the lyric text that parse reads through a StringReader.
        content = path;
    }

    //解析文件信息
    public LrcInfo parse() {
        StringReader stringReader = null;
        BufferedReader bw = null;
        try {
            //以StringReader来读取歌词内容
            stringReader = new StringReader(content);
            bw = new BufferedReader(stringReader);
            //循环读取文件的每一行
            String line;
            while ((line = bw.readLine()) != null) {
                if (!line.equals("")) {    //如果行不为空,则解析该行
                    parseLine(line);
                }
            }
            info.rows = rows;

            return info; //返回该歌词
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (null != stringReader) {
                    stringReader.close();
                }
                if (null != bw) {
                    bw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return info; //当读取失败时,返回空的歌词
    }

    /**
     * 解析歌词一行的内容
     */
    private LrcInfo parseLine(String lineStr) {
        // Matches a time tag, with or without a fraction, at the start of the line. Group 0 is the
        // whole tag, brackets included.
        Pattern pattern = Pattern.compile("^\\[(\\d{1,2}:\\d{1,2}(?:\\.\\d{1,3})?)\\]");
        Matcher matcher = pattern.matcher(lineStr);

        // The pattern is anchored with ^, so find succeeds at most once and a line yields at most
        // one row; in "[00:01][00:05]hi" only the first tag sets the time.
        while (matcher.find()) {
            String all_match = matcher.group();
            int i = matcher.start();
            int j = matcher.end();
            int count = matcher.groupCount();
            // groupCount is 1 here, so only group 0, the whole tag, is read; dropping its first
            // and last characters removes the brackets, turning "[00:02.32]" into "00:02.32".
            for (int index = 0; index < count; index++) {
                String temp = matcher.group(index);
                Log.i("", "time[" + index + "]=" + temp);

                //提出时间
                if (index == 0) {
                    time = parseTime(temp.substring(1, temp.length() - 1));
                }

            }
            // Splitting "[00:02.32]abc" gives ["", "abc"], so the last part is the text; a bare
            // "[00:02.32]" leaves only empty parts, which split drops, giving length 0 and empty
            // text.
            String[] content = pattern.split(lineStr);
            if (content.length == 0) {
                text = "";
            } else {
                text = content[content.length - 1];
            }
            LrcRow row = new LrcRow();
            row.time = time;
            row.text = text;
            rows.add(row);
        }

        return info;
    }

    /**
     * 解析歌词时间
     * 歌词内容格式如下:
     * [00:02.32]陈奕迅
     * [00:03.43]好热
     * [00:05.22]我在练习一首歌
     */
    private long parseTime(String timeStr) {
        Log.i("", "timeStr=" + timeStr);
        // The input always comes from the regex group, so every piece split here is a run of
        // digits and parseInt cannot fail.
        String[] s = timeStr.split("\\:");
        int min = Integer.parseInt(s[0]);
        int sec = 0;
        int mill = 0;
        if (s[1].contains(".")) {
            String[] ss = s[1].split("\\.");
            sec = Integer.parseInt(ss[0]);
            // The fraction is read as a decimal: ".5" is 500 ms, ".32" 320 ms, ".123" 123 ms.
            mill = Integer.parseInt((ss[1] + "00").substring(0, 3));
            Log.i("", "s[0]=" + s[0] + "s[1]" + s[1] + "ss[0]=" + ss[0] + "ss[1]=" + ss[1]);
        } else {
            sec = Integer.parseInt(s[1]);
            Log.i("", "s[0]=" + s[0] + "s[1]" + s[1]);
        }
        // "00:02.32" gives 0*60000 + 2*1000 + 320 = 2320 ms. A tag without a fraction, such as
        // "01:05", gives 65000 ms.
        return min * 60 * 1000 + sec * 1000 + mill;
    }
}
