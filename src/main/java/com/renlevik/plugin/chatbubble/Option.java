/*
 * Returns corner sizes. For chat views it reads the "bbbpx" int from the "rxss" preferences,
 * default 5, and caches it in a static field; otherwise it converts 5 dp to pixels.
 */
package com.renlevik.plugin.chatbubble;

import android.content.Context;

public class Option {


	private static final String STR_ROOT = "rxss";
	private static int mRoundCorner;

	public static int getRoundCorner(Context context, boolean isChatView) {
		if (isChatView) {
			// A stored value of 0 or less is not cached, so it is re-read on each call.
			if (mRoundCorner > 0) {
				return mRoundCorner;
			} else {
				mRoundCorner = context.getSharedPreferences(STR_ROOT, Context.MODE_MULTI_PROCESS).getInt("bbbpx", 5);
				return mRoundCorner;
			}
		} else {
			return getPixelsByDpi(context, 5);
		}
	}

	public static int getPixelsByDpi(Context context, int dpi) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpi * scale + 0.5f);
	}


}
