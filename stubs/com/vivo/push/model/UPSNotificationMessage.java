// Stand-in for the vivo push SDK (no registry serves it; the push service cannot be had here): a notification.
package com.vivo.push.model;

import java.util.Map;

public class UPSNotificationMessage {
    private final String content;
    private final Map<String, String> params;

    public UPSNotificationMessage(String content, Map<String, String> params) {
        this.content = content;
        this.params = params;
    }

    public String getContent() {
        return content;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
