/*
 * Robolectric tests of PersonalListActivity, both as a traveller picker for booking forms and as
 * the frequent-contact manager, against a Backend from ServerTesting. setUp seeds four complete
 * contacts through contact(), two tagged with server_type "train" and two with "bus". Each contact
 * has one id card and is sent as JSON so server_type can be added. choose() builds the intent a
 * booking form sends, row() rebuilds a row view from the adapter for clicks, and each test waits
 * for the filtered count before acting.
 */
package com.elrevex.enterprisehouse100.unified.personal;

import static com.elrevex.enterprisehouse100.unified.ServerTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.unified.ServerTesting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

/** Picking travellers for a booking form and managing the frequent contacts. */
@RunWith(RobolectricTestRunner.class)
public class PersonalListActivityTest {
    /**
     * A fresh backend is started for each test and stopped in tearDown.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = ServerTesting.start();
        contact(1, "李四", "13900000001", "train", null);
        // Contact 2 carries the "myself" tag and is expected as the first train row.
        contact(2, "王五", "13900000002", "train", "myself");
        // Contact 3 has an empty mobile, which the single-choice test uses as an incomplete
        // traveller.
        contact(3, "赵六", "", "bus", null);
        contact(4, "钱七", "13900000004", "bus", null);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Both the contact and its certificate are marked fully, and the id card number ends in the
     * contact id, so each of the seeded numbers is distinct.
     */
    private void contact(int id, String name, String mobile, String serverType, String tag) {
        CommonContact contact = new CommonContact(name, mobile);
        contact.id = id;
        contact.tag = tag;
        contact.fully = true;
        Certificate idCard = new Certificate();
        idCard.id = "c" + id;
        idCard.kind = "idcard";
        idCard.kind_name = "身份证";
        idCard.no = "11010519491231002" + id;
        idCard.fully = true;
        contact.certificates = new ArrayList<>(Collections.singletonList(idCard));
        // Serialising to a JsonObject lets server_type be added, a property that is not set on the
        // bean here.
        com.google.gson.JsonObject record = new com.google.gson.Gson().toJsonTree(contact).getAsJsonObject();
        record.addProperty("server_type", serverType);
        backend.add(ApiUrls.CONTACTS, record);
    }

    /** Started as PersonalListLauncher.startMultiChoice / startChoiceList start it. */
    private static Activity choose(int serverType, int formType, int range, boolean simple) {
        // isSimple is only put when true, so a multi-choice intent carries no such extra;
        // "CommonContact" holds a list with one null element as the already-chosen travellers.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalListActivity.class);
        intent.putExtra("server_type", serverType);
        intent.putExtra("form_type", formType);
        if (simple) {
            intent.putExtra("isSimple", true);
        }
        intent.putExtra("range", range);
        intent.putExtra("isChoice", true);
        intent.putExtra("CommonContact", new ArrayList<CommonContact>(Collections.singletonList(null)));
        return Robolectric.buildActivity(PersonalListActivity.class, intent).setup().get();
    }

    private static ListView list(Activity screen) {
        return screen.findViewById(R.id.personal_list_lv);
    }

    private static View row(Activity screen, int position) {
        // A new view is built for each call, so a click reaches the listeners bound for that
        // position and not a view on screen.
        return list(screen).getAdapter().getView(position, null, list(screen));
    }

    private static String name(Activity screen, int position) {
        return ((TextView) row(screen, position).findViewById(R.id.person_list_tv_name)).getText().toString();
    }

    @Test
    public void trainPassengersAreTickedAndReturnedWithTheirCertificate() {
        // Multi-choice with server type 3 lists only the two train contacts, with the "myself"
        // entry in row 0.
        Activity screen = choose(3, 23, 5, false);
        waitFor(() -> list(screen).getAdapter().getCount() == 2);
        assertEquals("王五", name(screen, 0));       // the user's own entry comes first
        assertEquals(View.VISIBLE, screen.findViewById(R.id.personal_list_rl_top_tip).getVisibility());

        // Ticking row 1 picks contact 1 and sets the counter to 1; confirming returns that contact
        // with its certificate marked as selected.
        row(screen, 1).findViewById(R.id.person_list_iv_choice).performClick();
        assertEquals("1", ((TextView) screen.findViewById(R.id.personal_list_tv_count)).getText().toString());
        screen.findViewById(R.id.personal_list_tbv_sure).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        ArrayList<CommonContact> chosen = (ArrayList<CommonContact>) shadowOf(screen).getResultIntent()
                .getSerializableExtra("CommonContact");
        assertEquals(1, chosen.size());
        assertEquals("李四", chosen.get(0).name);
        assertTrue(chosen.get(0).certificates.get(0).isSelect);
    }

    @Test
    public void singleChoiceReturnsAtOnceButSendsAnIncompleteContactToBeCompleted() {
        // Single choice with server type 9 lists the two bus contacts, and row 0 is contact 3, the
        // one without a mobile.
        Activity screen = choose(9, 11, 1, true);
        waitFor(() -> list(screen).getAdapter().getCount() == 2);

        row(screen, 0).findViewById(R.id.person_list_iv_choice).performClick();   // 赵六 has no mobile
        assertEquals("请先完善所选人的相关信息", ShadowToast.getTextOfLatestToast());
        // The wait is needed because the edit screen is started after the toast, possibly on a
        // later pass of the looper.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(PersonalInfoNewActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("赵六", ((CommonContact) edit.getSerializableExtra("CommonContact")).name);
        // The form type the picker was opened with is passed on to the edit screen.
        assertEquals(11, edit.getIntExtra("form_type", 0));

        // A complete contact is returned with RESULT_OK at once, and the picker finishes.
        row(screen, 1).findViewById(R.id.person_list_iv_choice).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void hotelAndTransferPickersListTheirOwnTravellers() {
        // Contacts 5 and 6 are tagged hotel and car, and each picker must list only the one that
        // matches its server type.
        contact(5, "孙八", "13900000005", "hotel", null);
        contact(6, "周九", "13900000006", "car", null);
        Activity hotel = choose(6, 11, 1, true);       // as HotelOrderActivity picks the guests
        waitFor(() -> list(hotel).getAdapter().getCount() == 1);
        assertEquals("孙八", name(hotel, 0));

        Activity transfer = choose(2, 11, 1, true);    // as EstimateOrderActivity picks the passenger
        waitFor(() -> list(transfer).getAdapter().getCount() == 1);
        assertEquals("周九", name(transfer, 0));
    }

    @Test
    public void frequentContactsAreSearchedAndDeleted() {
        // Without extras the screen opens as the contact manager and lists all four contacts.
        Activity screen = Robolectric.buildActivity(PersonalListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalListActivity.class)).setup().get();
        waitFor(() -> list(screen).getAdapter().getCount() == 4);

        ((EditText) screen.findViewById(R.id.personal_list_et_search)).setText("1390000000");
        ((EditText) screen.findViewById(R.id.personal_list_et_search)).setText("13900000004");
        waitFor(() -> list(screen).getAdapter().getCount() == 1);
        assertEquals("钱七", name(screen, 0));

        row(screen, 0).findViewById(R.id.person_list_iv_edit).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView items = (ListView) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
        // Item 1 of the dialog's list is the delete entry, clicked with position 1 and id 1.
        items.performItemClick(null, 1, 1);                       // 删除

        waitFor(() -> list(screen).getAdapter().getCount() == 0);
        // The delete reached the backend, whose CONTACTS array drops from four entries to three.
        assertEquals(3, backend.get(ApiUrls.CONTACTS).getAsJsonArray().size());
    }

    @Test
    public void aTravellerIsAddedFromFrequentContactsWithTheServersCertificateTypesAndTags() {
        Activity screen = Robolectric.buildActivity(PersonalListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalListActivity.class)).setup().get();
        waitFor(() -> list(screen).getAdapter().getCount() == 4);
        // The add button opens PersonalInfoNewActivity with the certificate types and tags lists,
        // and the assertions check the first entry of each.
        screen.findViewById(R.id.toolbar_iv_add).performClick();

        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(PersonalInfoNewActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("身份证", ((ArrayList<CertificateType>) add.getSerializableExtra("Certificate")).get(0).text);
        assertEquals("本人", ((ArrayList<PersonalTag>) add.getSerializableExtra("PersonalTag")).get(0).text);
    }
}
