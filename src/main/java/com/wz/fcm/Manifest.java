/*
 * Holds permission name strings as compile-time constants, grouped in a nested permission class so
 * other code can refer to them by field name.
 */
package com.wz.fcm;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.wz.fcm.permission.C2D_MESSAGE";
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
        public static final String MESSAGE = "com.wz.fcm.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.wz.fcm.permission.MIPUSH_RECEIVE";
    }
}
