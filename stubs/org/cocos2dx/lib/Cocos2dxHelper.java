// Stand-in for the game engine's helper (no game engine here).
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxHelper {
    /** The engine ends the process here; the stand-in only logs it, so the host lives on. */
    public static void terminateProcess() {
        Log.i("Cocos2dxHelper", "terminateProcess()");
    }
}
