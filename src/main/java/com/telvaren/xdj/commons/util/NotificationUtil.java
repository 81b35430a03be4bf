/*
 * Removes every notification this app has posted, through the system notification service.
 */
package com.telvaren.xdj.commons.util;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtil {

    public static void cancelAll(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
