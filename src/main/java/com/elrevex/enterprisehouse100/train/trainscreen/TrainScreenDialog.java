/*
 * Bottom-sheet dialog where the user picks train filters: departure station, arrival station,
 * departure and arrival time buckets, and a train type (C/D/G trains versus the rest). Grid and
 * tab taps only change pending selections, held in the adapters and in priceTier. Confirm copies
 * them into orderBean, runs getOrderList on the stored trains and hands the result to the
 * FilterListener. Reset clears pending and applied filters and delivers the re-sorted full list at
 * once. open swaps in a new train list and redraws the selections from orderBean, and filterOrders
 * reapplies the stored filters without showing anything.
 */
package com.elrevex.enterprisehouse100.train.trainscreen;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Station;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Trains;
import com.elrevex.enterprisehouse100.view.TextBorderView;

import java.util.ArrayList;
import java.util.List;

public class TrainScreenDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private GridView departureGrid, arrivalGrid, startGrid, endGrid;
    private TextView resetView, confirmView;
    private TextView departureLabel, arrivalLabel;

    /**
     * Option labels for the four grids. A grid's selected index is a position in its matching
     * list.
     */
    private ArrayList<String> departureItems = new ArrayList<>();
    private ArrayList<String> arrivalItems = new ArrayList<>();
    private ArrayList<String> startItems = new ArrayList<>();
    private ArrayList<String> endItems = new ArrayList<>();

    private ScreenOptionAdapter departureAdapter, arrivalAdapter, startAdapter, endAdapter;

    /**
     * Sort key and direction copied into orderBean on confirm and reset. They are updated by the
     * constructor and open.
     */
    private int curIndex = 0;
    private boolean reverseOrder = false;
    /**
     * Pending train-type choice from the two tabs: -1 none, 0 the C/D/G tab, 1 the other tab. It
     * reaches orderBean.isHigh only on confirm.
     */
    private int priceTier = 0;

    private TextBorderView highButton, normalButton;
    private List<Trains> trains = new ArrayList<>();
    private FilterListener listener;

    /**
     * Last applied filter state. open restores the grids and tabs from it, and hasActiveFilter
     * reads it.
     */
    public TrainOrderBean orderBean;

    /**
     * The station lists are reduced to their names, in order. A null list leaves that grid empty,
     * and show then hides the grid.
     */
    public TrainScreenDialog(Context context, FilterListener listener, List<Station> fromStationList,
                             List<Station> toStationList, List<Trains> trains, int curIndex, boolean reverseOrder,
                             int isHigh) {
        super(context, R.style.dialog);
        this.context = context;
        this.listener = listener;
        this.trains = trains;
        this.curIndex = curIndex;
        this.reverseOrder = reverseOrder;
        this.priceTier = isHigh;

        if (fromStationList != null) {
            for (int i = 0; i < fromStationList.size(); i++) {
                departureItems.add(fromStationList.get(i).station);
            }
        }
        if (toStationList != null) {
            for (int i = 0; i < toStationList.size(); i++) {
                arrivalItems.add(toStationList.get(i).station);
            }
        }

        // The four labels follow the bucket numbering used by TrainOrderBean, so a grid position
        // is passed on as the bucket number.
        startItems.add("00:00-06:00");
        startItems.add("06:00-12:00");
        startItems.add("12:00-18:00");
        startItems.add("18:00-24:00");
        endItems.add("00:00-06:00");
        endItems.add("06:00-12:00");
        endItems.add("12:00-18:00");
        endItems.add("18:00-24:00");

        // No station or time filter is applied at first, but the type filter starts at the given
        // isHigh value.
        orderBean = new TrainOrderBean(curIndex, reverseOrder, isHigh, "", "", -1, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_train_screen);
        findViews();
        // The window settings and click handlers need the views found just before, so this order
        // must stay.
        setupWindow();
        bindListeners();
    }

    private void bindListeners() {
        // Tapping the selected cell again clears it, and tapping another cell moves the selection.
        // The same toggle is used by all four grids.
        departureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (departureAdapter.getSelectedIndex() == position) {
                    departureAdapter.setSelectedIndex(-1);
                } else {
                    departureAdapter.setSelectedIndex(position);
                }
            }
        });

        arrivalGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (arrivalAdapter.getSelectedIndex() == position) {
                    arrivalAdapter.setSelectedIndex(-1);
                } else {
                    arrivalAdapter.setSelectedIndex(position);
                }
            }
        });

        startGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (startAdapter.getSelectedIndex() == position) {
                    startAdapter.setSelectedIndex(-1);
                } else {
                    startAdapter.setSelectedIndex(position);
                }
            }
        });

        endGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (endAdapter.getSelectedIndex() == position) {
                    endAdapter.setSelectedIndex(-1);
                } else {
                    endAdapter.setSelectedIndex(position);
                }
            }
        });

    }

    private void findViews() {
        resetView = (TextView) findViewById(R.id.train_srceen_tv_reset);
        confirmView = (TextView) findViewById(R.id.train_srceen_tv_confirm);

        highButton = (TextBorderView) findViewById(R.id.train_srceen_tbv_high);
        normalButton = (TextBorderView) findViewById(R.id.train_srceen_tbv_normal);

        resetView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        highButton.setOnClickListener(this);
        normalButton.setOnClickListener(this);

        departureLabel = (TextView) findViewById(R.id.train_srceen_tv_departure);
        arrivalLabel = (TextView) findViewById(R.id.train_srceen_tv_arrival);
        departureGrid = (GridView) findViewById(R.id.train_srceen_gv_departure);
        arrivalGrid = (GridView) findViewById(R.id.train_srceen_gv_arrival);
        startGrid = (GridView) findViewById(R.id.train_srceen_gv_start);
        endGrid = (GridView) findViewById(R.id.train_srceen_gv_end);

        departureAdapter = new ScreenOptionAdapter(context, departureItems);
        departureGrid.setAdapter(departureAdapter);

        arrivalAdapter = new ScreenOptionAdapter(context, arrivalItems);
        arrivalGrid.setAdapter(arrivalAdapter);

        startAdapter = new ScreenOptionAdapter(context, startItems);
        startGrid.setAdapter(startAdapter);

        endAdapter = new ScreenOptionAdapter(context, endItems);
        endGrid.setAdapter(endAdapter);

        // A transparent selector stops the grid's default press highlight, so only the adapter's
        // colours mark the selection.
        departureGrid.setSelector(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        arrivalGrid.setSelector(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        startGrid.setSelector(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        endGrid.setSelector(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
    }

    private void setupWindow() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setWindowAnimations(R.style.AnimBottom);
        // The dialog fills the full width and 80% of the screen height, anchored to the bottom.
        lp.width = (int) (width); // 宽度
        lp.height = (int) (height * 0.8f); // 高度
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.train_srceen_tv_confirm:
                applyFilter();
                break;
            case R.id.train_srceen_tv_reset:
                // Pending selections are cleared first, so the grids and tabs already match the
                // cleared filter.
                priceTier = -1;
                updateTabColors(-1);
                departureAdapter.setSelectedIndex(-1);
                arrivalAdapter.setSelectedIndex(-1);
                startAdapter.setSelectedIndex(-1);
                endAdapter.setSelectedIndex(-1);

                // reset leaves the sort fields alone, so they are set from the dialog's current
                // values before the list is rebuilt.
                orderBean.reset();
                orderBean.curIndex = curIndex;
                orderBean.flag = reverseOrder;
                // Listeners receive onDialogShown and onFilterCleared before the new list arrives
                // through onResultsReady.
                if (listener != null) {
                    listener.onDialogShown();
                    listener.onFilterCleared();
                }
                List<Trains> order = orderBean.getOrderList(trains);
                if (listener != null) {
                    listener.onResultsReady(order);
                }

                break;

            case R.id.train_srceen_tbv_high:
                // Tapping the active tab again deselects it (-1). Tapping it while the other tab
                // is active switches the choice to this tab.
                if (priceTier == 0) {
                    priceTier = -1;
                    updateTabColors(-1);
                } else {
                    priceTier = 0;
                    updateTabColors(0);
                }
                break;
            case R.id.train_srceen_tbv_normal:
                if (priceTier == 1) {
                    priceTier = -1;
                    updateTabColors(-1);
                } else {
                    priceTier = 1;
                    updateTabColors(1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only 0 and 1 highlight a tab. -1 or any other value draws both tabs unselected.
     */
    private void updateTabColors(int selected) {
        if (selected == 0) {
            normalButton.setTextColor(context.getResources().getColor(R.color.text_main_black));
            highButton.setTextColor(context.getResources().getColor(R.color.white));
            normalButton.setBackgroundColor(context.getResources().getColor(R.color.white));
            highButton.setBackgroundColor(context.getResources().getColor(R.color.text_main_blue));
        } else if (selected == 1) {
            highButton.setTextColor(context.getResources().getColor(R.color.text_main_black));
            normalButton.setTextColor(context.getResources().getColor(R.color.white));
            highButton.setBackgroundColor(context.getResources().getColor(R.color.white));
            normalButton.setBackgroundColor(context.getResources().getColor(R.color.text_main_blue));
        } else {
            normalButton.setTextColor(context.getResources().getColor(R.color.text_main_black));
            normalButton.setBackgroundColor(context.getResources().getColor(R.color.white));
            highButton.setTextColor(context.getResources().getColor(R.color.text_main_black));
            highButton.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
    }

    /**
     * A null train list is replaced with an empty one, so later filtering never sees null.
     */
    public void open(int curIndex, boolean reverseOrder, List<Trains> trains) {
        this.trains = trains;
        if (this.trains == null) {
            this.trains = new ArrayList<>();
        }
        this.curIndex = curIndex;
        this.reverseOrder = reverseOrder;
        // show runs before restoring selections because the first show creates the views and
        // adapters in onCreate.
        show();

        // The tabs are redrawn from the applied isHigh, not from priceTier.
        updateTabColors(orderBean.isHigh);
        // Selects the cell whose name equals the applied station. When no name matches, for
        // example when the applied station is empty, the grid keeps its current selection.
        for (int i = 0; i < departureItems.size(); i++) {
            String fromStation = departureItems.get(i);
            if (fromStation.equals(orderBean.departure)) {
                departureAdapter.setSelectedIndex(i);
            }
        }

        for (int i = 0; i < arrivalItems.size(); i++) {
            String toStation = arrivalItems.get(i);
            if (toStation.equals(orderBean.arrival)) {
                arrivalAdapter.setSelectedIndex(i);
            }
        }

        // The applied bucket numbers are used directly as grid positions. -1 clears the highlight.
        startAdapter.setSelectedIndex(orderBean.start);
        endAdapter.setSelectedIndex(orderBean.end);
        if (listener != null) {
            listener.onDialogShown();
        }
    }

    /**
     * Copies every pending selection into orderBean and delivers the filtered, sorted list. The
     * dialog itself is not dismissed here.
     */
    public void applyFilter() {
        if (listener != null) {
            listener.onFilterCleared();
        }
        orderBean.curIndex = curIndex;
        orderBean.flag = reverseOrder;
        orderBean.isHigh = priceTier;
        // An unselected station grid (-1) becomes an empty string, which TrainOrderBean treats as
        // no station filter.
        orderBean.departure = departureAdapter.getSelectedIndex() == -1 ? "" : departureItems.get(departureAdapter.getSelectedIndex());
        orderBean.arrival = arrivalAdapter.getSelectedIndex() == -1 ? "" : arrivalItems.get(arrivalAdapter.getSelectedIndex());
        // The time grid positions become bucket numbers unchanged. For example, position 2 keeps
        // 12:00-18:00.
        orderBean.start = startAdapter.getSelectedIndex();
        orderBean.end = endAdapter.getSelectedIndex();

        List<Trains> order = orderBean.getOrderList(trains);

        if (listener != null) {
            listener.onResultsReady(order);
        }
    }

    /**
     * Reapplies the stored filters and sort to a new list. The list is also kept as the dialog's
     * current trains for later confirm or reset.
     */
    public List<Trains> filterOrders(List<Trains> trains) {
        this.trains = trains;
        if (this.trains == null) {
            this.trains = new ArrayList<>();
        }
        return orderBean.getOrderList(this.trains);
    }

    /**
     * True when any applied filter differs from its reset value. The sort fields are not
     * considered.
     */
    public boolean hasActiveFilter() {
        if (orderBean.isHigh != -1 || orderBean.end != -1 || orderBean.start != -1 || !"".equals(orderBean.arrival) || !"".equals(orderBean.departure)) {
            return true;
        }
        return false;
    }


    /**
     * Each station section is hidden when it has no options. This runs after super.show so the
     * views already exist.
     */
    @Override
    public void show() {
        super.show();
        if (departureItems == null || departureItems.size() == 0) {
            departureLabel.setVisibility(View.GONE);
            departureGrid.setVisibility(View.GONE);
        } else {
            departureLabel.setVisibility(View.VISIBLE);
            departureGrid.setVisibility(View.VISIBLE);
        }

        if (arrivalItems == null || arrivalItems.size() == 0) {
            arrivalLabel.setVisibility(View.GONE);
            arrivalGrid.setVisibility(View.GONE);
        } else {
            arrivalLabel.setVisibility(View.VISIBLE);
            arrivalGrid.setVisibility(View.VISIBLE);
        }
    }
}
