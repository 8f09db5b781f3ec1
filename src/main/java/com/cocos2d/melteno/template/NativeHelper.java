package com.cocos2d.melteno.template;

/**
 * Native ad helpers shared with the game.
 */
public class NativeHelper {
    /**
     * How the native ad container comes in (ADSupport.doPresentAnimation).
     */
    public enum NativeAnimation {
        None,
        FadeIn,
        MoveUp,
        ZoomIn,
    }
}
