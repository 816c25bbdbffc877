/*
 * Handles queued intents that switch busy mode on or off and answer incoming texts and calls with
 * an SMS. Each intent carries boolean extras that name its actions, and onHandleIntent checks them
 * in a fixed order, so one intent can trigger several of them. Shared preferences hold the state
 * between intents: the active flag, the missed-event count and the user's settings. Enabling
 * writes the active flag, shows an ongoing notification and changes the ringer mode, and disabling
 * undoes these. Replies look up the caller in the whitelist and custom message tables and match
 * numbers on their last eight characters.
 */
package com.pelvirix.busy.app;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;
import android.util.Log;

import java.util.List;

public class BusyService extends IntentService {
	private static final String KEY_SILENT = "silent";
	private static final String KEY_RECEIVE_SMS = "receiveSms";
	private static final String KEY_RECEIVE_CALL = "receiveCall";
	private static final String KEY_ACTIVATED = "isActivated";
	private static final String KEY_NOTIFICATION = "notification";
	private static final String KEY_ENABLE_BUSY = "activateBusy";
	private static final String KEY_DISABLE_BUSY = "deActivateBusy";
	private static final String KEY_UPDATE_NOTIFICATION = "updateNotification";
	private static final String KEY_REMOVE_NOTIFICATION = "removeNotification";
	private static final String KEY_DEACTIVATE = "deactivate";
	private static final String KEY_MESSAGE = "message";
	private static final String KEY_DISABLEREPLY = "disableReply";
	private static final String KEY_ENABLE_BUSY_FROM_WIFI = "activateBusyFromWifi";
	private static final String KEY_MAX_MISSED_EVENTS = "maxMissedEvents";
	private static final String KEY_MISSED_EVENTS = "missedEvents";
	private static final String KEY_WIFI = "wifi";
	private static final String KEY_VIBRATE = "vibrate";
	
	/**
	 * The same id is used by showNotification and cancelNotification, so each new notification
	 * replaces the previous one and a single cancel removes it.
	 */
	final private int NOTIFICATION_ID = 1; 
	/**
	 * Both are loaded at the start of each onHandleIntent. setSilent, autoDeactivate and
	 * activateOnNetwork read these fields, so they depend on that having run first.
	 */
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editPreference;
	
	public BusyService() {
		super("BusyService");
		
	}

	@Override
	protected void onHandleIntent(Intent intent) {	

		// Get SharedPrefernce and Preference editor
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		editPreference = sharedPreferences.edit();		
		

		// Counts every incoming SMS or call while Busy is active. A disable queued here
		// runs only after this intent finishes, so this event still gets its reply.
		if((intent.getBooleanExtra(KEY_RECEIVE_SMS,false) || intent.getBooleanExtra(KEY_RECEIVE_CALL,false)) & sharedPreferences.getBoolean(KEY_ACTIVATED, false)){
			autoDeactivate();
		}

		//Enable Busy and show notification
		if(intent.getBooleanExtra(KEY_ENABLE_BUSY,false)){
			// The active flag is written before the notification and ringer change, so later
			// blocks in this same intent already see busy mode as on.
			editPreference.putBoolean(KEY_ACTIVATED, true).apply();

			// The notification and silent settings both default to on when they were never saved.
			// The notification text depends on whether replies are disabled.
			if(sharedPreferences.getBoolean(KEY_NOTIFICATION, true)){
				showNotification(getNotificationString(sharedPreferences.getBoolean(KEY_DISABLEREPLY, false), sharedPreferences.getString(KEY_MESSAGE, getResources().getString(R.string.defaultMessage))));	
			}
			//Set Silent	
			if(sharedPreferences.getBoolean(KEY_SILENT, true)){
				setSilent(true);
			}
		}
		
		//Enable busy only if correct netwirk
		if(intent.getBooleanExtra(KEY_ENABLE_BUSY_FROM_WIFI,false)){
			// The network check runs even when busy is already on. Activation needs three things:
			// busy not yet active, a connection to the saved network, and the wifi setting
			// switched on.
			boolean isOnWificheck = activateOnNetwork();
			if(!sharedPreferences.getBoolean(KEY_ACTIVATED, false) & isOnWificheck){ // If not active
				if(sharedPreferences.getBoolean(KEY_WIFI, false)){
					editPreference.putBoolean(KEY_ACTIVATED, true).apply();
					if(sharedPreferences.getBoolean(KEY_NOTIFICATION, true)){
						showNotification(getNotificationString(sharedPreferences.getBoolean(KEY_DISABLEREPLY, false), sharedPreferences.getString(KEY_MESSAGE, getResources().getString(R.string.defaultMessage))));	
					}
					//Set Silent	
					if(sharedPreferences.getBoolean(KEY_SILENT, true)){
						setSilent(true);
					}
				}			
			}
		}

		//Remove Notification
		if(intent.getBooleanExtra(KEY_REMOVE_NOTIFICATION,false)){
			cancelNotification();
		}

		//Disable Busy 
		if(intent.getBooleanExtra(KEY_DISABLE_BUSY,false)){
			// Disabling always restores the normal ringer mode and clears the missed-event count,
			// whatever mode was set before busy started.
			cancelNotification();
			//Set Preferences
			editPreference.putBoolean(KEY_ACTIVATED, false).apply();
			editPreference.putInt(KEY_MISSED_EVENTS,0).apply();
			//Set Silent
			setSilent(false);

		}

		//Update Notification
		if(intent.getBooleanExtra(KEY_UPDATE_NOTIFICATION,false)){
			// Refreshes the text only while busy is active, so a settings change made while busy
			// is off never brings the notification back.
			if(sharedPreferences.getBoolean(KEY_ACTIVATED,false)){
				if(sharedPreferences.getBoolean(KEY_NOTIFICATION,true)){
					showNotification(getNotificationString(sharedPreferences.getBoolean(KEY_DISABLEREPLY, false), sharedPreferences.getString(KEY_MESSAGE, getResources().getString(R.string.defaultMessage))));
				}
			}			
		}

		//Respond to SMS
		if(intent.getBooleanExtra(KEY_RECEIVE_SMS,false)){
			boolean isActivated = sharedPreferences.getBoolean(KEY_ACTIVATED, false);
			// There is no reply when replies are disabled or busy is off. A whitelisted number
			// gets no SMS, a number with custom messages gets each matching one, and any other
			// number gets the default message.
			if(!sharedPreferences.getBoolean(KEY_DISABLEREPLY, false) & isActivated){
				String incommingNumber = intent.getStringExtra("incomingSmsNumber"); 
				boolean isOnWhitelist = false;
				boolean hasCustomMessage = false;
				DatabaseHelper db = new DatabaseHelper(getApplicationContext());
				List <Whitelist> allWl = db.getAllWhitelist();
				for(Whitelist wl : allWl){
					// Both sides pass through formatNumber, so spaces, dashes and any prefix
					// before the last eight characters do not stop a match. The loop keeps
					// scanning after a hit.
					if(formatNumber(incommingNumber).equalsIgnoreCase(formatNumber(wl.getNumber()))){
						isOnWhitelist = true;							
					}
				}
				//if not whitelist, loop through custom messages
				if(!isOnWhitelist){
					List <CustomMessage> allCustomMessage = db.getAllCustomMessage();
					for(CustomMessage cm : allCustomMessage){
						if(formatNumber(incommingNumber).equalsIgnoreCase(formatNumber(cm.getNumber()))){
							hasCustomMessage = true;							
							// The SMS is sent inside the loop, so two stored entries that match
							// the same number produce two messages.
							sendSms(incommingNumber, cm.getMessage());
						}
					}
				}
				//If not whitelist and no custom message, send default
				if(!hasCustomMessage & !isOnWhitelist){
					sendSms(incommingNumber, sharedPreferences.getString(KEY_MESSAGE, getResources().getString(R.string.defaultMessage))); 
				}

				// The database is opened for each reply and closed here, after both tables have
				// been read.
				db.closeDB();
			}			
		}

		//respond to calls
		if(intent.getBooleanExtra(KEY_RECEIVE_CALL,false)){
			//Check if it should reply
			boolean isActivated = sharedPreferences.getBoolean(KEY_ACTIVATED, false);
			// Uses the same lookup and reply rules as for SMS, keyed on the number carried by the
			// call intent.
			if(!sharedPreferences.getBoolean(KEY_DISABLEREPLY, false) & isActivated){

				//Get the incoming number
				String incommingNumber = intent.getStringExtra("incomingCallNumber"); 
				boolean isOnWhitelist = false;
				boolean hasCustomMessage = false;
				//Open database
				DatabaseHelper db = new DatabaseHelper(getApplicationContext());			
				//Check whitelist
				List <Whitelist> allWl = db.getAllWhitelist();
				for(Whitelist wl : allWl){
					if(formatNumber(incommingNumber).equalsIgnoreCase(formatNumber(wl.getNumber()))){
						isOnWhitelist = true;							
					}
				}
				//if not whitelist, loop through custom messages
				if(!isOnWhitelist){
					List <CustomMessage> allCustomMessage = db.getAllCustomMessage();
					for(CustomMessage cm : allCustomMessage){
						if(formatNumber(incommingNumber).equalsIgnoreCase(formatNumber(cm.getNumber()))){
							hasCustomMessage = true;							
							sendSms(incommingNumber, cm.getMessage());
						}
					}
				}
				//If not whitelist and no custom message, send default
				if(!hasCustomMessage & !isOnWhitelist){
					sendSms(incommingNumber, sharedPreferences.getString(KEY_MESSAGE, getResources().getString(R.string.defaultMessage)));
				}

				db.closeDB();				
			}
		}	

	}

	/**
	 * Any vibrate setting other than "2", including the default "1", means full silent mode.
	 */
	public void setSilent(boolean silent){
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if(!silent){
			am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		}
		else{
			if(sharedPreferences.getString(KEY_VIBRATE, "1").equals("2")){
				am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			}
			else{
				am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			}
		}
	}


	/**
	 * Sends a single-part SMS with no sent or delivery callbacks. Failures are only printed, so
	 * the rest of the intent still runs.
	 */
	public void sendSms(String phoneNumber, String messageValue){
		try{
			SmsManager sms = SmsManager.getDefault();
			sms.sendTextMessage(phoneNumber, null, messageValue, null, null);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	// Format the number so that it compres to the database no matter if there are spaces or -
	public String formatNumber(String number){
		// Removes spaces and dashes and keeps at most the last eight characters, and a null number
		// becomes "0". For example, "+46 70-123 45 67" becomes "+46701234567" (12 characters), and
		// substring from 4 gives "01234567". "070-123 45 67" becomes "0701234567", and substring
		// from 2 gives the same "01234567".
		String formattedNumber = "0";
		if(number!=null){
			String tempNumber =  number.replaceAll(" ","");
			tempNumber = tempNumber.replaceAll("-", "");
			if(tempNumber.length()>8){
				int i = tempNumber.length()-8; 
				formattedNumber = tempNumber.substring(i, tempNumber.length());
			}
			else{
				formattedNumber = tempNumber;
			}				
		}
		return formattedNumber;
	}

	// Show notification	
	public void showNotification(String messageString) {
		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Tapping opens MainActivity and moves an existing instance to the front rather than
		// stacking a new one.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.notification_icon)
		.setContentTitle("Busy is active")
		.setContentText(messageString)
		.setOngoing(true)
		.setContentIntent(contentIntent);
		// Gets an instance of the NotificationManager service
		NotificationManager mNotifyMgr = (NotificationManager) 
				getSystemService(Context.NOTIFICATION_SERVICE);
		// Builds the notification and issues it.
		mNotifyMgr.notify(NOTIFICATION_ID, mBuilder.build());
	}

	//Decide text for notification 
	public String getNotificationString(boolean disableReply , String message){
		// With replies disabled, the text comes from a resource string. Otherwise it shows the
		// reply, for example "Message:In a meeting".
		return disableReply? getResources().getString(R.string.disableReplyNotification): "Message:"+ message;
	}

	/**
	 * Increments the stored missed-event count and returns true when the count passed the limit
	 * and a disable intent was queued. A limit of 0 turns this off. With a limit of 3, the fourth
	 * event makes the count 4, which exceeds 3, so the count resets to 0 and busy is switched off.
	 */
	public boolean autoDeactivate(){
		boolean disabledNow = false;
		int missedEvents = sharedPreferences.getInt(KEY_MISSED_EVENTS, 0);
		missedEvents++;
		//Increment missed events
		editPreference.putInt(KEY_MISSED_EVENTS, missedEvents).apply();
		int maxMissedEvents = sharedPreferences.getInt(KEY_MAX_MISSED_EVENTS, 0);
		//If autdeactivate enabled
		if(maxMissedEvents != 0){
			//if number of timesContacted exceeds number set by user
			if(missedEvents > maxMissedEvents){
				// The count restarts at 0 at once. The disable intent is handled later on the same
				// worker thread and resets it again.
				editPreference.putInt(KEY_MISSED_EVENTS, 0).apply();
				//Deactivate
				Intent i = new Intent(this,BusyService.class); 
				Bundle bundle = new Bundle();
				bundle.putBoolean(KEY_DISABLE_BUSY,true);
				i.putExtras(bundle);
				startService(i);
				disabledNow = true;
			}
		}
		return disabledNow;
	} 

	public boolean activateOnNetwork(){ 
		boolean result = false;
		try{
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// WifiInfo wraps a UTF-8 network name in double quotes, so the saved name is quoted
			// before the case-insensitive comparison.
			if (wifiInfo.getSSID().equalsIgnoreCase("\"" + sharedPreferences.getString("network","") +   "\"")) {
				result = true;
			}
		}
		catch(Exception e){
			// Any failure while reading the connection is logged and treated as not being on the
			// network.
			Log.d(getResources().getString(R.string.app_name),getResources().getString(R.string.wifiError) +"\r"+ e);
			result = false;
		}
		return result;

	}
	public void cancelNotification(){
		NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancel(NOTIFICATION_ID);
	}
}
