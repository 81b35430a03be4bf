/*
 * Exposes social sharing and third-party login to Weex JavaScript through the Umeng social SDK.
 * Each share method maps a platform string to a SHARE_MEDIA value and builds a web, image or
 * mini-program payload. It then starts a ShareAction and reports "success", "failed" or "cancel"
 * to the JS callback, while snsLogin instead returns a result map holding the user profile. Each
 * entry point that proceeds first stores the "WXShare" preference as true, and share errors set it
 * back to false. The share methods also keep the latest callback in a static field so
 * notificationCallBack can report success later from outside the module.
 */
package com.telvaren.xdj.extend.module;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telvaren.xdj.commons.util.LogUtil;
import com.telvaren.xdj.commons.util.SharedPreferencesUtil;
import com.telvaren.xdj.commons.view.MyActivityManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;
import java.util.Map;

public class ShareModule extends WXModule {

    /**
     * Static, so it is shared by every ShareModule instance and holds only the callback of the
     * most recent shareLink, shareImage or shareMiniProgramToPlatformType call; snsLogin never
     * writes it.
     */
    private static JSCallback mCallBack;

    /**
     * These instance accessors read and write the shared static field, so setting it through one
     * module changes what every instance and notificationCallBack see.
     */
    public JSCallback getmCallBack() {
        return mCallBack;
    }

    public void setmCallBack(JSCallback mCallBack) {
        ShareModule.mCallBack = mCallBack;
    }

    /**
     * Runs on the UI thread; the result string reaches JS through callback, which is also kept in
     * mCallBack for notificationCallBack.
     */
    @JSMethod(uiThread = true)
    public void shareLink(String platform, String url, String image, String title, String description, final  JSCallback callback) {
        LogUtil.d(String.format("share link %s  %s  %s", platform, title, url));
        new SharedPreferencesUtil(MyActivityManager.getCurrentActivity()).putValue("WXShare",true);
        mCallBack = callback;
        // WEIXIN is the default, so a null or unrecognised platform string shares to WeChat; for
        // example "WEIXIN_PYQ" selects WEIXIN_CIRCLE and "SINA_WEIBO" selects SINA.
        SHARE_MEDIA shareMedia = SHARE_MEDIA.WEIXIN;
        if ("WEIXIN".equals(platform)) {
            shareMedia = SHARE_MEDIA.WEIXIN;
        } else if ("WEIXIN_PYQ".equals(platform)) {
            shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
        } else if ("WEIXIN_SC".equals(platform)) {
            shareMedia = SHARE_MEDIA.WEIXIN_FAVORITE;
        } else if ("QQ".equals(platform)) {
            shareMedia = SHARE_MEDIA.QQ;
        } else if ("QZONE".equals(platform)) {
            shareMedia = SHARE_MEDIA.QZONE;
        } else if ("SINA_WEIBO".equals(platform)) {
            shareMedia = SHARE_MEDIA.SINA;
        }
        // Storage permissions are checked at runtime only from Android M on; the request with code
        // 123 is asynchronous, so the share below starts at once without waiting for the user's
        // answer.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if ( (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                    (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(),Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)){

                // The Weex context is cast to Activity here, so this path needs the instance to
                // have been created with an Activity context.
                ActivityCompat.requestPermissions((Activity)mWXSDKInstance.getContext(),
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        123);

            }
        }
        UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        web.setThumb(new UMImage(mWXSDKInstance.getContext(), image));  //缩略图
        web.setDescription(description);//描述
        // The share runs on MyActivityManager's current activity, while the thumbnail and the
        // permission check use the Weex instance context.
        new ShareAction(MyActivityManager.getCurrentActivity()).withMedia(web)
                .setPlatform(shareMedia)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        // Each listener checks callback for null, so JS may omit it and the share
                        // still runs with no result reported.
                        if(callback != null){
                            callback.invoke("success");
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        // "WXShare" is reset to false only when a callback was supplied, because
                        // the reset sits inside the null check.
                        if(callback != null){
                            SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(MyActivityManager.getCurrentActivity());
                            sharedPreferencesUtil.putValue("WXShare",false);
                            callback.invoke("failed");
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        if(callback != null){
                            callback.invoke("cancel");
                        }
                    }
                })
                .share();

    }


    /**
     * Shares an image with its own thumbnail; path is attached as the share text alongside the
     * image, not used as a file location.
     */
    @JSMethod(uiThread = true)
    public void shareImage(String platform, String thumbImage, String image, String path, final  JSCallback callback) {

        new SharedPreferencesUtil(MyActivityManager.getCurrentActivity()).putValue("WXShare",true);

        mCallBack = callback;
        SHARE_MEDIA shareMedia = SHARE_MEDIA.WEIXIN;
        if ("WEIXIN".equals(platform)) {
            shareMedia = SHARE_MEDIA.WEIXIN;
        } else if ("WEIXIN_PYQ".equals(platform)) {
            shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
        } else if ("WEIXIN_SC".equals(platform)) {
            shareMedia = SHARE_MEDIA.WEIXIN_FAVORITE;
        } else if ("QQ".equals(platform)) {
            shareMedia = SHARE_MEDIA.QQ;
        } else if ("QZONE".equals(platform)) {
            shareMedia = SHARE_MEDIA.QZONE;
        } else if ("SINA_WEIBO".equals(platform)) {
            shareMedia = SHARE_MEDIA.SINA;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if ( (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                    (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(),Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)){

                ActivityCompat.requestPermissions((Activity)mWXSDKInstance.getContext(),
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        123);

            }
        }
        // image and thumbImage are passed to UMImage as strings, the same way shareLink builds its
        // thumbnail.
        UMImage localImage = new UMImage(mWXSDKInstance.getContext(), image);
        localImage.setThumb(new UMImage(mWXSDKInstance.getContext(), thumbImage));  //缩略图
        new ShareAction(MyActivityManager.getCurrentActivity()).withText(path).withMedia(localImage)
                .setPlatform(shareMedia)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        if(callback != null){
                            callback.invoke("success");
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        if(callback != null){
                            SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(MyActivityManager.getCurrentActivity());
                            sharedPreferencesUtil.putValue("WXShare",false);
                            callback.invoke("failed");
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        if(callback != null){
                            callback.invoke("cancel");
                        }
                    }
                })
                .share();
    }

    /**
     * Fetches the user's profile from the chosen platform via Umeng and returns a map to JS.
     * Unlike the share methods, it does not store the callback in mCallBack and never resets
     * "WXShare".
     */
    @JSMethod(uiThread = true)
    public void snsLogin(String platform, final  JSCallback callback) {
        LogUtil.d(String.format("sns login %s", platform));
        new SharedPreferencesUtil(MyActivityManager.getCurrentActivity()).putValue("WXShare",true);
        // Only WEIXIN, QQ and SINA_WEIBO are recognised; any other value logs in with WeChat.
        SHARE_MEDIA shareMedia = SHARE_MEDIA.WEIXIN;
        if ("WEIXIN".equals(platform)) {
            shareMedia = SHARE_MEDIA.WEIXIN;
        } else if ("QQ".equals(platform)) {
            shareMedia = SHARE_MEDIA.QQ;
        } else if ("SINA_WEIBO".equals(platform)) {
            shareMedia = SHARE_MEDIA.SINA;
        }

        UMShareAPI.get(MyActivityManager.getCurrentActivity()).getPlatformInfo(MyActivityManager.getCurrentActivity(), shareMedia, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                if(callback != null){
                    Map<String,Object> resultMap = new HashMap<>();
                    // A completed login counts as success only if the profile map is non-empty and
                    // has a "uid"; otherwise JS gets result "cancel", the same as a real cancel.
                    if(map != null && map.size() > 0 && map.get("uid") != null){
                        // For Weibo the uid is copied under "unionid" so JS can read one key on
                        // every platform; the check uses the platform string passed in, not
                        // share_media.
                        if("SINA_WEIBO".equals(platform)) {
                            map.put("unionid", map.get("uid"));
                        }
                        resultMap.put("result","success");
                        resultMap.put("data",map);
                    }else{
                        resultMap.put("result","cancel");
                    }
                    callback.invoke(resultMap);
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                if(callback != null){
                    Map<String,Object> resultMap = new HashMap<>();
                    resultMap.put("result","failed");
                    // A missing throwable yields an empty message rather than null.
                    resultMap.put("message",throwable != null ? throwable.getMessage() : "");
                    callback.invoke(resultMap);
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                if(callback != null){

                    Map<String,Object> resultMap = new HashMap<>();
                    resultMap.put("result","cancel");
                    callback.invoke(resultMap);
                }
            }
        });
    }

    /**
     * Reports "success" to the last stored share callback from outside the module;
     * invokeAndKeepAlive keeps the JS callback registered, so this can fire more than once. Does
     * nothing if no share method has stored a callback yet.
     */
    public  static void notificationCallBack(){
        if(mCallBack != null){
            mCallBack.invokeAndKeepAlive("success");
        }
    }

    @JSMethod(uiThread = true)
    public void shareMiniProgramToPlatformType(String platform, String title, String desc, String thumImage, String path,String userName,String id,final  JSCallback callback) {
        // If the context is null the method returns without touching "WXShare" or invoking the
        // callback.
        Activity activity = (Activity) mWXSDKInstance.getContext();
        if (activity == null) {
            return;
        }
        new SharedPreferencesUtil(MyActivityManager.getCurrentActivity()).putValue("WXShare",true);
        mCallBack = callback;
        UMImage image = new UMImage(mWXSDKInstance.getContext(), thumImage);//分享消息的图片

        // The path argument goes to the UMMin constructor, while id is set as the mini-program
        // page path and userName as its original id.
        UMMin umMin = new UMMin(path);
        // 小程序消息封面图片
        umMin.setThumb(image);
        // 小程序消息title
        umMin.setTitle(title);
        // 小程序消息描述
        umMin.setDescription(desc);
        //小程序页面路径
        umMin.setPath(id);
        // 小程序原始id
        umMin.setUserName(userName);
        // Only WEIXIN is mapped and the default is WEIXIN too, so every platform value shares the
        // mini program to WeChat.
        SHARE_MEDIA shareMedia = SHARE_MEDIA.WEIXIN;
        if ("WEIXIN".equals(platform)) {
            shareMedia = SHARE_MEDIA.WEIXIN;
        }
        // Unlike the other share methods, this starts the ShareAction on the Weex instance's
        // activity rather than MyActivityManager's current one, and requests no storage
        // permission.
        new ShareAction(activity).withMedia(umMin)
                .setPlatform(shareMedia)//传入平台
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        if(callback != null){
                            callback.invoke("success");
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        if(callback != null){
                            SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(MyActivityManager.getCurrentActivity());
                            sharedPreferencesUtil.putValue("WXShare",false);
                            callback.invoke("failed");
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        if(callback != null){
                            callback.invoke("cancel");
                        }
                    }
                })//回调监听器
                .share();
    }


}
