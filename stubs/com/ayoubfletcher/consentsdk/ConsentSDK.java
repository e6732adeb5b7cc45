// Stand-in for ConsentSDK over Google's ad consent service: EEA by device country, form in a dialog.
package com.ayoubfletcher.consentsdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ConsentSDK {

    private static final String EEA = "AT|BE|BG|HR|CY|CZ|DK|EE|FI|FR|DE|GR|HU|IE|IT|LV|LT|LU|MT|NL|PL|PT|RO|SK|SI|ES|SE|IS|LI|NO";

    private Context context;
    private String privacyPolicyUrl;

    public interface ConsentCallback {
        void onResult(boolean isRequestLocationInEeaOrUnknown);
    }

    public interface ConsentStatusCallback {
        void onResult(boolean isRequestLocationInEeaOrUnknown, int status);
    }

    public static class Builder {
        private final ConsentSDK consentSDK = new ConsentSDK();

        public Builder(Context context) {
            consentSDK.context = context;
        }

        /**
         * This stub discards test device ids, log tags and publisher ids. The real builder keeps
         * them and uses the publisher id when it asks the consent service for status.
         */
        public Builder addTestDeviceId(String deviceId) {
            return this;
        }

        public Builder addCustomLogTag(String tag) {
            return this;
        }

        public Builder addPrivacyPolicy(String privacyPolicyUrl) {
            consentSDK.privacyPolicyUrl = privacyPolicyUrl;
            return this;
        }

        public Builder addPublisherId(String publisherId) {
            return this;
        }

        public ConsentSDK build() {
            return consentSDK;
        }
    }

    public static boolean isUserLocationWithinEea(Context context) {
        return context.getSharedPreferences("consent", 0).getBoolean("eea", false);
    }

    public static boolean isConsentPersonalized(Context context) {
        return context.getSharedPreferences("consent", 0).getBoolean("personalized", false);
    }

    public void checkConsent(ConsentCallback callback) {
        boolean eea = context.getResources().getConfiguration().getLocales().get(0).getCountry().matches(EEA);
        context.getSharedPreferences("consent", 0).edit().putBoolean("eea", eea).apply();
        callback.onResult(eea);
    }

    public void requestConsent(final ConsentStatusCallback callback) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean personalized = which == DialogInterface.BUTTON_POSITIVE;
                context.getSharedPreferences("consent", 0).edit().putBoolean("personalized", personalized).apply();
                callback.onResult(isUserLocationWithinEea(context), personalized ? 1 : 0);
            }
        };
        new AlertDialog.Builder(context)
                .setMessage(privacyPolicyUrl)
                .setPositiveButton("Personalized ads", listener)
                .setNegativeButton("Non-personalized ads", listener)
                .show();
    }
}
