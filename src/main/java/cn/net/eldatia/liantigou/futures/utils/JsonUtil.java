/*
 * Wraps fastjson parsing so that callers get either a JSONObject or null, instead of a
 * JSONException, when the text is malformed.
 */
package cn.net.eldatia.liantigou.futures.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class JsonUtil {

    // 文本不是JSON对象(包括空文本)时返回 null
    public static JSONObject toJSONObject(String text) {
        try {
            Object json = JSON.parse(text);
            // An array such as [1] parses without error but still yields null.
            return json instanceof JSONObject ? (JSONObject) json : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
