/*
 * Settings screen built from R.xml.preferences, with extra code for the wifi options and list
 * summaries. updateWifiNetworks fills the "network" list with the saved wifi network names when
 * wifi is on, and disables the "wifi" checkbox when it is off. A change listener is registered in
 * onCreate and again in onResume, and unregistered in onPause and onDestroy. After any preference
 * change it refreshes the wifi state and summaries, and turns the "deactivateList" choice into a
 * maxMissedEvents count. onResume also refreshes the wifi state each time the screen is shown.
 */
package com.pelvirix.busy.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import java.util.List;

@SuppressWarnings("deprecation")
public class Settings extends PreferenceActivity {
    WifiManager wifiManager;
    ListPreference networkPreference;
    CheckBoxPreference checkBoxPreference;
    SharedPreferences.OnSharedPreferenceChangeListener listener;
    SharedPreferences sp;
    SharedPreferences.Editor editPreference;
    ListPreference vibrate;
    ListPreference deactivate;

    /**
     * Written only by the change listener, from the value chosen in deactivateList.
     */
    private static final String KEY_MAX_MISSED_EVENTS="maxMissedEvents";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // sp has to be set before sharedPreferenceListener runs, because that method registers the
        // listener on it.
        sp = getPreferenceScreen().getSharedPreferences();
        editPreference = sp.edit();
        // networkPreference is still null here, so only the disabled-checkbox branch can take
        // effect now; onResume runs this again after the field is set and fills the list.
        updateWifiNetworks();
        sharedPreferenceListener(this);

        vibrate = (ListPreference) findPreference("vibrate");
        deactivate = (ListPreference) findPreference("deactivateList");
        networkPreference = (ListPreference) findPreference("network");

        // instanceof is also false for null, so these blocks are skipped when the key is not in
        // the preferences XML.
        if(vibrate instanceof ListPreference) {
            vibrate.setSummary(vibrate.getEntry());
        }

        if(deactivate instanceof ListPreference) {
            if (!deactivate.getEntry().equals("Never"))
                deactivate.setSummary(deactivate.getEntry());
            else
                deactivate.setSummary(deactivate.getEntry());
        }
    }

    @SuppressWarnings("deprecation")
    public void updateWifiNetworks(){

        try{
            wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
            // When wifi is off the network list is left as it is, and only the checkbox is
            // disabled.
            if(wifiManager.isWifiEnabled()){
                List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
                if ( networkPreference != null ){
                    // The entries and entry values are the same SSID text, so the value saved for
                    // "network" is the plain network name that the user sees.
                    final CharSequence networks[] = new String[list.size()];
                    final CharSequence networksNames[] = new String[list.size()];
                    int i=0;
                    for(WifiConfiguration wifiConfiguration :list) {
                        String wifiNetwork = wifiConfiguration.SSID;
                        // strip the surrounding quotes from the SSID; a hex SSID has none
                        if(wifiNetwork.startsWith("\""))
                            wifiNetwork = wifiNetwork.substring(1, wifiNetwork.length()-1);
                        networks[i]=wifiNetwork;
                        networksNames[i]=wifiNetwork;
                        i++;
                    }
                    networkPreference.setEntries(networks);
                    networkPreference.setEntryValues(networksNames);
                }
            }else{
                checkBoxPreference = (CheckBoxPreference) findPreference("wifi");
                if(checkBoxPreference != null)
                    checkBoxPreference.setEnabled(false);
            }
        }
        catch(Exception e){
            // Any exception thrown in this block is printed, and the screen is left as it was.
            e.printStackTrace();
        }

    }


    public void sharedPreferenceListener(final Context c){

        // Runs after every preference change, whatever the key, so every check below is repeated
        // each time.
        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                wifiManager = (WifiManager)c.getSystemService(WIFI_SERVICE);
                checkBoxPreference = (CheckBoxPreference) findPreference("wifi");
                // With wifi on, the checkbox is enabled again and the network list's summary shows
                // the stored network name, or the set_wifi string if none is stored.
                if(wifiManager.isWifiEnabled()){
                    if(checkBoxPreference != null) {
                        checkBoxPreference.setEnabled(true);
                        networkPreference.setSummary(sp.
                                getString("network", getResources().getString(R.string.set_wifi)));
                    }
                }else{
                    if(checkBoxPreference != null)
                        checkBoxPreference.setEnabled(false);
                }

                if (vibrate instanceof ListPreference) {
                    vibrate.setSummary(vibrate.getEntry());
                }
                if (deactivate instanceof ListPreference) {
                    deactivate.setSummary(deactivate.getEntry());
                    // Maps the chosen value to a missed-event limit: 1 gives 1, 2 gives 3, 3 gives
                    // 5 and 4 gives 0; any other number leaves maxMissedEvents unchanged, and a
                    // value that is not a number throws NumberFormatException.
                    int deValue = Integer.parseInt(deactivate.getValue());
                    if(deValue == 4) {
                        editPreference.putInt(KEY_MAX_MISSED_EVENTS,0).apply();
                    } else if (deValue == 1) {
                        editPreference.putInt(KEY_MAX_MISSED_EVENTS,1).apply();
                    } else if (deValue == 2) {
                        editPreference.putInt(KEY_MAX_MISSED_EVENTS, 3).apply();
                    } else if (deValue == 3) {
                        editPreference.putInt(KEY_MAX_MISSED_EVENTS,5).apply();
                    }

                }
            }
        };
        sp.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateWifiNetworks();
        // Registers the listener again after onPause removed it, so changes made while this screen
        // is visible are handled.
        sp.registerOnSharedPreferenceChangeListener(listener);
        // Runs the listener's wifi check once on resume, so the checkbox and summary are right
        // even before any preference changes.
        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        checkBoxPreference = (CheckBoxPreference) findPreference("wifi");
        if (wifiManager.isWifiEnabled()) {
            if (checkBoxPreference != null) {
                checkBoxPreference.setEnabled(true);
                networkPreference.setSummary(sp.
                        getString("network", getResources().getString(R.string.set_wifi)));
            }
        } else {
            if (checkBoxPreference != null)
                checkBoxPreference.setEnabled(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        sp.unregisterOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        sp.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
