/*
 * Card for one whitelist entry, showing the contact's name and number with a delete button. The
 * text views and the button are bound in setupInnerViewElements when the card's view is built. A
 * confirmed delete removes the row by id from the database and then slides the card out of its
 * list.
 */
package com.pelvirix.busy.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardListView;

public class  CustomWhiteListCard extends Card{
	public TextView mName;
	protected TextView mNumber;
	public ImageButton mButton;
	Context context;
	public String name;
	public String number;
	/**
	 * Row id of the whitelist entry, used as the key for deleting it.
	 */
	public int id;
	
	public CustomWhiteListCard(Context context, int innerLayout, 
			String name, String number, int id) {
		super(context, innerLayout);
		this.context = context;
		this.name = name;
		this.number = number;
		this.id = id;
		init();
	}

	private void init(){}
		
	 /**
	  * Returns null until setupInnerViewElements has run.
	  */
	 public ImageButton getButton() {
		 return mButton;
	 }
	
	 public void setName() {
            mName.setText(name);
	 }
	 public void setNumber() {
		 mNumber.setText(number);
	 }	 
	 
	 @Override
	    public void setupInnerViewElements(ViewGroup parent, View view) {
		 	//Retrieve elements
		 	mName = (TextView) parent.findViewById(R.id.name);
		 	mNumber = (TextView)parent.findViewById(R.id.number);
		 	mButton = (ImageButton)parent.findViewById(R.id.deleteButton);
		 	// The layout must contain the delete button, because it is used without a null check.
		 	// The text views are checked below.
		 	mButton.setOnClickListener(new View.OnClickListener() {
		        @Override public void onClick(View v) {  
		        	removeContact();
		        }
		    });

		 	if(mName != null){setName();}
		 	if(mNumber != null){setNumber();}	  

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
             		db.deleteWhitelist(id);
             		db.closeDB();  
		        	// Removal from the adapter waits for the end of the 500 ms slide. The cast
		        	// requires the card view's parent to be the CardListView.
		        	YoYo.with(Techniques.SlideOutLeft).duration(500).withListener(new AnimatorListenerAdapter() {
		        		@Override public void onAnimationEnd(Animator animation) {
		        			((CardArrayAdapter) ((CardListView) getCardView().getParent()).getAdapter()).remove(CustomWhiteListCard.this);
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




}
