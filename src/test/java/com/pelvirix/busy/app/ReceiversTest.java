/*
 * Sends the phone's call-state, SMS and Wi-Fi broadcasts through the app's receivers, then runs
 * the BusyService starts they queue. It checks the reply SMS recorded by Robolectric's SmsManager,
 * the busy state in preferences, the missed-event count and the notification.
 * answersFollowTheRules sets the rule order shared by calls and SMS. Nothing is sent while Busy is
 * off or replies are disabled. A custom message beats the stored one, and a whitelisted number
 * gets nothing. MainActivityTest reuses runServices.
 */
package com.pelvirix.busy.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowWifiInfo;

/** The phone's broadcasts through the receivers to BusyService. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    /**
     * reply asserts that every reply goes to SENDER, so the sender inside PDU must be this same
     * number.
     */
    private static final String SENDER = "+46701234567";
    // An SMS-DELIVER PDU from +46701234567 that says "Hi".
    private static final String PDU = "00040B916407214365F7000052215171542300" + "02C834";

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Opened on the test application, so the rows it creates are the ones the receivers' service
     * reads.
     */
    private final DatabaseHelper db = new DatabaseHelper(app);

    /** Runs each intent that was sent to BusyService, as Android would, until none is left. */
    static void runServices() {
        // Idling first delivers pending broadcasts, whose receivers queue the service starts.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Each intent gets a fresh service, and onHandleIntent runs directly on the test
            // thread. Its work is done before the loop asks again. Starts queued while handling
            // are taken in later rounds of the same loop.
            Robolectric.setupService(BusyService.class).onHandleIntent(intent);
        }
    }

    private void send(Intent broadcast) {
        app.sendBroadcast(broadcast);
        runServices();
    }

    private void phone(String state, String number) {
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    private void call() {
        phone(TelephonyManager.EXTRA_STATE_RINGING, SENDER);
    }

    private void sms() {
        // Turns the hex string into bytes, two hex digits per byte, which is the raw form the pdus
        // extra carries.
        byte[] pdu = new byte[PDU.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            pdu[i] = (byte) Integer.parseInt(PDU.substring(2 * i, 2 * i + 2), 16);
        }
        send(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
    }

    /** The text that the event got back, or null when nothing was sent. */
    private String reply(boolean bySms) {
        ShadowSmsManager sent = shadowOf(SmsManager.getDefault());
        // Cleared first, so a null afterwards means this event sent nothing rather than pointing
        // to an earlier send.
        sent.clearLastSentTextMessageParams();
        if (bySms) {
            sms();
        } else {
            call();
        }
        if (sent.getLastSentTextMessageParams() == null) {
            return null;
        }
        assertEquals(SENDER, sent.getLastSentTextMessageParams().getDestinationAddress());
        return sent.getLastSentTextMessageParams().getText();
    }

    private void answersFollowTheRules(boolean bySms) {
        prefs.edit().putString("message", "In a meeting").commit();
        // With isActivated unset, nothing is sent even though a message is saved.
        assertNull(reply(bySms));
        prefs.edit().putBoolean("isActivated", true).commit();
        assertEquals("In a meeting", reply(bySms));
        prefs.edit().putBoolean("disableReply", true).commit();
        assertNull(reply(bySms));
        prefs.edit().putBoolean("disableReply", false).commit();

        db.createCustomMessage(new CustomMessage(0, "Ann", "070-12 34 567", "Call you soon"));
        // Both rows hold the same digits in different layouts, and neither equals SENDER as
        // written. The test requires a match, and requires the row inserted second to be the one
        // used.
        db.createCustomMessage(new CustomMessage(0, "Ann", "0701234567", "Back at five"));
        assertEquals("Back at five", reply(bySms));

        Whitelist wl = new Whitelist();
        // The whitelist entry is in international form with spaces and must still block replies to
        // SENDER.
        wl.setNumber("+46 70 123 45 67");
        db.createWhitelist(wl);
        assertNull(reply(bySms));
    }

    @Test
    public void callsGetTheStoredOrCustomMessageWhileBusyAndWhitelistedNothing() {
        answersFollowTheRules(false);
        Whitelist other = new Whitelist();
        other.setNumber("112");
        db.createWhitelist(other);
        // A whitelist entry of "112" must not block a call from "911", so different short numbers
        // may not be treated as equal.
        phone(TelephonyManager.EXTRA_STATE_RINGING, "911");
        assertEquals("911", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
    }

    @Test
    public void onlyTheRingingBroadcastWithTheNumberCounts() {
        prefs.edit().putBoolean("isActivated", true).commit();
        // A ringing broadcast without a number, and the off-hook and idle states, send nothing and
        // count no missed event.
        phone(TelephonyManager.EXTRA_STATE_RINGING, null);
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, SENDER);
        phone(TelephonyManager.EXTRA_STATE_IDLE, SENDER);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertEquals(0, prefs.getInt("missedEvents", 0));
    }

    @Test
    public void smsGetTheStoredOrCustomMessageWhileBusyAndWhitelistedNothing() {
        answersFollowTheRules(true);
    }

    @Test
    public void theEventThatPassesTheLimitSwitchesBusyOffAndZeroNever() {
        // Limit 1 means the event after the first one switches Busy off.
        prefs.edit().putInt("maxMissedEvents", 1).commit();
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        call();
        call();
        // While Busy is off, calls do not touch the ringer.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        app.startService(new Intent(app, BusyService.class).putExtra("activateBusy", true));
        runServices();
        // With limit 1, the first event, a call, gets a reply and Busy stays on. The second event,
        // an SMS, still gets a reply but turns Busy off, resets missedEvents to 0 and removes
        // notification 1.
        assertNotNull(reply(false));
        assertTrue(prefs.getBoolean("isActivated", false));
        assertNotNull(reply(true));
        assertFalse(prefs.getBoolean("isActivated", true));
        assertEquals(0, prefs.getInt("missedEvents", -1));
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1));

        // Limit 0 never switches Busy off, so six calls leave it on.
        prefs.edit().putInt("maxMissedEvents", 0).putBoolean("isActivated", true).commit();
        for (int i = 0; i < 6; i++) {
            call();
        }
        assertTrue(prefs.getBoolean("isActivated", false));
    }

    private void connectTo(String ssid) {
        // The app reads the SSID from WifiManager's connection info, set here before the
        // broadcast. The broadcast's NetworkInfo reports Wi-Fi as connected.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        send(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
    }

    @Test
    public void theChosenWifiGoesBusyOnlyWithTheWifiOptionOn() {
        prefs.edit().putString("network", "Home").commit();
        connectTo("Home");
        // Joining the chosen network does nothing while the wifi option is off. With the option
        // on, only the chosen network, not Office, turns Busy on.
        assertFalse(prefs.getBoolean("isActivated", false));
        prefs.edit().putBoolean("wifi", true).commit();
        connectTo("Office");
        assertFalse(prefs.getBoolean("isActivated", false));
        connectTo("Home");
        assertTrue(prefs.getBoolean("isActivated", false));
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1));
    }
}
