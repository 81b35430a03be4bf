// Stand-in for the Weex SDK (no registry serves it): the base of native components. The engine
// makes the host view, keeps the events the page listens to, applies attributes through
// setProperty (by default the @WXComponentProp setter of that name) and records clicks.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class WXComponent<T extends View> {
    /** Clicks on components that listen to "click": {ref, time}. */
    public static List<Object> clickEvents = new ArrayList<>();

    private final WXSDKInstance mInstance;
    private final BasicComponentData mData;
    private final Set<String> mEvents = new HashSet<>();
    private T mHost;

    /**
     * The parent argument is dropped in this stub, and so is the type argument of the next
     * constructor, whereas the Weex SDK's component keeps its parent and returns it from
     * getParent.
     */
    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        mInstance = instance;
        mData = basicComponentData;
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        this(instance, parent, basicComponentData);
    }

    protected abstract T initComponentHostView(Context context);

    public void createView() {
        mHost = initComponentHostView(getContext());
    }

    public T getHostView() {
        return mHost;
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public String getRef() {
        return mData.mRef;
    }

    public Set<String> getEvents() {
        return mEvents;
    }

    public void addEvent(String type) {
        mEvents.add(type);
        if ("click".equals(type) && mHost != null) {
            mHost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickEvents.add(new Object[]{getRef(), System.currentTimeMillis()});
                    fireEvent("click");
                }
            });
        }
    }

    public void fireEvent(String type) {
        fireEvent(type, null);
    }

    public void fireEvent(String type, Map<String, Object> params) {
        mInstance.fireEvent(getRef(), type, params);
    }

    public void updateProperties(Map<String, Object> props) {
        for (Map.Entry<String, Object> prop : props.entrySet()) {
            setProperty(prop.getKey(), prop.getValue());
        }
    }

    protected boolean setProperty(String key, Object param) {
        for (Method method : getClass().getMethods()) {
            WXComponentProp prop = method.getAnnotation(WXComponentProp.class);
            if (prop == null || !prop.name().equals(key)) {
                continue;
            }
            try {
                Class<?>[] types = method.getParameterTypes();
                method.invoke(this, types.length == 0 ? new Object[0] : new Object[]{convert(param, types[0])});
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    private static Object convert(Object value, Class<?> type) {
        String text = String.valueOf(value);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(text);
        if (type == float.class || type == Float.class) return Float.parseFloat(text);
        if (type == int.class || type == Integer.class) return (int) Float.parseFloat(text);
        return value == null ? null : text;
    }

    protected MeasureOutput measure(int width, int height) {
        MeasureOutput output = new MeasureOutput();
        output.width = width;
        output.height = height;
        return output;
    }

    /**
     * An empty body in this stub, unlike the Weex SDK, where destroy releases what the component
     * holds, including its host view.
     */
    public void destroy() {
    }

    public static class MeasureOutput {
        public int width;
        public int height;
    }
}
