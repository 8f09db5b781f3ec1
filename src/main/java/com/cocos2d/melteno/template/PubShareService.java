package com.cocos2d.melteno.template;

/**
 * Holds the game handler (the main activity) for the game engine, which calls the ad, share and
 * platform methods of GameBaseHandlerInterface through it.
 */
public class PubShareService {
    private static PubShareService sInstance = null;
    private GameBaseHandlerInterface mGameHandler = null;

    public static synchronized PubShareService getInstance() {
        if (sInstance == null) {
            sInstance = new PubShareService();
        }
        return sInstance;
    }

    public void setGameHandler(GameBaseHandlerInterface handler) {
        mGameHandler = handler;
    }

    public GameBaseHandlerInterface getGameHandler() {
        return mGameHandler;
    }
}
