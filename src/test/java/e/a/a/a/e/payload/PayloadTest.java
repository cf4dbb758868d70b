/*
 * Checks how each payload kind lays itself out as a JSON array row. Each test builds a payload,
 * calls toJsonArray and reads cells by index, so any change to cell order breaks these assertions.
 * Map payloads give six cells: id, two numbers, tag, a JSON object and a timestamp. Error payloads
 * give ten.
 */
package e.a.a.a.e.payload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayloadTest {

    @Test
    public void mapPayloadRow() throws Exception {
        HashMap<String, String> extras = new HashMap<>();
        extras.put("k", "v");
        MapPayload payload = new MapPayload(10, 20, "tag", extras);
        // recordId is set after construction and comes out as cell 0.
        payload.recordId = 7L;
        JSONArray row = payload.toJsonArray();
        assertEquals(6, row.length());
        assertEquals(7, row.getLong(0));
        assertEquals(10, row.getLong(1));
        assertEquals(20, row.getLong(2));
        assertEquals("tag", row.getString(3));
        assertEquals("v", row.getJSONObject(4).getString("k"));
        // Cell 5 is a creation time in seconds. The margin allows for time passing between
        // building the row and this check: a row stamped 1000 passes for any current second from
        // 996 to 1004.
        assertTrue(Math.abs(row.getLong(5) - System.currentTimeMillis() / 1000) < 5);
    }

    @Test
    public void taggedPayloadRow() throws Exception {
        JSONArray row = new TaggedPayload(1, 2, "t", Arrays.asList("a", "b")).toJsonArray();
        assertEquals("t", row.getString(3));
        // The tag list is stored as one string under "tags", with quoted items separated by a
        // comma and space, not as a nested JSON array.
        assertEquals("[\"a\", \"b\"]", row.getJSONObject(4).getString("tags"));
        // A null tag list gives an empty object rather than a "tags" entry.
        assertEquals(0, new TaggedPayload(1, 2, "t", null).toJsonArray().getJSONObject(4).length());
    }

    @Test
    public void errorPayloadRow() throws Exception {
        Exception error = new RuntimeException("outer", new IllegalStateException("inner"));
        JSONArray row = new ErrorPayload(1, 2, "err", error).toJsonArray();
        // Cells 4 to 9 hold the outer message, its stack frames, the cause's message, the cause's
        // frames, a stack hash and the tag.
        assertEquals(10, row.length());
        assertEquals("outer", row.getString(4));
        JSONArray stack = row.getJSONArray(5);
        assertEquals(error.getStackTrace().length, stack.length());
        // Frame 0 is this test method, because the exception was created here.
        assertTrue(stack.getString(0).contains("errorPayloadRow"));
        assertEquals("inner", row.getString(6));
        assertTrue(row.getJSONArray(7).length() > 0);
        // A second payload built later from the same exception must give the same hash, so the
        // hash depends on the exception and not on the time.
        assertEquals(row.getString(8), new ErrorPayload(1, 2, "err", error).stackHash);
        assertEquals("err", row.getString(9));

        // A null exception gives an empty message and an empty frame array instead of failing.
        JSONArray empty = new ErrorPayload(1, 2, "none", null).toJsonArray();
        assertEquals("", empty.getString(4));
        assertEquals(0, empty.getJSONArray(5).length());
    }
}
