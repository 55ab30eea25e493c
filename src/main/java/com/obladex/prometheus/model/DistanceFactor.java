/*
 * Keeps a piecewise table of points x_0,y_0 through x_n,y_n in one JSONObject, read back by index
 * through getXFactor and getYFactor. size counts JSON keys, so with only x and y keys a table of n
 * points has size 2n, and findSRParamIndex and toString both get the point count by halving it.
 * findSRParamIndex finds the segment between consecutive x values that holds a given step rate,
 * and any missing key reads as 0.
 */
package com.obladex.prometheus.model;

import android.annotation.SuppressLint;

import com.obladex.prometheus.common.utils.MLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DistanceFactor {
    private JSONObject distanceFactorObject;

    /**
     * Five points with x rising from 0 to 256, giving size 10 and four segments for
     * findSRParamIndex.
     */
    public static DistanceFactor defaultFactor() {
        DistanceFactor df = new DistanceFactor();
        df.setFactor("x_0", 0.0f);
        df.setFactor("y_0", 0.33f);
        df.setFactor("x_1", 80.0f);
        df.setFactor("y_1", 0.33f);
        df.setFactor("x_2", 140.0f);
        df.setFactor("y_2", 0.450f);
        df.setFactor("x_3", 186.0f);
        df.setFactor("y_3", 0.841f);
        df.setFactor("x_4", 256.0f);
        df.setFactor("y_4", 0.911f);

        return df;
    }

    private DistanceFactor() {
    }

    /**
     * On invalid JSON the error is logged and the object stays null, so size is 0, every factor
     * reads 0, and the first setFactor starts an empty object.
     */
    public DistanceFactor(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            setDistanceFactorObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            MLog.e("DistanceFactor", e.toString());
        }
    }

    /**
     * Keeps the given reference, so later setFactor calls also change the caller's JSONObject.
     */
    public DistanceFactor(JSONObject json) {
        this.distanceFactorObject = json;
    }

    public JSONObject getDistanceFactorObject() {
        return this.distanceFactorObject;
    }

    private void setDistanceFactorObject(JSONObject distanceFactorObject) {
        this.distanceFactorObject = distanceFactorObject;
    }

    public int size() {
        int count = 0;
        if (this.distanceFactorObject != null) {
            count = this.distanceFactorObject.length();
        }

        return count;
    }

    @SuppressLint("DefaultLocale")
    public float getXFactor(int i) {
        String key = String.format("x_%d", i);
        return getFactor(key);
    }

    @SuppressLint("DefaultLocale")
    public float getYFactor(int i) {
        String key = String.format("y_%d", i);
        return getFactor(key);
    }

    /**
     * Returns 0.0 when the object is null, the key is absent, or the value cannot be read as a
     * number.
     */
    public float getFactor(String key) {
        float factor = 0.0f;
        if (distanceFactorObject != null && distanceFactorObject.has(key)) {
            try {
                factor = (float) distanceFactorObject.getDouble(key);
            } catch (JSONException e) {
                e.printStackTrace();
                MLog.e("DistanceFactor", e.toString());
            }
        }

        return factor;
    }

    public void setFactor(String key, float factor) {
        if (distanceFactorObject == null) {
            distanceFactorObject = new JSONObject();
        }

        try {
            distanceFactorObject.put(key, factor);
        } catch (JSONException e) {
            e.printStackTrace();
            MLog.e("DistanceFactor", e.toString());
        }
    }

    /**
     * Checks segments from i = 0 for x_i < rate <= x_(i+1). With the default table, count is
     * 10/2-1 = 4: a rate of 100 lies between x_1 = 80 and x_2 = 140 and gives 1, while 0 (not
     * above x_0) and 300 (above x_4) give -1.
     */
    public int findSRParamIndex(double stepRateMin) {
        int index = -1;
        int count = this.size() / 2 - 1;
        for (int i = 0; i < count; i++) {
            float xMin = this.getXFactor(i);
            float xMax = this.getXFactor(i + 1);
            if (stepRateMin > xMin && stepRateMin <= xMax) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Copies each map entry into a new JSONObject under the same key; map order does not matter
     * because factors are looked up by name.
     */
    public static JSONObject createJsonFromHashMap(HashMap<String, Float> distanceFactor)
            throws JSONException {
        JSONObject jsonconfig = new JSONObject();

        Set<String> keys = distanceFactor.keySet();
        Iterator<String> keyIterator = keys.iterator();

        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            Float factor = distanceFactor.get(key);
            jsonconfig.put(key, factor);
        }

        return jsonconfig;
    }

    @Override
    public String toString() {
        // Prints count/2 pairs, each followed by a comma, for example "(0.0, 0.33), (80.0, 0.33),
        // " for the first two default points.
        int count = this.size();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < (count / 2); i++) {
            buffer.append("(");
            buffer.append(this.getXFactor(i));
            buffer.append(", ");
            buffer.append(this.getYFactor(i));
            buffer.append("), ");
        }
        return buffer.toString();
    }
}
