/*
 * Robolectric tests that drive the account screens opened from the mine tab, against a Backend
 * from CoreTesting, with a user signed in before each test. Each test seeds any answer it needs
 * with backend.put or backend.add, builds the screen with Robolectric.buildActivity(...).setup(),
 * and then reads its views, toasts or next started activity. Values that arrive from the backend
 * are checked through waitFor, while purely local effects are asserted right after the click.
 * Results between screens are passed by hand: the result a child screen sets is handed to the
 * parent with receiveResult.
 */
package com.elrevex.enterprisehouse100.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.bean.user.UserLogin;
import com.elrevex.enterprisehouse100.unified.personal.PersonalListActivity;
import com.elrevex.enterprisehouse100.util.StringUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static com.elrevex.enterprisehouse100.activity.CoreTesting.click;
import static com.elrevex.enterprisehouse100.activity.CoreTesting.nextScreen;
import static com.elrevex.enterprisehouse100.activity.CoreTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens the mine tab opens: profile, company code, wallet, invoice title, frequently used, Botao orders, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Obtained in setUp and stopped in tearDown; tests seed it before building the screen that
     * reads from it.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = CoreTesting.start();
        // Every test here runs signed in; the profile check below expects that user's name and
        // CoreTesting.CELL.
        CoreTesting.signIn(backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Reads a TextView's current text as a String; it throws ClassCastException if the id is not a
     * TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheUserAndTheNameIsChanged() {
        Activity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        assertEquals("张三", text(profile, R.id.tv_user_name));
        assertEquals(CoreTesting.CELL, text(profile, R.id.tv_user_phone));
        click(profile, R.id.tv_user_name);
        ShadowActivity.IntentForResult rename = shadowOf(profile).getNextStartedActivityForResult();
        // The rename screen is started for a result; the profile later gets that result through
        // receiveResult with this same intent.
        assertEquals(100, rename.requestCode);

        Activity name = Robolectric.buildActivity(MyProfileNameActivity.class, rename.intent).setup().get();
        ((EditText) name.findViewById(R.id.et_name)).setText("");
        click(name, R.id.toolbar_tv_right);
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) name.findViewById(R.id.et_name)).setText("李四");
        click(name, R.id.toolbar_tv_right);
        // A valid name closes the screen only later, so the test waits for finishing before it
        // reads the result code.
        waitFor(name::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(name).getResultCode());
        // Robolectric does not hand the child's result to the parent by itself; the new name shows
        // only after the profile has handled it, hence the wait.
        shadowOf(profile).receiveResult(rename.intent, Activity.RESULT_OK, null);
        waitFor(() -> "李四".equals(text(profile, R.id.tv_user_name)));
    }

    /** A cropped picture is uploaded as the avatar; a crop that comes back without one is let be. */
    @Test
    public void aCroppedPictureIsUploadedAsTheAvatar() {
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        // This cancelled result carries no "data" bitmap; if the profile tried to read one here,
        // the test would fail before the real upload below.
        profile.onActivityResult(1003, Activity.RESULT_CANCELED, new Intent().putExtra("return-data", true));
        // A 150x150 ARGB_8888 bitmap under "data" is taken as the cropped picture; the upload's
        // success toast arrives later, so it is waited for.
        profile.onActivityResult(1003, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
        waitFor(() -> "上传头像成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void companyCodeIsShownForSharing() {
        Activity qr = Robolectric.buildActivity(EnterpriseQRAcitivity.class).setup().get();

        // Only checks that a bitmap was put into the image view; LoginActivityKTTest decodes its
        // contents.
        assertNotNull(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_enterprise_image)).getDrawable()).getBitmap());
    }

    @Test
    public void walletShowsTheCompanyAccount() {
        Map<String, Object> wallet = new HashMap<>();
        wallet.put("is_credit", true);
        wallet.put("total_amount", 50000);
        wallet.put("surplus_amount", 1234.5);
        // total_amount is an int and surplus_amount a double, so both number forms in the answer
        // are read.
        backend.put(ApiUrls.MANAGER_ACCOUNT_INFO, wallet);
        Activity screen = Robolectric.buildActivity(MyWalletActivity.class).setup().get();

        // Both sides use StringUtil.formatAmount, so the check holds whatever its rounding: 1234.5
        // must show exactly as formatAmount(1234.5) gives it.
        waitFor(() -> text(screen, R.id.my_wallet_tv_cur_amount).equals(StringUtil.formatAmount(1234.5)));
        // Once the current amount shows, the answer has been applied, so the total is checked
        // without waiting.
        assertEquals(StringUtil.formatAmount(50000), text(screen, R.id.my_wallet_tv_total_amount));
    }

    @Test
    public void invoiceTitleIsShown() {
        Map<String, Object> invoice = new HashMap<>();
        invoice.put("organization_name", "示例科技有限公司");
        invoice.put("tax_no", "91110000000000000X");
        backend.put(ApiUrls.INVOICE_HEAD, invoice);
        Activity screen = Robolectric.buildActivity(InvoiceDetailActivity.class).setup().get();

        waitFor(() -> text(screen, R.id.tax_number).equals("91110000000000000X"));
        // Checked without waiting, after the tax number from the same answer has appeared.
        assertEquals("示例科技有限公司", text(screen, R.id.company_name));
    }

    @Test
    public void frequentlyUsedOpensTheTravellers() {
        Activity screen = Robolectric.buildActivity(FrequentlyUseActivity.class).setup().get();
        click(screen, R.id.rl_passenger_info);

        // nextScreen names the class of the next started activity; the passenger row must open the
        // traveller list.
        assertEquals(PersonalListActivity.class.getName(), nextScreen(screen));
    }

    @Test
    public void botaoOrdersAreListed() {
        Map<String, Object> order = new HashMap<>();
        order.put("hotel_name", "铂涛酒店");
        order.put("check_in_time", "2024-05-03T14:00:00");
        order.put("check_out_time", "2024-05-05T12:00:00");
        order.put("room_unm", "1");
        order.put("total_price", "300");
        Map<String, Object> botao = new HashMap<>();
        botao.put("no", "B100");
        botao.put("service_order", order);
        // Seeds one order under the page-1 list URL, so the list must end with exactly one row.
        backend.add(ApiUrls.getBotaoOrdersUrl(1), botao);
        Activity screen = Robolectric.buildActivity(OnlineHotelListNewActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.online_hotel_list_lv_train);

        waitFor(() -> list.getAdapter().getCount() == 1);
        // getView with a null convertView inflates a fresh row for item 0, so its hotel name can
        // be read without laying out the list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("铂涛酒店", ((TextView) row.findViewById(R.id.online_hotel_tv_name)).getText().toString());
    }

    @Test
    public void logoutEndsTheSession() {
        Activity about = Robolectric.buildActivity(AboutUsActivityKT.class).setup().get();
        click(about, R.id.about_us_tbv_logout);

        // Both checks follow the click directly: logout finishes the screen and clears the kept
        // session without waiting on the backend.
        assertTrue(about.isFinishing());
        assertFalse(UserLogin.getUserLogin(about).isLogin);
    }
}
