/*
 * Main screen with one toggle that turns busy mode on and off by starting BusyService with a
 * one-key boolean extra. The toggle's checked state is read from the default shared preference
 * "isActivated" when the view is created and again on every resume; this fragment never writes
 * that key. One menu entry edits the stored message and asks the service to update its
 * notification, and another opens Settings. On first launch a showcase overlay points at the
 * toggle, and a "firstTime" preference flag stops it from showing again.
 */
package com.pelvirix.busy.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class MainFragment extends Fragment {

    /**
     * KEY_UPDATE_NOTIFICATION, KEY_ENABLE_BUSY and KEY_DISABLE_BUSY name boolean extras sent to
     * BusyService by intentToService; KEY_MESSAGE and KEY_ACTIVATED are preference keys and are
     * public, so other classes can read them.
     */
    private static final String KEY_UPDATE_NOTIFICATION="updateNotification";
    private static final String KEY_ENABLE_BUSY = "activateBusy";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_ACTIVATED = "isActivated";
    private static final String KEY_DISABLE_BUSY ="deActivateBusy";
    public ToggleButton toggleButton;
    /**
     * Static, so every instance shares these two fields; onCreateView sets them, and updateMessage
     * and onResume need that to have run first.
     */
    static SharedPreferences sharedPreferences;
    static SharedPreferences.Editor editPreference;

    /**
     * Stores the text under "msg" in the fragment arguments; nothing in this class reads it back.
     */
    public static MainFragment newInstance(String text){
        MainFragment f = new MainFragment();
        Bundle b = new Bundle();
        b.putString("msg", text);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The last two arguments ensure LayoutParams are inflated
        // properly.
        View v = inflater.inflate(R.layout.fragment_main, container, false);
        setHasOptionsMenu(true);
        toggleButton = (ToggleButton)v.findViewById(R.id.toggleButton);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editPreference = sharedPreferences.edit();

        // The click listener does not write this preference, so the toggle shows whatever value
        // was last stored under KEY_ACTIVATED.
        if(sharedPreferences.getBoolean(KEY_ACTIVATED, false))
            toggleButton.setChecked(true);
        else
            toggleButton.setChecked(false);

        onClickToggleButtonListener();
        // The flag defaults to false, so this branch runs only until the flag is saved as true
        // below; the overlay is built 200 ms later through a Handler on the current thread.
        if(!sharedPreferences.getBoolean("firstTime", false)){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new ShowcaseView.Builder(getActivity())
                            .setTarget(new ViewTarget(toggleButton))
                            .setContentTitle("Activate")
                            .hideOnTouchOutside()
                            .setContentText("Click here when you are Busy. " +
                                    "And again when you're not. It´s that simple!")
                            .build();
                }
            }, 200);

            // Saved right away, before the delayed overlay appears, so a second onCreateView will
            // not schedule the overlay again.
            editPreference.putBoolean("firstTime", true).apply();
        }

    return v;

    }
    public void updateMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Change message");
            // Set up the input
        final EditText input = new EditText(getActivity());

        // Specify the type of input expected
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        // Fills the box with the saved message, or with the defaultMessage string if nothing has
        // been saved yet.
        input.setText(sharedPreferences.getString(KEY_MESSAGE,
                getResources().getString(R.string.defaultMessage)));
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editPreference.putString(KEY_MESSAGE,input.getText().toString()).apply();
                Toast.makeText(getActivity(), getResources().
                        getString(R.string.messageSaved), Toast.LENGTH_SHORT).show();
                // Sent only after the new text has been put into the editor, so the service is
                // asked to update its notification with the new message.
                intentToService(KEY_UPDATE_NOTIFICATION, true);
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
    public void onClickToggleButtonListener(){
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already holds the new state when onClick runs, so a checked toggle
                // sends activateBusy and an unchecked one sends deActivateBusy, each with the
                // value true.
                if(toggleButton.isChecked()){
                    intentToService(KEY_ENABLE_BUSY, true);
                    YoYo.with(Techniques.Pulse).duration(400).playOn(toggleButton);
                } else {
                    intentToService(KEY_DISABLE_BUSY, true);
                    YoYo.with(Techniques.Pulse).duration(400).playOn(toggleButton);
                }
            }
        });

    }

    /**
     * Each call builds a new Intent whose extras hold only this one key; startService passes it to
     * BusyService, starting the service if it is not running.
     */
    public void intentToService(String key, boolean b) {
        Intent i = new Intent(getActivity(), BusyService.class);
        Bundle bundle=new Bundle();
        bundle.putBoolean(key, b);
        i.putExtras(bundle);
        getActivity().startService(i);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_main_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the two items handled here; any other id is passed to the superclass, and
        // its return value is used.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.update_message:
                updateMessage();
                break;
            case R.id.settings:
                startActivity(new Intent(getActivity(), Settings.class));
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
    @Override
    public void onResume(){
        super.onResume();
        // Reads the preference again on resume, so the toggle picks up changes made while the
        // fragment was not visible.
        if(sharedPreferences.getBoolean(KEY_ACTIVATED, false))
            toggleButton.setChecked(true);
        else
            toggleButton.setChecked(false);
    }

@Override
    public void onPause(){
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
