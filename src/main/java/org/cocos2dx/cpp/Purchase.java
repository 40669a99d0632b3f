/*
 * Links native game code to the Java payment flow. doPurchase stores the id in g_sgIndex and
 * starts a payment without confirmation, and later callbacks report that stored id, so a newer
 * doPurchase replaces it.
 */
package org.cocos2dx.cpp;

import android.util.Log;

public class Purchase {
	public static int g_sgIndex = 0;
	
    private static String TAG = Purchase.class.getSimpleName();

    //购买成功
    public static native void purchaseSuccess(int purchaseId);
    //购买失败
    public static native void purchaseFailed(int purchaseId);
    
    public static void doPurchase(int purchaseId, int price, final String description)
    {
        g_sgIndex = purchaseId;
    	Log.i(TAG, "doPurchase purchaseId=" + purchaseId + " price=" + price + " description=" + description);
		
    	Payment.mellarioPay(purchaseId, false);
    }

    //获取渠道
    public static String getChannel() {
        return Payment.CHANNELID;
    }
}
