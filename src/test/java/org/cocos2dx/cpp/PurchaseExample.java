/*
 * Loads pay points through the real app start, then looks up each id's price and description in
 * Payment.payInfo for Purchase.doPurchase. It drains the main looper after each purchase.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

/** README's start: starts AppActivity and does the game's part, buying each pay point in -Dpurchase=2,5. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseExample {
	@Test
	public void run() {
		Robolectric.buildActivity(AppActivity.class).setup();
		System.out.println("channel: " + Purchase.getChannel());
		// With the property unset, split gives one empty string, which is skipped; ids may carry
		// spaces since each is trimmed.
		for (String id : System.getProperty("purchase", "").split(",")) {
			if (id.trim().isEmpty()) {
				continue;
			}
			Map<String, String> info = Payment.payInfo.get(id.trim());
			Purchase.doPurchase(Integer.parseInt(id.trim()), Integer.parseInt(info.get(Payment.ORDER_INFO_PAY_PRICE)),
					info.get(Payment.ORDER_INFO_ORDER_DESC));
			shadowOf(Looper.getMainLooper()).idle();
		}
		// ShadowPurchase logs each native callback under this tag, so these entries are the game's
		// calls in order.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ShadowPurchase.TAG)) {
			System.out.println("game received: " + item.msg);
		}
	}
}
