/*
 * Static helpers shared by the hotel tests; the class has a private constructor and is never
 * instantiated. startBackend starts a backend, signs in the number 13800000000 and installs the
 * token as a common Authorization header on HttpRequests, so later requests in the test carry it;
 * it also initialises the image loader when needed. json, stay and HOTEL build test input, waitFor
 * pumps the main looper until a condition holds, and row, text and cancelWithReason read or drive
 * screens.
 */
package com.elrevex.enterprisehouse100.hotel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpHeaders;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.util.ImageLoaderConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared by the hotel tests: the signed-in backend stand-in, waiting for answers, reading rows. */
public final class HotelTestSupport {
    /**
     * A hotel detail answer for id 5 with two room types, each with one product and one plan dated
     * 2030-05-01: 大床房 at 500 with meal 无早 and rate R1, and 双床房 at 600 with meal 双早 and rate R2. It
     * is written with single quotes for json.
     */
    public static final String HOTEL = "{'hotel':{'id':5,'name':'外滩酒店','address':'中山东一路1号','phone':'021-1',"
            + "'city':'上海','district':'黄浦区','latitude':'31.24','longitude':'121.49','star':4,'score':4.6},'rooms':["
            + "{'room_type_name':'大床房','image_urls':[],'products':[{'rate_type_name':'标准价','rate_type_id':'R1','price':500,"
            + "'meal':'无早','bed_type':'大床','capacity':'2','cancel_policy':{'allowed':true},"
            + "'plans':[{'date':'2030-05-01','room_nums':5,'price':500,'cancel_policy':{'allowed':true}}]}]},"
            + "{'room_type_name':'双床房','image_urls':[],'products':[{'rate_type_name':'含早价','rate_type_id':'R2','price':600,"
            + "'meal':'双早','bed_type':'双床','capacity':'2','cancel_policy':{'allowed':true},"
            + "'plans':[{'date':'2030-05-01','room_nums':3,'price':600,'cancel_policy':{'allowed':true}}]}]}]}";

    private HotelTestSupport() {
    }

    /** Starts the stand-in and signs the seeded user in, as the app does before any hotel screen. */
    public static Backend startBackend() throws Exception {
        Backend backend = Backend.start();
        HttpHeaders headers = new HttpHeaders();
        // The token returned by signing in on the backend is sent as "Token token=" followed by
        // its value.
        headers.put("Authorization", "Token token=" + backend.signIn("13800000000"));
        HttpRequests.getInstance().addCommonHeaders(headers);
        // The loader is reached through getInstance and keeps its state across tests in the same
        // process, so it is initialised only when it is not already set up.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfig.initImageLoader(RuntimeEnvironment.getApplication());
        }
        return backend;
    }

    /** JSON written with single quotes. */
    public static JsonElement json(String text) {
        // Every single quote becomes a double quote, so {'a':'b'} parses as {"a":"b"}; an
        // apostrophe inside a value would be turned into a quote too.
        return JsonParser.parseString(text.replace('\'', '"'));
    }

    /**
     * Answers that arrive on other threads get up to 10 seconds of wall-clock time.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round advances the main looper 50 ms, which runs delayed tasks due by then, and
            // sleeps 10 ms so other threads can deliver. A condition that turns true after three
            // rounds costs about 30 ms of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // A final idle runs what the last round posted, then the assertion fails the test if the
        // deadline passed without the condition holding.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** The start and end dates and the city the hotel screens are opened with. */
    public static Intent stay(Intent intent, String cityName) {
        City city = new City();
        city.short_name = cityName;
        // A one-night stay from 1 to 2 May 2030, which matches the plan date in HOTEL; cur_screen
        // is always "-1".
        return intent.putExtra("start_calendar", new CalendarDate(2030, 5, 1))
                .putExtra("end_calendar", new CalendarDate(2030, 5, 2))
                .putExtra("city", city)
                .putExtra("cur_screen", "-1");
    }

    /** The row at the position, bound as the list binds it. */
    @SuppressWarnings("unchecked")
    public static View row(RecyclerView list, int position) {
        // The holder is created and bound directly instead of being read from the laid-out list,
        // so any position can be read whether or not it is on screen. Each call builds a fresh
        // view, so state set by clicking one returned view is visible only through the adapter's
        // data.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Cancels the order the detail shows, as a user does: 取消订单, then the reason written and confirmed. */
    public static void cancelWithReason(Activity detail, String reason) {
        // The toolbar's right text opens the cancel-reason dialog, which is then taken as the
        // latest dialog shown.
        detail.findViewById(R.id.toolbar_tv_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.cancle_reason_et_reason)).setText(reason);
        // The reason is set before confirm is clicked, so confirm acts on a filled field.
        dialog.findViewById(R.id.cancle_reason_tv_comfirm).performClick();
    }
}
