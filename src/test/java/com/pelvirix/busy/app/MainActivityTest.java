/*
 * Drives MainActivity under Robolectric through its pages, menus, dialogs and contact picker. It
 * checks the preferences, database rows, notification and ringer mode that result. Actions that
 * reach BusyService only queue a service start, so each one must be followed by
 * ReceiversTest.runServices before its effects are checked. The nested Contacts provider answers
 * the picker's result URI with one fixed contact. The helpers read the latest dialog, the tour
 * overlay and notification id 1.
 */
package com.pelvirix.busy.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The three pages, their menus and the contact picker, through MainActivity as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * These are the same default preferences the app reads, empty at the start of each test. Each
     * test writes the state it needs before launching.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Answers the picked contact's URI, as the phone's contacts provider does. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Builds one row in the caller's own projection order, so MainActivity's reads of
            // column 0 and column 1 work whatever order it asks for. The NUMBER column gets the
            // number, and every other column gets the name.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < row.length; i++) {
                row[i] = projection[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER)
                        ? "070-123 45 67" : "Ada Lovelace";
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only query is needed by the picker flow. The other operations answer null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The animation library keeps running animations in statics, and one left from an earlier test stops new ones. */
    @Before
    public void clearAnimations() {
        ValueAnimator.clearAllAnimations();
    }

    private MainActivity launch(int page) {
        // setup() runs create, start and resume. The pager is then moved to the given page, and
        // 300 ms of main-looper time lets delayed start-up work run before the caller looks at the
        // views.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    /**
     * True only when a ShowcaseView is a direct child of the content frame. Nested views are not
     * searched.
     */
    private static boolean showsTour(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ShowcaseView) {
                return true;
            }
        }
        return false;
    }

    /**
     * Acts on the most recent AlertDialog. If text is not null, the dialog's custom view is taken
     * to be an EditText and filled. Then the given DialogInterface button is clicked, and the
     * looper is drained so the click's handlers have run when this returns.
     */
    private static AlertDialog answer(String text, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (text != null) {
            ((EditText) shadowOf(dialog).getView()).setText(text);
        }
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private Notification notification() {
        // Returns the notification posted under id 1, or null when none is shown.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
    }

    @Test
    public void startShowsThreePagesTheStoredStateAndTheTourOnFirstLaunchOnly() {
        // Setting isActivated before launch lets the test see the toggle restore the stored state.
        prefs.edit().putBoolean("isActivated", true).commit();
        MainActivity activity = launch(1);
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        assertTrue(((ToggleButton) activity.findViewById(R.id.toggleButton)).isChecked());
        assertTrue(activity.findViewById(R.id.myList) instanceof ListView);
        assertTrue(activity.findViewById(R.id.myCustomMessageList) instanceof ListView);
        assertTrue(showsTour(activity));
        // A second launch in the same test, with the preferences the first one left, must show no
        // tour.
        assertFalse(showsTour(launch(0)));
    }

    @Test
    public void toggleGoesBusyWithNotificationAndRingerAndBack() {
        // Vibrate value "2" is the one the settings screen labels Vibrate, as SettingsTest shows.
        prefs.edit().putString("vibrate", "2").commit();
        ToggleButton toggle = launch(0).findViewById(R.id.toggleButton);
        AudioManager audio = app.getSystemService(AudioManager.class);

        toggle.performClick();
        // The click only queues BusyService. runServices executes it before the preference,
        // notification and ringer are checked.
        ReceiversTest.runServices();
        assertTrue(prefs.getBoolean("isActivated", false));
        assertEquals("Busy is active", notification().extras.getString(Notification.EXTRA_TITLE));
        // The text is "Message:" joined directly to the message. No message was saved, so the
        // default string appears.
        assertEquals("Message:" + app.getString(R.string.defaultMessage),
                notification().extras.getString(Notification.EXTRA_TEXT));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        Intent opens = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        // The notification brings the existing activity to the front, and REORDER_TO_FRONT is its
        // only flag.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, opens.getFlags());

        toggle.performClick();
        ReceiversTest.runServices();
        assertFalse(prefs.getBoolean("isActivated", true));
        assertNull(notification());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void optionsDecideTheNotificationTextAndTheRinger() {
        prefs.edit().putBoolean("disableReply", true).commit();
        // The service is started directly with activateBusy, skipping the UI. With disableReply on
        // and no vibrate value saved, the notification shows the disable-reply text and the ringer
        // goes silent.
        app.startService(new Intent(app, BusyService.class).putExtra("activateBusy", true));
        ReceiversTest.runServices();
        assertEquals(app.getString(R.string.disableReplyNotification),
                notification().extras.getString(Notification.EXTRA_TEXT));
        assertEquals(AudioManager.RINGER_MODE_SILENT, app.getSystemService(AudioManager.class).getRingerMode());
    }

    @Test
    public void updateMessageSavesItAndRefreshesTheNotificationAndCancelKeepsIt() {
        prefs.edit().putBoolean("isActivated", true).commit();
        MainActivity activity = launch(0);
        shadowOf(activity).clickMenuItem(R.id.update_message);
        // The dialog opens filled with the current message, here the default because none was
        // saved.
        assertEquals(app.getString(R.string.defaultMessage),
                ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
        // Positive saves the text and shows a toast. Because Busy is active, the notification text
        // is refreshed once the queued service runs.
        answer("Driving", DialogInterface.BUTTON_POSITIVE);
        ReceiversTest.runServices();
        assertEquals("Driving", prefs.getString("message", null));
        assertEquals(app.getString(R.string.messageSaved), ShadowToast.getTextOfLatestToast());
        assertEquals("Message:Driving", notification().extras.getString(Notification.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.update_message);
        // Negative discards the typed text, so the saved message stays.
        answer("Sleeping", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Driving", prefs.getString("message", null));
    }

    private View pickContact(MainActivity activity, int requestCode, int list) {
        // Registers Contacts under the contacts authority so the activity's query of the result
        // URI reaches it.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        // The add action must have started the picker with the expected request code: 1 on the
        // whitelist page, 2 on the custom-message page.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, 7)));
        shadowOf(Looper.getMainLooper()).idle();
        ListView cards = activity.findViewById(list);
        // Exactly one card shows after the result, proving the row was stored and the fragment
        // reloaded.
        assertEquals(1, cards.getChildCount());
        View card = cards.getChildAt(0);
        assertEquals("Ada Lovelace", ((TextView) card.findViewById(R.id.name)).getText().toString());
        assertEquals("070-123 45 67", ((TextView) card.findViewById(R.id.number)).getText().toString());
        return card;
    }

    private static void assertSlidOut(Activity activity, int list) {
        // Waits 600 ms of looper time for the card's removal to finish, then requires the list's
        // adapter to be empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, ((ListView) activity.findViewById(list)).getAdapter().getCount());
    }

    @Test
    public void pickedContactIsWhitelistedAndItsCardDeletesIt() {
        MainActivity activity = launch(1);
        shadowOf(activity).clickMenuItem(R.id.add_item);
        View card = pickContact(activity, 1, R.id.myList);
        DatabaseHelper db = new DatabaseHelper(app);
        assertEquals("070-123 45 67", db.getAllWhitelist().get(0).getNumber());

        card.findViewById(R.id.deleteButton).performClick();
        // Cancelling the confirmation keeps the row. The second press confirms and deletes it.
        answer(null, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, db.getAllWhitelist().size());
        card.findViewById(R.id.deleteButton).performClick();
        answer(null, DialogInterface.BUTTON_POSITIVE);
        assertTrue(db.getAllWhitelist().isEmpty());
        assertSlidOut(activity, R.id.myList);
    }

    @Test
    public void customMessageIsStoredWithThePickedContactAndItsCardEditsAndDeletesIt() {
        MainActivity activity = launch(2);
        shadowOf(activity).clickMenuItem(R.id.add_item);
        // On the custom-message page, add first asks for the text. Confirming it must start the
        // picker with request 2, and the stored row takes that text.
        answer("In a meeting", DialogInterface.BUTTON_POSITIVE);
        View card = pickContact(activity, 2, R.id.myCustomMessageList);
        DatabaseHelper db = new DatabaseHelper(app);
        assertEquals("In a meeting", db.getAllCustomMessage().get(0).getMessage());
        assertEquals("In a meeting", ((TextView) card.findViewById(R.id.message)).getText().toString());

        card.findViewById(R.id.editButton).performClick();
        answer("Back at five, call me later", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Back at five, call me later", db.getAllCustomMessage().get(0).getMessage());
        // The card shows a long message as its first 20 characters plus "...", so "Back at five,
        // call m" is 20 characters. The database keeps the full text. "In a meeting" is 12
        // characters and shows whole.
        assertEquals("Back at five, call m...", ((TextView) card.findViewById(R.id.message)).getText().toString());

        card.findViewById(R.id.deleteButton).performClick();
        answer(null, DialogInterface.BUTTON_POSITIVE);
        assertTrue(db.getAllCustomMessage().isEmpty());
        assertSlidOut(activity, R.id.myCustomMessageList);
    }
}
