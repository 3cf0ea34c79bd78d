/*
 * Builds a bottom filter sheet for flight results. It has grids for takeoff and landing time
 * slots, departure and arrival cities, transit cities and airlines, plus a direct-only toggle. The
 * constructor copies the option lists from a FlightServiceBean and onCreate binds them to
 * adapters. Item click listeners track the time slots, while the other grids keep their selections
 * inside their adapters. Any call to dismiss, whether from confirm, reset or elsewhere, reads the
 * adapters' selections and then asks the host activity to refresh, so the getters hold the latest
 * choices when the host reads them.
 */
package com.elrevex.enterprisehouse100.flight.international.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightDoubleServiceActivity;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightServiceActivity;
import com.elrevex.enterprisehouse100.flight.international.adapter.AirlineAdapter;
import com.elrevex.enterprisehouse100.flight.international.adapter.ArrivalCityAdapter;
import com.elrevex.enterprisehouse100.flight.international.adapter.DepartureCityAdapter;
import com.elrevex.enterprisehouse100.flight.international.adapter.EndTimeSlotAdapter;
import com.elrevex.enterprisehouse100.flight.international.adapter.StartTimeSlotAdapter;
import com.elrevex.enterprisehouse100.flight.international.adapter.TransitCityAdapter;
import com.elrevex.enterprisehouse100.flight.international.bean.FiltrationCity;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceBean;
import com.elrevex.enterprisehouse100.view.MyGridView;

import java.util.ArrayList;

public class  FiltrationDialog extends Dialog implements View.OnClickListener {

    private Context context;
    /**
     * Chooses which host activity type collectSelections casts the context to.
     */
    private boolean isDouble;
    private TextView resetView,confirmView;
    private ImageView onlyButton;
    private MyGridView startTimeGrid;//起飞时间
    private MyGridView endTimeGrid;//降落时间
    private MyGridView departureAirportGrid;//起飞城市
    private MyGridView arrivalAirportGrid;//降落城市
    private MyGridView transitGrid;//经停城市
    private MyGridView airlineGrid;//航空公司
    public StartTimeSlotAdapter startTimeAdapter;
    public EndTimeSlotAdapter endTimeAdapter;
    public DepartureCityAdapter departureAdapter;
    public ArrivalCityAdapter arrivalAdapter;
    public AirlineAdapter airlineAdapter;
    public TransitCityAdapter transitAdapter;
    /**
     * Public and assigned only in collectSelections. reset does not clear it; it is recomputed
     * from the cleared adapter on the next dismiss.
     */
    public String departureCity;

    private FlightServiceBean serviceBean;
    private boolean onlyDirect;
    /**
     * startTime and endTime are set by grid clicks. The other strings are filled from the adapters
     * on dismiss. All of them stay null until first set.
     */
    private String startTime,endTime,arrivalCity,airline,transitCity;

    private ArrayList<String> startTimeSlots = new ArrayList<>();
    private ArrayList<String> endTimeSlots = new ArrayList<>();
    private ArrayList<FiltrationCity> orgCities = new ArrayList<>();
    private ArrayList<FiltrationCity> dstCities = new ArrayList<>();
    private ArrayList<FiltrationCity> airlineList = new ArrayList<>();
    private ArrayList<FiltrationCity> transitCities = new ArrayList<>();


    public FiltrationDialog(Context context,FlightServiceBean serviceBean,boolean isDouble){
        super(context, R.style.dialog);
        this.context = context;
        this.isDouble = isDouble;
        this.serviceBean = serviceBean;

        // Each list is copied only when present and non-empty, so a null list in the bean leaves
        // that grid empty.
        if(serviceBean.transit_city != null && serviceBean.transit_city.size() >0){
            transitCities.clear();
            transitCities.addAll(serviceBean.transit_city);
        }

        if(serviceBean.org_cities != null && serviceBean.org_cities.size()>0){
            orgCities.clear();
            orgCities.addAll(serviceBean.org_cities);
        }

        if(serviceBean.dst_cities != null && serviceBean.dst_cities.size()>0){
            dstCities.clear();
            dstCities.addAll(serviceBean.dst_cities);
        }

        if(serviceBean.airlines != null && serviceBean.airlines.size()>0){
            airlineList.clear();
            airlineList.addAll(serviceBean.airlines);
        }

        // Both grids use the same four fixed slots, and a click stores the slot text itself. For
        // example, position 1 stores "06:00-12:00".
        startTimeSlots.add("00:00-06:00");
        startTimeSlots.add("06:00-12:00");
        startTimeSlots.add("12:00-18:00");
        startTimeSlots.add("18:00-24:00");

        endTimeSlots.add("00:00-06:00");
        endTimeSlots.add("06:00-12:00");
        endTimeSlots.add("12:00-18:00");
        endTimeSlots.add("18:00-24:00");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_flight_filtrate);

        initWindow();
        initViews();
    }

    private void initWindow() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        window.setWindowAnimations(R.style.AnimBottom);
        params.width = width;
        // Full width and 80% of screen height at the bottom. For example, a 1920-pixel-tall screen
        // gives 1536 pixels.
        params.height = (int)(height*0.8f);
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    private void initViews() {
        resetView = findViewById(R.id.filtrate_reset);
        confirmView = findViewById(R.id.filtrate_confirm);
        onlyButton = findViewById(R.id.filtrate_only);
        startTimeGrid = findViewById(R.id.filtrate_start_time);
        endTimeGrid = findViewById(R.id.filtrate_end_time);
        departureAirportGrid = findViewById(R.id.filtrate_start_airport);
        arrivalAirportGrid = findViewById(R.id.filtrate_end_airport);
        transitGrid = findViewById(R.id.filtrate_pause_city);
        airlineGrid = findViewById(R.id.filtrate_airline);

        resetView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        onlyButton.setOnClickListener(this);

        startTimeAdapter = new StartTimeSlotAdapter(context,startTimeSlots);
        startTimeGrid.setAdapter(startTimeAdapter);

        endTimeAdapter = new EndTimeSlotAdapter(context,endTimeSlots);
        endTimeGrid.setAdapter(endTimeAdapter);

        departureAdapter = new DepartureCityAdapter(context,orgCities);
        departureAirportGrid.setAdapter(departureAdapter);

        arrivalAdapter = new ArrivalCityAdapter(context,dstCities);
        arrivalAirportGrid.setAdapter(arrivalAdapter);

        airlineAdapter = new AirlineAdapter(context,airlineList);
        airlineGrid.setAdapter(airlineAdapter);

        transitAdapter = new TransitCityAdapter(context,transitCities);
        transitGrid.setAdapter(transitAdapter);

        // Listeners are bound after the adapters exist, since the click handlers read them.
        bindListeners();
    }

    private void bindListeners() {

        startTimeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the selected slot again clears it to -1 and an empty string. Tapping
                // another slot replaces the choice, so at most one slot is chosen.
                if(startTimeAdapter.getSelectedPosition() == position){
                    startTimeAdapter.setSelectedPosition(-1);
                    startTime = "";
                }else{
                    startTimeAdapter.setSelectedPosition(position);
                    startTime = startTimeSlots.get(position);
                }
            }
        });

        endTimeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(endTimeAdapter.getSelectedPosition() == position){
                    endTimeAdapter.setSelectedPosition(-1);
                    endTime = "";
                }else{
                    endTimeAdapter.setSelectedPosition(position);
                    endTime = endTimeSlots.get(position);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The overridden dismiss also collects the selections and notifies the host, so
            // confirm needs no extra step.
            case R.id.filtrate_confirm:
                dismiss();
                break;

            case R.id.filtrate_only:
                onlyDirect = !onlyDirect;
                // Turning direct-only on drops any transit choice and disables the transit grid.
                // Turning it off re-enables the grid but does not bring back the old choice.
                if(onlyDirect){
                    onlyButton.setImageResource(R.mipmap.train_book_icon_open);
                    transitAdapter.clearSelection();
                    transitCity = "";
                    transitGrid.setEnabled(false);
                    transitAdapter.setDisabled(onlyDirect);
                }else{
                    onlyButton.setImageResource(R.mipmap.train_book_icon_close);
                    transitGrid.setEnabled(true);
                    transitAdapter.setDisabled(onlyDirect);
                }
                break;

            case R.id.filtrate_reset:
                // The selections are cleared first, so the dismiss that follows reports empty
                // selections to the host.
                reset();
                dismiss();
                break;
        }
    }

    /**
     * Clears the adapter selections and the stored strings. The adapter-backed fields are read
     * again from the cleared adapters on the next dismiss.
     */
    public void reset(){
        startTimeAdapter.setSelectedPosition(-1);
        endTimeAdapter.setSelectedPosition(-1);
        departureAdapter.clearSelection();
        arrivalAdapter.clearSelection();
        airlineAdapter.clearSelection();
        transitAdapter.clearSelection();

        onlyDirect = false;
        startTime = "";
        transitCity = "";
        endTime = "";
        arrivalCity = "";
        airline = "";
    }

    public void collectSelections(){
        // The adapters are null until onCreate has run, so these checks let a dismiss before the
        // first show skip reading them.
        if(departureAdapter != null){
            departureCity = departureAdapter.getSelectedNames();
        }

        if(arrivalAdapter != null){
            arrivalCity = arrivalAdapter.getSelectedNames();
        }

        if(airlineAdapter != null){
            airline = airlineAdapter.getSelectedNames();
        }

        if(transitAdapter != null){
            transitCity = transitAdapter.getSelectedNames();
        }

        // context must be a FlightDoubleServiceActivity when isDouble is true and a
        // FlightServiceActivity otherwise. Any other type fails the cast with ClassCastException.
        if(isDouble){
            ((FlightDoubleServiceActivity)context).refreshList();
        }else{
            ((FlightServiceActivity)context).applyFilters();
        }
    }

    @Override
    public void dismiss() {
        // The dialog is closed before collectSelections runs, so the host refreshes after the
        // sheet is gone.
        super.dismiss();
        collectSelections();
    }

    public boolean isOnlyDirect() {
        return onlyDirect;
    }

    /**
     * Returns null until a slot is first tapped or reset runs, and an empty string when the slot
     * is cleared, so callers see both forms of "no choice".
     */
    public String getStartTime() {
        return startTime;
    }

    public String getDepartureCity() {
        return departureCity;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getArrivalCity() {
        return arrivalCity;
    }

    public String getAirline() {
        return airline;
    }

    public String getTransitCity() {
        return transitCity;
    }
}
