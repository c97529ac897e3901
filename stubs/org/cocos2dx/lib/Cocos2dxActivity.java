// Stand-in for the Cocos2d-x engine's Java side: the game activity. It shows a frame holding one
// plain view where the game would draw; there is no engine behind it.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext;
    private FrameLayout mFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        mFrameLayout = new FrameLayout(this);
        // Index 0: where the game would draw.
        mFrameLayout.addView(new View(this), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(mFrameLayout);
    }

    public static Cocos2dxActivity getContext() {
        return sContext;
    }

    public FrameLayout getmFrameLayout() {
        return mFrameLayout;
    }

    // Takes down everything laid over the game view (the launch image).
    public static void removeLaunchImage() {
        final Cocos2dxActivity activity = sContext;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout frame = activity.mFrameLayout;
                if (frame.getChildCount() > 1) {
                    frame.removeViews(1, frame.getChildCount() - 1);
                }
            }
        });
    }
}
