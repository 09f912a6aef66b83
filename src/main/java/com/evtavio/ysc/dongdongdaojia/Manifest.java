/*
 * Holds permission names as string constants; the second is built by appending the application
 * package to a fixed prefix.
 */
package com.evtavio.ysc.dongdongdaojia;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.evtavio.ysc.dongdongdaojia.permission.JPUSH_MESSAGE";
		public static final String dongdongdaojia=  "getui.permission.GetuiService."+"com.evtavio.ysc.dongdongdaojia";
	}
}
