/*
 * Drives the hotel room-mate picker under Robolectric against a local test backend that answers
 * the organization user search. open() seeds three users, signs in, and launches the activity with
 * a capacity of 2 and an empty room-mate list. It then waits until the three rows are bound, so
 * each test starts from a filled list or builds its own second activity. Row 0 starts checked and
 * is returned along with the pick, so only one more colleague fits within the capacity. stop()
 * shuts the backend down after every test.
 */
package com.elrevex.enterprisehouse100.hotel.activity;

import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.json;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.row;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.text;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.CoreTesting;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.approval.ApprovalPerson;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.hotel.HotelTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Room-mates picked among colleagues, opened from the order form with the room's capacity and no room-mates yet. */
@RunWith(RobolectricTestRunner.class)
public class SelectColleagueActivityTest {
    private Backend backend;
    private SelectColleagueActivity activity;
    private RecyclerView colleagues;

    @Before
    public void open() throws Exception {
        backend = HotelTestSupport.startBackend();
        // The three cells start 138, 139 and 137, so all share the prefix "13" and each is told
        // apart by its third digit; the filter test depends on exactly this.
        backend.put(ApiUrls.USER_ORGANIZATION_SEARCH, json("{'users':[{'id':1,'user_id':1,'name':'张三','cell':'13800000000'},"
                + "{'id':2,'user_id':2,'name':'李四','cell':'13900000000'},{'id':3,'user_id':3,'name':'王五','cell':'13700000000'}]}"));
        CoreTesting.signIn(backend);
        // "capacity" caps how many rows may be checked at once, and "data" carries the room-mates
        // already chosen, here an empty ArrayList so that only the list itself is preset.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectColleagueActivity.class)
                .putExtra("capacity", 2).putExtra("data", new ArrayList<ApprovalPerson>());
        activity = Robolectric.buildActivity(SelectColleagueActivity.class, intent).setup().get();
        colleagues = activity.findViewById(R.id.hotel_select_people_recycler);
        // Rows appear only after the backend reply is handled, so setup blocks until all three are
        // bound before any test reads them.
        waitFor(() -> colleagues.getAdapter().getItemCount() == 3);
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void thePickedColleagueIsHandedBackWithTheUser() {
        View li = row(colleagues, 1);
        assertEquals("李四", text(li, R.id.colleague_person_tv_name));
        // Row 0 is checked before any click, so it already counts toward the capacity of 2 and
        // comes first in the result list.
        assertTrue(((CheckBox) row(colleagues, 0).findViewById(R.id.colleague_person_cb_check)).isChecked());

        li.findViewById(R.id.colleague_person_cb_check).performClick();
        assertTrue(activity.findViewById(R.id.hotel_select_colleague_confirm).isEnabled());
        activity.findViewById(R.id.hotel_select_colleague_confirm).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // "tongzhurenList" holds two people: the preset row 0 at index 0 and the colleague just
        // checked at index 1.
        ArrayList<?> picked = (ArrayList<?>) shadowOf(activity).getResultIntent().getSerializableExtra("tongzhurenList");
        assertEquals(2, picked.size());
        assertEquals("李四", ((ApprovalPerson) picked.get(1)).name);
    }

    /** A keyword typed quickly is filtered at its last keystroke, and shortening it widens the list again. */
    @Test
    public void colleaguesAreFilteredByTheWholeKeyword() throws Exception {
        EditText search = activity.findViewById(R.id.personal_list_et_search);
        // Two keystroke states set back to back; only the last one, "13", is applied, and it
        // matches all three cells, so the list stays at three instead of narrowing to the one 139
        // number.
        search.setText("139");
        search.setText("13");
        waitFor(() -> colleagues.getAdapter().getItemCount() == 3);
        // "137" matches only the third user's cell, so one row remains and it must be that user.
        search.setText("137");
        waitFor(() -> colleagues.getAdapter().getItemCount() == 1);
        assertEquals("王五", text(row(colleagues, 0), R.id.colleague_person_tv_name));
    }

    /** A room-mate picked before and a colleague found without a cell number are listed like the others. */
    @Test
    public void colleaguesWithoutACellAreListed() throws Exception {
        // A new reply for the same endpoint, used by the second activity built below: one user
        // with a cell and one without any cell field.
        backend.put(ApiUrls.USER_ORGANIZATION_SEARCH, json("{'users':[{'id':1,'user_id':1,'name':'张三','cell':'13800000000'},"
                + "{'id':4,'user_id':4,'name':'赵六'}]}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectColleagueActivity.class)
                .putExtra("capacity", 2).putExtra("data", new ArrayList<>(java.util.Arrays.asList(new ApprovalPerson("钱七"))));
        SelectColleagueActivity again = Robolectric.buildActivity(SelectColleagueActivity.class, intent).setup().get();
        RecyclerView listed = again.findViewById(R.id.hotel_select_people_recycler);
        // Two rows, the number of users in this reply; row 1 is the user without a cell, who is
        // still shown by name.
        waitFor(() -> listed.getAdapter().getItemCount() == 2);
        assertEquals("赵六", text(row(listed, 1), R.id.colleague_person_tv_name));
    }

    @Test
    public void noMoreThanTheCapacity() {
        // Row 0, checked from the start, plus row 1 makes two checked rows, reaching the capacity
        // of 2.
        row(colleagues, 1).findViewById(R.id.colleague_person_cb_check).performClick();
        CheckBox third = row(colleagues, 2).findViewById(R.id.colleague_person_cb_check);
        third.performClick();

        // The click on a third row is refused, so its checkbox stays unchecked.
        assertFalse(third.isChecked());
    }
}
