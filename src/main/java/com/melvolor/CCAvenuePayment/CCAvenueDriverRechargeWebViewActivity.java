package com.melvolor.CCAvenuePayment;

import android.app.Activity;
import android.os.Bundle;

import com.google.gson.Gson;
import com.melvolor.model.DriverRechargeRSAResponseModel;

/**
 * CCAvenue payment page for a driver's ride recharge (from RechargeRidesFragment). The RSA reply
 * carries the key, the recharge order id, the price and the number of rides; the driver's phone,
 * e-mail and saved-card identifier go with the order when present. The result is shown by
 * CCAvenueDriverRechargeStatusActivity for the recharge order id.
 */
public class CCAvenueDriverRechargeWebViewActivity extends CCAvenueWebViewActivity {

	@Override
	protected void readOrder(Bundle bundle) {
		// A missing "rsa_response" makes Gson return null, so the getter below throws; onCreate
		// catches that and closes the screen.
		DriverRechargeRSAResponseModel model = new Gson().fromJson(bundle.getString("rsa_response"),
				DriverRechargeRSAResponseModel.class);
		rsaKey = model.getRechargeRsaKey();
		orderId = model.getRechargeOrderId();
		amount = model.getPrice();
		// Values left null here are skipped by postOrder, not posted empty. These fields go after
		// cancel_url and before enc_val.
		extraParams.put("merchant_param1", model.getNoOfRides());
		extraParams.put("billing_tel", model.getPhoneNo());
		extraParams.put("billing_email", model.getEmail());
		extraParams.put("customer_identifier", model.getCustomerIdentifier());
	}

	@Override
	protected Class<? extends Activity> getStatusActivity() {
		return CCAvenueDriverRechargeStatusActivity.class;
	}
}
