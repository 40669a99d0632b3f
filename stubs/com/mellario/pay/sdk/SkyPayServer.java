// Stand-in for the SkyPay billing SDK (no registry serves it): signs an order and answers it through the
// handler given to init, unpaid unless a test's own call to setPaid(true) says otherwise. No UI, SMS or network.
package com.mellario.pay.sdk;

import android.app.Activity;
import android.os.Handler;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class SkyPayServer {
	private static final SkyPayServer INSTANCE = new SkyPayServer();

	private Handler handler;
	private boolean paid = false;

	public static SkyPayServer getInstance() {
		return INSTANCE;
	}

	public void init(Handler handler) {
		this.handler = handler;
	}

	/** For tests only: whether the orders taken from now on are answered as paid. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public String getSignOrderString(SkyPaySignerInfo info) {
		String fields = "merchantId=" + info.merchantId + "&appId=" + info.appId + "&appName=" + info.appName
				+ "&appVersion=" + info.appVersion + "&payType=" + info.payType + "&price=" + info.price
				+ "&orderId=" + info.orderId;
		return fields + "&sign=" + md5(fields + info.merchantPasswd);
	}

	public int startActivityAndPay(Activity activity, String orderInfo) {
		Map<String, String> order = new HashMap<String, String>();
		for (String pair : orderInfo.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				order.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		String price = order.get("price");
		if (handler == null || price == null || price.isEmpty()) {
			return -1;
		}
		String answer = paid ? "pay_status=102&pay_price=" + price : "pay_status=101&error_code=1";
		handler.obtainMessage(1000, answer).sendToTarget();
		return 0;
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
