package com.telvaren.xdj.commons.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.alibaba.fastjson.JSONObject;
import com.telvaren.xdj.privacy.PrivacyConfig;

public class LocationUtils {

    /**
     * The newest last known location of the enabled providers as {"latitude", "longitude"} JSON,
     * or "" when there is none (or no consent).
     */
    public static String getLocationInfo(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = PrivacyConfig.getLastKnownLocation(manager, provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best == null) {
            return "";
        }
        JSONObject data = new JSONObject();
        data.put("latitude", best.getLatitude());
        data.put("longitude", best.getLongitude());
        return data.toJSONString();
    }
}
