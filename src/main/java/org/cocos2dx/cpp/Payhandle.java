/*
 * Parses the payment result that the payment SDK posts as message 1000 and reports success or
 * failure of the current purchase, Purchase.g_sgIndex, to native code through Purchase. Success is
 * reported when pay_status is 102 or 3rdpay_status is 201. On success it also reads that pay
 * point's entry from Payment.payInfo, so Payment.initPayInfo must have filled it first.
 */
package org.cocos2dx.cpp;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Payhandle extends Handler{
	// pay status
	public static final String STRING_PAY_STATUS = "pay_status";
	// charge status
	public static final String STRING_CHARGE_STATUS = "3rdpay_status";
	// errcode
	public static final String STRING_ERROR_CODE = "error_code";
	// msgcode
	public static final String STRING_MSG_CODE = "msg_code";
	// pay price
	public static final String STRING_PAY_PRICE = "pay_price";

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1000:
			// result arrives as "key=value&key=value..."
			String rawData = (String) msg.obj;
			Map<String, String> map = new HashMap<String, String>();
			// Splitting on both '&' and '=' gives a flat list of alternating keys and values, so
			// "pay_status=102&error_code=0" becomes [pay_status, 102, error_code, 0], and the loop
			// pairs each even index with the next odd one.
			String[] rets = rawData.split("&|=");
			for (int i = 0; i < rets.length; i = i + 2) {
				map.put(rets[i], rets[i + 1]);
			}

			// The null checks keep an absent key away from parseInt, and either status alone is
			// enough for success.
			if ((map.get(STRING_PAY_STATUS) != null && Integer.parseInt(map.get(STRING_PAY_STATUS)) == 102)
				|| (map.get(STRING_CHARGE_STATUS) != null && Integer.parseInt(map.get(STRING_CHARGE_STATUS)) == 201)) {
				Purchase.purchaseSuccess(Purchase.g_sgIndex);

				Map<String, String> info = Payment.payInfo.get(String.valueOf(Purchase.g_sgIndex));
				double priceNum = Integer.parseInt(info.get(Payment.ORDER_INFO_PAY_PRICE)) / 100;

				HashMap<String,String> InfoMap = new HashMap<String,String>();
				InfoMap.put("price", info.get(Payment.ORDER_INFO_PAY_PRICE));
				InfoMap.put("item", info.get(Payment.ORDER_INFO_ORDER_DESC));
			} else {
				Purchase.purchaseFailed(Purchase.g_sgIndex);
				Log.i("purchase failed", "Channel id = " + map.get(STRING_PAY_STATUS));

			}
			break;
		}
	}
};
