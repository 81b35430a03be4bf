/*
 * Wraps a Lottie animation view as a Weex component. Setting jsonUrl picks a bundled asset under
 * dist if that asset opens, and otherwise the URL itself. It then loads the composition
 * asynchronously and starts playback when the composition arrives. The same call clears and
 * re-adds the animator listeners, which report finish and cancel to the template as events when
 * subscribed. The loop and speed setters forward straight to the view.
 */
package com.telvaren.xdj.extend.component;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.LottieTask;
import com.telvaren.xdj.extend.Constants;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;


public class BqAnimation extends WXComponent {

    /**
     * Pending or finished composition load for the most recent jsonUrl; it is replaced each time a
     * new URL passes the checks below.
     */
    private LottieTask<LottieComposition> lottieTask;
    private LottieAnimationView animationView;
    private Context mContext;

    public BqAnimation(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected LottieAnimationView initComponentHostView(Context context) {
        mContext = context;
        animationView = new LottieAnimationView(mContext);
        animationView.useHardwareAcceleration();
        return animationView;
    }

    @WXComponentProp(name = "jsonUrl")
    public void setJsonUrl(String jsonUrl) {
        // A URL ending in sb.json is swapped for a fixed path before any other check, so it always
        // takes the /dist/ branch below.
        if (jsonUrl != null && jsonUrl.endsWith("sb.json")) {
            jsonUrl = "/dist/asset/image/icon/ad/souquan7.json";

        }
        // Returns early on a null or empty URL, or before the host view exists, because
        // animationView is only assigned in initComponentHostView.
        if (TextUtils.isEmpty(jsonUrl) || getHostView() == null) {
            return;
        }
        // Only URLs containing /dist/ are loaded; any other value returns without changing the
        // view.
        if (!jsonUrl.contains("/dist/")) {
            return;
        }
        String prefix = "/dist/";
        int index = jsonUrl.lastIndexOf(prefix);
        String assetPath = jsonUrl.substring(index + 1);
        // Prefer the bundled asset; fall back to loading from the URL
        try {
            // Opening and closing the stream only tests that the asset exists. Any exception,
            // including a missing file, falls through to a network load of the full URL.
            getContext().getAssets().open(assetPath).close();
            lottieTask = LottieCompositionFactory.fromAsset(getContext(), assetPath);
        } catch (Exception e) {
            lottieTask = LottieCompositionFactory.fromUrl(getContext(), jsonUrl);
        }

        // The composition arrives asynchronously, so it is only set and played inside this
        // callback, not when jsonUrl is assigned.
        lottieTask.addListener(new LottieListener<LottieComposition>() {
            @Override
            public void onResult(LottieComposition composition) {
                animationView.setComposition(composition);
                animationView.playAnimation();
            }
        });

        // A new url replaces the listeners of the previous one.
        animationView.removeAllAnimatorListeners();
        animationView.removeAllUpdateListeners();
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Log.i("LottieAnimationView", "addAnimatorListener 动画状态：" + animator.isRunning());
                // The finish event is sent only when the template has subscribed to
                // animationFinished.
                if (getEvents().contains(Constants.Name.ANIMATIONFINISHED)) {
                    fireEvent(Constants.Name.ANIMATIONFINISHED);

                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                Log.i("LottieAnimationView", "addAnimatorListener onAnimationCancel 动画状态：" + animator.isRunning());

                // A fresh Throwable captures the current call stack. The loop starts at index 1,
                // skipping frame 0 (this method), so the log shows the chain of callers that led
                // to the cancel.
                Throwable throwable = new Throwable();
                StackTraceElement[] stackTraceElements = throwable.getStackTrace();
                if (stackTraceElements.length >= 1){
                    for (int i = 1; i < stackTraceElements.length; i++) {
                        Log.d("LottieAnimationView", "File:" + stackTraceElements[i].getFileName()
                                + ", Line: " + stackTraceElements[i].getLineNumber()
                                + ", MethodName:" + stackTraceElements[i].getMethodName());

                    }
                }

                if (!animator.isRunning()) {
                    animator.resume();
                }
                // The cancel event is sent after the resume attempt, and only to subscribed
                // templates.
                if (getEvents().contains(Constants.Name.ANIMATIONCANCEL)) {
                    fireEvent(Constants.Name.ANIMATIONCANCEL);
                }

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                Log.i("LottieAnimationView", "addAnimatorListener onAnimationRepeat 动画状态：" + animator.isRunning());
            }
        });

        animationView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Runs on every animation frame, so this log line and the running check happen
                // once per frame.
                Log.i("LottieAnimationView", "addAnimatorListener 动画状态：" + animator.isRunning());
                if (!animator.isRunning()) {
                    animator.resume();
                }
            }
        });


    }

    /**
     * Loop and speed act on the view directly and need the host view to exist; a value sent before
     * then is dropped.
     */
    @WXComponentProp(name = Constants.Name.LOOPANIMATION)
    public void setLoop(boolean isLoop) {
        if (getHostView() != null) {
            animationView.loop(isLoop);
        }
    }

    @WXComponentProp(name = Constants.Name.ANIMATIONSPEED)
    public void setSpeed(float speed) {
        if (getHostView() != null) {
            animationView.setSpeed(speed);
        }
    }

    @WXComponentProp(name = Constants.Name.ANIMATIONIMAGEASSETSFOLDER)
    public void setAnimationImageAssetsFolder() {

    }

    @WXComponentProp(name = Constants.Name.ANIMATIONCACHESTRATEGY)
    public void setAnimationCacheStrategy() {

    }

    @WXComponentProp(name = Constants.Name.ANIMATIONPROGRESS)
    public void setAnimationProgress() {

    }

    @WXComponentProp(name = Constants.Name.ANIMATIONREPEATCOUNT)
    public void setAnimationRepeatCount() {

    }

}
