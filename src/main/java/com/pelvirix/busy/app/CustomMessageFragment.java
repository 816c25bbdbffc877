/*
 * Lists the stored custom messages as cards and starts the flow for adding one. Each time the view
 * is created, loadCards reads every custom message from the database. It builds a card for each
 * one with a shortened name, number and message, plus the full message. Adding asks for the text,
 * saves it in shared preferences and opens the contact picker from the hosting activity, which
 * receives the chosen contact.
 */
package com.pelvirix.busy.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;
import java.util.List;

public class CustomMessageFragment extends Fragment {

	CardArrayAdapter mCardArrayAdapter;
    public CardListView listView;
    DatabaseHelper db;
    Card card;
    /**
     * These are static, so every instance of this fragment shares the preferences loaded by the
     * most recent onCreateView. createCustomMessage relies on them being set.
     */
    static SharedPreferences sharedPreferences;
    static SharedPreferences.Editor editPreference;

    //Inflate the layout
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

    	View v = inflater.inflate(R.layout.fragment_custommessage, container, false);
    	
    	//Get elements
    	listView = (CardListView) v.findViewById(R.id.myCustomMessageList);
    	sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editPreference = sharedPreferences.edit();

    	setHasOptionsMenu(true);
    	loadCards();
    	
        return v;
    } 
    //Create a new instance with the given argument
    public static CustomMessageFragment newInstance(String text) {

    	CustomMessageFragment f = new CustomMessageFragment();
        Bundle b = new Bundle();
        // Arguments survive when the fragment is recreated, unlike constructor parameters.
        b.putString("msg", text);

        f.setArguments(b);

        return f;
    }
   
    /**
     * Returns "Error" for null. Otherwise, a string of maxChar or more characters is cut to
     * maxChar and gets "...". With maxChar 20, a 20-character number becomes 23 characters.
     */
    public String limitStringLength(int maxChar, String s){
    	if(s != null){
    		if(s.length()>=maxChar){
        		return s.substring(0,maxChar)+"...";
        	}
        	else{
        		return s;
        	}
    	}
    	else{
    		return "Error";
    	}
    }	
    
	public void loadCards() {
		//Retrieve data from database
		db = new DatabaseHelper(getActivity());
		List <CustomMessage> allCustomMessage = db.getAllCustomMessage();
		//Initialize new ArrayList
		ArrayList<Card> cards = new ArrayList<Card>();
		//Loop through the db
	    for (CustomMessage cm : allCustomMessage) {
	        // The name is cut at 19 characters and the number and message at 20. The full message
	        // goes in as the last argument so editing can use it.
	        card = new CustomCustomMessageCard(getActivity(), R.layout.custom_message_card, 
        			limitStringLength(19, cm.getName()), limitStringLength(20, cm.getNumber()), cm.getId(), limitStringLength(20, cm.getMessage()), cm.getMessage());
        	card.setBackgroundResourceId(R.color.grey);
	        cards.add(card);
	    }
	    db.closeDB();
        //create an adapter for the listview
        mCardArrayAdapter = new CardArrayAdapter(getActivity(),cards);
        // Lets removals made through the adapter, as the card delete does, refresh the list
        // without a separate notify call.
        mCardArrayAdapter.setNotifyOnChange(true);
        //set the adapter to the listview
        if (listView!=null) {
            listView.setAdapter(mCardArrayAdapter);
        }
	}
	public void createCustomMessage(){
   	 // Create Dialog Box
   	 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
   	 builder.setTitle("Enter message");
   	 final EditText input = new EditText(getActivity());
   	 input.setInputType(InputType.TYPE_CLASS_TEXT);
   	 builder.setView(input);
   	 builder.setPositiveButton("Select contact", new DialogInterface.OnClickListener() { 
   	     @Override
   	     public void onClick(DialogInterface dialog, int which) {     	 
   	    	// The typed text is saved before the picker starts, so it outlives this dialog while
   	    	// the contact is chosen.
   	    	editPreference.putString("customMessageMessage", input.getText().toString()).apply();
   	    	// Select Contact
   	     	Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
		    // This is started from the activity, so the result with request code 2 goes to the
		    // activity's onActivityResult, not to this fragment's.
		    getActivity().startActivityForResult(intent, 2);	    	
   	     }
   	 });
   	 builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
   	     @Override
	    	 public void onClick(DialogInterface dialog, int which) {
	    	    dialog.cancel();
	    	 }
   	 });	    
   	 builder.show(); 	
    }	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.fragment_menu, menu);
    }
    /** Called when the user clicks the correct menu item */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true, and other ids go to the superclass.
        switch (item.getItemId()) {
			case R.id.settings:
	        	Intent i = new Intent(getActivity(), Settings.class);
	            startActivity(i);
	            break;
		    case R.id.add_item:
		    	createCustomMessage();
				break;
        default:
            return super.onOptionsItemSelected(item);
        }
		return true;
    }	

}
