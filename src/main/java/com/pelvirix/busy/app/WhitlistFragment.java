/*
 * Shows the stored whitelist entries as cards and lets the user add one by picking a contact.
 * loadCards reads every row through DatabaseHelper, shortens the name and number for display, and
 * wraps each row in a CustomWhiteListCard that carries the row id. It then sets a new adapter on
 * the list. pickContact starts the picker on the hosting activity with request code 1, so the
 * result goes to the activity's onActivityResult rather than to this fragment.
 */
package com.pelvirix.busy.app;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;
import java.util.List;

public class WhitlistFragment extends Fragment {

    DatabaseHelper db;
    CardListView listView;
    /**
     * Replaced with a new adapter on every loadCards call.
     */
    public CardArrayAdapter mCardArrayAdapter;
    Card card;

    public WhitlistFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_whitelist, container, false);
        listView = (CardListView) v.findViewById(R.id.myList);
        setHasOptionsMenu(true);

        loadCards();

        return v;
    }

    /**
     * Creates a new helper on each call and closes its database handle once every row has been
     * read.
     */
    public void loadCards(){
        db = new DatabaseHelper(getActivity());
        ArrayList<Card> cards=new ArrayList<Card>();
        List<Whitelist> allWl=db.getAllWhitelist();

        for(Whitelist wl:allWl){
            card=new CustomWhiteListCard(getActivity(), R.layout.card,
                    limitStringLength(19, wl.getName()), limitStringLength(20, wl.getNumber()), wl.getId());
            card.setBackgroundResourceId(R.color.grey);
            cards.add(card);
        }
        db.closeDB();
        mCardArrayAdapter=new CardArrayAdapter(getActivity(),cards);
        // listView is null only before onCreateView has set it; the adapter is still built and
        // stored in that case.
        if (listView!=null){
            listView.setAdapter(mCardArrayAdapter);
        }
    }
    /**
     * Strings of maxChar characters or more are cut to their first maxChar characters plus "...";
     * with maxChar 19, a 25-character name and a name of exactly 19 characters both become 19
     * characters followed by "...". A null string returns "Error".
     */
    public String limitStringLength(int maxChar, String s){

        if (s != null) {
            if (s.length() >= maxChar)
                s = s.substring(0, maxChar) + "...";
        } else
            s = "Error";
        return s;
    }
    public static WhitlistFragment newInstance(String text){

            WhitlistFragment f = new WhitlistFragment();
            Bundle b = new Bundle();
            b.putString("msg", text);
            f.setArguments(b);
            return f;
        }

    public void pickContact() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        getActivity().startActivityForResult(intent, 1);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.settings:
                startActivity(new Intent(getActivity(), Settings.class));
                break;
            case R.id.add_item:
                pickContact();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
