/*
 * Collects string keys used as broadcast actions and intent categories, plus four integer codes
 * for hot-refresh connection states. The one non-final field is a global flag shared by whatever
 * code reads or writes it.
 */
package com.telvaren.xdj.constants;

public class Constants {

    /**
     * Each broadcast and category string must match exactly on both the sending and receiving
     * sides, so changing a value stops any filter registered with the old one from matching.
     */
    public static final String BROADCAST_PUSH_OPEN="com.telvaren.xdj.PUSH_OPEN_BROADCAST";
    public static final String BROADCAST_JS_ERROR="com.telvaren.xdj.JS_ERROR_BROADCAST";
    public static final String BROADCAST_TASKSTATUS="com.telvaren.xdj.TASKSTATUS_BROADCAST";
    public static final String BROADCAST_POPUP_WINDOW="com.telvaren.xdj.POPUP_WINDOW";
    public static final String BROADCAST_POPUP_WINDOW_DISMISS="com.telvaren.xdj.POPUP_WINDOW_DISMISS";
    public static final String BROADCAST_PICTURE_VIEWER="com.telvaren.xdj.PICTURE_VIEWER_BROADCAST";
    public static final String BROADCAST_DOWNLOAD_APK="com.telvaren.xdj.DOWNLOAD_APK_BROADCAST";
    public static final String VIDEO_CATEGORY="com.telvaren.xdj.android.intent.VIDEO";
    public static final String VIDEO_OLD_CATEGORY="com.telvaren.xdj.android.intent.VIDEO_OLD";

    public static final String WEEX_CATEGORY="com.telvaren.xdj.android.intent.WEEX";

    public static final String WEEX_MAIN_CATEGORY="com.telvaren.xdj.android.intent.WEEX_MAIN";

    /**
     * Unlike its neighbours, this action string does not use the app's own package prefix, so
     * anything matching it relies on this exact literal.
     */
    public static final String ACTION_OPEN_URL="com.alibaba.weex.protocol.openurl";

    public static final String WEEX_CATEGORY_WEBVIEW="com.telvaren.xdj.android.intent.WEEX_WEBVIEW";
    public static final String MIDDLE_CATEGORY="com.telvaren.xdj.android.intent.MIDDLE";//新页面跳转
    public static final String BROADCAST_JS_UPDATA="com.telvaren.xdj.android.intent.BROADCAST_JS_UPDATA";

    public static final String BROADCAST_JS_REPLACE="com.telvaren.xdj.android.intent.BROADCAST_JS_REPLACE";

    public static final String BROADCAST_FIRST_INSTALL_OPEN="com.telvaren.xdj.android.intent.BROADCAST_FIRST_INSTALL_OPEN";
    public static final String XDJ_NATIVE_WEBVIEW="com.telvaren.xdj.android.intent.XDJ_NATIVE_WEBVIEW";
    public static final String BROADCAST_JS_DOWNLOAD="com.telvaren.xdj.android.BROADCAST_JS_DOWNLOAD";

    /**
     * The hot-refresh codes are the consecutive hex values 0x111 to 0x114 (273 to 276), so each
     * one is distinct and can be told apart in a switch over message codes.
     */
    public static final int HOT_REFRESH_CONNECT = 0x111;
    public static final int HOT_REFRESH_DISCONNECT = 0x112;
    public static final int HOT_REFRESH_REFRESH = 0x113;
    public static final int HOT_REFRESH_CONNECT_ERROR = 0x114;

    //当前activity是否显示 默认false
    public static boolean ACTIVITY_IS_SHOW = false;

}
