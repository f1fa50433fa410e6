/*
 * Exposes one custom permission name as a static string constant.
 */
package com.evnobex;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.evnobex.permission.JPUSH_MESSAGE";
    }
}
