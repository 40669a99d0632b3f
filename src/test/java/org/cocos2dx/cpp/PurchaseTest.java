/*
 * Tests the payment flow under Robolectric: each test restarts AppActivity, drives Purchase,
 * Payment or Payhandle, then drains the main looper and compares the callbacks ShadowPurchase
 * logged. Tests share the pay SDK singleton and Payment's static state, so both are reset around
 * each use.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.mellario.pay.sdk.SkyPayServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private AppActivity activity;

	@Before
	public void startApp() {
		// Payment's static fields outlive each test in the same JVM, so they are cleared before
		// the start that must fill them again.
		Payment.activity = null;
		Payment.payInfo.clear();
		Payment.CHANNELID = null;
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	/**
	 * Idles the main looper so queued pay answers reach the game; the list keeps every call of the
	 * test so far.
	 */
	private static List<String> gameCalls() {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ShadowPurchase.TAG)) {
			calls.add(item.msg);
		}
		return calls;
	}

	@Test
	public void startReadsPayPointsAndChannel() {
		assertSame(activity, Payment.activity);
		for (int id = 1; id <= 11; id++) {
			assertTrue("pay point " + id, Payment.payInfo.containsKey(String.valueOf(id)));
		}
		assertEquals("12_zhiyifu1", Purchase.getChannel());
	}

	@Test
	public void buyFailsUnpaidSucceedsPaidAndFailsWhenTheSdkRefuses() {
		// Unpaid by default, the SDK answers pay_status=101, so the game gets purchaseFailed.
		Purchase.doPurchase(2, 200, "购买20000金币");
		assertEquals(Arrays.asList("purchaseFailed 2"), gameCalls());

		// The flag lives on the static singleton, so finally resets it lest later tests see paid
		// orders.
		SkyPayServer.getInstance().setPaid(true);
		try {
			Purchase.doPurchase(5, 200, "快速复活，更高记录等待您的挑战！");
			assertEquals(Arrays.asList("purchaseFailed 2", "purchaseSuccess 5"), gameCalls());
		} finally {
			SkyPayServer.getInstance().setPaid(false);
		}

		// an order without a price is refused at once (non-zero), with no answer to follow
		Payment.payInfo.get("3").put(Payment.ORDER_INFO_PAY_PRICE, "");
		// SkyPayServer returns -1 for an empty price before posting anything, so idling adds no
		// second callback for id 3.
		Purchase.doPurchase(3, 0, "购买40000金币");
		assertEquals(Arrays.asList("purchaseFailed 2", "purchaseSuccess 5", "purchaseFailed 3"), gameCalls());
	}

	@Test
	public void payAnswerRules() {
		Payhandle handle = new Payhandle();
		// The expected ids follow g_sgIndex, set before each message; 3rdpay_status=201 counts as
		// success, while error codes and a bare msg_code fail.
		Purchase.g_sgIndex = 3;
		handle.handleMessage(handle.obtainMessage(1000, "3rdpay_status=201&pay_price=200"));
		Purchase.g_sgIndex = 4;
		handle.handleMessage(handle.obtainMessage(1000, "pay_status=101&error_code=1"));
		Purchase.g_sgIndex = 6;
		handle.handleMessage(handle.obtainMessage(1000, "msg_code=0&pay_price=200"));
		assertEquals(Arrays.asList("purchaseSuccess 3", "purchaseFailed 4", "purchaseFailed 6"), gameCalls());
	}

	@Test
	public void secondConfirmShowsDescriptionAndConfirmSucceeds() {
		Purchase.g_sgIndex = 7;
		Payment.mellarioPay(7, true);
		// Drains the looper so a dialog shown through it is in place before being read.
		gameCalls();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(dialog).getTitle().toString());
		assertEquals("购买装备礼包", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(Arrays.asList(), gameCalls());

		Payment.mellarioPay(7, true);
		gameCalls();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Arrays.asList("purchaseSuccess 7"), gameCalls());
	}
}
