/*
 * Turns each received-SMS broadcast into a BusyService start. The extras mark the start as an SMS
 * event and carry the sender address of the first message in the broadcast.
 */
package com.pelvirix.busy.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;

/**
 * Forwards an incoming SMS to BusyService with the sender's number.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try
        {
            Intent i = new Intent(context,BusyService.class);

            Bundle bundle = new Bundle();
            bundle.putBoolean("receiveSms",true);
            bundle.putString("incomingSmsNumber",
                    Telephony.Sms.Intents.getMessagesFromIntent(intent)[0].getOriginatingAddress());
            i.putExtras(bundle);
            context.startService(i);

        } catch(Exception e){
            e.printStackTrace();

        }

    }

}
