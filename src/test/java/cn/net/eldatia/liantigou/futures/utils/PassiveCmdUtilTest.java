/*
 * Unit tests for PassiveCmdUtil that read and write the static Pdu pool directly. Records are a
 * JSON array of id/time objects under STORE, and the o.shikaobang.gansu public and private
 * subtrees hold the nodes they are checked against. The util is a singleton and the pool is
 * static, so each test first replaces the l and o roots to keep state from leaking between tests.
 */
package cn.net.eldatia.liantigou.futures.utils;

import cn.net.liantigou.pdu.Pdu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PassiveCmdUtilTest {
    private static final String STORE = "l.shikaobang.gansu.PassiveCmd.public";

    private final PassiveCmdUtil util = PassiveCmdUtil.getInstance();

    @Before
    public void emptyPool() {
        Pdu.dp.set("l", new JSONObject());
        Pdu.dp.set("o", new JSONObject());
    }

    /**
     * Returns ids in stored order; getJsonArray gives an empty array when STORE is absent, so a
     * missing store reads as an empty list.
     */
    private List<String> storedIds() {
        List<String> ids = new ArrayList<>();
        JSONArray records = Pdu.dp.getJsonArray(STORE);
        for (int i = 0; i < records.size(); i++) {
            ids.add(records.getJSONObject(i).getString("id"));
        }
        return ids;
    }

    @Test
    public void checkSeedsEmptyStoreOnceAndKeepsExistingArray() {
        util.check();
        // On an empty pool, check must build the whole path with an empty public array; comparing
        // the serialized parent also proves no other keys were added.
        assertEquals("{\"public\":[]}", Pdu.dp.get("l.shikaobang.gansu.PassiveCmd"));
        Pdu.dp.set(STORE, JSON.parseArray("[{\"id\":\"a\",\"time\":5}]"));
        // A second check must keep an existing array as it is, seeded time included.
        util.check();
        assertEquals("[{\"id\":\"a\",\"time\":5}]", Pdu.dp.get(STORE));
    }

    @Test
    public void addStoresTimeInSecondsAndUnknownIdReadsZero() {
        // Time is in whole seconds, so reading the clock before and after the call allows for a
        // tick in between; the stored time must fall within that range.
        long before = System.currentTimeMillis() / 1000;
        util.add("a");
        long after = System.currentTimeMillis() / 1000;
        long time = util.getTime("a");
        assertTrue(before <= time && time <= after);
        // An id with no record reads as 0 rather than failing.
        assertEquals(0L, (long) util.getTime("missing"));
    }

    @Test
    public void updataTimeRefreshesOnlyThatRecord() {
        Pdu.dp.set(STORE, JSON.parseArray("[{\"id\":\"a\",\"time\":5},{\"id\":\"b\",\"time\":7}]"));
        // An unknown id must neither add a record nor change the others.
        util.updataTime("missing");
        assertEquals("[{\"id\":\"a\",\"time\":5},{\"id\":\"b\",\"time\":7}]", Pdu.dp.get(STORE));
        long before = System.currentTimeMillis() / 1000;
        util.updataTime("b");
        assertTrue(util.getTime("b") >= before);
        // a keeps its seeded time 5, so only b was touched.
        assertEquals(5L, (long) util.getTime("a"));
    }

    @Test
    public void removeDropsOnlyThatRecord() {
        util.add("a");
        util.add("b");
        util.add("c");
        util.remove("b");
        assertEquals(Arrays.asList("a", "c"), storedIds());
    }

    @Test
    public void removePrivateInPduMatchesCatOrSubcatOnly() {
        String nodes = "{\"a\":{\"id\":\"a\",\"cat\":\"x\",\"subcat\":\"s1\"},"
                + "\"b\":{\"id\":\"b\",\"cat\":\"y\",\"subcat\":\"s1\"},"
                + "\"c\":{\"id\":\"c\",\"cat\":\"x\",\"subcat\":\"s2\"}}";
        JSONObject privateObj = JSON.parseObject(nodes);
        // Each case is a mode followed by the keys expected to survive, with cat x and subcat s1:
        // cat removes a and c, subcat removes a and b, and any other mode removes nothing.
        String[][] cases = {{"cat", "b"}, {"subcat", "c"}, {"other", "a", "b", "c"}};
        for (String[] c : cases) {
            // The pool is reset each round because removal changes it, while privateObj stays
            // untouched and supplies the same candidate list.
            Pdu.dp.set("o.shikaobang.gansu.private", JSON.parseObject(nodes));
            util.removePrivateInPdu(c[0], "x", "s1", new JSONArray(new ArrayList<>(privateObj.values())));
            // A TreeSet equals the keySet by content whatever the key order, and the mode serves
            // as the failure message.
            assertEquals(c[0], new TreeSet<>(Arrays.asList(c).subList(1, c.length)),
                    Pdu.dp.getJsonObject("o.shikaobang.gansu.private").keySet());
        }
    }

    @Test
    public void checkPassivecmdDropsGoneRecordsAndRebootNodes() {
        // gone1 and gone2 have no public node with their id, so they should be dropped while p1
        // and p2 keep their order.
        for (String id : new String[]{"p1", "gone1", "gone2", "p2"}) {
            util.add(id);
        }
        Pdu.dp.set("o.shikaobang.gansu.public", JSON.parseObject("{\"k1\":{\"id\":\"p1\"},\"k2\":{\"id\":\"p2\"}}"));
        Pdu.dp.set("o.shikaobang.gansu.private", JSON.parseObject(
                "{\"r\":{\"id\":\"r\",\"destroy\":\"reboot\"},\"k\":{\"id\":\"k\",\"destroy\":\"cat\"}}"));
        util.checkPassivecmd();
        assertEquals(Arrays.asList("p1", "p2"), storedIds());
        // r has destroy reboot and goes; k, whose destroy is cat, stays.
        assertEquals(Collections.singleton("k"), Pdu.dp.getJsonObject("o.shikaobang.gansu.private").keySet());
    }

    @Test
    public void checkPassivecmdWithEmptyPoolDropsEveryRecord() {
        util.add("a");
        util.add("b");
        util.checkPassivecmd();
        // emptyPool left no public nodes, so no id can match and every record goes.
        assertEquals(Collections.emptyList(), storedIds());
    }
}
