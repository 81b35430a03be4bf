/*
 * Static wrappers that take the place of platform calls reading device identifiers, network,
 * process, sensor and location data, each shaped like the call named in its AsmMethodReplace
 * annotation, with the receiver first for instance calls. Nearly all first check the volatile
 * consent flag set through setAgreePrivacyDialog and, without consent, return an empty string,
 * list or array or null instead of calling through. Many also refuse while
 * BaseTaskSwitch.isForeground is false, and the telephony identifiers return "" on Android Q and
 * later. Most results are kept in valueCacheMap under a key built from the method and its
 * arguments and reused for 5 seconds.
 */
package com.telvaren.xdj.privacy;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.telvaren.xdj.commons.util.BaseTaskSwitch;
import com.telvaren.xdj.commons.util.LogUtil;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PrivacyConfig {
    public static final String CLASS_NAME_TELEPHONYMANAGER = "android/telephony/TelephonyManager";
    public static final String CLASS_NAME_ACTIVITYMANAGER = "android/app/ActivityManager";
    public static final String CLASS_NAME_WIFIINFO = "android/net/wifi/WifiInfo";
    /**
     * Log tag, mutable through setTAG; later log lines use the new value.
     */
    public static String TAG = "PrivacyConfig";
    public static void setTAG(String tag){
        PrivacyConfig.TAG = tag;
    }

    /**
     * Message logged as an error when a call is refused for lack of consent.
     */
    public static final String TIP = "请先同意隐私协议";
    /**
     * Volatile, so a consent change made on one thread is seen by wrappers running on others; it
     * stays false until setAgreePrivacyDialog(true).
     */
    private static volatile boolean isAgreePrivacyDialog = false;
    public static void setAgreePrivacyDialog(boolean agree){
        PrivacyConfig.isAgreePrivacyDialog = agree;
    }
    /**
     * Logs the tag and returns the current consent flag; it never blocks or throws.
     */
    private static boolean checkAgreePrivacy(String tag){
        if(!isAgreePrivacyDialog){
            Log.d(TAG,"未同意隐私权限-" + tag);
        }
        Log.d(TAG,"test-隐私权限-" + tag);
        return isAgreePrivacyDialog;
    }

    /**
     * Concurrent map shared by all the caching wrappers; entries are replaced on refresh but never
     * removed. Wrapping values in ValueCache lets null results be stored, which ConcurrentHashMap
     * refuses as raw values.
     */
    private static Map<String, ValueCache> valueCacheMap = new ConcurrentHashMap<>();
    private static void setCache(String tag, Object value){
        // Stamps the entry with the current time; a later put for the same tag replaces it and
        // restarts the 5-second window.
        valueCacheMap.put(tag, new ValueCache(value));
    }

    /**
     * Expired entries read as misses: for an entry stored at t=0, a read at 5,000 ms still hits
     * (not over 5,000), while one at 5,001 ms returns null and the caller fetches again.
     */
    private static ValueCache getCache(String tag){
        ValueCache ce = valueCacheMap.get(tag);
        if(ce == null) return null;
        if(System.currentTimeMillis() - ce.time > 1000 * 5){//5s 过期
            return null;
        }
        return ce;
    }
    /**
     * Standard JVM opcodes for invokevirtual (182) and invokestatic (184), stating how the target
     * method is invoked.
     */
    public static final int OPCODE_INVOKEVIRTUAL = 182;
    public static final int OPCODE_INVOKESTATIC = 184;


    @AsmMethodReplace(targetClass = CLASS_NAME_TELEPHONYMANAGER, targetName = "getDeviceId", targetDesc = "()Ljava/lang/String;", targetMethodOpcode = OPCODE_INVOKEVIRTUAL)
    public static String getDeviceId(TelephonyManager telephonyManager) {
        // Checks run in order: consent, foreground, Android version, then cache; each failure
        // returns "" without touching the TelephonyManager.
        if (!checkAgreePrivacy("getDeviceId")) {
            Log.e(TAG, TIP);
            return "";
        } else {
            if (!BaseTaskSwitch.isForeground) return "";
            // On Android Q (API 29) and later the identifier is not read at all, only an info line
            // is logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Log.i(TAG, "getImei-SDK_INT above android Q");
                return "";
            }
            // A hit returns even a cached null; two threads that miss at once both call through,
            // and the later put wins.
            ValueCache ce = getCache("DeviceId");
            if(ce != null) return (String) ce.value;
            String di = telephonyManager.getDeviceId();
            setCache("DeviceId", di);
            return di;
        }
    }

    @AsmMethodReplace(targetClass = CLASS_NAME_TELEPHONYMANAGER, targetName = "getDeviceId", targetDesc = "(I)Ljava/lang/String;", targetMethodOpcode = OPCODE_INVOKEVIRTUAL)
    public static String getDeviceId(TelephonyManager telephonyManager, int slotIndex) {
        if (!checkAgreePrivacy("getDeviceId")) {
            Log.e(TAG, TIP);
            return "";
        } else {
            if (!BaseTaskSwitch.isForeground) return "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Log.i(TAG, "getImei-SDK_INT above android Q");
                return "";
            }
            // The key includes the slot, so slots 0 and 1 cache separately as "DeviceId-0" and
            // "DeviceId-1", apart from the no-argument "DeviceId".
            ValueCache ce = getCache("DeviceId-" + slotIndex);
            if(ce != null) return (String) ce.value;
            String di = telephonyManager.getDeviceId(slotIndex);
            setCache("DeviceId-" + slotIndex, di);
            return di;
        }
    }

    @AsmMethodReplace(targetClass = CLASS_NAME_TELEPHONYMANAGER, targetName = "getSubscriberId", targetDesc = "()Ljava/lang/String;", targetMethodOpcode = OPCODE_INVOKEVIRTUAL)
    public static String getSubscriberId(TelephonyManager telephonyManager) {
        if (!checkAgreePrivacy("getSubscriberId")) {
            Log.e(TAG, TIP);
            return "";
        } else {
            // Background callers get "" without the cache being consulted, even when a fresh value
            // is stored.
            if (!BaseTaskSwitch.isForeground) return "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Log.i(TAG, "getImei-SDK_INT above android Q");
                return "";
            }
            ValueCache ce = getCache("SubscriberId");
            if(ce != null) return (String) ce.value;
            String di = telephonyManager.getSubscriberId();
            setCache("SubscriberId", di);
            return di;
        }
    }


    @AsmMethodReplace(targetClass = CLASS_NAME_TELEPHONYMANAGER, targetName = "getImei", targetDesc = "()Ljava/lang/String;", targetMethodOpcode = OPCODE_INVOKEVIRTUAL)
    public static String getImei(TelephonyManager telephonyManager) {
        if (!checkAgreePrivacy("getImei")) {
            Log.e(TAG, TIP);
            return "";
        } else {
            if (!BaseTaskSwitch.isForeground) return "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Log.i(TAG, "getImei-SDK_INT above android Q");
                return "";
            }
            // Cached under its own key, so a fresh DeviceId entry never serves this call.
            ValueCache ce = getCache("Imei");
            if(ce != null) return (String) ce.value;
            String di = telephonyManager.getImei();
            setCache("Imei", di);
            return di;
        }
    }

    @AsmMethodReplace(targetClass = CLASS_NAME_TELEPHONYMANAGER, targetName = "getImei", targetDesc = "(I)Ljava/lang/String;", targetMethodOpcode = OPCODE_INVOKEVIRTUAL)
    public static String getImei(TelephonyManager telephonyManager, int slotIndex) {
        if (!checkAgreePrivacy("getImei")) {
            Log.e(TAG, TIP);
            return "";
        } else {
            if (!BaseTaskSwitch.isForeground) return "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Log.i(TAG, "getImei-SDK_INT above android Q");
                return "";
            }
            ValueCache ce = getCache("Imei-" + slotIndex);
            if(ce != null) return (String) ce.value;
            String di = telephonyManager.getImei(slotIndex);
            setCache("Imei-" + slotIndex, di);
            return di;
        }
    }

    @AsmMethodReplace(targetClass = CLASS_NAME_TELEPHONYMANAGER, targetName = "getSimSerialNumber", targetDesc = "()Ljava/lang/String;", targetMethodOpcode = OPCODE_INVOKEVIRTUAL)
    public static String getSimSerialNumber(TelephonyManager telephonyManager) {
        if (!checkAgreePrivacy("getSimSerialNumber")) {
            Log.e(TAG, TIP);
            return "";
        } else {
            if (!BaseTaskSwitch.isForeground) return "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Log.i(TAG, "getImei-SDK_INT above android Q");
                return "";
            }
            ValueCache ce = getCache("SimSerialNumber");
            if(ce != null) return (String) ce.value;
            String di = telephonyManager.getSimSerialNumber();
            setCache("SimSerialNumber", di);
            return di;
        }
    }


    @AsmMethodReplace(targetClass = CLASS_NAME_ACTIVITYMANAGER, targetName = "getRunningAppProcesses", targetDesc = "()Ljava/util/List;", targetMethodOpcode = OPCODE_INVOKEVIRTUAL)
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(ActivityManager activityManager) {
        // Only consent gates this call; there is no foreground or version check. A hit hands back
        // the same list object stored earlier, so changes one caller makes to it are seen by the
        // next callers within 5 seconds.
        if (!checkAgreePrivacy("getRunningAppProcesses")) {
            return new ArrayList<>();
        } else {
            ValueCache ce = getCache("RunningAppProcesses");
            if(ce != null) return (List<ActivityManager.RunningAppProcessInfo>) ce.value;
            List<ActivityManager.RunningAppProcessInfo> di = activityManager.getRunningAppProcesses();
            setCache("RunningAppProcesses", di);
            return di;
        }
    }

    @AsmMethodReplace(targetClass = CLASS_NAME_ACTIVITYMANAGER, targetName = "getRecentTasks", targetDesc = "(II)Ljava/util/List;", targetMethodOpcode = OPCODE_INVOKEVIRTUAL)
    public static List<ActivityManager.RecentTaskInfo> getRecentTasks(ActivityManager activityManager, int maxNum, int flags) {
        if (!checkAgreePrivacy("getRecentTasks")) {
            return new ArrayList<>();
        } else {
            // The key carries both arguments: maxNum 10 with flags 0 caches as "RecentTasks-10-0",
            // so calls with other arguments never receive this list.
            ValueCache ce = getCache("RecentTasks-" + maxNum + "-" + flags);
            if(ce != null) return (List<ActivityManager.RecentTaskInfo>) ce.value;
            List<ActivityManager.RecentTaskInfo> di = activityManager.getRecentTasks(maxNum, flags);
            setCache("RecentTasks-" + maxNum + "-" + flags, di);

            return di;
        }
    }

    /**
     * 已废弃
     */
    @AsmMethodReplace(targetClass = CLASS_NAME_ACTIVITYMANAGER, targetName = "getRunningTasks", targetDesc = "(I)Ljava/util/List;", targetMethodOpcode = OPCODE_INVOKEVIRTUAL)
    public static List<ActivityManager.RunningTaskInfo> getRunningTasks(ActivityManager activityManager, int maxNum) {
        if (!checkAgreePrivacy("getRunningTasks")) {
            return new ArrayList<>();
        } else {
            // Cached per maxNum, like getRecentTasks.
            ValueCache ce = getCache("RunningTasks-" + maxNum);
            if(ce != null) return (List<ActivityManager.RunningTaskInfo>) ce.value;
            List<ActivityManager.RunningTaskInfo> di = activityManager.getRunningTasks(maxNum);
            setCache("RunningTasks-" + maxNum, di);

            return di;
        }
    }


    @AsmMethodReplace(targetClass = CLASS_NAME_TELEPHONYMANAGER, targetName = "getAllCellInfo", targetDesc = "()Ljava/util/List;", targetMethodOpcode = OPCODE_INVOKEVIRTUAL)
    public static List<CellInfo> getAllCellInfo(TelephonyManager telephonyManager) {
        if (!checkAgreePrivacy("getAllCellInfo")) {
            return new ArrayList<>();
        } else {
            // Refusal in the background returns a new empty list, not null.
            if (!BaseTaskSwitch.isForeground) return new ArrayList<>();
            ValueCache ce = getCache("AllCellInfo");
            if(ce != null) return (List<CellInfo>) ce.value;
            List<CellInfo> di = telephonyManager.getAllCellInfo();
            setCache("AllCellInfo", di);
            return di;
        }
    }

    @AsmMethodReplace(targetClass = CLASS_NAME_WIFIINFO, targetName = "getSSID", targetDesc = "()Ljava/lang/String;", targetMethodOpcode = OPCODE_INVOKEVIRTUAL)
    public static String getSSID(WifiInfo wifiInfo) {
        if (!checkAgreePrivacy("getSSID")) {
            Log.e(TAG, TIP);
            return "";
        } else {
            if (!BaseTaskSwitch.isForeground) return "";
            // The key is fixed, not tied to the WifiInfo object, so two different WifiInfo
            // instances read within 5 seconds both get the first value; the BSSID and MAC wrappers
            // behave the same.
            ValueCache ce = getCache("SSID");
            if(ce != null) return (String) ce.value;
            String di = wifiInfo.getSSID();
            setCache("SSID", di);
            return di;
        }
    }

    @AsmMethodReplace(targetClass = CLASS_NAME_WIFIINFO, targetName = "getBSSID", targetDesc = "()Ljava/lang/String;", targetMethodOpcode = OPCODE_INVOKEVIRTUAL)
    public static String getBSSID(WifiInfo wifiInfo) {
        if (!checkAgreePrivacy("getBSSID")) {
            Log.e(TAG, TIP);
            return "";
        } else {
            if (!BaseTaskSwitch.isForeground) return "";
            ValueCache ce = getCache("BSSID");
            if(ce != null) return (String) ce.value;
            String di = wifiInfo.getBSSID();
            setCache("BSSID", di);
            return di;
        }
    }

    @AsmMethodReplace(targetClass = CLASS_NAME_WIFIINFO, targetName = "getMacAddress", targetDesc = "()Ljava/lang/String;", targetMethodOpcode = OPCODE_INVOKEVIRTUAL)
    public static String getMacAddress(WifiInfo wifiInfo) {
        if (!checkAgreePrivacy("getMacAddress")) {
            Log.e(TAG, TIP);
            return "";
        } else {
            if (!BaseTaskSwitch.isForeground) return "";
            ValueCache ce = getCache("MacAddress");
            if(ce != null) return (String) ce.value;
            String di = wifiInfo.getMacAddress();
            setCache("MacAddress", di);
            return di;
        }
    }

    @AsmMethodReplace(targetClass = "java/net/NetworkInterface", targetName = "getHardwareAddress", targetDesc = "()[B", targetMethodOpcode = OPCODE_INVOKEVIRTUAL)
    public static byte[] getHardwareAddress(NetworkInterface ni) throws SocketException {
        if (!checkAgreePrivacy("getHardwareAddress")) {
            Log.e(TAG, TIP);
            // Refusal returns an empty array, not null; a SocketException from the real call
            // passes through to the caller.
            return new byte[0];
        } else {
            if (!BaseTaskSwitch.isForeground) return new byte[0];
            // Keyed by interface name, so wlan0 and eth0 cache separately; a hit returns the same
            // array object to every caller.
            String key = "HardwareAddress-" + ni.getName();
            ValueCache ce = getCache(key);
            if(ce != null) return (byte[]) ce.value;
            byte[] di = ni.getHardwareAddress();
            setCache(key, di);
            return di;
        }
    }

    /**
     * ANDROID_ID
     */
    @AsmMethodReplace(targetClass = "android/provider/Settings$System", targetName = "getString", targetDesc = "(Landroid/content/ContentResolver;Ljava/lang/String;)Ljava/lang/String;", targetMethodOpcode = OPCODE_INVOKESTATIC)
    public static String getString(ContentResolver resolver, String name) {
        // Consent is logged under "getAndroidId" whatever setting name is asked for; the cache key
        // is per name with the "SettingString-" prefix.
        if (!checkAgreePrivacy("getAndroidId")) {
            Log.e(TAG, TIP);
            return "";
        } else {
            ValueCache ce = getCache("SettingString-" + name);
            if(ce != null) return (String) ce.value;
            String di = Settings.System.getString(resolver, name);
            setCache("SettingString-" + name, di);
            return di;
        }
    }

    @AsmMethodReplace(targetClass = "android/provider/Settings$Secure", targetName = "getString", targetDesc = "(Landroid/content/ContentResolver;Ljava/lang/String;)Ljava/lang/String;", targetMethodOpcode = OPCODE_INVOKESTATIC)
    public static String getString2(ContentResolver resolver, String name) {
        if (!checkAgreePrivacy("getAndroidId")) {
            Log.e(TAG, TIP);
            return "";
        } else {
            // A different prefix from getString, so the same name read from Settings.System and
            // Settings.Secure never shares an entry.
            ValueCache ce = getCache("SettingString2-" + name);
            if(ce != null) return (String) ce.value;
            String di = Settings.Secure.getString(resolver, name);
            setCache("SettingString2-" + name, di);
            return di;
        }
    }



    @AsmMethodReplace(targetClass = "android/hardware/SensorManager", targetName = "getSensorList", targetDesc = "(I)Ljava/util/List;", targetMethodOpcode = OPCODE_INVOKEVIRTUAL)
    public static List<Sensor> getSensorList(SensorManager m, int type) {
        if (!checkAgreePrivacy("getSensorList")) {
            return new ArrayList<>();
        } else {
            // Consent is the only gate, and results are not cached.
            return m.getSensorList(type);
        }
    }

    public static void writeToFile(String msg) {
    }

    /**
     * DhcpInfo
     */
    @AsmMethodReplace(targetClass = "android/net/wifi/WifiManager", targetName = "getDhcpInfo", targetDesc = "()Landroid/net/DhcpInfo;", targetMethodOpcode = OPCODE_INVOKEVIRTUAL)
    public static DhcpInfo getDhcpInfo(WifiManager m) {
        if (!checkAgreePrivacy("getDhcpInfo")) {
            // Returns null, not an empty object, when refused or in the background, so callers
            // must handle null; results are never cached.
            return null;
        } else {
            if (!BaseTaskSwitch.isForeground) return null;
            return m.getDhcpInfo();
        }
    }

    @AsmMethodReplace(targetClass = "android/net/wifi/WifiManager", targetName = "getConfiguredNetworks", targetDesc = "()Ljava/util/List;", targetMethodOpcode = OPCODE_INVOKEVIRTUAL)
    public static List<WifiConfiguration> getConfiguredNetworks(WifiManager m) {
        if (!checkAgreePrivacy("getConfiguredNetworks")) {
            return new ArrayList<>();
        } else {
            // An empty list when backgrounded, like the refusal path; results are not cached.
            if (!BaseTaskSwitch.isForeground) return new ArrayList<>();
            return m.getConfiguredNetworks();
        }
    }

    @AsmMethodReplace(targetClass = "android/net/wifi/WifiManager", targetName = "getScanResults", targetDesc = "()Ljava/util/List;", targetMethodOpcode = OPCODE_INVOKEVIRTUAL)
    public static List<ScanResult> getScanResults(WifiManager m) {
        // Always returns a new empty list and never calls the WifiManager, whatever the consent or
        // foreground state.
        LogUtil.i("进行wifi获取拦截");
        return new ArrayList<>();

    }


    /**
     * 位置信息
     */
    @AsmMethodReplace(targetClass = "android/location/LocationManager", targetName = "getLastKnownLocation", targetDesc = "(Ljava/lang/String;)Landroid/location/Location;", targetMethodOpcode = OPCODE_INVOKEVIRTUAL)
    public static Location getLastKnownLocation(LocationManager l, String provider) {
        // Null when refused or backgrounded, so callers must handle a missing location; not
        // cached.
        if (!checkAgreePrivacy("getLastKnownLocation")) {
            return null;
        } else {
            if (!BaseTaskSwitch.isForeground) return null;
            return l.getLastKnownLocation(provider);

        }

    }

    @AsmMethodReplace(targetClass = "android/location/LocationManager", targetName = "requestLocationUpdates", targetDesc = "(Ljava/lang/String;JFLandroid/location/LocationListener;)V", targetMethodOpcode = OPCODE_INVOKEVIRTUAL)
    public static void requestLocationUpdates(LocationManager l, String provider, long minTime, float minDistance, LocationListener listener) {
        // Without consent the request is dropped silently and the listener is never registered;
        // there is no foreground check here.
        if (!checkAgreePrivacy("requestLocationUpdates")) {
            return;
        } else {
            l.requestLocationUpdates(provider, minTime, minDistance, listener);
        }
    }

    /**
     * Pairs a value with the wall-clock ms at which it was stored, which getCache compares against
     * the 5-second window.
     */
    private static class ValueCache{
        public ValueCache(Object value) {
            this.value = value;
            this.time = System.currentTimeMillis();
        }

        Object value;
        long time;
    }


}
