// Stand-in for the game's native code (C++ on cocos2d-x), which implements Purchase's two native callbacks:
// a Robolectric shadow, listed in robolectric.properties, that logs each call under the tag "Game".
package org.cocos2dx.cpp;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Purchase.class)
public class ShadowPurchase {
	public static final String TAG = "Game";

	@Implementation
	protected static void purchaseSuccess(int purchaseId) {
		Log.i(TAG, "purchaseSuccess " + purchaseId);
	}

	@Implementation
	protected static void purchaseFailed(int purchaseId) {
		Log.i(TAG, "purchaseFailed " + purchaseId);
	}
}
