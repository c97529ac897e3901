/*
 * Holds three distinct int request codes, 1 to 3, named for phone state, camera and album.
 */
package com.pritatia.game.common.util;

public class GameConst {

    public static final int REQUEST_CODE_READ_PHONE_STATE = 1;
    public static final int REQUEST_CODE_CAMERA_STATE = 2;
    public static final int REQUEST_CODE_ALBUM_STATE = 3;
}
