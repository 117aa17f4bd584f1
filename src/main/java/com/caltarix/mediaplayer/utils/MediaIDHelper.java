/*
 * Builds and parses hierarchical media IDs made of categories joined by '/', then '|' and a leaf
 * ID. For example, createMediaId("42", "genre", "rock") gives genre/rock|42; for that ID,
 * getCategories returns [genre, rock], getMediaId returns 42 and isCategoryOnly returns false.
 */
package com.caltarix.mediaplayer.utils;

import android.support.annotation.NonNull;

public class MediaIDHelper {

    public static String createMediaId(String mediaId, String... categories) {
        StringBuilder sb = new StringBuilder();
        if (categories != null) {
            for (int i = 0; i < categories.length; i++) {
                // A category containing '/' or '|' would be misread by the parsing methods, so it
                // is rejected; a null category passes this check.
                if (!isValidCategory(categories[i])) {
                    throw new IllegalArgumentException("Invalid category: " + categories[i]);
                }
                sb.append(categories[i]);
                if (i < categories.length - 1) {
                    sb.append('/');
                }
            }
        }
        // With no leaf ID the '|' separator is omitted, leaving a category-only ID.
        if (mediaId != null) {
            sb.append('|').append(mediaId);
        }
        return sb.toString();
    }

    private static boolean isValidCategory(String category) {
        return category == null || (category.indexOf('/') < 0 && category.indexOf('|') < 0);
    }

    @NonNull
    public static String[] getCategories(@NonNull String mediaId) {
        int pos = mediaId.indexOf('|');
        if (pos >= 0) {
            mediaId = mediaId.substring(0, pos);
        }
        return mediaId.split(String.valueOf('/'));
    }

    public static boolean isCategoryOnly(@NonNull String mediaId) {
        return mediaId.indexOf('|') < 0;
    }

    public static String getMediaId(@NonNull String mediaId) {
        int pos = mediaId.indexOf('|');
        if (pos >= 0) {
            return mediaId.substring(pos + 1);
        }
        return mediaId;
    }

}
