package com.telvaren.xdj.commons.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.telvaren.xdj.R;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the app settings file res/xml/config.xml: one &lt;preference name="..." value="..."/&gt; per
 * setting.
 */
public class AppConfigXmlParser {

    private final AppPreferences preferences = new AppPreferences();

    public void parse(Context context) {
        try (XmlResourceParser parser = context.getResources().getXml(R.xml.config)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "preference".equals(parser.getName())) {
                    preferences.set(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            LogUtil.e("app settings not read: " + e);
        }
    }

    public AppPreferences getPreferences() {
        return preferences;
    }
}
