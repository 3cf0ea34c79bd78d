/*
 * Fills in the generated form of PersonalInfoNewActivity and saves through the toolbar's right
 * button, against a local Backend. open passes form_type, server_type, two certificate types and
 * an empty tag list, plus the contact to edit or null for a new one. Each row's field is found by
 * its row index used as a view id. saved waits for the screen to finish and returns the
 * CommonContact it sends back, which the tests compare with what the backend stored.
 */
package com.elrevex.enterprisehouse100.unified.personal;

import static com.elrevex.enterprisehouse100.unified.ServerTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.unified.ServerTesting;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Adding and editing a traveller, started the way PersonalListActivity.openPersonalInfo starts it. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoNewActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = ServerTesting.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * The first certificate type in the list is the one the kind row shows by default, so ID card
     * comes first here.
     */
    private static Activity open(int serverType, int formType, CommonContact contact) {
        ArrayList<CertificateType> types = new ArrayList<>();
        types.add(type("身份证", "idcard"));
        types.add(type("护照", "passport"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalInfoNewActivity.class);
        intent.putExtra("form_type", formType);
        intent.putExtra("server_type", serverType);
        intent.putExtra("Certificate", types);
        intent.putExtra("PersonalTag", new ArrayList<PersonalTag>());
        intent.putExtra("CommonContact", contact);
        return Robolectric.buildActivity(PersonalInfoNewActivity.class, intent).setup().get();
    }

    private static CertificateType type(String text, String name) {
        CertificateType type = new CertificateType();
        type.text = text;
        type.name = name;
        return type;
    }

    /** Row i's field carries the id i; a tap lets it take typing. */
    private static EditText field(Activity screen, int row) {
        // Searching inside the form container keeps the small row-index ids from matching views
        // elsewhere in the layout; null comes back when the form has no such row.
        return screen.findViewById(R.id.personal_info_ll_container).findViewById(row);
    }

    private static void type(Activity screen, int row, String text) {
        field(screen, row).performClick();
        field(screen, row).setText(text);
    }

    private static CommonContact saved(Activity screen) {
        screen.findViewById(R.id.toolbar_tv_right).performClick();
        // The helper waits until the screen finishes and requires RESULT_OK before it reads the
        // contact the screen returns.
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return (CommonContact) shadowOf(screen).getResultIntent().getSerializableExtra("CommonContact");
    }

    @Test
    public void newBusContactIsSavedAndReturned() {
        // server_type 9 with form_type 11 gives a form with name at row 0 and mobile at row 1, and
        // the backend stores the contact with server_type bus.
        Activity screen = open(9, 11, null);
        type(screen, 0, "孙八");
        type(screen, 1, "13900000008");

        CommonContact contact = saved(screen);

        assertEquals("孙八", contact.name);
        assertEquals("13900000008", contact.mobile);
        JsonObject stored = backend.get(ApiUrls.CONTACT_DETAIL + contact.id).getAsJsonObject();
        assertEquals("bus", stored.get("server_type").getAsString());
    }

    @Test
    public void trainPassengerIdCardFillsSexAndBirthdayAndMobileIsChecked() {
        Activity screen = open(3, 23, null);
        // rows: name 0, sex 1, birthday 2, mobile 3, email 4, kind 5, number 6, default 7
        assertEquals("身份证", field(screen, 5).getText().toString());
        // The birthday row starts hidden: the grandparent of its field is the row container, and
        // that container is GONE.
        assertEquals(View.GONE, ((View) field(screen, 2).getParent().getParent()).getVisibility());

        type(screen, 0, "周九");
        // Typing the 18-digit ID number fills the birthday from its digits 19491231 as 1949-12-31,
        // and the even 17th digit, 2, selects the women icon for sex.
        type(screen, 6, "110105194912310025");
        assertEquals("1949-12-31", field(screen, 2).getText().toString());
        ImageView sex = ((View) field(screen, 1).getParent()).findViewById(R.id.table_form_iv_right);
        assertEquals(R.mipmap.personal_icon_buttom_women, shadowOf(sex.getDrawable()).getCreatedFromResId());

        // A five-digit mobile number is rejected with a toast and the screen stays open; the valid
        // number entered next lets the save go through.
        type(screen, 3, "12345");
        screen.findViewById(R.id.toolbar_tv_right).performClick();
        assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());

        type(screen, 3, "13900000009");
        CommonContact contact = saved(screen);
        // The stored contact's first certificate has kind idcard and exactly the number that was
        // typed.
        JsonObject card = backend.get(ApiUrls.CONTACT_DETAIL + contact.id).getAsJsonObject()
                .getAsJsonArray("certificates").get(0).getAsJsonObject();
        assertEquals("idcard", card.get("kind").getAsString());
        assertEquals("110105194912310025", card.get("no").getAsString());
    }

    @Test
    public void withNoCertificateTypesTheFormOpensWithoutACertificateGroup() {
        // the list screen passes an empty list once the server answered no certificate types
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalInfoNewActivity.class);
        intent.putExtra("form_type", 23);
        intent.putExtra("server_type", 3);
        intent.putExtra("Certificate", new ArrayList<CertificateType>());
        intent.putExtra("PersonalTag", new ArrayList<PersonalTag>());
        // The cast picks the Serializable overload of putExtra, so the extra is present but holds
        // null, just as in a new-contact start.
        intent.putExtra("CommonContact", (CommonContact) null);
        Activity screen = Robolectric.buildActivity(PersonalInfoNewActivity.class, intent).setup().get();
        // rows: name 0, sex 1, birthday 2, mobile 3, email 4, and no kind or number row
        assertNotNull(field(screen, 4));
        assertNull(field(screen, 5));
        assertEquals(View.GONE, screen.findViewById(R.id.personal_info_ll_add).getVisibility());
    }

    @Test
    public void existingContactIsUpdatedInPlace() {
        // An existing contact with id 10 is seeded first; saving with only the mobile changed
        // updates that record, and the contacts list keeps a single entry, so no duplicate is
        // created.
        CommonContact known = new CommonContact("吴十", "13900000010");
        known.id = 10;
        backend.add(ApiUrls.CONTACTS, known);

        Activity screen = open(9, 11, known);
        type(screen, 1, "13900000011");
        saved(screen);

        JsonObject stored = backend.get(ApiUrls.CONTACT_DETAIL + known.id).getAsJsonObject();
        assertEquals("13900000011", stored.get("mobile").getAsString());
        assertEquals(1, backend.get(ApiUrls.CONTACTS).getAsJsonArray().size());
    }
}
