/*
 * Shows two grids of departure and arrival airports taken from a flight list and keeps their ticks
 * in step with the airprot_start and airprot_end lists of a PlaneServiceList. setData derives the
 * distinct names for each side, and refreshGrids rebinds both grids and toggles their empty
 * labels. applySelection loads a saved filter, clearSelection resets all ticks and
 * collectSelection reads them back. createView runs in the BaseView constructor and binds the
 * grids before setData first uses them.
 */
package com.elrevex.enterprisehouse100.flight.inland.pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.inland.adapter.ScreenFilterAdapter;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneServiceBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.ScreenBean;
import com.elrevex.enterprisehouse100.flight.inland.planescreen.PlaneServiceList;
import com.elrevex.enterprisehouse100.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AirportFilterView extends BaseView {
    private MyGridView startGrid;
    private MyGridView endGrid;
    private TextView startEmpty;
    private TextView endEmpty;
    private ScreenFilterAdapter startAdapter;
    private ScreenFilterAdapter endAdapter;
    /**
     * The start and end lists are independent: one airport can appear in both, with a separate
     * tick in each.
     */
    private List<ScreenBean> startAirports = new ArrayList<>();
    private List<ScreenBean> endAirports = new ArrayList<>();

    public AirportFilterView(Context context, List<PlaneServiceBean> planes) {
        super(context);
        setData(planes);
    }

    public void setData(List<PlaneServiceBean> planes) {
        startAirports.clear();
        endAirports.clear();
        // Null or empty input leaves both lists empty, so both empty labels are shown.
        if (planes != null && planes.size() > 0) {
            // Each map uses the airport name as both key and value, acting as a set so every name
            // appears once per side. For example, three flights leaving from two airports give two
            // start beans.
            Map<String, String> startAirport = new HashMap<>();
            Map<String, String> endAirport = new HashMap<>();
            for (int i = 0; i < planes.size(); i++) {
                if (!startAirport.containsKey(planes.get(i).dptAirport)) {
                    startAirport.put(planes.get(i).dptAirport, planes.get(i).dptAirport);
                }
                if (!endAirport.containsKey(planes.get(i).arrAirport)) {
                    endAirport.put(planes.get(i).arrAirport, planes.get(i).arrAirport);
                }
            }
            // Beans follow HashMap iteration order and are built with the name only, so text is
            // what later matching compares.
            for (Map.Entry<String, String> airport : startAirport.entrySet()) {
                startAirports.add(new ScreenBean(airport.getKey(), false));
            }
            for (Map.Entry<String, String> airport : endAirport.entrySet()) {
                endAirports.add(new ScreenBean(airport.getKey(), false));
            }
        }
        refreshGrids();
    }

    /**
     * Both adapters are rebuilt from the current lists. Each empty label is toggled by the size of
     * its own list.
     */
    private void refreshGrids() {
        startAdapter = new ScreenFilterAdapter(context, startAirports);
        endAdapter = new ScreenFilterAdapter(context, endAirports);
        startGrid.setAdapter(startAdapter);
        endGrid.setAdapter(endAdapter);
        if (startAirports.size() == 0)
            startEmpty.setVisibility(View.VISIBLE);
        else
            startEmpty.setVisibility(View.GONE);
        if (endAirports.size() == 0)
            endEmpty.setVisibility(View.VISIBLE);
        else
            endEmpty.setVisibility(View.GONE);
    }

    @Override
    public View createView() {
        // Views are inflated and bound once. Later calls return the same tree after detaching it
        // from any old parent.
        if (view == null) {
            view = inflater.inflate(R.layout.layout_plane_filtration_airport, null);
            bindViews();
        }
        ViewGroup vg = (ViewGroup) view.getParent();
        if (vg != null) {
            vg.removeView(view);
        }
        return view;
    }

    private void bindViews() {
        startGrid = (MyGridView) view.findViewById(R.id.gv_start_airport);
        endGrid = (MyGridView) view.findViewById(R.id.gv_end_airport);
        startEmpty = (TextView) view.findViewById(R.id.gv_start_airport_empty);
        endEmpty = (TextView) view.findViewById(R.id.gv_end_airport_empty);
    }

    public void clearSelection() {
        for (int i = 0; i < startAirports.size(); i++) {
            startAirports.get(i).isSelect = false;
        }
        for (int i = 0; i < endAirports.size(); i++) {
            endAirports.get(i).isSelect = false;
        }
        refreshGrids();
    }

    public void applySelection(PlaneServiceList service) {
        // Each side first clears all ticks, then ticks beans whose text equals a saved name. Saved
        // names absent from the current data are ignored. The service lists are read here, so they
        // must be non-null whenever the matching side has airports.
        if (startAirports.size() > 0) {
            for (int i = 0; i < startAirports.size(); i++) {
                startAirports.get(i).isSelect = false;
            }
            for (int i = 0; i < service.airprot_start.size(); i++) {
                for (int j = 0; j < startAirports.size(); j++) {
                    if (service.airprot_start.get(i).equals(startAirports.get(j).text))
                        startAirports.get(j).isSelect = true;
                }
            }
        }
        if (endAirports.size() > 0) {
            for (int i = 0; i < endAirports.size(); i++) {
                endAirports.get(i).isSelect = false;
            }
            for (int i = 0; i < service.airprot_end.size(); i++) {
                for (int j = 0; j < endAirports.size(); j++) {
                    if (service.airprot_end.get(i).equals(endAirports.get(j).text))
                        endAirports.get(j).isSelect = true;
                }
            }
        }
        // The grids are rebuilt so the restored ticks become visible.
        refreshGrids();
    }

    public PlaneServiceList collectSelection(PlaneServiceList service) {
        // Both output lists are cleared first, so the result holds only current ticks, in grid
        // order. The same object is returned.
        service.airprot_start.clear();
        service.airprot_end.clear();
        for (int i = 0; i < startAirports.size(); i++) {
            if (startAirports.get(i).isSelect)
                service.airprot_start.add(startAirports.get(i).text);
        }
        for (int i = 0; i < endAirports.size(); i++) {
            if (endAirports.get(i).isSelect)
                service.airprot_end.add(endAirports.get(i).text);
        }
        return service;
    }
}
