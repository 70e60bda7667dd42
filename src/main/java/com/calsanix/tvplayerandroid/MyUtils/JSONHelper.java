/*
 * Returns a key's string value, or null when the key is absent or holds JSON null.
 */
package com.calsanix.tvplayerandroid.MyUtils;

import org.json.JSONObject;

public class JSONHelper {
    public static String optString(JSONObject obj, String key) {
        if (obj.isNull(key)){
            return null;
        }
        else {
            return obj.optString(key, null);
        }
    }
}
