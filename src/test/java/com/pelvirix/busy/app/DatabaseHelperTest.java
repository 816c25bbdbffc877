/*
 * Round-trips one whitelist row and one custom-message row through DatabaseHelper on Robolectric's
 * application. It inserts both, reads each by id and by list, updates the message, then deletes
 * both and checks that each table is empty. The ids the create methods return are the keys that
 * the getters and deletes take.
 */
package com.pelvirix.busy.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void whitelistAndCustomMessageRowsStoreReadBackAndDelete() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        Whitelist wl = new Whitelist();
        wl.setName("Ada");
        wl.setNumber("070-123 45 67");
        long wlId = db.createWhitelist(wl);
        long cmId = db.createCustomMessage(new CustomMessage(0, "Bob", "0709876543", "Later"));

        assertEquals("070-123 45 67", db.getWhitelist(wlId).getNumber());
        // get(0) relies on each table starting empty, which Robolectric's fresh application per
        // test gives.
        assertEquals("Ada", db.getAllWhitelist().get(0).getName());
        CustomMessage cm = db.getCustomMessage(cmId);
        assertEquals("Bob", cm.getName());
        assertEquals("Later", cm.getMessage());
        assertEquals("0709876543", db.getAllCustomMessage().get(0).getNumber());

        cm.setMessage("Tomorrow");
        // cm is the row read back by getCustomMessage, so it carries the stored id that the update
        // is keyed on. The object built for the insert still had id 0.
        db.updateCustomeMessage(cm);
        assertEquals("Tomorrow", db.getAllCustomMessage().get(0).getMessage());

        db.deleteWhitelist(wlId);
        db.deleteCustomMessage(cmId);
        assertTrue(db.getAllWhitelist().isEmpty());
        assertTrue(db.getAllCustomMessage().isEmpty());
        db.closeDB();
    }
}
