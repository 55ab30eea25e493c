/*
 * Exposes the C2D_MESSAGE permission name as a string constant.
 */
package com.obladex.prometheus;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.evlaria.swarovski.permission.C2D_MESSAGE";
    }
}
