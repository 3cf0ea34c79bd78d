/*
 * A bottom-sheet filter for a flight list. Its time, airport and airline pages sit in a tabbed
 * pager and all edit one shared PlaneServiceList, which also holds the sort index and direction
 * flag. show pushes the saved criteria into the pages. confirm and setCurIndex pull the page state
 * back, then filter and order the stored copy of the flights and pass the result to the callback.
 * reset clears the selections and hands back the unfiltered copy.
 */
package com.elrevex.enterprisehouse100.flight.inland.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.inland.adapter.PlaneFiltrationPagerAdapter;
import com.elrevex.enterprisehouse100.flight.inland.pager.AirlineFilterView;
import com.elrevex.enterprisehouse100.flight.inland.pager.AirportFilterView;
import com.elrevex.enterprisehouse100.flight.inland.pager.BaseView;
import com.elrevex.enterprisehouse100.flight.inland.pager.TimeFilterView;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneServiceBean;
import com.elrevex.enterprisehouse100.flight.inland.planescreen.PlaneServiceCallback;
import com.elrevex.enterprisehouse100.flight.inland.planescreen.PlaneServiceList;
import com.elrevex.enterprisehouse100.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选工具.
 */
public class PlaneFiltrationDialog extends Dialog implements View.OnClickListener {

    /**
     * These titles must stay in the same order as the pages added in initView: time, airport,
     * airline.
     */
    private String[] tabTitles = {"出发时段", "机场", "航空公司"};
    private TextView reset_btn, confirm_btn;
    private TabLayout tabLayout;
    private MyViewPager viewPager;

    private PlaneFiltrationPagerAdapter adapter;
    private List<BaseView> views;

    private Context context;
    private PlaneServiceCallback callback;

    /**
     * Private copy of the flights. setBeans refills it in place, so later changes to the caller's
     * list do not reach it.
     */
    private List<PlaneServiceBean> beans = new ArrayList<>();
    private PlaneServiceList serviceList = new PlaneServiceList();

    private TimeFilterView timeView;
    private AirportFilterView airportView;
    private AirlineFilterView airlineView;

    public PlaneFiltrationDialog(Context context, PlaneServiceCallback callback ,
                                 List<PlaneServiceBean> beanList
            , int current , boolean isAsc) {
        super(context, R.style.dialog);
        this.context = context;
        // Seeds the sort index and direction flag that getOrderList uses.
        serviceList.curIndex = current;
        serviceList.flag = isAsc;
        this.callback = callback;
        // The pages are built here rather than in onCreate, so setBeans, confirm and reset work
        // before the dialog is first shown.
        timeView = new TimeFilterView(context);
        airportView = new AirportFilterView(context, beanList);
        airlineView = new AirlineFilterView(context, beanList);
        this.setBeans(beanList);
    }

    /**
     *
     * @param beans
     *  更新数据.
     */
    public void setBeans(List<PlaneServiceBean> beans) {
        // A null list leaves the copy empty. The airport and airline pages are then rebuilt from
        // the copy.
        this.beans.clear();
        if(beans != null) {
            this.beans.addAll(beans);
        }
        airportView.setData(this.beans);
        airlineView.setData(this.beans);
    }

    public boolean isChanged() {
        // Compares each criterion with its default: cabin -1, a time window from 0 to 24*60 = 1440
        // minutes, direct off, and three empty selection lists. For example, start = 360 makes
        // this true. The sort index and flag are not checked.
        if(!(serviceList.cabin == -1
                && serviceList.end == 24 * 60
                && serviceList.start == 0
                && !serviceList.direct
                && serviceList.airprot_end.size() == 0
                && serviceList.airprot_start.size() == 0
                && serviceList.carrier.size() == 0)) {
            return true;
        }
        return false;
    }

    public void confirm() {
        // onNoResult fires before every filter run, and onListReady follows once the result is
        // ready.
        callback.onNoResult();
        applyFilter();
    }

    /**
     * Changes only the ordering, then re-runs the filter with the pages' current state, even while
     * the dialog is hidden.
     */
    public void setCurIndex(int current, boolean desc) {
        callback.onNoResult();
        this.serviceList.curIndex = current;
        this.serviceList.flag = desc;
        applyFilter();
    }

    public void reset() {
        airportView.clearSelection();
        airlineView.clearSelection();
        this.serviceList.reset();
        // Returns the full copy without passing it through getOrderList.
        callback.onListReady(beans);
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_plane_filtration_home);
        setPosition();
        initView();
    }

    /**
     * 设置提示dialog的位置.
     */
    private void setPosition() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        /*
          手机高度.
         */
        int height = dm.heightPixels;

        /*
          手机宽度.
         */
        int width = dm.widthPixels;

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        window.setWindowAnimations(R.style.AnimBottom);
        lp.width = width;
        // Full width and 70% of the height, anchored at the bottom. For example, a 1920-pixel-tall
        // screen gives a 1344-pixel sheet.
        lp.height = (int)(height * 0.7f);

        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    private void initView() {
        reset_btn = (TextView)findViewById(R.id.plane_book_popup_reset);
        confirm_btn = (TextView)findViewById(R.id.plane_book_popup_confirm);

        tabLayout = (TabLayout)findViewById(R.id.plane_filtration_tab_layout);
        viewPager = (MyViewPager)findViewById(R.id.plane_filtration_viewpager);

        reset_btn.setOnClickListener(this);
        confirm_btn.setOnClickListener(this);

        views = new ArrayList<BaseView>();

        views.add(timeView);
        views.add(airportView);
        views.add(airlineView);

        adapter = new PlaneFiltrationPagerAdapter(context ,views , tabTitles);

        viewPager.setAdapter(adapter);

        // Keeps all three pages alive, so their selections survive tab switches and can be read in
        // applyFilter.
        viewPager.setOffscreenPageLimit(views.size());

        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void show() {
        super.show();
        // Done after super.show, which runs onCreate on the first show, so the pages are already
        // attached to the pager.
        timeView.restoreRange(serviceList);
        airportView.applySelection(serviceList);
        airlineView.applySelection(serviceList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plane_book_popup_reset:
                reset();
                break;
            case R.id.plane_book_popup_confirm:
                // Confirm filters before the dismiss. reset does its own dismiss.
                confirm();
                dismiss();
                break;
        }
    }

    private void applyFilter() {
        // Calling run rather than start executes this body on the calling thread, so the callback
        // gets the result before applyFilter returns.
        new Thread() {
            @Override
            public void run() {
                // The page state must be copied into serviceList before getOrderList filters and
                // orders the flights with it.
                timeView.saveRange(serviceList);
                airportView.collectSelection(serviceList);
                airlineView.collectSelection(serviceList);
                List<PlaneServiceBean> result = serviceList.getOrderList(beans);
                callback.onListReady(result);
            }
        }.run();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs on both gaining and losing focus, re-applying the time range each time.
        timeView.applyRange();
    }
}
