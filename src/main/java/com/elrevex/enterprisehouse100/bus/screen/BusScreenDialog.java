/*
 * Bottom-anchored filter dialog with three lists built from a BusService list: departure stations,
 * arrival stations and time slots. showTab makes one of them visible at a time, and each list's
 * first entry, 全选, selects or clears the whole list. Taps change only the adapters' selections.
 * Confirm copies those selections into screenBean, has it filter and sort the stored schedules and
 * passes the result to the callback. Cancel restores the adapters from screenBean and closes.
 * Views and adapters exist only after onCreate, which Dialog runs on the first show.
 */
package com.elrevex.enterprisehouse100.bus.screen;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.bus.bean.BusService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusScreenDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private BusScreenCallback callback;
    private TextView tvCancel, tvConfirm;
    private ListView lvDeparture, lvArrive, lvTime;
    private ScreenItemAdapter departureAdapter, arriveAdapter, timeAdapter;


    /**
     * Schedules that confirm filters; replaced by the constructor, updateData and
     * getFilteredOrders.
     */
    private List<BusService> busServices = new ArrayList<>();
    /**
     * The adapters made in initViews share these list objects, so updateData refills what the
     * lists show; updateData always puts 全选 at index 0.
     */
    private ArrayList<String> departureItems = new ArrayList<>();
    private ArrayList<String> arriveItems = new ArrayList<>();
    private ArrayList<String> timeItems = new ArrayList<>();

    public BusScreenBean screenBean;


    public BusScreenDialog(Context context, BusScreenCallback callback, List<BusService> list) {
        super(context, R.style.dialog);
        this.context = context;
        this.callback = callback;
        busServices = list;
        // Fills the label lists before any view exists; the adapters wrap these same lists once
        // onCreate runs.
        updateData(list);//初始时根据总的车次信息更新列表信息

        // Criteria stay empty until the first confirm, so getFilteredOrders returns every
        // schedule, only sorted.
        screenBean = new BusScreenBean(new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_dialog_bus_screen);
        initViews();
        setWindow();
    }

    /**
     * Stretches the window to the full screen width, anchors it to the bottom and applies the
     * AnimBottom animation.
     */
    private void setWindow() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int height = dm.heightPixels;
        int width = dm.widthPixels;

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setWindowAnimations(R.style.AnimBottom); // 添加动画
        lp.width = width; // 宽度
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
    }

    private void initViews() {
        tvCancel = ((TextView) findViewById(R.id.bus_srceen_tv_cancel));
        tvConfirm = ((TextView) findViewById(R.id.bus_srceen_tv_confirm));
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        lvDeparture = (ListView) findViewById(R.id.bus_srceen_lv_departure);
        lvArrive = (ListView) findViewById(R.id.bus_srceen_lv_arrive);
        lvTime = (ListView) findViewById(R.id.bus_srceen_lv_time);

        // Each adapter wraps the list object held by this dialog, not a copy.
        departureAdapter = new ScreenItemAdapter(context, departureItems);
        arriveAdapter = new ScreenItemAdapter(context, arriveItems);
        timeAdapter = new ScreenItemAdapter(context, timeItems);

        lvDeparture.setAdapter(departureAdapter);
        lvArrive.setAdapter(arriveAdapter);
        lvTime.setAdapter(timeAdapter);

        lvDeparture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleItemClick(departureAdapter, position);
            }
        });
        lvArrive.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleItemClick(arriveAdapter, position);
            }
        });
        lvTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleItemClick(timeAdapter, position);
            }
        });
    }

    /**
     * Position 0 is 全選 here, written 全选: tapping it while selected clears all, and tapping it
     * while unselected selects all, itself included. Tapping any other item toggles that item and
     * then re-derives 全选. Example with items [全选, A, B]: selecting A gives {A}; selecting B makes
     * the size 2, equal to 3-1, with 0 absent, so 0 is added to give {0, A, B}; deselecting A
     * leaves {0, B}, size 2 but 0 present, so 0 is removed to give {B}.
     */
    private void handleItemClick(ScreenItemAdapter adapter, int position) {
        if (adapter.getSelectedMap().containsKey(position) && position == 0) {
            adapter.selectAll(false);//如果是全选被取消，全部取消
        } else if (!adapter.getSelectedMap().containsKey(position) && position == 0) {
            adapter.selectAll(true);//点击全选，全部选中
        } else {
            adapter.toggleItem(position);//切换单个选项
            if (adapter.getSelectedMap().size() == adapter.getItems().size() - 1 && !adapter.getSelectedMap().containsKey(0)) {
                adapter.toggleItem(0);//其余选项都已选中，则同时选中全选项
            } else {
                adapter.deselect(0);//不是全选,取消全选项
            }
        }
    }

    /**
     * 根据车次信息列表更新筛选列表信息
     */
    public void updateData(List<BusService> list) {
        // The time labels are fixed strings that must equal those BusScreenBean.getTime converts
        // to minute ranges. Stations are deduplicated through HashMaps, so their order follows
        // HashMap iteration, not the input order.
        busServices = list;
        timeItems.clear();
        timeItems.add("全选");
        timeItems.add("00:00-06:00");
        timeItems.add("06:00-12:00");
        timeItems.add("12:00-18:00");
        timeItems.add("18:00-24:00");
        Map<Object, Object> departureMap = new HashMap<>();
        Map<Object, Object> arriveMap = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            if (!departureMap.containsKey(list.get(i).DptStation)) {
                departureMap.put(list.get(i).DptStation, list.get(i).DptStation);
            }
            if (!arriveMap.containsKey(list.get(i).ArrStation)) {
                arriveMap.put(list.get(i).ArrStation, list.get(i).ArrStation);
            }
        }
        departureItems.clear();
        departureItems.add("全选");
        for (Object key : departureMap.keySet()) {
            departureItems.add((String) key);
        }
        arriveItems.clear();
        arriveItems.add("全选");
        for (Object key : arriveMap.keySet()) {
            arriveItems.add((String) key);
        }
    }

    /**
     * 重置选中项
     */
    public void resetSelection() {
        // Views and adapters are null until onCreate; before then only the criteria are cleared.
        screenBean.reset();
        if (lvDeparture != null && lvArrive != null && lvTime != null) {
            departureAdapter.restoreSelection(screenBean.departure);
            arriveAdapter.restoreSelection(screenBean.arrival);
            timeAdapter.restoreSelection(screenBean.start);
        }
    }

    /**
     * 弹出筛选列表并显示对应的列表
     */
    public void showTab(int tab) {
        // show() comes first because on the first call it runs onCreate, which creates the list
        // views used below. A tab other than 0, 1 or 2 leaves visibility as it was.
        show();

        if (tab == 0) {
            lvDeparture.setVisibility(View.VISIBLE);
            lvArrive.setVisibility(View.GONE);
            lvTime.setVisibility(View.GONE);
        } else if (tab == 1) {
            lvDeparture.setVisibility(View.GONE);
            lvArrive.setVisibility(View.VISIBLE);
            lvTime.setVisibility(View.GONE);
        } else if (tab == 2) {
            lvDeparture.setVisibility(View.GONE);
            lvArrive.setVisibility(View.GONE);
            lvTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 过滤出符合筛选列表的结果
     */
    public List<BusService> getFilteredOrders(List<BusService> list) {
        busServices = list;
        // A null input becomes an empty list, giving an empty result; the list is also kept for
        // the next confirm.
        if (busServices == null) {
            busServices = new ArrayList<>();
        }
        return screenBean.getOrderList(busServices);
    }

    public BusScreenBean getScreenBean() {
        return screenBean;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bus_srceen_tv_cancel://取消
                //点击取消时还原选中项
                departureAdapter.restoreSelection(screenBean.departure);
                arriveAdapter.restoreSelection(screenBean.arrival);
                timeAdapter.restoreSelection(screenBean.start);
                dismiss();
                break;
            case R.id.bus_srceen_tv_confirm://确认筛选条件
                // The criteria must be copied before getOrderList runs. This branch does not
                // dismiss the dialog.
                screenBean.setNowSelect(departureAdapter.getSelectedMap(),
                        arriveAdapter.getSelectedMap(), timeAdapter.getSelectedMap());

                callback.onConfirmed();
                List<BusService> services = screenBean.getOrderList(busServices);
                callback.onResult(services);
                break;
        }
    }
}
