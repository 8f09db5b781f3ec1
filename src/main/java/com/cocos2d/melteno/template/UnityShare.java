package com.cocos2d.melteno.template;

/**
 * Share results reach the game through this callback, which the main activity sets.
 */
public class UnityShare {
    public static UnityShareCallback sUnityShareCallback = null;
}
