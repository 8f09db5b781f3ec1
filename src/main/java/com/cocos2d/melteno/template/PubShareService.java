package com.cocos2d.melteno.template;

/**
 * Where the main activity hands itself on as the game handler; nothing in this build reads it back.
 */
public class PubShareService {
    private static PubShareService sInstance = null;

    public static synchronized PubShareService getInstance() {
        if (sInstance == null) {
            sInstance = new PubShareService();
        }
        return sInstance;
    }

    public void setGameHandler(GameBaseHandlerInterface handler) {
    }
}
