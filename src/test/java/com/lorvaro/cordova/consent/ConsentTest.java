/*
 * Runs the Consent Cordova plugin under Robolectric through a real PluginManager and captures the
 * last result sent to the web view. The tests check region detection, how the consent dialog's
 * buttons are reported, and the rejection of a privacy policy URL that has no scheme.
 */
package com.lorvaro.cordova.consent;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.Arrays;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    private PluginResult result;
    /**
     * Only the latest result is kept, so each helper reads `result` straight after the call that
     * produced it.
     */
    private final PluginManager pluginManager = new PluginManager(new CordovaWebViewImpl(null) {
        @Override
        public void sendPluginResult(PluginResult cr, String callbackId) {
            result = cr;
        }
    }, new CordovaInterfaceImpl(Robolectric.buildActivity(Activity.class).get()),
            Arrays.asList(new PluginEntry("Consent", Consent.class.getName(), false)));

    private PluginResult exec(String action, String privacyPolicyUrl) {
        // The arguments are a JSON array of publisher id, privacy policy URL and a boolean. The
        // callback id is fixed because only the stored result is read.
        pluginManager.exec("Consent", action, "1", "[\"pub\", \"" + privacyPolicyUrl + "\", true]");
        return result;
    }

    private String answer(int button) {
        exec("requestConsent", "https://example.com");
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs anything the click posted to the main looper before the result is read.
        ShadowLooper.idleMainLooper();
        return result.getStrMessage();
    }

    @Test
    public void checkConsentOutsideEea() {
        assertEquals("notEu", exec("checkConsent", "https://example.com").getStrMessage());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void requestConsentInEea() {
        assertEquals("Non-Personalize", answer(AlertDialog.BUTTON_NEGATIVE));
        assertEquals("Personalize", answer(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Personalize", exec("checkConsent", "https://example.com").getStrMessage());
    }

    @Test
    public void refusesMalformedPrivacyPolicyUrl() {
        // The URL has no scheme, so an error result is expected.
        assertEquals("malformed privacy policy url", exec("checkConsent", "example.com").getStrMessage());
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
    }
}
