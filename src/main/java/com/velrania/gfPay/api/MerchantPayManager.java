/*
 * Wraps the merchant payment endpoints of PaymentApi. Each fetch, create, refund or close method
 * builds a map or JSON body, runs it through an ApiEndpoint subclass, and hands the result, or an
 * error code and message, to the caller's Callback. Per-instance state (currency, remark, order
 * number, customer-rate flag) is set through setters and read by the order-building methods when
 * they run, so it must be set before those calls. Order polling runs a background thread that
 * queries the order every two seconds until OrderPollCallback or stop() sets the shared stopped
 * flag. Helper methods format and convert amounts in the current currency.
 */
package com.velrania.gfPay.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.velrania.gfPay.bean.BaseBean;
import com.velrania.gfPay.bean.ClientPayChannel;
import com.velrania.gfPay.bean.GroupBillList;
import com.velrania.gfPay.bean.GroupBillOrderList;
import com.velrania.gfPay.bean.OrderInfo;
import com.velrania.gfPay.bean.PartnerQrCode;
import com.velrania.gfPay.bean.PaymentFee;
import com.velrania.gfPay.bean.QRCodeInfo;
import com.velrania.gfPay.bean.SurchargeInfo;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.http.request.ApiEndpoint;
import com.velrania.gfPay.api2.PaymentApi;
import com.velrania.gfPay.image.DeviceUtils;
import com.velrania.gfPay.image.Md5Utils;
import com.velrania.gfPay.image.StringUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class MerchantPayManager extends BaseApi {
	/**
	 * Starts as CNY, but the constructor replaces it with the configured currency. toggleCurrency,
	 * setCurrency and the order-building methods read and write this value.
	 */
	private String currency = "CNY";
	private String remark;

	final static BigDecimal ONEHUNDRED = new BigDecimal("100");
	/**
	 * Public and static, so a change here sets the title of every retail order and QR bill created
	 * afterwards by any instance.
	 */
	public static String orderTitle = "ExamplePay Retail Order";
	private Thread pollThread;
	/**
	 * The order id polled by startOrderPolling. It is read again on each loop pass, so it must be
	 * set before polling starts.
	 */
	private String orderNo;
	/**
	 * Sent as customerrate when a retail order is created.
	 */
	private boolean customerRate;
	/**
	 * Volatile because stop() and OrderPollCallback write it while the polling thread reads it.
	 * When true, the loop ends at its next check.
	 */
	volatile boolean stopped = false;

	private MerchantPayManager(Context context) {
		super(context);
		// Takes the currency from the logged-in user's server config; see getConfigCurrency for
		// the CNY and empty-string cases.
		currency = getConfigCurrency();
	}

	/**
	 * Each call returns a new manager, so the currency, remark and order number set on one
	 * instance are not seen by another.
	 */
	public static MerchantPayManager create(Context context) {
		return new MerchantPayManager(context);
	}

	public void setCustomerRate(boolean enabled){
		customerRate = enabled;
	}


	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}


	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void stop() {
		stopped = true;
	}


	/**
	 * Switches between CNY and the configured currency and returns true when the result is CNY. If
	 * the configured currency is itself CNY, the value stays CNY and this returns true every time.
	 */
	public boolean toggleCurrency(){
		if ("CNY".equals(this.currency)) {
			this.currency = this.getConfigCurrency();
		} else {
			this.currency = "CNY";
		}
		return "CNY".equals(this.currency);
	}

	/**
	 * When key is empty, only client_id is sent; otherwise key and val are added as one extra
	 * field. A JSONException is only printed, and the request still goes out with the fields put
	 * so far.
	 */
	public void updateSurcharge(String clientId, String key, String val, final Callback<String> callback){
		JSONObject args = new JSONObject();
		try {
			args.put("client_id", clientId);
			if (!TextUtils.isEmpty(key)){
				args.put(key, val);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new ApiEndpoint<String>(context, args){

			@Override
			public Call createCall() {
				return getService(PaymentApi.class).updateSurcharge(getRequestBody());
			}

			@Override
			public void onFailure(String code, String message) {
				if (callback != null){
					callback.onError(code, message);
				}
			}

			@Override
			public void onResponse(String body) {
				if (callback != null){
					callback.onSuccess(body);
				}
			}
		}.execute();
	}


	/**
	 * Splits the channel's CNY total into a net amount plus surcharge and tax. Example: total
	 * 105.00, surcharge 3.00 and tax 2.00 give a surcharge of 5.00, a net of 100.00 and the text
	 * "100.00 + 5.00(Surcharge)". With zero surcharge and tax, only the net is returned.
	 * Non-numeric strings make the BigDecimal constructor throw NumberFormatException.
	 */
	public String formatChannelFee(PaymentFee.ChannelBean c) {
		BigDecimal total = new BigDecimal(c.getCny_total());
		BigDecimal surcharge = new BigDecimal(c.getCny_surcharge()).add(new BigDecimal(c.getCny_tax()));
		BigDecimal net = total.subtract(surcharge);
		String val = net.toPlainString();
		if (surcharge.compareTo(BigDecimal.ZERO) > 0) {
			val += " + " + surcharge.toPlainString() + "(Surcharge)";
		}
		return val;

	}

	/**
	 * The currency comes from this instance when the request is built. callback must be non-null,
	 * because it is called without a check.
	 */
	public void fetchPaymentFee(String price,final Callback<PaymentFee> callback) {
		Map<String, String> data = new HashMap<>();
		data.put("price", price);
		data.put("currency", getCurrency());
		new ApiEndpoint<PaymentFee>(context) {
			@Override
			public Call createCall() {
				return getService(PaymentApi.class).precalculateSurcharge(data);
			}

			@Override
			public void onFailure(String code, String message) {
				callback.onError(code, message);
			}

			@Override
			public void onResponse(PaymentFee body) {
				callback.onSuccess(body);
			}

		}.execute();

	}

	public void closeBill(final String id, final Callback<String> callback) {
		new ApiEndpoint<String>(context) {
			@Override
			public Call createCall() {
				return getService(PaymentApi.class).closeBill(id);
			}

			@Override
			public void onFailure(String code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}

			@Override
			public void onResponse(String body) {
				if (callback != null) {
					callback.onSuccess(body);
				}
			}
		}.execute();
	}

	/**
	 * channelId is sent under the key client_type.
	 */
	public void fetchClientPayChannel(String channelId, String clientId, final Callback<ClientPayChannel> callback) {
		Map<String, String> data = new HashMap<>();
		data.put("client_type", channelId);
		data.put("client_id", clientId);

		new ApiEndpoint<ClientPayChannel>(context) {
			@Override
			public Call createCall() {
				return getService(PaymentApi.class).getCurrentRate(data);
			}

			@Override
			public void onFailure(String code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}

			@Override
			public void onResponse(ClientPayChannel body) {
				if (callback != null) {
					callback.onSuccess(body);
				}
			}

		}.execute();
	}


	/**
	 * Page 0 or below asks for 5 rows and any other page for 10; for example, page 0 gives limit 5
	 * and page 3 gives limit 10.
	 */
	public void fetchGroupBillOrders(int page, String billId, String status, final Callback<GroupBillOrderList> callback) {
		Map<String, String> data = new HashMap<>();
		data.put("page", String.valueOf(page));
		int limit = 10;
		if (page <= 0) {
			limit = 5;
		}
		data.put("limit", String.valueOf(limit));
		data.put("status", status);
		new ApiEndpoint<GroupBillOrderList>(context) {
			@Override
			public Call createCall() {
				return getService(PaymentApi.class).getBillOrders(billId, data);
			}

			@Override
			public void onFailure(String code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}

			@Override
			public void onResponse(GroupBillOrderList body) {
				if (callback != null) {
					callback.onSuccess(body);
				}
			}

		}.execute();
	}



	public void fetchGroupBills(int page, final Callback<GroupBillList> callback) {
		Map<String, String> data = new HashMap<>();
		data.put("page", String.valueOf(page));
		data.put("limit", "10");
		new ApiEndpoint<GroupBillList>(context) {
			@Override
			public Call createCall() {
				return getService(PaymentApi.class).listBills(data);
			}

			@Override
			public void onFailure(String code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}

			@Override
			public void onResponse(GroupBillList body) {
				if (callback != null) {
					callback.onSuccess(body);
				}
			}

		}.execute();
	}


	/**
	 * Returns the currency that toggleCurrency would switch to, without changing the current one.
	 */
	public String getAlternateCurrency() {
		return "CNY".equals(this.currency) ? this.getConfigCurrency() : "CNY";
	}

	public void queryOrder(final String orderId, final Callback<OrderInfo> callback) {
		// The device's default zone ID, such as Asia/Shanghai, is read once here and passed with
		// the order query.
		final String timeZone = TimeZone.getDefault().getID();
		new ApiEndpoint<OrderInfo>(context) {
			@Override
			public Call createCall() {
				return getService(PaymentApi.class).getOrderInfo(orderId, timeZone);
			}

			@Override
			public void onFailure(String code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}

			@Override
			public void onResponse(OrderInfo body) {
				if (callback != null) {
					callback.onSuccess(body);
				}
			}

		}.execute();
	}

	public String getRemark() {
		return remark;
	}

	public void fetchSurchargeInfo(final Callback<SurchargeInfo> callback) {
		new ApiEndpoint<SurchargeInfo>(context) {
			@Override
			public Call createCall() {
				return getService(PaymentApi.class).getSurcharge();
			}

			@Override
			public void onFailure(String code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}

			@Override
			public void onResponse(SurchargeInfo body) {
				if (callback != null) {
					callback.onSuccess(body);
				}
			}

		}.execute();
	}

	/**
	 * Returns CNY when no user is logged in, an empty string when the user info has no client, and
	 * the server config currency otherwise.
	 */
	public String getConfigCurrency() {
		if (ApiManager.getInstance(context).getUserInfo() == null) {
			return "CNY";
		}
		String currency = "";
		if (ApiManager.getInstance(context).getUserInfo().getClient() != null) {
			currency = ApiManager.getInstance(context).getUserInfo().getServer_config().getCurrency();
		}
		return currency;
	}

	/**
	 * Truncates to two decimals toward zero, so "12.349" becomes 12.34. It then returns "12.34",
	 * or, with symbol set, formats through double with a currency sign: the China locale for CNY
	 * and the US locale otherwise, for example "$12.34".
	 */
	public String formatAmount(boolean symbol, String val) {
		BigDecimal b = new BigDecimal(val);
		b = b.setScale(2, BigDecimal.ROUND_DOWN);
		NumberFormat nf = NumberFormat.getCurrencyInstance("CNY".equals(this.currency) ? Locale.CHINA : Locale.US );
		return symbol ? nf.format(b.doubleValue()) : b.toPlainString();

	}


	/**
	 * When toFen is true, a major-unit amount is converted to minor units; when false, it is
	 * converted back. Both directions use the instance's current currency.
	 */
	public String convertAmount(boolean toFen, String val) {
		return toFen ? StringUtils2.amountToCents(this.currency, val) : StringUtils2.centsToAmount(this.currency, val);
	}

	/**
	 * Clears stopped so that a later startOrderPolling call can run its loop again. stop() and
	 * OrderPollCallback leave the flag set, so this must be called before polling is restarted.
	 */
	public void reset(boolean success) {
		stopped = false;
	}

	public void startOrderPolling(final Callback<String> callback) {
		// Each call starts a new thread and replaces pollThread. The loop checks stopped before
		// every query.
		pollThread = new Thread(() -> {
			while (!stopped) {
				String billId = orderNo;
				// With no order number, the error "-1" is reported from the polling thread, and
				// the thread ends without setting stopped.
				if (TextUtils.isEmpty(billId)) {
					callback.onError("-1", "no order info");
					return;
				}
				// The query goes through a fresh manager, but this inside the lambda is the
				// enclosing manager. OrderPollCallback therefore sets this instance's stopped flag
				// and ends this loop.
				MerchantPayManager.create(context).queryOrder(billId, new OrderPollCallback(this ,callback));
				// An interrupt only cuts the current wait short; the loop goes on until stopped is
				// set.
				try {
					//每2s同步一次服务器数据
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
			}
		});
		pollThread.start();
	}

	public void createRetailOrder(String amount, String authCode, final Callback<String> callback) {
		// The amount is converted to minor units with the current currency, which is also sent in
		// the body, so any currency change must come before this call.
		int fen  = StringUtils2.toCents(currency, amount);
		final String timeZone = TimeZone.getDefault().getID();
		JSONObject args = new JSONObject();
		StringUtils2.log("----->newRetailOrder" + fen + ":" + currency);

		try {
			args.put("amount", fen);
			args.put("currency", currency);
			args.put("title", orderTitle);
			// Blank remarks, including whitespace-only ones, are left out here, while createQrCode
			// skips only empty ones.
			if (StringUtils.isNotBlank(this.remark)) {
				args.put("remark", this.remark);
			}
			args.put("authCode", authCode);
			args.put("timezone", timeZone);
			// preauth is sent as the string false, while customerrate goes as a JSON boolean.
			args.put("preauth", "false");
			args.put("customerrate", customerRate);



		} catch (JSONException e) {
			e.printStackTrace();
		}
		new ApiEndpoint<OrderInfo>(context, args) {
			@Override
			public Call createCall() {
				return getService(PaymentApi.class).createMicropay(getRequestBody());

			}

			@Override
			public void onFailure(String code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}

			@Override
			public void onResponse(OrderInfo body) {
				// Only the new order's id is passed on; the rest of OrderInfo is not handed to the
				// caller.
				if (callback != null) {
					callback.onSuccess(body.getOrder_id());
				}
			}
		}.execute();

	}

	/**
	 * Converts the refund amount with the currency argument rather than the instance currency. A
	 * null remark leaves the key out, since JSONObject.put with a null value removes the mapping.
	 */
	public void submitRefund(final String orderNo, String amount, String remark, String currency, final Callback<BaseBean> callback ) {
		JSONObject args = new JSONObject();

		try {
			args.put("amount", StringUtils2.toCents(currency, amount));
			args.put("remark", remark);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		new ApiEndpoint<BaseBean>(context, args) {
			@Override
			public Call createCall() {
				return getService(PaymentApi.class).refundOrder(orderNo, getRequestBody());
			}

			@Override
			public void onFailure(String code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}

			@Override
			public void onResponse(BaseBean body) {
				if (callback != null) {
					callback.onSuccess(body);
				}

			}
		}.execute();
	}

	/**
	 * Calls the releasePreauth endpoint for the given order id, with no request body.
	 */
	public void cancelOrder(final String orderNo, final Callback<String> callback) {
		new ApiEndpoint<String>(context) {
			@Override
			public Call createCall() {
				return getService(PaymentApi.class).releasePreauth(orderNo);

			}

			@Override
			public void onFailure(String code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}

			@Override
			public void onResponse(String body) {
				if (callback != null) {
					callback.onSuccess(body);
				}
			}
		}.execute();
	}

	public void createQrCode(boolean preAuth, String amount, int expire, final Callback<QRCodeInfo> callback) {
		int fen  = StringUtils2.toCents(currency, amount);
		JSONObject args = new JSONObject();
		StringUtils2.log("----->createBillCode:" + fen + ":" + currency + ":" + String.valueOf(preAuth));

		try {
			args.put("amount", fen);
			args.put("currency", currency);
			args.put("title", orderTitle);
			// pre_authorization is sent as the string true or false.
			args.put("pre_authorization", String.valueOf(preAuth));
			if (!TextUtils.isEmpty(remark)) {
				args.put("remark", remark);

			}
			// Zero or negative expiry is sent as "0h"; for example, -3 gives "0h" and 24 gives
			// "24h".
			args.put("expire", (expire <= 0 ? 0 : expire) + "h");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		new ApiEndpoint<QRCodeInfo>(context, args) {
			@Override
			public Call createCall() {
				return getService(PaymentApi.class).createBill(getRequestBody());

			}

			@Override
			public void onFailure(String code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}

			@Override
			public void onResponse(QRCodeInfo body) {
				if (callback != null) {
					callback.onSuccess(body);
				}
			}
		}.execute();
	}


	/**
	 * payType "0" sends unionpay_mode=true and "1" sends false. Any other value omits the key.
	 * Uses the currency argument, not this instance's currency.
	 */
	public void fetchPartnerQrCode(String currency, boolean manualCapture, boolean isCustomerRate, String payType, final Callback<PartnerQrCode> callback) {
		Map<String, String> data = new HashMap<>();
		data.put("currency", currency);
		if ("0".equals(payType)) {
			data.put("unionpay_mode", String.valueOf(true));
		} else if ("1".equals(payType)) {
			data.put("unionpay_mode", String.valueOf(false));
		}
		// Both flags are sent as the strings true or false.
		data.put("preauth",String.valueOf(manualCapture));
		data.put("customerrate",String.valueOf(isCustomerRate));

		new ApiEndpoint<PartnerQrCode>(context) {
			@Override
			public Call createCall() {
				return getService(PaymentApi.class).getPartnerQrCode(data);
			}

			@Override
			public void onFailure(String code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}

			@Override
			public void onResponse(PartnerQrCode body) {
				if (callback != null) {
					callback.onSuccess(body);
				}
			}
		}.execute();

	}


	/**
	 * Runs on a new thread and calls callback.onSuccess from that thread, so UI work in the
	 * callback has to be moved to the main thread. With no SD card, or after an IOException, the
	 * callback is never called.
	 */
	public void downloadQrImage(final String url, final Callback<Bitmap> callback) {
		new Thread() {
			@Override
			public void run() {
				StringUtils2.log("------>urlpath" + url);
				if (!DeviceUtils.isSdCardAvailable()) {
					return;
				}
				try {
					// The MD5 of the URL names the cached file, so a given URL is downloaded once
					// and then read from disk.
					String fileName = Md5Utils.md5(url);
					String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/examplepay/";

					File file = new File(path);
					if (!file.exists()) {
						// mkdir creates only the last directory, so the external storage root must
						// already exist.
						file.mkdir();
					}
					// An existing file with this name is taken as the finished image, and no
					// download happens.
					File jpegFile = new File(file, fileName);
					if (!jpegFile.exists()) {
						URL picUrl = new URL(url);
						URLConnection urlConnection = picUrl.openConnection();
						urlConnection.connect();
						InputStream inputStream = urlConnection.getInputStream();
						jpegFile.createNewFile();
						FileOutputStream fileOutputStream = null;
						try {
							// Copies the stream in 4 KB chunks until read returns -1.
							byte[] bytes = new byte[1024*4];
							int len = 0;
							fileOutputStream = new FileOutputStream(jpegFile);
							while ((len = inputStream.read(bytes)) != -1) {
								fileOutputStream.write(bytes, 0, len);
							}
							fileOutputStream.flush();
						} catch (IOException e) {
							// A partial file must not be taken for the cached image next time.
							jpegFile.delete();
							throw e;
						} finally {
							if (inputStream!= null) {
								inputStream.close();
							}
							if (fileOutputStream != null) {
								fileOutputStream.close();
							}
						}
					}
					// decodeFile returns null when the file is not a decodable image, and that
					// null is passed to onSuccess.
					Bitmap bitmap = BitmapFactory.decodeFile(jpegFile.getAbsolutePath());
					StringUtils2.log("----->bitmap:" + bitmap);
					callback.onSuccess(bitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();

	}



	public String getCurrency() {
		return currency;
	}

	/**
	 * The value is not checked; it is used as given for amount conversion, formatting and the
	 * currency field of later requests.
	 */
	public void setCurrency(String currency) {
		this.currency = currency;
	}

}
