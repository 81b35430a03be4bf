package com.telvaren.xdj.commons.util;

import android.content.Context;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class NetUtil {

    /**
     * Posts each file of the error-log folder to the service URL of the settings, as
     * ?file=&lt;name&gt;; a file the service took is deleted.
     */
    public static void uploadErrorLog(Context context) {
        // listFiles is null when the folder is missing or is not a directory, and then nothing is
        // sent.
        File[] files = new File(FileUtil.getErrorLogFolder(context)).listFiles();
        if (files == null) {
            return;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "text/plain; charset=utf-8");
        for (File file : files) {
            byte[] content = FileUtil.readBytes(file.getPath());
            try {
                // The name is form-encoded, so "err 1.log" is sent as "err+1.log".
                String url = AppConfig.getServiceUrl() + "?file=" + URLEncoder.encode(file.getName(), "UTF-8");
                // A file stays for the next call when it cannot be read or post returns null. A
                // failure on one file does not stop the rest.
                if (content != null && HttpClientHelper.post(url, headers, content) != null) {
                    file.delete();
                }
            } catch (Exception e) {
                LogUtil.e("error log not sent: " + e);
            }
        }
    }
}
