/*
 * Receives each order query made by MerchantPayManager's polling loop. It sets the owner's stopped
 * flag when the order reaches a final state or the query fails, and reports the outcome as an
 * error or the order id.
 */
package com.velrania.gfPay.api;

import android.text.TextUtils;

import com.velrania.gfPay.bean.OrderInfo;
import com.velrania.gfPay.common.Callback;

class OrderPollCallback implements Callback<OrderInfo> {
	final MerchantPayManager owner;
	final Callback<String> callback;

	OrderPollCallback(MerchantPayManager owner, Callback<String> cb) {
		this.owner = owner;
		this.callback = cb;

	}

	@Override
	public void onError(String code, String message) {
		// A failed query ends polling without calling the caller's callback.
		owner.stopped = true;
	}

	@Override
	public void onSuccess(OrderInfo body) {
		// Statuses 0 and 2, and those above 4 without a transaction id, keep polling running.
		int status = Integer.valueOf(body.getStatus());
		// Statuses 1, 3 and 4 end polling with an error; above 4 with a transaction id, with success
		if (status == 4 || status == 3 || status == 1) {
			owner.stopped = true;
			callback.onError(body.getError_code(), body.getError_message());

		} else if (status > 4) {
			String transactionId = body.getSystem_transaction_id();
			if (!TextUtils.isEmpty(transactionId)) {
				owner.stopped = true;
				callback.onSuccess(body.getOrder_id());
			}
		}
	}
}
