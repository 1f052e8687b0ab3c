/*
 * Holds the app's permission names as string constants in a nested class, so other code can use
 * one shared value instead of retyping each string.
 */
package com.pelvatix.aio8app;

@SuppressWarnings("all")
public final class Manifest {

	public static final class permission {
		/** Allows the app to receive XiaoMi Push Message. */
		public static final String MIPUSH_RECEIVE = "com.pelvatix.aio8app.permission.MIPUSH_RECEIVE";

		public static final String MESSAGE="com.pelvatix.aio8app.push.permission.MESSAGE";
		public static final String PROCESS_PUSH_MSG = "com.pelvatix.aio8app.permission.PROCESS_PUSH_MSG";
		public static final String PUSH_PROVIDER = "com.pelvatix.aio8app.permission.PUSH_PROVIDER";
		public static final String PUSH_WRITE_PROVIDER = "com.pelvatix.aio8app.permission.PUSH_WRITE_PROVIDER";
		/**
		 * Unlike the other constants here, this value ends with the app's package name instead of
		 * starting with it.
		 */
		public static final String aio8app = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.pelvatix.aio8app";
		public static final String C2D_MESSAGE = "com.pelvatix.aio8app.permission.C2D_MESSAGE";
		}
}
