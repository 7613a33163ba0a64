package cn.net.liantigou.pdu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the data pool that the host app provides: a JSON tree in memory, reached by dotted
 * paths such as "l.shikaobang.gansu.PassiveCmd.public". Only the members that PassiveCmdUtil calls.
 */
public class Pdu {
    public static Pdu dp = new Pdu();

    private final JSONObject root = new JSONObject();

    // 路径上的值, 没有时为 null
    private Object find(String path) {
        Object node = root;
        for (String name : path.split("\\.")) {
            if (!(node instanceof JSONObject)) {
                return null;
            }
            node = ((JSONObject) node).get(name);
        }
        return node;
    }

    public String get(String path) {
        Object value = find(path);
        if (value == null) {
            return "";
        }
        return value instanceof String ? (String) value : JSON.toJSONString(value);
    }

    // 读出的是副本, set 之前不改动数据池
    public JSONArray getJsonArray(String path) {
        Object value = find(path);
        return value instanceof JSONArray ? JSON.parseArray(JSON.toJSONString(value)) : new JSONArray();
    }

    public JSONObject getJsonObject(String path) {
        Object value = find(path);
        return value instanceof JSONObject ? JSON.parseObject(JSON.toJSONString(value)) : new JSONObject();
    }

    public void set(String path, Object value) {
        String[] names = path.split("\\.");
        JSONObject node = root;
        for (int i = 0; i < names.length - 1; i++) {
            Object next = node.get(names[i]);
            if (!(next instanceof JSONObject)) {
                next = new JSONObject();
                node.put(names[i], next);
            }
            node = (JSONObject) next;
        }
        node.put(names[names.length - 1], value);
    }

    public JSONObject removeNode(JSONObject obj, String path) {
        String[] names = path.split("\\.");
        Object node = obj;
        for (int i = 0; i < names.length - 1 && node instanceof JSONObject; i++) {
            node = ((JSONObject) node).get(names[i]);
        }
        if (node instanceof JSONObject) {
            ((JSONObject) node).remove(names[names.length - 1]);
        }
        return obj;
    }
}
