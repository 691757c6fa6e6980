package com.melvolor.CCAvenuePayment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melvolor.R;
import com.melvolor.model.RSAResponseModel;
import com.melvolor.model.TripInvoiceModel;
import com.melvolor.ui.AbstractFragmentActivity;
import com.melvolor.utils.Logger;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * CCAvenue payment page for a pending trip (from PendingPaymentActivity). The order (access code,
 * merchant id, order id = tour id, redirect and cancel URLs, and the amount and currency
 * encrypted with the RSA key the server returned) is posted to the CCAvenue transaction page.
 * When the page reaches the redirect or cancel address, CCAvenueStatusActivity shows the result
 * for the order and this screen closes.
 */
public class CCAvenueWebViewActivity extends AbstractFragmentActivity {

	/**
	 * The CCAvenue page the order is posted to; a setting (system property, else the string
	 * resource).
	 */
	public static final String TRANSACTION_URL_PROPERTY = "melvolor.ccavenue.url";

	protected Activity activity;
	protected Bundle extras;
	/**
	 * Filled by readOrder: the RSA public key, the order id handed to the status screen, the
	 * amount, and any extra fields posted with the order.
	 */
	protected String rsaKey, orderId, amount;
	/**
	 * Insertion order is kept, so subclass fields are posted in the order readOrder put them.
	 */
	protected final Map<String, String> extraParams = new LinkedHashMap<String, String>();

	private WebView webView;
	private String redirectUrl, cancelUrl;
	/**
	 * The redirect can reach both shouldOverrideUrlLoading and onPageStarted, so the status screen
	 * must open only once.
	 */
	private boolean isFinished;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ccavenue_webview);
		activity = this;
		initUI();
		setStatusBar();
		// From here on, extras is never null.
		extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		redirectUrl = extras.getString("redirect_url");
		cancelUrl = extras.getString("cancel_url");
		Logger.debug("CCAvenue rsa key url " + extras.getString("rsa_key_url"));
		String encVal = null;
		try {
			readOrder(extras);
			// Without both an order id and an amount, encVal stays null and the screen closes. A
			// null rsaKey throws inside encrypt and ends up the same way.
			if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(amount)) {
				// For example, an amount of "150.00" gives "amount=150.00&currency=" followed by
				// the "currency" extra.
				encVal = encrypt("amount=" + amount + "&currency=" + extras.getString("currency"), rsaKey);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// No key, order or amount: nothing can be paid here.
		if (encVal == null) {
			Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		postOrder(encVal);
	}

	@Override
	public void initUI() {
		super.initUI();
		initPlainHeader(R.string.scr_payment, true);
	}

	/**
	 * Trip payment: the key from the RSA reply, the tour and amount from TRIP_INVOICE_DATA.
	 */
	protected void readOrder(Bundle bundle) {
		// A missing extra parses to null, and the getter then throws; onCreate catches it.
		RSAResponseModel rsaResponseModel = new Gson().fromJson(bundle.getString("rsa_response"), RSAResponseModel.class);
		TripInvoiceModel tripInvoiceModel = new Gson().fromJson(bundle.getString("TRIP_INVOICE_DATA"), TripInvoiceModel.class);
		rsaKey = rsaResponseModel.getRsaKey();
		orderId = tripInvoiceModel.getTourId();
		Float total = tripInvoiceModel.getFinalAmountCollected();
		// Locale.US keeps "." as the decimal mark on any device; 12.5 becomes "12.50". A null
		// total leaves amount null, which stops the payment.
		amount = total != null ? String.format(Locale.US, "%.2f", total) : null;
	}

	/**
	 * The screen CCAvenue's result is shown on; it reads the order id as "tourId".
	 */
	protected Class<? extends Activity> getStatusActivity() {
		return CCAvenueStatusActivity.class;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void postOrder(String encVal) {
		webView = (WebView) findViewById(R.id.webview_payment);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new PaymentWebViewClient());
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("access_code", extras.getString("access_code"));
		params.put("merchant_id", extras.getString("merchant_id"));
		params.put("order_id", orderId);
		params.put("redirect_url", redirectUrl);
		params.put("cancel_url", cancelUrl);
		// A subclass key that repeats a fixed one replaces its value but keeps the earlier
		// position.
		params.putAll(extraParams);
		// Put last, so enc_val always ends the body.
		params.put("enc_val", encVal);
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, String> param : params.entrySet()) {
				// Null fields are left out of the body entirely.
				if (param.getValue() != null) {
					// Form encoding, so a space is sent as "+" and "&" or "=" inside a value
					// cannot split a field.
					body.append(body.length() > 0 ? "&" : "").append(param.getKey()).append('=')
							.append(URLEncoder.encode(param.getValue(), "UTF-8"));
				}
			}
			// The system property, when set, wins over the string resource.
			String transactionUrl = System.getProperty(TRANSACTION_URL_PROPERTY, getString(R.string.scr_ccavenue_transaction_url));
			webView.postUrl(transactionUrl, body.toString().getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * RSA/PKCS#1 encryption with the Base64 X.509 public key, as CCAvenue expects enc_val.
	 */
	private static String encrypt(String plainText, String publicKey) throws Exception {
		// trim drops whitespace around the key in the reply; DEFAULT decoding accepts line breaks
		// inside it.
		byte[] keyBytes = Base64.decode(publicKey.trim(), Base64.DEFAULT);
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
		// PKCS#1 v1.5 caps the plain text at key bytes minus 11; a 2048-bit key takes at most 245
		// bytes.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// NO_WRAP keeps the value on one line.
		return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	/**
	 * True (and the status screen opened once) when the page has reached the redirect or cancel
	 * address.
	 */
	private boolean checkForResult(String url) {
		// This is a prefix match, so the redirect or cancel address with a path or query added
		// also counts.
		if (url == null || !((redirectUrl != null && url.startsWith(redirectUrl)) || (cancelUrl != null && url.startsWith(cancelUrl)))) {
			return false;
		}
		if (!isFinished) {
			isFinished = true;
			Bundle bundle = new Bundle();
			// The recharge order id also travels under "tourId", since both status screens read
			// that key.
			bundle.putString("tourId", orderId);
			goToActivity(activity, getStatusActivity(), bundle);
			// Closing this screen keeps Back from returning to the payment page.
			finish();
		}
		return true;
	}

	private class PaymentWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// True keeps the WebView from loading the redirect or cancel page itself.
			return checkForResult(url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// CCAvenue posts its answer to the redirect address, which does not pass through
			// shouldOverrideUrlLoading.
			if (checkForResult(url)) {
				view.stopLoading();
			} else {
				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The progress bar is hidden when the first page finishes loading and is not shown
			// again.
			findViewById(R.id.pb_payment).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// webView is still null when onCreate closed the screen before posting.
		if (webView != null) {
			webView.stopLoading();
			webView.destroy();
		}
		super.onDestroy();
	}
}
