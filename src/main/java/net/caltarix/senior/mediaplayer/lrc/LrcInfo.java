/*
 * Holds the lyric rows that LrcParse.parse fills in.
 */
package net.caltarix.senior.mediaplayer.lrc;

import java.util.ArrayList;

public class LrcInfo {

    public ArrayList<LrcRow> rows;

}
