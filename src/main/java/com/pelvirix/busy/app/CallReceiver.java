package com.pelvirix.busy.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

/**
 * Forwards a ringing call to BusyService with the caller's number. Other call states, and the
 * copy of the broadcast that comes without the number, are not forwarded.
 */
public class CallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
				
		try
		{

			
			if(!TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))
					|| intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER) == null){
				return;
			}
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
