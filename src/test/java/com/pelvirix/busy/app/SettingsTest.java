/*
 * Opens the settings screen from MainActivity's menu and checks that every preference key exists.
 * It also checks the network list built from saved Wi-Fi configurations, and the summaries that
 * follow each chosen value. A second test checks the maxMissedEvents limit written for each
 * auto-deactivate entry.
 */
package com.pelvirix.busy.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen: the Wi-Fi network list and the auto-deactivate limits. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsOpenFromTheMenuWithEveryOptionTheSavedNetworksAndSummaries() {
        WifiConfiguration home = new WifiConfiguration();
        // Saved configurations keep the SSID in double quotes, while the network list must show it
        // as plain Home.
        home.SSID = "\"Home\"";
        app.getSystemService(WifiManager.class).addNetwork(home);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.settings);
        // Settings is built from the intent the menu click started, so it opens as the app opens
        // it.
        Settings settings = Robolectric.buildActivity(Settings.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();

        for (String key : new String[]{"notification", "silent", "vibrate", "disableReply",
                "deactivateList", "wifi", "network"}) {
            assertNotNull(key, settings.findPreference(key));
        }
        ListPreference network = (ListPreference) settings.findPreference("network");
        assertArrayEquals(new CharSequence[]{"Home"}, network.getEntries());
        // With nothing stored, the summaries read Never for auto-deactivate and Silent for
        // vibrate.
        assertEquals("Never", settings.findPreference("deactivateList").getSummary());
        assertEquals("Silent", settings.findPreference("vibrate").getSummary());

        ((ListPreference) settings.findPreference("vibrate")).setValue("2");
        network.setValue("Home");
        assertEquals("Vibrate", settings.findPreference("vibrate").getSummary());
        assertEquals("Home", network.getSummary());
    }

    @Test
    public void autoDeactivateEntriesStoreTheirLimits() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        ListPreference deactivate = (ListPreference) settings.findPreference("deactivateList");
        String[] values = {"1", "2", "3", "4"};
        // Entry values map to limits as 1 to 1, 2 to 3, 3 to 5 and 4 to 0, where 0 never switches
        // Busy off, as ReceiversTest checks. The default of -1 shows that each choice really
        // writes the int.
        int[] limits = {1, 3, 5, 0};
        for (int i = 0; i < values.length; i++) {
            deactivate.setValue(values[i]);
            assertEquals(limits[i], PreferenceManager.getDefaultSharedPreferences(app)
                    .getInt("maxMissedEvents", -1));
        }
    }
}
