/*
 * Starts SMS payments for numbered pay points through SkyPayServer and sends each outcome back to
 * native code through Purchase, using Purchase.g_sgIndex. initPayInfo must run first, after
 * activity is set: it reads the channel id from an asset, records the version code and fills
 * payInfo with each pay point's method, number, price in hundredths and description. mellarioPay
 * posts the request to a main-thread handler. The handler looks up the pay point and either shows
 * a confirm dialog or calls pay. pay signs the order, builds a key=value& order string and starts
 * the SDK's payment activity, with a new Payhandle to receive the result.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.mellario.pay.sdk.SkyPayServer;
import com.mellario.pay.sdk.SkyPaySignerInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class Payment {
    private static final String TAG = Payment.class.getSimpleName();

    // 支付Activity
    public static Activity activity = null;

    private static final String APPID = "YOUR_APP_ID";
    private static final String PAYTYPE = "0";
    private static final String GAMETYPE = "0";
    private static final String MERCHANTID = "YOUR_MERCHANT_ID";
    private static final String MERCHANTPASSWD = "YOUR_MERCHANT_PASSWD";
    private static final String SYSTEMID = "300021"; // 短信支付产品计费点系统ID
    private static String VERSION; // 版本号
    /**
     * initPayInfo replaces this with the "channel" asset's contents, or with "12_zhiyifu1" when
     * that asset cannot be read; Purchase.getChannel returns it.
     */
    public static String CHANNELID = "9_zhiyifu_"; // 默认渠道信息（短信支付产品渠道ID）

    private static String mOrderInfo = null;
	/**
	 * Both are replaced on every pay call, so they always refer to the most recent payment.
	 */
	private static Payhandle mPayHandler = null;
	private static SkyPayServer mSkyPayServer = null;
	private static final String ORDER_INFO_PAY_METHOD = "payMethod";// 支付方式
	private static final String ORDER_INFO_SYSTEM_ID = "systemId";// 系统id
	private static final String ORDER_INFO_CHANNEL_ID = "channelId";// 渠道id
	private static final String ORDER_INFO_PAY_POINT_NUM = "payPointNum";
	private static final String ORDER_INFO_GAME_TYPE = "gameType";
	/**
	 * Public because Payhandle reads the price and description of the pay point that succeeded.
	 */
	public static final String ORDER_INFO_PAY_PRICE = "price"; // 价格
	public static final String ORDER_INFO_PRODUCT_NAME = "productName"; // 产品名称
	public static final String ORDER_INFO_ORDER_DESC = "orderDesc"; // 订单描述
	private static PackageManager packageManager = null;
	private static PackageInfo packInfo = null;

	/**
	 * Keyed by the pay point as a decimal string ("1" to "11"), which matches the
	 * String.valueOf(payPoint) lookups in mHandler and Payhandle.
	 */
	public static Map<String, Map<String, String>> payInfo = new HashMap<String, Map<String, String>>();

	/**
	 * Bound to the main looper, so the dialog and the SDK start run on the UI thread whichever
	 * thread called mellarioPay; message 1 carries a PayParams.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper()){
		public void handleMessage (Message msg) {
			switch(msg.what) {
			case 1:
				PayParams pp = (PayParams)msg.obj;
				Map<String, String> info = payInfo.get(String.valueOf(pp.payPoint));
				showPay(info, pp.isSecondConfirm);
				break;
			}
		}
	};
     
	/**
	 * If the package lookup fails, VERSION stays null and pay passes null as the app version.
	 */
	public static void initPayInfo() {
		String packageName = activity.getPackageName();
		CHANNELID = getChannelId(activity, "12_zhiyifu1");
		Log.i("pay", "Channel id = " + CHANNELID);

		try {
			packageManager = activity.getPackageManager();

			PackageInfo packInfo = packageManager.getPackageInfo(packageName, 0);
			VERSION = String.valueOf(packInfo.versionCode); // version值
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Prices are in hundredths: pay point 1's "600" shows as 6.0 in the confirm dialog,
		// because showPay divides by 100f.
		Map<String,String> info = new HashMap<String,String>();
		info.put(ORDER_INFO_PAY_METHOD,"sms");
		info.put(ORDER_INFO_PAY_POINT_NUM,"1");
		info.put(ORDER_INFO_PAY_PRICE,"600");
		info.put(ORDER_INFO_ORDER_DESC,"购买鼠王模式道具 x 10");
		payInfo.put("1", info);

		info = new HashMap<String,String>();
		info.put(ORDER_INFO_PAY_METHOD,"sms");
		info.put(ORDER_INFO_PAY_POINT_NUM,"2");
		info.put(ORDER_INFO_PAY_PRICE,"200");
		info.put(ORDER_INFO_ORDER_DESC,"购买20000金币");
		payInfo.put("2", info);

		info = new HashMap<String,String>();
		info.put(ORDER_INFO_PAY_METHOD,"sms");
		info.put(ORDER_INFO_PAY_POINT_NUM,"3");
		info.put(ORDER_INFO_PAY_PRICE,"200");
		info.put(ORDER_INFO_ORDER_DESC,"购买40000金币");
		payInfo.put("3", info);

		info = new HashMap<String,String>();
		info.put(ORDER_INFO_PAY_METHOD,"sms");
		info.put(ORDER_INFO_PAY_POINT_NUM,"4");
		info.put(ORDER_INFO_PAY_PRICE,"200");
		info.put(ORDER_INFO_ORDER_DESC,"购买60000金币");
		payInfo.put("4", info);

		info = new HashMap<String,String>();
		info.put(ORDER_INFO_PAY_METHOD,"sms");
		info.put(ORDER_INFO_PAY_POINT_NUM,"5");
		info.put(ORDER_INFO_PAY_PRICE,"200");
		info.put(ORDER_INFO_ORDER_DESC,"快速复活，更高记录等待您的挑战！");
		payInfo.put("5", info);

		info = new HashMap<String,String>();
		info.put(ORDER_INFO_PAY_METHOD,"sms");
		info.put(ORDER_INFO_PAY_POINT_NUM,"6");
		info.put(ORDER_INFO_PAY_PRICE,"200");
		info.put(ORDER_INFO_ORDER_DESC,"新手大礼包");
		payInfo.put("6", info);
		
		info = new HashMap<String,String>();
		info.put(ORDER_INFO_PAY_METHOD,"sms");
		info.put(ORDER_INFO_PAY_POINT_NUM,"7");
		info.put(ORDER_INFO_PAY_PRICE,"200");
		info.put(ORDER_INFO_ORDER_DESC,"购买装备礼包");
		payInfo.put("7", info);
		
		info = new HashMap<String,String>();
		info.put(ORDER_INFO_PAY_METHOD,"sms");
		info.put(ORDER_INFO_PAY_POINT_NUM,"8");
		info.put(ORDER_INFO_PAY_PRICE,"600");
		info.put(ORDER_INFO_ORDER_DESC,"购买装备礼包");
		payInfo.put("8", info);
		
		info = new HashMap<String,String>();
		info.put(ORDER_INFO_PAY_METHOD,"sms");
		info.put(ORDER_INFO_PAY_POINT_NUM,"9");
		info.put(ORDER_INFO_PAY_PRICE,"1000");
		info.put(ORDER_INFO_ORDER_DESC,"购买装备礼包");
		payInfo.put("9", info);
		
		info = new HashMap<String,String>();
		info.put(ORDER_INFO_PAY_METHOD,"sms");
		info.put(ORDER_INFO_PAY_POINT_NUM,"10");
		info.put(ORDER_INFO_PAY_PRICE,"1000");
		info.put(ORDER_INFO_ORDER_DESC,"购买装备礼包");
		payInfo.put("10", info);
		
		info = new HashMap<String,String>();
		info.put(ORDER_INFO_PAY_METHOD,"sms");
		info.put(ORDER_INFO_PAY_POINT_NUM,"11");
		info.put(ORDER_INFO_PAY_PRICE,"200");
		info.put(ORDER_INFO_ORDER_DESC,"购买装备礼包");
		payInfo.put("11", info);
	}

	/**
	 * With isSecondConfirm, "N.NN" in the description becomes %.1f and is filled with price / 100,
	 * so "200" shows 2.0. Confirm reports success for g_sgIndex without calling the SDK, and
	 * cancel sends no callback at all; otherwise the order goes to pay.
	 */
	private static void showPay(Map<String,String> info, boolean isSecondConfirm) {
		if (isSecondConfirm == true) {
			new AlertDialog.Builder(activity)
			.setTitle("提示")
			.setMessage(
					String.format(info.get(ORDER_INFO_ORDER_DESC).replace("N.NN", "%.1f"),
							Integer.valueOf(info.get(ORDER_INFO_PAY_PRICE)) / 100f))
							.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											Purchase.purchaseSuccess(Purchase.g_sgIndex);
										}
									}).setNegativeButton("取消", null).show();
		} else {
			pay(info.get(ORDER_INFO_PAY_METHOD), info.get(ORDER_INFO_PAY_POINT_NUM), info.get(ORDER_INFO_PAY_PRICE), info.get(ORDER_INFO_ORDER_DESC));
		}
	}

	/**
	 * Only queues the request, so it returns at once and can be called from any thread.
	 */
	public static void mellarioPay(int payPoint, boolean isSecondConfirm) {
		Message message = new Message();
		PayParams pp = new PayParams();
		pp.isSecondConfirm = isSecondConfirm;
		pp.payPoint = payPoint;
		message.what = 1;
		message.obj = pp;
		mHandler.sendMessage(message);
	}

	/**
	 * Initialises the SDK again with a fresh Payhandle on every call, so each payment's result
	 * goes to its own handler.
	 */
	private static void pay(String payMethod, String payPointNum, String priceText, String orderDesc) {
		Activity currentActivity = activity;
		mPayHandler = new Payhandle();
		mSkyPayServer = SkyPayServer.getInstance();
		mSkyPayServer.init(mPayHandler); // 初始化Sdk
		
        String merchantPasswd = MERCHANTPASSWD;
        String merchantId = MERCHANTID;
        if (merchantId == null || merchantPasswd == null) {
        	return;
        }
        String appId = APPID; //游戏或软件的应用程序ID
        String paymethod = payMethod;
        // Milliseconds since boot serve as the merchant order id, so calls made in different
        // milliseconds get different ids.
        String orderId = String.valueOf(SystemClock.elapsedRealtime());
    	packageManager = currentActivity.getPackageManager();
		try {
			packInfo = packageManager.getPackageInfo(currentActivity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        String appName = packInfo.applicationInfo.loadLabel(packageManager).toString(); //游戏或软件的名称
        String appVersion = VERSION; //版本号
        String systemId = SYSTEMID; //系统ID
        String price = priceText; //产品价格
        String channelId = CHANNELID; //短信支付计费点渠道ID
        String payType = PAYTYPE;           
        String payPointNumValue = payPointNum; // 计费点ID
        String gameType = GAMETYPE; //游戏类型
        
        SkyPaySignerInfo skyPaySignerInfo = new SkyPaySignerInfo();
        skyPaySignerInfo.setMerchantPasswd(merchantPasswd);//商户密码
        skyPaySignerInfo.setMerchantId(merchantId); //商户ID
        skyPaySignerInfo.setAppId(appId);//应用ID
        skyPaySignerInfo.setAppName(appName);//软件或游戏的名称
        skyPaySignerInfo.setAppVersion(appVersion);//版本号
        skyPaySignerInfo.setPayType(payType);//支付渠道类型
        skyPaySignerInfo.setPrice(price);//产品价格
        skyPaySignerInfo.setOrderId(orderId);//商户订单ID
        // The signed string covers the merchant credentials, app id, name, version, pay type,
        // price and order id, and it is added to mOrderInfo unchanged.
        String signOrderInfo = mSkyPayServer.getSignOrderString(skyPaySignerInfo);

		// 支付调用
		mOrderInfo = ORDER_INFO_PAY_METHOD + "=" + paymethod
				+ "&" + ORDER_INFO_SYSTEM_ID + "=" + systemId + "&"
				+ ORDER_INFO_CHANNEL_ID + "=" + channelId + "&"
				+ ORDER_INFO_PAY_POINT_NUM + "=" + payPointNumValue + "&"
				+ "useAppUI=" + "true" + "&" + ORDER_INFO_GAME_TYPE + "=" + gameType + "&" + signOrderInfo;
		// Every payInfo entry uses "sms", so these entries always take the else branch, which adds
		// only orderDesc, e.g. "...&gameType=0&<signed>&orderDesc=...".
		if ("3rd".equals(paymethod)) {
				mOrderInfo = mOrderInfo + "&" + "productName=金豆" + "&orderDesc=" + orderDesc;
		} else {
				mOrderInfo = mOrderInfo + "&orderDesc=" + orderDesc;
		}

		// A nonzero return reports failure at once; otherwise the outcome comes later through
		// Payhandle as message 1000.
		if (mSkyPayServer.startActivityAndPay(currentActivity, mOrderInfo) != 0) {
			Purchase.purchaseFailed(Purchase.g_sgIndex);
		}
	}

    /**
     * Reads the whole "channel" asset as UTF-8, sizing the buffer by available(); an empty asset
     * or an IOException leaves defaultId.
     */
    private static String getChannelId(Context context, String defaultId) {
    	String channelId = defaultId;
		try {
			InputStream in = context.getAssets().open("channel");
			if (in.available() != 0) {
				byte[] mbyte = new byte[in.available()];
				in.read(mbyte);
				channelId = new String(mbyte, "utf-8");
			}
		} catch (IOException e) {
			
		}
		return channelId;
    }
    
	/**
	 * Carries the pay point and the confirm flag in Message.obj from mellarioPay to mHandler.
	 */
	static class PayParams {
		public int payPoint;
		public boolean isSecondConfirm;
	}
}
