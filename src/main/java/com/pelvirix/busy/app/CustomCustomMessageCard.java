/*
 * Card for one stored custom message, showing the name, the number and a shortened message, with
 * delete and edit buttons. The constructor only stores values. setupInnerViewElements runs when
 * the card's view is built and binds the text views and buttons, and the set methods need those
 * views to exist. Deleting and editing write straight to the database by row id and then update
 * the card in place. realMessage keeps the full text, and message holds only the displayed text.
 */
package com.pelvirix.busy.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardListView;

public class  CustomCustomMessageCard extends Card{
	public TextView mName;
	protected TextView mNumber;
	protected TextView mMessage;
	protected ImageButton mButton;
	protected ImageButton bMessage;
	Context context;
	public String name;
	public String number;
	public int id;
	/**
	 * Display text, which may be cut. realMessage holds the full text that editing starts from and
	 * saves.
	 */
	public String message;
	public String realMessage;
	
	public CustomCustomMessageCard(Context context, int innerLayout, 
			String name, String number, int id, String message, String realMessage) {
		super(context, innerLayout);
		this.context = context;
		this.name = name;
		this.number = number;
		this.id = id;
		this.message = message;
		this.realMessage = realMessage;
		init();
	}

	private void init(){}
		
	 /**
	  * These need setupInnerViewElements to have bound the matching view first.
	  */
	 public void setName() {
            mName.setText(name);
	 }
	 public void setNumber() {
		 mNumber.setText(number);
	 }	 	 
	 public void setMessage() {
        mMessage.setText(message);
	 }
	 
	 
	 @Override
	    public void setupInnerViewElements(ViewGroup parent, View view) {
		 	//Retrieve elements
		 	mName = (TextView) parent.findViewById(R.id.name);
		 	mNumber = (TextView)parent.findViewById(R.id.number);
		 	mMessage = (TextView)parent.findViewById(R.id.message);
		 	// The buttons are used without a null check, so the inner layout must contain both
		 	// ids. The text views are checked below.
		 	mButton = (ImageButton)parent.findViewById(R.id.deleteButton);
		 	mButton.setOnClickListener(new View.OnClickListener() {
		        @Override public void onClick(View v) {  
		        	removeContact();
		        }
		    });
            bMessage = (ImageButton)parent.findViewById(R.id.editButton);            
            bMessage.setOnClickListener(new View.OnClickListener() {
		        @Override public void onClick(View v) {  
		        	editContact();
		        }
		    });


		 	if(mName != null){setName();}
		 	if(mNumber != null){setNumber();}	  
		 	if(mMessage!= null){setMessage();}	  

	    }
	    public void removeContact(){
	    	 // Create Dialog Box
	    	 AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
	    	 builder.setTitle("Remove?");
	    	 
	    	 builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() { 
	    	     @Override
	    	     public void onClick(DialogInterface dialog, int which) {     	    	 
	    	    	DatabaseHelper db = new DatabaseHelper(getContext());
             		// Deletes the database row by id, then slides the card out of the list.
             		db.deleteCustomMessage(id);
             		db.closeDB();  
		        	// The card leaves the adapter only when the 500 ms slide ends, after the
		        	// database row is already gone. The cast requires the card view's parent to be
		        	// the CardListView.
		        	YoYo.with(Techniques.SlideOutLeft).duration(500).withListener(new AnimatorListenerAdapter() {
		        		@Override public void onAnimationEnd(Animator animation) {
		        			((CardArrayAdapter) ((CardListView) getCardView().getParent()).getAdapter()).remove(CustomCustomMessageCard.this);
		        		}
		        	}).playOn(getCardView());
	    	     }
	    	 });
	    	 builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
	    	     @Override
		    	 public void onClick(DialogInterface dialog, int which) {
		    	    dialog.cancel();
		    	 }
	    	 });	    
	    	 builder.show(); 	
	     }	    
	    public void editContact(){
	    	 // Create Dialog Box
	    	 AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
	    	 builder.setTitle("Set new message");
	    	 final EditText input = new EditText(getContext());
	    	 input.setInputType(InputType.TYPE_CLASS_TEXT);
	    	 // The dialog starts from the full stored message, not from the shortened text on the
	    	 // card.
	    	 input.setText(realMessage);
	    	 builder.setView(input);
	    	 builder.setPositiveButton("Save", new DialogInterface.OnClickListener() { 
	    	     @Override
	    	     public void onClick(DialogInterface dialog, int which) {     	    	 
	    	    	DatabaseHelper db = new DatabaseHelper(getContext());
	    	    	realMessage = input.getText().toString();
	    	    	message = realMessage;	
	    	    	// Shorten only the displayed text, the full message is stored
	    	    	if(message.length() >= 20 ){
	    	    		message = message.substring(0,20)+"...";
	    	    	}
	    	    	// The update writes the card's current name and number together with the new
	    	    	// full message for this row id.
	    	    	CustomMessage cm = new CustomMessage(id, name ,number, realMessage);
	    	    	db.updateCustomeMessage(cm);
	    	    	setMessage();
	    	    	db.closeDB();
		        	YoYo.with(Techniques.Pulse).duration(500).playOn(getCardView());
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

}
