/*
 * Holds the two custom permission name strings as constants in a nested permission class,
 * following the layout of Android's Manifest.permission.
 */
package com.evlato.teamindia;

public final class Manifest { 
    public static final class permission { 
        public static final String MAPS_RECEIVE="com.evlato.teamindia.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE="com.evlato.teamindia.permission.C2D_MESSAGE";
    } 
}
