/*
 * Holds permission name strings as constants so that code can refer to them by name.
 */
package com.obnemex.saoma;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.easemob.chatuidemo.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE="com.obnemex.saoma.permission.JPUSH_MESSAGE";
    }
}
