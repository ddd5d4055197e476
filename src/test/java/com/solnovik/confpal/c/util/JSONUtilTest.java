/*
 * Checks JSONUtil's reflection-based mapping between JSON and model beans. setMethodsValue fills a
 * bean through its setters, converting each value by the setter's parameter type and skipping
 * values that cannot be converted, while getStringFromList writes bean properties back out,
 * leaving out excluded names. The CapturedData round trip runs the writer's output through the
 * reader, and the remaining tests cover getJSONObject on text that is not an object and
 * getJSONObjectFromMapString.
 */
package com.solnovik.confpal.c.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solnovik.confpal.c.model.CapturedData;
import com.solnovik.confpal.c.model.FavoriteSession;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.Slot;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONUtilTest {

    @Test
    public void setMethodsValueConvertsByTheSetterTypeAndSkipsWhatDoesNotFit() throws Exception {
        Slot slot = new Slot();
        slot.setName("kept");
        // The string "12" must reach the id setter that Slot inherits, and "true" and 1 must both
        // become true for the boolean setters. "many" is not a number and the object under name is
        // not a string, so those two setters must not be called, which keeps the resources default
        // of 0 and the name "kept"; noSuchKey matches no setter and is ignored.
        JSONUtil.setMethodsValue(slot, new JSONObject("{\"id\":\"12\",\"status\":2,\"bookable\":1,\"reservedByMe\":\"true\","
                + "\"resources\":\"many\",\"name\":{\"nested\":1},\"noSuchKey\":3,\"location\":\"Hall A\"}"));
        assertEquals("numeric string into the inherited id", 12, slot.getId());
        assertEquals(2, slot.getStatus());
        assertTrue(slot.isBookable());
        assertTrue(slot.isReservedByMe());
        assertEquals("a value that is no number leaves the int alone", 0, slot.getResources());
        assertEquals("a nested object is skipped", "kept", slot.getName());
        assertEquals("Hall A", slot.getLocation());

        Session session = new Session();
        // A yyyy-MM-dd string fills the Date setter, and a JSON null sets the name to null.
        JSONUtil.setMethodsValue(session, new JSONObject("{\"date\":\"2026-05-04\",\"startTime\":900,\"name\":null}"));
        Calendar day = Calendar.getInstance();
        day.setTime(session.getDate());
        assertEquals(4, day.get(Calendar.DAY_OF_MONTH));
        assertEquals(900, session.getStartTime());
        assertNull(session.getName());
    }

    @Test
    public void getJSONObjectGivesNullForWhatIsNoObject() {
        assertNull(JSONUtil.getJSONObject(null));
        assertNull(JSONUtil.getJSONObject(""));
        assertNull(JSONUtil.getJSONObject("[1,2]"));
        // Plain text such as an HTTP error page gives null instead of throwing.
        assertNull(JSONUtil.getJSONObject("Service Unavailable"));
        assertEquals(1, JSONUtil.getJSONObject("{\"a\":1}").length());
    }

    @Test
    public void getStringFromListWritesBeanPropertiesWithoutTheExcludedOnes() throws Exception {
        FavoriteSession favorite = new FavoriteSession();
        favorite.setId(4);
        favorite.setSessionId(31);
        favorite.setInterests(3);
        JSONObject json = new JSONObject(JSONUtil.getStringFromList(Arrays.asList(favorite), "favorites", new String[] {"id", "sent"}));
        JSONObject one = json.getJSONArray("favorites").getJSONObject(0);
        assertEquals(31, one.getInt("sessionId"));
        assertEquals(3, one.getInt("interests"));
        assertFalse(one.has("id"));
        assertFalse(one.has("sent"));
        // The bean's getClass must not be written as a "class" property.
        assertFalse(one.has("class"));
        assertEquals(0, new JSONObject(JSONUtil.getStringFromList(Collections.emptyList(), "favorites", null))
                .getJSONArray("favorites").length());

        // the written names read back through setMethodsValue, two leading capitals included
        CapturedData data = new CapturedData();
        data.setOId(8);
        JSONObject written = new JSONObject(JSONUtil.getStringFromList(Arrays.asList(data), "data", null))
                .getJSONArray("data").getJSONObject(0);
        CapturedData back = new CapturedData();
        JSONUtil.setMethodsValue(back, written);
        assertEquals(8, back.getOId());
    }

    @Test
    public void getJSONObjectFromMapStringKeepsEveryEntry() throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", 101);
        map.put("email", "ann@example.com");
        map.put("bio", null);
        JSONObject json = JSONUtil.getJSONObjectFromMapString(map);
        assertEquals(101, json.getInt("userId"));
        assertEquals("ann@example.com", json.getString("email"));
        // A null map value is written as JSON null, and its key still counts toward the length of
        // 3.
        assertTrue(json.isNull("bio"));
        assertEquals(3, json.length());
    }
}
