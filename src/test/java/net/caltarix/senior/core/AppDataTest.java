/*
 * AppData keeps values per long key in user.db, and its string and integer values under one key
 * are separate entries. The tests also store the user as JSON through UserBiz and check
 * GsonHelper's rules for bad input, null strings and null objects. Robolectric gives each test a
 * new data folder, so each starts with an empty store.
 */
package net.caltarix.senior.core;

import android.content.Context;

import net.caltarix.senior.main.AppData;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.util.GsonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The local key-value store on greenDAO (user.db) and the JSON it keeps. */
@RunWith(RobolectricTestRunner.class)
public class AppDataTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valuesAreStoredReplacedAndRemovedPerKey() {
        // A missing key reads as "" and 0, not null.
        assertEquals("", AppData.getStringValue(context, 90L));
        assertEquals(Integer.valueOf(0), AppData.getIntegerValue(context, 90L));

        assertTrue(AppData.putStringValue(context, 90L, "a"));
        // A second put on the same key replaces the value and still reports true.
        assertTrue(AppData.putStringValue(context, 90L, "b"));
        AppData.putStringValue(context, 91L, "other");
        // This integer lives under key 90 too, beside the string "b".
        AppData.putIntegerValue(context, 90L, 5);
        assertEquals("b", AppData.getStringValue(context, 90L));
        assertEquals(Integer.valueOf(5), AppData.getIntegerValue(context, 90L));

        AppData.removeStringValue(context, 90L);
        assertEquals("", AppData.getStringValue(context, 90L));
        assertEquals("other", AppData.getStringValue(context, 91L));
        // Removing key 90's string leaves its integer 5 and key 91's string untouched, so the two
        // kinds are stored and removed independently.
        assertEquals(Integer.valueOf(5), AppData.getIntegerValue(context, 90L));
    }

    @Test
    public void theLoggedInUserIsKeptAsJsonAndCleared() {
        UserInfo user = GsonHelper.fromJson(UserInfo.class, "{\"sessionId\":\"s1\",\"name\":\"小明\",\"gradeNumber\":11}");
        UserBiz.getInstance().saveUserInfo(context, user);

        // As in StandIn.login, the true argument follows saveUserInfo to read the stored user
        // back.
        UserInfo loaded = UserBiz.getInstance().loadUserInfo(context, true);
        assertEquals("s1", loaded.sessionId);
        assertEquals("小明", loaded.name);

        UserBiz.getInstance().clearUserInfo(context);
        // Once cleared, loading gives null rather than an empty user.
        assertNull(UserBiz.getInstance().loadUserInfo(context, true));
    }

    @Test
    public void gsonHelperWritesNullStringsAsEmptyOnesAndTurnsFailuresIntoNull() {
        // Malformed or empty JSON comes back as null instead of throwing.
        assertNull(GsonHelper.fromJson(UserInfo.class, "{not json"));
        assertNull(GsonHelper.fromJson(UserInfo.class, ""));
        String json = GsonHelper.toJson(new UserInfo());
        // A fresh UserInfo's sessionId is written as an empty string, while the two-argument form
        // with true leaves the field out.
        assertTrue(json, json.contains("\"sessionId\":\"\""));
        assertFalse(GsonHelper.toJson(new UserInfo(), true).contains("sessionId"));
        // A null object serialises to "".
        assertEquals("", GsonHelper.toJson(null));
    }
}
