package com.pelvirix.busy.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

/**
 * Forwards an incoming call to BusyService with the caller's number. The number may be null.
 */
public class CallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
				
		try
		{

			
			Intent i = new Intent(context,BusyService.class); 

			Bundle bundle = new Bundle();
			bundle.putBoolean("receiveCall",true);
			bundle.putString("incomingCallNumber",intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
			i.putExtras(bundle);
			context.startService(i);

		} catch(Exception e){
			e.printStackTrace();

		}

	}

}
