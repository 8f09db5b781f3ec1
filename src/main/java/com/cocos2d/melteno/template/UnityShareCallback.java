package com.cocos2d.melteno.template;

/**
 * Told whether a share finished.
 */
public interface UnityShareCallback {
    void onUnityShareResult(boolean success);
}
