// Stand-in for the Weex SDK (no registry serves it): the components of each instance, made from
// the registered classes the way the engine makes them for the nodes of a page, in its view.
package com.taobao.weex.ui;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class WXRenderManager {
    private final Map<String, Map<String, WXComponent>> mComponents = new HashMap<>();

    public WXComponent getWXComponent(String instanceId, String ref) {
        Map<String, WXComponent> components = mComponents.get(instanceId);
        return components == null ? null : components.get(ref);
    }

    /** Constructor, host view, events, then attributes, as for a node of a rendered page. */
    public WXComponent createComponent(WXSDKInstance instance, String type, String ref,
                                       Map<String, Object> attrs, Collection<String> events) throws Exception {
        Class<? extends WXComponent> clazz = WXSDKEngine.getComponentClass(type);
        BasicComponentData data = new BasicComponentData(ref, type, null);
        WXComponent component;
        try {
            // Components get a null parent container and are added straight to the root view,
            // where the engine would place them inside the container of their parent node.
            component = clazz.getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class)
                    .newInstance(instance, null, data);
        } catch (NoSuchMethodException e) {
            component = clazz.getConstructor(WXSDKInstance.class, WXVContainer.class, boolean.class,
                    BasicComponentData.class).newInstance(instance, null, false, data);
        }
        component.createView();
        for (String event : events) {
            component.addEvent(event);
        }
        if (instance.getRootView() != null) {
            instance.getRootView().addView(component.getHostView());
        }
        component.updateProperties(attrs);
        Map<String, WXComponent> components = mComponents.get(instance.getInstanceId());
        if (components == null) {
            components = new HashMap<>();
            mComponents.put(instance.getInstanceId(), components);
        }
        components.put(ref, component);
        return component;
    }

    public void removeInstance(String instanceId) {
        Map<String, WXComponent> components = mComponents.remove(instanceId);
        if (components != null) {
            for (WXComponent component : components.values()) {
                component.destroy();
            }
        }
    }
}
