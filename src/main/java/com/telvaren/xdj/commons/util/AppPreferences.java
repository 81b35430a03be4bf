package com.telvaren.xdj.commons.util;

import java.util.HashMap;
import java.util.Map;

/**
 * App settings by name, as text.
 */
public class AppPreferences {

    private final Map<String, String> values = new HashMap<>();

    public void set(String name, String value) {
        values.put(name, value);
    }

    public void set(String name, boolean value) {
        set(name, String.valueOf(value));
    }

    public String getString(String name, String defaultValue) {
        String value = values.get(name);
        return value == null ? defaultValue : value;
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        String value = values.get(name);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }
}
