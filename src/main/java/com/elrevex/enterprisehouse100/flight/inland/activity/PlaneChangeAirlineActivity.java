/*
 * Lets the user pick a replacement flight for an order change, one date at a time. Intent extras
 * supply the order number, the change cause, the start date and a first PlaneChangeBean; onCreate
 * reads them, binds the views and fills the list from that bean. The before and next strips move
 * the selected date (mToGo) and its two neighbours by one day and query the change-search endpoint
 * again, while the middle strip opens a calendar whose pick comes back through onActivityResult.
 * Each response carrying data replaces bean and redraws through updateCurrentUi, and returnResult
 * hands the chosen flight back to the caller.
 */
package com.elrevex.enterprisehouse100.flight.inland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.flight.inland.adapter.PlaneChangeFlightAdapter;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneChangeBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneChangeFlightBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneChangePsBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInfoOrderBean;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarSelectLauncher;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 改签时选择具体航班
 */
public class PlaneChangeAirlineActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private TextView mTvFrom, mTvTogo;
    private ImageView mEmptyImage;
    private ImageView mErrorBackgroud;
    private RelativeLayout mBefore;
    private RelativeLayout mToday;
    private RelativeLayout mNext;
    private TextView mBeforeText;
    private TextView mTodayText;
    private TextView mLaterText;
    private ListView mListView;
    private PlaneChangeFlightAdapter adapter;
    /**
     * mToGo is the selected date sent as change_date; mBefore1 and mNext1 are the neighbours shown
     * on the side strips, kept one day below and one day above it; mOriginal is the reference date
     * that beforeData and onActivityResult compare against.
     */
    private CalendarDate mOriginal, mToGo, mNext1, mBefore1;

    /**
     * Refilled from bean on every updateCurrentUi and passed back whole in returnResult.
     */
    private ArrayList<PlaneChangePsBean> passangerList;
    private List<PlaneChangeFlightBean> flightList;
    private PlaneInfoOrderBean infoOrderBean;
    private PlaneChangeBean bean;

    private String orderNo;
    private String causeCode;
    /**
     * Tag attached to every change-search request sent from this screen.
     */
    public final String requestTag = getClass().getSimpleName() + "_flight_change_apply_data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plane_change_airline);
        // Order matters: the intent data is read first because getDate needs mToGo, and the views
        // are bound before updateCurrentUi writes to them.
        initIntentData();
        initView();
        updateCurrentUi();
    }

    private void initIntentData() {
        causeCode = getIntent().getStringExtra("causeCode");
        orderNo = getIntent().getStringExtra("order_no");
        // These extras are read without null checks; "cd" and "data" must be present, since
        // getDate dereferences mToGo and updateCurrentUi dereferences bean.
        mToGo = (CalendarDate) getIntent().getExtras().get("cd");
        bean = (PlaneChangeBean) getIntent().getExtras().get("data");
        infoOrderBean = (PlaneInfoOrderBean) getIntent().getExtras().get("OrderInfo");

        mOriginal = new CalendarDate();
        mBefore1 = new CalendarDate();
        mNext1 = new CalendarDate();

        // Derives the neighbour dates from the start date so all three strips agree before the
        // first draw.
        getDate();
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.plane_change_back);
        mTvFrom = (TextView) findViewById(R.id.plane_change_from);
        mTvTogo = (TextView) findViewById(R.id.plane_change_togo);

        mBefore = (RelativeLayout) findViewById(R.id.plane_change_before);
        mToday = (RelativeLayout) findViewById(R.id.plane_change_today);
        mNext = (RelativeLayout) findViewById(R.id.plane_change_next);
        mBeforeText = (TextView) findViewById(R.id.before_text);
        mTodayText = (TextView) findViewById(R.id.today_text);
        mLaterText = (TextView) findViewById(R.id.later_text);

        mListView = (ListView) findViewById(R.id.plane_change_listview);
        mEmptyImage = (ImageView) findViewById(R.id.error_empty);
        mErrorBackgroud = (ImageView) findViewById(R.id.error_background);

        mBack.setOnClickListener(this);
        mBefore.setOnClickListener(this);
        mToday.setOnClickListener(this);
        mNext.setOnClickListener(this);
    }

    /**
     * Runs at start-up and after every search response with data; it redraws the date strips,
     * re-evaluates the before strip and rebuilds both lists from the current bean.
     */
    private void updateCurrentUi() {
        updateDateView();
        beforeData();

        // Route labels come from the order info extra; without it the texts stay as laid out.
        if (infoOrderBean != null) {
            mTvFrom.setText(infoOrderBean.dept_city);
            mTvTogo.setText(infoOrderBean.arr_city);
        }

        if (flightList == null) {
            flightList = new ArrayList<>();
        }
        if (passangerList == null) {
            passangerList = new ArrayList<>();
        }
        // The same list instances are cleared and refilled, so the adapter keeps pointing at them;
        // a new bean with a null or empty segment list leaves the list empty instead of showing
        // the previous date's flights.
        flightList.clear();
        passangerList.clear();
        if (bean.changeFlightSegmentList != null && bean.changeFlightSegmentList.size() > 0) {
            flightList.addAll(bean.changeFlightSegmentList);
        }
        if (bean.pasenger != null && bean.pasenger.size() > 0) {
            passangerList.addAll(bean.pasenger);
        }

        // The adapter is created once and afterwards only given new data; setAdapter is still
        // called every time.
        if (adapter == null) {
            adapter = new PlaneChangeFlightAdapter(this, flightList);
        } else {
            adapter.setData(flightList);
        }
        mListView.setAdapter(adapter);
    }

    /**
     * Returns the chosen flight with the passengers, the current date and the latest bean to the
     * starting activity as RESULT_OK, then closes this screen.
     */
    public void returnResult(PlaneChangeFlightBean air) {
        Intent intent = new Intent();
        intent.putExtra("air", air);
        intent.putExtra("passenger", passangerList);
        intent.putExtra("CalendarDate", mToGo);
        intent.putExtra("data", bean);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plane_change_back:
                finish();
                break;
            case R.id.plane_change_before:
                // The three dates move back one day only when compare returns 2; otherwise the
                // labels are redrawn and a search runs for the unchanged date.
                if (CalendarDate.compare(mOriginal, mToGo) == 2) {
                    mBefore1.setDay(mBefore1.getDay() - 1);
                    mToGo.setDay(mToGo.getDay() - 1);
                    mNext1.setDay(mNext1.getDay() - 1);
                }

                updateDateView();
                requestChangeData();
                beforeData();
                break;
            case R.id.plane_change_next:
                // There is no upper limit here; all three dates advance together, so mBefore1 and
                // mNext1 stay one day either side of mToGo.
                mBefore1.setDay(mBefore1.getDay() + 1);
                mToGo.setDay(mToGo.getDay() + 1);
                mNext1.setDay(mNext1.getDay() + 1);

                requestChangeData();
                updateDateView();
                beforeData();
                break;
            case R.id.plane_change_today:
                // Request code 100 is the one onActivityResult matches to take the picked date.
                CalendarSelectLauncher.startCalendarSelect(PlaneChangeAirlineActivity.this, 180, mToGo, 100);
                break;

            default:
                break;
        }
    }

    /**
     * 请求改签航班数据
     */
    public void requestChangeData() {
        String url = ApiUrls.CHANGE_SEARCH;
        // Without a connection only the empty image is shown; the request is still sent, and the
        // error path reports the failure.
        if (!NetworkUtil.isNetworkConnected(this)) {
            mEmptyImage.setVisibility(View.VISIBLE);
        }

        GetRequest<ResultResponse<PlaneChangeBean>> request = HttpRequests.get(url);
        request.tag(requestTag);
        request.params("order_no", orderNo);
        request.params("change_date", mToGo.yyyy_MM_dd);
        request.params("change_cause_id", causeCode);
        request.execute(new JsonCallback<ResultResponse<PlaneChangeBean>>(PlaneChangeAirlineActivity.this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<PlaneChangeBean>> response) {
                PlaneChangeBean data = response.body().data;
                if (data != null) {
                    // A response without data leaves bean, the list and the empty image unchanged.
                    bean = data;
                    mEmptyImage.setVisibility(View.GONE);
                    updateCurrentUi();
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<PlaneChangeBean>> response) {
                // Errors are shown in a dialog; dates already moved by onClick stay moved.
                DialogUtil.showMessageDialog(PlaneChangeAirlineActivity.this, response.getException().getMessage(), "我知道了");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // The picker returns a list of dates; only the first becomes the new selection.
            mToGo = ((ArrayList<CalendarDate>) data.getExtras().get("CalendarDate")).get(0);
            // When compare returns 2, month and day are copied from mOriginal, pulling the
            // selection back to the reference date; the year is left as picked.
            if (CalendarDate.compare(mToGo, mOriginal) == 2) {
                mToGo.setMonth(mOriginal.getMonth());
                mToGo.setDay(mOriginal.getDay());
            }

            // Neighbour dates are rebuilt from the new mToGo before the labels are drawn.
            getDate();
            updateDateView();

            requestChangeData();
            beforeData();
        }
    }

    /**
     * Copies mToGo's month and day, not its year, into both neighbours and then shifts them; a
     * selection on day 15 gives day 14 and day 16.
     */
    private void getDate() {
        mBefore1.setMonth(mToGo.getMonth());
        mBefore1.setDay(mToGo.getDay());
        mBefore1.setDay(mBefore1.getDay() - 1);

        mNext1.setMonth(mToGo.getMonth());
        mNext1.setDay(mToGo.getDay());
        mNext1.setDay(mNext1.getDay() + 1);
    }

    private void updateDateView() {
        mTodayText.setText(mToGo.MM_dd + " " + DateTimeUtil.getWeekday(mToGo));
        mBeforeText.setText(mBefore1.MM_dd + " " + DateTimeUtil.getWeekday(mBefore1));
        mLaterText.setText(mNext1.MM_dd + " " + DateTimeUtil.getWeekday(mNext1));
    }

    /**
     * Disables the before strip exactly when mToGo and mOriginal share day and month; the year is
     * not compared, so matching day and month in different years also disable it.
     */
    public void beforeData() {
        if (mToGo.getDay() == mOriginal.getDay() && mToGo.getMonth() == mOriginal.getMonth()) {
            mBefore.setEnabled(false);
        } else {
            mBefore.setEnabled(true);
        }
    }

}
