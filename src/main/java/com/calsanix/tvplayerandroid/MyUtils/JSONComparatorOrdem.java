/*
 * Orders JSONObjects ascending by their integer "Ordem" field, so Ordem 2 sorts before Ordem 5.
 */
package com.calsanix.tvplayerandroid.MyUtils;

import java.util.Comparator;

import org.json.JSONObject;

class JSONComparatorOrdem implements Comparator<JSONObject> {
    public JSONComparatorOrdem() {
    }

    @Override
    public int compare(JSONObject a, JSONObject b) {
        try {
            int ordemA = a.getInt("Ordem");
            int ordemB = b.getInt("Ordem");
            if (ordemA > ordemB) {
                return 1;
            }
            else if (ordemA < ordemB) {
                return -1;
            }
        }
        catch (Exception e){
            Utils.SaveExceptionLog("JSONComparatorOrdem", e);
        }
        return 0;
    }
}
