/*
 * Defines the property and event names that the Weex components in this package match against
 * template attributes and registered events.
 */
package com.telvaren.xdj.extend;

public class Constants {
    /**
     * Fields in an interface are implicitly public static final, so these are compile-time
     * constants and can be used in annotations such as WXComponentProp.
     */
    public interface Name {
        String JSONURL = "jsonUrl";
        String LOOPANIMATION = "loopAnimation";
        String ANIMATIONREPEATCOUNT = "animationRepeatCount";
        String ANIMATIONSPEED = "animationSpeed";
        String ANIMATIONFINISHED = "animationFinished";
        String ANIMATIONCANCEL = "animationCancel";
        String ANIMATIONCACHESTRATEGY = "animationCacheStrategy";
        String ANIMATIONIMAGEASSETSFOLDER = "animationImageAssetsFolder";
        String ANIMATIONPAUSE = "animationPause";
        String ANIMATIONRESUME = "animationResume";
        String ANIMATIONPROGRESS = "animationProgress";
        String KEYBOARDSTATUS = "keyboardStatus";
        String HTMLVALUE = "htmlValue";
        String WEBINDEX = "webIndex";
        String HTMLSTRING = "htmlString";
        /**
         * This value is lowercase, unlike its neighbours. It must match the template's listener
         * name exactly, so it cannot be recased on its own.
         */
        String PAGEFINISH = "pagefinish";
        String IMAGEDIDONCLICK = "imageDidOnClick";
        String GETIMAGEARR = "getImageArr";
        String LINKCLICKHANDLE = "linkClickHandle";
        String UPLOADIMAGE = "uploadImage";
    }
}
