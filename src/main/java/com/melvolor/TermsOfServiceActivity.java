/*
 * Shows one of four text pages in a WebView, chosen by the SCREEN_NAME extra. The extra sets the
 * header title from string resources. The privacy policy and terms pages load from bundled HTML
 * assets, while the other pages are fetched through an API task. ApiCallResult then picks the
 * matching HTML field of the parsed MixResponseModel.
 */
package com.melvolor;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.melvolor.model.MixResponseModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.networking.ResponseParser;
import com.melvolor.ui.AbstractFragmentActivity;
import com.melvolor.utils.AlertDialogMessage;

public class TermsOfServiceActivity extends AbstractFragmentActivity {

    private WebView mWebView;
    /**
     * Read in onCreate and used both when loading and when the API reply is handled.
     */
    private String screenName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_terms_of_use);

        // Read before initUI because loadWebView branches on it.
        if (getIntent().hasExtra("SCREEN_NAME")) {
            screenName = getIntent().getStringExtra(
                    "SCREEN_NAME");
        }

        initUI();
        setStatusBar();

    }

    @Override
    public void initUI() {
        super.initUI();

        ibtnRight.setVisibility(View.INVISIBLE);
        txtNotificationCount.setVisibility(View.GONE);

        setHeaderTypeface();

        loadWebView();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    private void loadWebView() {
        mWebView = (WebView) findViewById(R.id.wv_terms_of_use);

        // JavaScript is enabled for asset pages and API-supplied HTML alike.
        mWebView.getSettings().setJavaScriptEnabled(true);

        // A name outside these four leaves the header text as the base class set it.
        if (screenName.equalsIgnoreCase("PRIVACY_POLICY")) {
            txtHeader.setText(getResources().getString(
                    R.string.privacy_policy));

        } else if (screenName.equalsIgnoreCase("ABOUT_US")) {
            txtHeader
                    .setText(getResources().getString(R.string.about_us));

        } else if (screenName.equalsIgnoreCase("REFUND_POLICY")) {
            txtHeader.setText(getResources().getString(
                    R.string.refund_policy));

        } else if (screenName
                .equalsIgnoreCase("TERMS_AND_CONDITION")) {

            txtHeader.setText(getResources().getString(
                    R.string.terms_condition));
        }

        // Driver app shows bundled privacy policy and terms instead of fetching them
        if ("6".trim().equalsIgnoreCase("6")) {

            // Only privacy policy and terms have bundled pages; about us and refund policy still
            // go to callApi.
            if (screenName.equalsIgnoreCase("PRIVACY_POLICY")) {
                mWebView.loadUrl("file:///android_asset/driver_privacy_policy.html");

            } else if (screenName
                    .equalsIgnoreCase("TERMS_AND_CONDITION")) {

                mWebView.loadUrl("file:///android_asset/driver_terms_condition.html");

            } else {
                callApi();
            }

        } else {
            callApi();
        }

    }

    /**
     * The screen name is passed so the request asks for the matching page content.
     */
    private void callApi() {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
                .getAboutUsAsyncTaskModel(TermsOfServiceActivity.this,
                        screenName, new ApiCallResult());

        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Handed to ResponseParser so that closing its error alert also closes this activity.
     */
    private class ErrorAlertDialogListener implements
            AlertDialogMessage.AlertDialogListener {

        @Override
        public void onAlertDialogOkButtonListener() {
            finish();

        }

    }

    private class ApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {

            // A reply containing an HTML doctype header is treated as an error page rather than
            // API data, so only a toast appears and the WebView stays empty.
            if (json.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(getApplicationContext()
                        .getResources().getString(
                                R.string.something_went_wrong));
            } else {

                ResponseParser responseParser = new ResponseParser(
                        TermsOfServiceActivity.this);
                responseParser
                        .setAlertDialogListener(new ErrorAlertDialogListener());

                MixResponseModel tempModel = responseParser.getResponseModel(json);

                // A null model loads nothing; any error alert is left to the parser.
                if (tempModel != null) {

                    if (screenName.equalsIgnoreCase("PRIVACY_POLICY")) {

                        // The charset in the MIME type keeps non-ASCII text intact when the HTML
                        // string is loaded.
                        mWebView.loadData(tempModel.getPrivacyPolicy(),
                                "text/html; charset=UTF-8", null);

                    } else if (screenName.equalsIgnoreCase("ABOUT_US")) {
                        mWebView.loadData(tempModel.getAboutUs(),
                                "text/html; charset=UTF-8", null);

                    } else if (screenName
                            .equalsIgnoreCase("REFUND_POLICY")) {

                        mWebView.loadData(tempModel.getRefundPolicy(),
                                "text/html; charset=UTF-8", null);
                    } else {

                        // Any other screen name falls through to the terms and conditions text.
                        mWebView.loadData(tempModel.getTermsConditions(),
                                "text/html; charset=UTF-8", null);
                    }
                }
            }
        }

    }

}
