// Stand-in for Weex's plug-in manager (no registry serves it): reads the app's plug-in config,
// res/xml/weexplugin.xml, and registers each <module> and <component> it lists with the engine.
package com.alibaba.weex.pluginmanager;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.taobao.weex.WXSDKEngine;

import org.xmlpull.v1.XmlPullParser;

public class PluginManager {

    @SuppressWarnings("unchecked")
    public static void init(Context context) {
        int id = context.getResources().getIdentifier("weexplugin", "xml", context.getPackageName());
        if (id == 0) {
            return;
        }
        try (XmlResourceParser parser = context.getResources().getXml(id)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getAttributeValue(null, "name");
                String className = parser.getAttributeValue(null, "class");
                if ("module".equals(parser.getName())) {
                    WXSDKEngine.registerModule(name, (Class) Class.forName(className));
                } else if ("component".equals(parser.getName())) {
                    WXSDKEngine.registerComponent(name, (Class) Class.forName(className));
                }
            }
        } catch (Exception e) {
            Log.e("PluginManager", "plug-in config not loaded", e);
        }
    }
}
