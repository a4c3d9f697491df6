package com.raltenor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name, prefixed with the app package, required to receive C2D messages.
         */
        public static final String C2D_MESSAGE="com.raltenor.permission.C2D_MESSAGE";
    }
}
