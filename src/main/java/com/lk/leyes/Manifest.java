/*
 * Holds the app's custom permission name as a string constant for code.
 */
package com.lk.leyes;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.lk.leyes.permission.JPUSH_MESSAGE";
    }
}
