/*
 * Shares one static, publicly writable Context across the app; it is null until something assigns
 * it.
 */
package com.alvalin.tws.phoneside.musictransfer.util;

import android.content.Context;

public class AppContextHolder {
	public static Context context = null;
}
