package com.pritatia.game.common.types;

/**
 * The key comes from getBytes with the default charset, which is UTF-8 on Android.
 */
public class Constants {

	/**
	 * 24-byte key passed to Security.genCroptyKey (placeholder).
	 */
	public static final byte[] ecodeStr = "placeholder-key-24-bytes".getBytes();
}
