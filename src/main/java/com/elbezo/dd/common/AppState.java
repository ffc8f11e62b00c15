/*
 * Process-wide mutable flags held in static fields, readable and writable from anywhere.
 */
package com.elbezo.dd.common;

public class AppState {

    // 应用模式
    public static String mode = "1";

    public static boolean enabled = false;

    // 调试开关
    public static boolean debug = false;

}
