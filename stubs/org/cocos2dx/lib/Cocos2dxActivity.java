// Stand-in for the game engine's activity (no game engine here). The engine's GL surface is a
// plain dark frame as the content view, so the app's views are laid over it as over the game.
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    protected FrameLayout mFrameLayout;
    private boolean mEnableVirtualButton = true;

    /** Kept only: the stand-in has no navigation bar handling of its own. */
    public void setEnableVirtualButton(boolean enable) {
        mEnableVirtualButton = enable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.setBackgroundColor(Color.rgb(0x10, 0x30, 0x20));
        setContentView(mFrameLayout);
    }
}
