/*
 * Cordova plugin that answers two consent actions, "checkConsent" and "requestConsent", with a
 * string result for the JavaScript side. Each execute call reads the publisher ID, privacy policy
 * URL and debug flag from its arguments, checks the URL's form and builds a new ConsentSDK into a
 * shared field. The chosen SDK call then runs on the UI thread, and its callback finishes the
 * CallbackContext after execute has already returned.
 */
package com.lorvaro.cordova.consent;

import android.app.Activity;
import android.util.Log;

import com.ayoubfletcher.consentsdk.ConsentSDK;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class Consent extends CordovaPlugin {

    private static final String TAG = "Consent";
    /**
     * Set in initialize; execute builds the SDK from it, so initialize must have run first.
     */
    private Activity context;

    /**
     * Replaced on every execute call; the UI-thread runnables read this field when they run.
     */
    private ConsentSDK consentSDK = null;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        this.context = cordova.getActivity();

        Log.d(TAG, "initialized consent plugin");
    }

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {

        // Arguments are positional: publisher ID, then policy URL, then the debug flag; a missing
        // or mistyped entry throws JSONException out of execute.
        String publisherID = args.getString(0);
        String privacyPolicyUrl = args.getString(1);
        boolean isDebug = args.getBoolean(2);

        // Only validates the privacy policy url
        try {
            new URL(privacyPolicyUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            callbackContext.error("malformed privacy policy url");
            // Returning true marks the action as handled, so the caller receives this error
            // message.
            return true;
        }


        // Debug builds add a test device ID and a custom log tag to the SDK.
        if (isDebug) {
            consentSDK = new ConsentSDK.Builder(context)
                    .addTestDeviceId("91F095A576616CA6C485B654A9327395")
                    .addCustomLogTag("GDPR") // The custom log tag for debugging purpose
                    .addPrivacyPolicy(privacyPolicyUrl)
                    .addPublisherId(publisherID)
                    .build();
        } else {
            consentSDK = new ConsentSDK.Builder(context)
                    .addPrivacyPolicy(privacyPolicyUrl)
                    .addPublisherId(publisherID)
                    .build();
        }

        if (action.equals("checkConsent")) {
            context.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                        @Override
                        public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                            String result = "notEu";
                            // The result comes from the SDK's stored static state, not from the
                            // callback argument: outside the EEA it is "notEu" whatever the
                            // consent, inside it the personalized flag chooses between the two
                            // labels.
                            if (ConsentSDK.isUserLocationWithinEea(cordova.getActivity())) {
                                if (  ConsentSDK.isConsentPersonalized(cordova.getActivity())){
                                    result = "Personalize";
                                }else{
                                    result = "Non-Personalize";
                                }
                            }
                            callbackContext.success (result);
                        }
                    });
                }
            });
        }else if (action.equals("requestConsent")) {
            context.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    consentSDK.requestConsent(new ConsentSDK.ConsentStatusCallback() {
                        @Override
                        public void onResult(boolean isRequestLocationInEeaOrUnknown, int status) {
                            String result = "";
                            // Any status other than 0 or 1 leaves the empty string, which is still
                            // reported as success.
                            switch (status) {
                                case 0:
                                    // user has not accepted the personalized ads consent.
                                    result = "Non-Personalize";
                                    break;
                                case 1:
                                    // user has accepted the personalized ads consent.
                                    result = "Personalize";
                                    break;
                                default:
                                    break;
                            }
                            callbackContext.success(result);
                        }
                    });
                }
            });
        }

        // Any other action name also builds the SDK and returns true without finishing the
        // callback.
        return true;
    }
}
