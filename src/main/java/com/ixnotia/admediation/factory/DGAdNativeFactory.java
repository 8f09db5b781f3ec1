/*
 * Resolves the native ad adapter class for a platform and instantiates it reflectively through its
 * no-argument constructor, logging and returning null on any failure. isImplemented checks a class
 * name separately and records each answer in a static cache. Only Mobrain has a class name; any
 * other platform fails the DGAdAssert state check in getClassName.
 */
package com.ixnotia.admediation.factory;

import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdNativeCustomEvent;
import com.ixnotia.admediation.type.DGAdPlatform;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class DGAdNativeFactory {
    private static HashMap<String, Boolean> sClassQuery = new HashMap<>();

    public static String getClassName(DGAdPlatform dgadPlatform) {
        if(DGAdPlatform.Mobrain == dgadPlatform){
            return "com.ixnotia.admediation.natives.DGMobrainNative";
        }

        DGAdAssert.checkState(false, String.format("DGAdNativeFactory:getClassName from %s is null", dgadPlatform));
        return null;
    }

    public static DGAdNativeCustomEvent buildCustomEvent(DGAdPlatform dgadPlatform){
        String className = getClassName(dgadPlatform);
        if(className == null){
            return null;
        }

        DGAdNativeCustomEvent event = null;
        try{
            Class clazz = Class.forName(className);
            Class<? extends DGAdNativeCustomEvent> subClass = clazz.asSubclass(DGAdNativeCustomEvent.class);
            Constructor<? extends DGAdNativeCustomEvent> constructor = subClass.getDeclaredConstructor();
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
            // A class that loads but does not extend DGAdNativeCustomEvent makes asSubclass throw
            // ClassCastException, which is not caught here and leaves nothing cached.
            Class<? extends DGAdNativeCustomEvent> subclazz = clazz.asSubclass(DGAdNativeCustomEvent.class);
            // asSubclass either returns a non-null class or throws, so reaching this line always
            // yields true.
            isImplemented = subclazz != null;
        } catch(ClassNotFoundException e){
            isImplemented = false;
        }

        sClassQuery.put(className, Boolean.valueOf(isImplemented));
        return isImplemented;
    }
}
