package com.obladex.prometheus.common;

import java.util.HashMap;

/**
 * A string map filled in one chained expression: Strap.make().kv("a", "1").kv("b", "2").
 */
public class Strap extends HashMap<String, String> {

    public static Strap make() {
        return new Strap();
    }

    public Strap kv(String key, String value) {
        put(key, value);
        return this;
    }
}
