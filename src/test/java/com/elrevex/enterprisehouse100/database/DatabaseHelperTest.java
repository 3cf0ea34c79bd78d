/*
 * Runs one CarHisAddress history row through DatabaseHelper's whole cycle against the Robolectric
 * database. Two rows are saved with different save_time values. An ordered, limited query must
 * return the newer one. An update by id must be findable by its new name. A delete with id 0 must
 * leave the table empty.
 */
package com.elrevex.enterprisehouse100.database;

import com.elrevex.enterprisehouse100.car.bean.CarHisAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * Fills only the fields the test reads back; save_time is what the ordered query sorts on.
     */
    private static CarHisAddress trip(String start, long saveTime) {
        CarHisAddress address = new CarHisAddress();
        address.start_address_name = start;
        address.start_lat = 39.9;
        address.start_city_id = 1;
        address.save_time = saveTime;
        return address;
    }

    @Test
    public void historyRowsAreSavedQueriedNewestFirstUpdatedAndCleared() {
        DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        CarHisAddress older = trip("西单", 1000L);
        db.saveCarHisAddress(older);
        db.saveCarHisAddress(trip("国贸", 2000L));
        // Saving writes the generated row id back into the passed object, and the later update
        // relies on that id.
        assertTrue(older.id > 0);

        // Ordered by save_time, with true giving newest first, a limit of 1 and an offset of 0.
        // The limit keeps only 国贸 (2000) and drops 西单 (1000).
        List<CarHisAddress> newest = db.queryOrdered(CarHisAddress.class, null, null, "save_time", true, 1, 0);
        assertEquals(1, newest.size());
        assertEquals("国贸", newest.get(0).start_address_name);
        // A delta of 0.0 requires the double to come back from storage unchanged.
        assertEquals(39.9, newest.get(0).start_lat, 0.0);

        older.start_address_name = "西单北";
        db.update(CarHisAddress.class, older, older.id);
        List<CarHisAddress> found = db.query(CarHisAddress.class, "start_address_name=?", new String[]{"西单北"});
        assertEquals(1, found.size());
        assertEquals(older.id, found.get(0).id);

        // Id 0 clears every row, as the empty query that follows shows.
        db.delete(CarHisAddress.class, 0);
        assertEquals(0, db.query(CarHisAddress.class, null, null).size());
    }
}
