package com.belmedor.baotouxing;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Permission name for JPush messages, scoped under this app's package.
     */
    public static final class permission {
		public static final String JPUSH_MESSAGE="com.belmedor.baotouxing.permission.JPUSH_MESSAGE";
    }
}
