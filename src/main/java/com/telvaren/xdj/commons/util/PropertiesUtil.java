/*
 * Reads one key from the bundled properties file; the file is opened and parsed again on every
 * call, and an absent key, a missing file or a read failure gives null, with failures logged.
 */
package com.telvaren.xdj.commons.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {

    /**
     * A value of the app's properties file, assets/config.properties, or null.
     */
    public static String load(Context context, String key) {
        try (InputStream in = context.getAssets().open("config.properties")) {
            Properties properties = new Properties();
            properties.load(in);
            return properties.getProperty(key);
        } catch (Exception e) {
            LogUtil.e("config.properties not read: " + e);
            return null;
        }
    }
}
