// Stand-in for the Umeng share and sign-in SDK (no registry serves it; the sign-in services cannot
// be had here): a share. The content is handed to the
// platform's app with a plain ACTION_SEND (text and link): success when that app takes it, an error
// when it is not installed.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;

public class ShareAction {
    private final Activity activity;
    private BaseMediaObject media;
    private String text;
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        this.media = media;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Unlike Umeng, which passes the media object to the platform's SDK, this stub sends plain
     * text through ACTION_SEND. It reports onResult as soon as the app is started.
     */
    public void share() {
        listener.onStart(platform);
        StringBuilder body = new StringBuilder();
        for (String part : new String[]{text, media == null ? null : media.getTitle(), media == null ? null : media.toUrl()}) {
            if (part != null && part.length() > 0) body.append(body.length() > 0 ? "\n" : "").append(part);
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, body.toString()).setPackage(platform.packageName);
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            listener.onError(platform, new Throwable(platform + " is not installed"));
            return;
        }
        activity.startActivity(intent);
        listener.onResult(platform);
    }
}
