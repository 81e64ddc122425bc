/* Stand-in for the analytics service's SDK, which is not rebuilt here: it sends nothing. */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
