/*
 * Handles a broadcast that carries WifiManager.EXTRA_NETWORK_INFO; when that network info reports
 * a connection, it starts BusyService with activateBusyFromWifi set to true. Disconnects and
 * broadcasts without the extra start nothing, and any exception is printed and ignored.
 */
package com.pelvirix.busy.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

public class WifiReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {

            try {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null) {
                    if (networkInfo.isConnected()) {
                        Intent i = new Intent(context, BusyService.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("activateBusyFromWifi", true);
                        i.putExtras(bundle);
                        context.startService(i);
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
    }
}
