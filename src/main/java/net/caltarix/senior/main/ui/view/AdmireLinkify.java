package net.caltarix.senior.main.ui.view;

import android.text.Spannable;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds web urls and e-mail addresses in a text and marks them with AdmireURLSpan. The mask bits
 * are those of android.text.util.Linkify: 1 web urls, 2 e-mail addresses.
 */
class AdmireLinkify {

    static final int WEB_URLS = 1;
    static final int EMAIL_ADDRESSES = 2;

    /**
     * Returns true when at least one link was added. Old AdmireURLSpans are removed first.
     */
    static boolean addLinks(Spannable text, int mask) {
        if (mask == 0) {
            return false;
        }
        AdmireURLSpan[] old = text.getSpans(0, text.length(), AdmireURLSpan.class);
        for (int i = old.length - 1; i >= 0; i--) {
            text.removeSpan(old[i]);
        }

        ArrayList<LinkSpec> links = new ArrayList<LinkSpec>();
        if ((mask & WEB_URLS) != 0) {
            gatherLinks(links, text, Patterns.WEB_URL, new String[]{"http://", "https://", "rtsp://"});
        }
        if ((mask & EMAIL_ADDRESSES) != 0) {
            gatherLinks(links, text, Patterns.EMAIL_ADDRESS, new String[]{"mailto:"});
        }
        pruneOverlaps(links);

        for (LinkSpec link : links) {
            text.setSpan(new AdmireURLSpan(link.url), link.start, link.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return !links.isEmpty();
    }

    private static void gatherLinks(ArrayList<LinkSpec> links, Spannable s, Pattern pattern, String[] schemes) {
        Matcher m = pattern.matcher(s);
        while (m.find()) {
            LinkSpec spec = new LinkSpec();
            spec.url = makeUrl(m.group(0), schemes);
            spec.start = m.start();
            spec.end = m.end();
            links.add(spec);
        }
    }

    /**
     * Keeps a known scheme (in lower case) or puts the first scheme in front.
     */
    private static String makeUrl(String url, String[] prefixes) {
        for (String prefix : prefixes) {
            if (url.regionMatches(true, 0, prefix, 0, prefix.length())) {
                return prefix + url.substring(prefix.length());
            }
        }
        return prefixes[0] + url;
    }

    /**
     * Of two overlapping links the one starting first, or else the longer one, stays.
     */
    private static void pruneOverlaps(ArrayList<LinkSpec> links) {
        Collections.sort(links, new Comparator<LinkSpec>() {
            @Override
            public int compare(LinkSpec a, LinkSpec b) {
                if (a.start != b.start) {
                    return a.start < b.start ? -1 : 1;
                }
                return b.end - a.end;
            }
        });
        for (int i = 0; i < links.size() - 1; ) {
            LinkSpec a = links.get(i);
            LinkSpec b = links.get(i + 1);
            if (b.start < a.end) {
                // Sorted by start and then by length, so the later of the two is dropped.
                links.remove(i + 1);
            } else {
                i++;
            }
        }
    }
}
