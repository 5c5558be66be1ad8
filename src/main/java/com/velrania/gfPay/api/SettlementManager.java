/*
 * Holds settlement filters in one shared instance and queries SettlementApi. Callers set a date
 * range and client ids, then fetchSettlements pages through settlement records with those filters,
 * and fetchSettlementDetail returns the transaction log for one id as a string. The filters
 * persist across calls until reset clears them.
 */
package com.velrania.gfPay.api;

import android.content.Context;
import android.text.TextUtils;

import com.velrania.gfPay.bean.SettlementList;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.http.request.ApiEndpoint;
import com.velrania.gfPay.api2.SettlementApi;
import com.velrania.gfPay.image.StringUtils2;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import retrofit2.Call;

public class SettlementManager extends BaseApi {
	private static SettlementManager instance;
	/**
	 * Zero means no bound; fetchSettlements sends a date only when it is above zero.
	 */
	private long beginDate;
	private long endDate;
	private String clientIds = "";


	private SettlementManager(Context context) {
		super(context);
	}

	/**
	 * Creates one shared instance on first use. The context passed on that first call is the one
	 * kept, and later contexts are ignored.
	 */
	public static SettlementManager getInstance(Context context) {
		if (instance == null) {
			synchronized (SettlementManager.class) {
				if (instance == null) {
					instance = new SettlementManager(context);
				}
			}
		}
		return instance;
	}
	public long getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(long beginDate) {
		this.beginDate = beginDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	/**
	 * Restores the no-filter state, so the next fetchSettlements sends only page and limit.
	 */
	public void reset() {
		beginDate = 0;
		endDate = 0;
		clientIds = "";
	}

	public String getClientIds() {
		return clientIds;
	}

	public void setClientIds(String clientIds) {
		this.clientIds = clientIds;
	}

	public void fetchSettlements(int page, final Callback<SettlementList> callback) {
		Map<String, String> data = new HashMap<>();
		data.put("page", String.valueOf(page));
		data.put("limit", "10");
		if (beginDate > 0) {
			// Each bound is sent in yyyyMMdd form.
			data.put("begin", StringUtils2.formatDate(beginDate, "yyyyMMdd"));
		}
		if (endDate > 0) {
			data.put("end", StringUtils2.formatDate(endDate, "yyyyMMdd"));
		}
		// An empty client id string sends no app_client_ids filter.
		if (!TextUtils.isEmpty(clientIds)) {
			data.put("app_client_ids", clientIds);
		}
		new ApiEndpoint<SettlementList>(context) {
			@Override
			public Call createCall() {
				return getService(SettlementApi.class).getSettlementLog(data);
			}

			@Override
			public void onFailure(String code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}

			@Override
			public void onResponse(SettlementList body) {
				if (callback != null) {
					callback.onSuccess(body);
				}
			}

		}.execute();


	}

	public void fetchSettlementDetail(final String id, final Callback<String> callback) {
		// The device's default zone ID is read once and sent with the detail request.
		final String timeZone = TimeZone.getDefault().getID();
		new ApiEndpoint<String>(context) {
			@Override
			public Call createCall() {
				return getService(SettlementApi.class).getTransactionLog(id, timeZone);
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

}
