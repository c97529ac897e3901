/*
 * Lazily created shared instance that loads the game config and, when that config enables Adjust,
 * starts the Adjust SDK with the configured app id.
 */
package com.pritatia.game.util.dataCollection;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.pritatia.game.util.GameConfig;

public class DataCollectionAdjust {
    private static DataCollectionAdjust instance;

    private DataCollectionAdjust() {

    }

    public static DataCollectionAdjust getInstance() {
        if (instance == null) {
            instance = new DataCollectionAdjust();
        }
        return instance;
    }

    public void init(Context context) {
        // Called from the Application before any activity exists, so the game config is loaded
        // here first.
        GameConfig.getInstance().init(context);
        if (isAdjustEnabled()) {
            Adjust.start(context, GameConfig.getInstance().getAdjustAppId());
        }
    }

    /**
     * Reads GameConfig on every call rather than keeping a copy, so it follows the loaded config.
     */
    public boolean isAdjustEnabled() {
        return GameConfig.getInstance().isAdjustEnabled();
    }
}
