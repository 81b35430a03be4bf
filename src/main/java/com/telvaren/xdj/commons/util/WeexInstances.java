/*
 * Keeps a process-wide registry of Weex SDK instances keyed by instance id, holding each through a
 * WeakReference so that registering an instance never keeps it alive. Lookups and removal return
 * null once an instance has been collected, and listing drops such dead entries.
 */
package com.telvaren.xdj.commons.util;

import com.taobao.weex.WXSDKInstance;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WeexInstances {

    /**
     * LinkedHashMap keeps insertion order, so getInstanceList returns live instances in the order
     * they were first added; re-adding an existing id replaces the reference without moving it.
     */
    private static Map<String,WeakReference<WXSDKInstance>> instanceMap= new LinkedHashMap<>();

    public static void addInstance(WXSDKInstance instance){
        instanceMap.put(instance.getInstanceId(), new WeakReference<>(instance));
        LogUtil.d("addInstance : " + instanceMap.size());
    }

    public static WXSDKInstance getInstance(String instanceKey) {
        WeakReference<WXSDKInstance> instanceWeakReference = instanceMap.get(instanceKey);
        if (instanceWeakReference != null) {
            return instanceWeakReference.get();
        }
        return null;
    }

    public static WXSDKInstance removeInstance(String instanceId){
        WeakReference<WXSDKInstance> instance = instanceMap.remove(instanceId);
        LogUtil.d("removeInstance : " + instanceMap.size());
        if(instance != null){
            return instance.get();
        }
        return null;
    }

    public static void clear(){
        instanceMap.clear();
    }

    public static List<WXSDKInstance> getInstanceList(){
        List<WXSDKInstance> instances = new ArrayList<>();
        // The keys are copied first because entries are removed inside the loop; removing while
        // iterating the live key set would throw ConcurrentModificationException.
        List<String> keys = new ArrayList<>(instanceMap.keySet());
        for (String key : keys){
            WeakReference<WXSDKInstance> instanceWeakReference = instanceMap.get(key);
            WXSDKInstance instance;
            if((instance = instanceWeakReference.get()) != null){
                instances.add(instance);
            }else {
                instanceMap.remove(key);
            }
        }
        return instances;
    }
}
