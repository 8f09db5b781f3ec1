/*
 * Maps an ad platform to the fully qualified name of its banner adapter class and builds that
 * adapter by reflection. It also answers whether a class name can be loaded as a banner adapter.
 * buildCustomEvent takes its name from getClassName, while isImplemented accepts any name and
 * remembers its answers in a static map that buildCustomEvent never reads.
 */
package com.ixnotia.admediation.factory;

import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdBannerCustomEvent;
import com.ixnotia.admediation.type.DGAdPlatform;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class DGAdBannerFactory {
    /**
     * Answers from isImplemented, keyed by class name; false answers are stored too, so a class
     * missing on the first query stays missing for the life of this class.
     */
    private static HashMap<String, Boolean> sClassQuery = new HashMap<>();

    public static String getClassName(DGAdPlatform dgadPlatform) {
        if(DGAdPlatform.Mobrain == dgadPlatform){
            return "com.ixnotia.admediation.DGMobrainBanner";
        }

        // Reached for every platform other than Mobrain, including null; the failed state check
        // goes through DGAdAssert, and if that call returns, the caller gets null.
        DGAdAssert.checkState(false, String.format("DGAdBannerFactory:getClassName from %s is null", dgadPlatform));
        return null;
    }

    public static DGAdBannerCustomEvent buildCustomEvent(DGAdPlatform dgadPlatform){
        String className = getClassName(dgadPlatform);
        if(className == null){
            return null;
        }

        DGAdBannerCustomEvent event = null;
        try{
            Class clazz = Class.forName(className);
            Class<? extends DGAdBannerCustomEvent> subClass = clazz.asSubclass(DGAdBannerCustomEvent.class);
            Constructor<? extends DGAdBannerCustomEvent> constructor = subClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            event = constructor.newInstance();
        }catch (Exception e){
            DGAdLog.e("buildCustomEvent:%s", e);
            event = null;
        }

        return event;
    }

    public static boolean isImplemented(String className){
        if(sClassQuery.containsKey(className)){
            return sClassQuery.get(className).booleanValue();
        }

        boolean isImplemented = false;
        try {
            Class clazz = Class.forName(className);
            Class<? extends DGAdBannerCustomEvent> subclazz = clazz.asSubclass(DGAdBannerCustomEvent.class);
            isImplemented = subclazz != null;
        } catch(ClassNotFoundException e){
            isImplemented = false;
        }

        sClassQuery.put(className, Boolean.valueOf(isImplemented));
        return isImplemented;
    }
}
