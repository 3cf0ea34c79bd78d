/*
 * Builds a grid of airline choices from a flight list and moves the ticked carrier codes to and
 * from a PlaneServiceList. setData turns the planes into one ScreenBean per carrier code and
 * rebuilds the grid through refreshGrid. applySelection copies a saved filter onto those beans,
 * and collectSelection writes the current ticks back. The grid and its empty label are bound in
 * createView, which the BaseView constructor runs, so they exist before this constructor's own
 * setData call.
 */
package com.elrevex.enterprisehouse100.flight.inland.pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneUtils;
import com.elrevex.enterprisehouse100.flight.inland.adapter.AirlineFilterAdapter;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneServiceBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.ScreenBean;
import com.elrevex.enterprisehouse100.flight.inland.planescreen.PlaneServiceList;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AirlineFilterView extends BaseView {
    private TextView emptyView;
    private MyGridView airlineGrid;
    private AirlineFilterAdapter adapter;
    /**
     * Shared by the adapter and the selection methods. It is cleared and refilled on each setData,
     * so tick flags do not survive new data.
     */
    private List<ScreenBean> screens = new ArrayList<>();

    public AirlineFilterView(Context context, List<PlaneServiceBean> planes) {
        super(context);
        setData(planes);
    }

    public void setData(List<PlaneServiceBean> planes) {
        screens.clear();
        // Null or empty input leaves the list empty, which makes refreshGrid show the empty label.
        if (planes != null && planes.size() > 0) {
            // Keyed by carrier code, so each code yields one entry. A repeated code replaces the
            // display name stored for it earlier.
            Map<String, String> airlines = new HashMap<>();
            for (int i = 0; i < planes.size(); i++) {
                if (!airlines.containsKey(planes.get(i).carrier_text)) {
                    // A blank carrier_text falls back to a name looked up from the carrier code.
                    // Otherwise carrier_text is passed through cleanAirportName.
                    if (StringUtil.isEmpty(planes.get(i).carrier_text))
                        airlines.put(planes.get(i).carrier, PlaneUtils.airlineName(planes.get(i).carrier));
                    else
                        airlines.put(planes.get(i).carrier, PlaneUtils.cleanAirportName(planes.get(i).carrier_text));
                }
            }
            // HashMap iteration order decides grid order, so it need not follow the flight list.
            // Each bean shows the name, carries the code as its value and starts unticked.
            for (Map.Entry<String, String> airline : airlines.entrySet()) {
                screens.add(new ScreenBean(airline.getValue(), airline.getKey(), false));
            }
        }
        refreshGrid();
    }

    private void refreshGrid() {
        // A fresh adapter is built each time instead of notifying the old one, so the grid reads
        // the current screens list.
        adapter = new AirlineFilterAdapter(context, screens);
        airlineGrid.setAdapter(adapter);
        if (screens.size() == 0)
            emptyView.setVisibility(View.VISIBLE);
        else
            emptyView.setVisibility(View.GONE);
    }

    @Override
    public View createView() {
        // Inflates once and then reuses the view. Detaching it from any previous parent lets it be
        // added to a new container, since Android rejects adding a view that already has a parent.
        if (view == null) {
            view = inflater.inflate(R.layout.layout_plane_filtration_airline, null);
            airlineGrid = (MyGridView) view.findViewById(R.id.plane_filtration_airline);
            emptyView = (TextView) view.findViewById(R.id.plane_filtration_empty);
        }
        ViewGroup vg = (ViewGroup) view.getParent();
        if (vg != null) {
            vg.removeView(view);
        }
        return view;
    }

    public void clearSelection() {
        for (int i = 0; i < screens.size(); i++) {
            screens.get(i).isSelect = false;
        }
        refreshGrid();
    }

    public void applySelection(PlaneServiceList service) {
        // Matches saved entries against each bean's value (the carrier code), not its shown name:
        // a saved code ticks only the bean whose value equals it. Does nothing while the list is
        // empty.
        if (screens.size() > 0) {
            for (int i = 0; i < screens.size(); i++) {
                screens.get(i).isSelect = false;
            }
            for (int i = 0; i < service.carrier.size(); i++) {
                for (int j = 0; j < screens.size(); j++) {
                    if (service.carrier.get(i).equals(screens.get(j).value))
                        screens.get(j).isSelect = true;
                }
            }
        }
    }

    public PlaneServiceList collectSelection(PlaneServiceList service) {
        // The passed object is cleared and refilled in grid order, then returned, so callers get
        // the same instance back.
        service.carrier.clear();
        for (int i = 0; i < screens.size(); i++) {
            if (screens.get(i).isSelect)
                service.carrier.add((String) screens.get(i).value);
        }
        return service;
    }
}
