package com.lanvavo.diguogameshow;

// Host helper for the native module: answers what it asks of the host through the delegate.
public class FGHelper {
    // global delegate.
    private static FGHelperDelegate sDelegate;

    // set the global delegate.
    public static void setDelegate(FGHelperDelegate delegate) {
        sDelegate = delegate;
    }

    // called by the native module for the attribution id; "" while there is no delegate.
    public static String getAdjustId() {
        FGHelperDelegate delegate = sDelegate;
        return null != delegate ? delegate.getAdjustId() : "";
    }
}
