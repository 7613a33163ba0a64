/*
 * Keeps a list of {id, time} records for passive commands in the Pdu.dp store and prunes related
 * nodes under "o". A single shared instance reads the array at cmdPath + "." + Key, changes it in
 * memory and writes it back by replacing the whole cmdPath object. check() seeds that array and
 * runs before most public reads and writes, so getJsonArray finds a list there. checkPassivecmd()
 * reconciles the records with the public nodes under "o" and deletes the private nodes whose
 * destroy is "reboot".
 */
package cn.net.eldatia.liantigou.futures.utils;

import cn.net.liantigou.pdu.Pdu;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Singleton that keeps passive command records as an array of {id, time} under cmdPath + "." + Key in
 * Pdu.dp.
 */
public class PassiveCmdUtil {
    public static String TAG = "skb";

    /**
     * Declared volatile so the double-checked locking in getInstance() never hands another thread
     * a partly built instance.
     */
    private static volatile PassiveCmdUtil cmdUtil = null;

    private String Key = "public";

    private String cmdPath = "l.shikaobang.gansu.PassiveCmd";

    private PassiveCmdUtil() {
        check();

    }

    /**
     * The constructor runs once, inside the lock, so the first call also seeds the store through
     * check().
     */
    public static PassiveCmdUtil getInstance() {
        if (cmdUtil == null) {
            synchronized (PassiveCmdUtil.class) {
                if (cmdUtil == null) {
                    cmdUtil = new PassiveCmdUtil();
                }
            }
        }

        return cmdUtil;
    }

    /**
     * Appends without looking for an existing id, so one id can be stored twice. getTime,
     * updataTime and remove then act only on the first match.
     */
    public void add(String id) {
        check();
        JSONArray cmdArr = Pdu.dp.getJsonArray(cmdPath + "." + Key);
        JSONObject cmdObj = new JSONObject();
        cmdObj.put("id", id);
        // The time is stored in whole seconds: 1700000000123 ms becomes 1700000000.
        cmdObj.put("time", System.currentTimeMillis() / 1000);
        cmdArr.add(cmdObj);

        Map<String, Object> map = new HashMap<>();
        map.put(Key, cmdArr);
        // The whole array is written back under cmdPath, replacing any other keys stored there.
        Pdu.dp.set(cmdPath, new JSONObject(map));// 写数据
    }


    //根据id获取时间
    public Long getTime(String id) {
        check();
        // Stays 0 when no record has this id, so callers get 0 rather than null.
        long time = 0;
        JSONArray cmdArr = Pdu.dp.getJsonArray(cmdPath + "." + Key);
        for (int i = 0; i < cmdArr.size(); i++) {
            JSONObject json = cmdArr.getJSONObject(i);
            if (json.getString("id").equals(id)) {
                time = json.getLongValue("time");
                break;
            }
        }

        return time;
    }

    //获取已记录的public列表
    private JSONArray getPublicArray() {
        return Pdu.dp.getJsonArray(cmdPath + "." + Key);
    }

    /**
     * Writes back only when a record matches; an unknown id leaves the store as it was.
     */
    public void updataTime(String id) {
        check();
        JSONArray cmdArr = Pdu.dp.getJsonArray(cmdPath + "." + Key);
        for (int i = 0; i < cmdArr.size(); i++) {
            JSONObject json = cmdArr.getJSONObject(i);
            if (json.getString("id").equals(id)) {
                json.put("time", System.currentTimeMillis() / 1000);
                Map<String, Object> map = new HashMap<>();
                map.put(Key, cmdArr);
                Pdu.dp.set(cmdPath, new JSONObject(map));
                break;
            }
        }
    }

    //根据id删除记录
    public void remove(String id) {
        check();
        JSONArray cmdArr = Pdu.dp.getJsonArray(cmdPath + "." + Key);
        for (int i = 0; i < cmdArr.size(); i++) {
            JSONObject json = cmdArr.getJSONObject(i);
            if (json.getString("id").equals(id)) {
                // Only the first match is removed. The break right after it means the index shift
                // from remove(i) never skips an element.
                cmdArr.remove(i);
                Map<String, Object> map = new HashMap<>();
                map.put(Key, cmdArr);
                Pdu.dp.set(cmdPath, new JSONObject(map));
                break;
            }
        }
    }

    /**
     * destory picks the field to match on: "cat" compares cat and "subcat" compares subcat. Any
     * other value collects no ids, so nothing is removed.
     */
    public void removePrivateInPdu(String destory, String cat, String subcat, JSONArray privateArray) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < privateArray.size(); i++) {
            JSONObject json = privateArray.getJSONObject(i);
            if (destory.equals("cat")) {
                if (json.getString("cat").equals(cat)) {
                    ids.add(json.getString("id"));
                }
            } else if (destory.equals("subcat")) {
                if (json.getString("subcat").equals(subcat)) {
                    ids.add(json.getString("id"));
                }
            }

        }

        // "o" is read once. Each removeNode result is set back under "o", so the deletions build
        // on the same object.
        JSONObject OjsonObject = Pdu.dp.getJsonObject("o");
        for (int i = 0; i < ids.size(); i++) {
            JSONObject json = Pdu.dp.removeNode(OjsonObject, "shikaobang.gansu.private." + ids.get(i));
            Pdu.dp.set("o", json);
        }
    }

    /**
     * If the public data does not parse to an object, ids stays empty and every stored passive
     * record is removed.
     */
    public void checkPassivecmd() {
        JSONArray publicArray = getPublicArray();
        List<String> ids = new ArrayList<>();
        String publicData = Pdu.dp.get("o.shikaobang.gansu.public");
        String privateData = Pdu.dp.get("o.shikaobang.gansu.private");

        JSONObject publicObj = JsonUtil.toJSONObject(publicData);
        if (publicObj != null) {
            Iterator<String> sIterator = publicObj.keySet().iterator();
            while (sIterator.hasNext()) {
                String key = sIterator.next();
                String id = publicObj.getJSONObject(key).getString("id");
                ids.add(id);
            }
        }
        for (int i = 0; i < publicArray.size(); i++) {
            JSONObject json = publicArray.getJSONObject(i);
            // A record is kept only if its id appears as the "id" of some public node. The node's
            // key is not used.
            if (!ids.contains(json.getString("id"))) {
                remove(json.getString("id"));
            }
        }

        //删除destroy为reboot的private节点
        ids.clear();
        JSONObject privateObj = JsonUtil.toJSONObject(privateData);
        if (privateObj != null) {
            Iterator<String> sIterator = privateObj.keySet().iterator();
            while (sIterator.hasNext()) {
                String key = sIterator.next();
                JSONObject addObj = privateObj.getJSONObject(key);
                if (addObj.getString("destroy").equals("reboot")) {
                    String id = addObj.getString("id");
                    ids.add(id);
                }
            }
        }

        JSONObject OjsonObject = Pdu.dp.getJsonObject("o");
        for (int i = 0; i < ids.size(); i++) {
            JSONObject json = Pdu.dp.removeNode(OjsonObject, "shikaobang.gansu.private." + ids.get(i));
            Pdu.dp.set("o", json);
        }
    }

    /**
     * Seeds {Key: []} under cmdPath when the stored value at cmdPath equals the empty string. Any
     * existing value is left untouched.
     */
    public void check() {
        if (Pdu.dp.get(cmdPath).equals("")) {
            Map<String, Object> map = new HashMap<>();
            map.put(Key, new JSONArray());
            Pdu.dp.set(cmdPath, new JSONObject(map));//写数据
        }
    }


}
