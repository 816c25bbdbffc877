/*
 * A pager with three fixed pages, plus the handler that turns a contact-picker result into a
 * stored row. The handler then makes the affected page redraw. The text for a custom message is
 * not passed with the picker result. It is read from preferences when the result arrives, so it
 * must be saved before the picker starts. The database helper is opened and closed inside each
 * result, and nothing is kept between calls.
 */
package com.pelvirix.busy.app;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * Holds the three pages in a ViewPager, and stores the contact that the picker returns: request 1
 * for the whitelist, request 2 for a custom message with the text saved as customMessageMessage.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Every position other than 0 and 1 falls to the custom-message page. getCount
                // limits positions to 0 through 2.
                switch (position) {
                    case 0:
                        return MainFragment.newInstance("Busy");
                    case 1:
                        return WhitlistFragment.newInstance("Whitelist");
                    default:
                        return CustomMessageFragment.newInstance("Custom messages");
                }
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any other request code, returns before data is touched. The query
        // below needs both checks to have passed.
        if (resultCode != RESULT_OK || (requestCode != 1 && requestCode != 2)) {
            return;
        }
        // Only the first row is read. Column 0 is the display name and column 1 is the number,
        // following the order of this projection.
        Cursor c = getContentResolver().query(data.getData(), new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        // A null or empty cursor stores nothing. The cursor is closed on every path out.
        if (c == null || !c.moveToFirst()) {
            if (c != null) {
                c.close();
            }
            return;
        }
        String name = c.getString(0);
        String number = c.getString(1);
        c.close();

        DatabaseHelper db = new DatabaseHelper(this);
        if (requestCode == 1) {
            Whitelist wl = new Whitelist();
            wl.setName(name);
            wl.setNumber(number);
            db.createWhitelist(wl);
        } else {
            // The text is an empty string when customMessageMessage was never saved.
            db.createCustomMessage(new CustomMessage(0, name, number, PreferenceManager
                    .getDefaultSharedPreferences(this).getString("customMessageMessage", "")));
        }
        db.closeDB();

        // Only fragments the manager currently holds reload their cards. Pages not yet created are
        // skipped.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof WhitlistFragment) {
                ((WhitlistFragment) f).loadCards();
            } else if (f instanceof CustomMessageFragment) {
                ((CustomMessageFragment) f).loadCards();
            }
        }
    }
}
