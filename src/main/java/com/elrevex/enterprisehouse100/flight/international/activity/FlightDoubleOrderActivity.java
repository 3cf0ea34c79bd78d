/*
 * Reuses the inherited order form and makes a tap on the ticket list open the flight detail
 * screen. Public methods forward to inherited steps for removing a passenger, choosing insurance
 * and recalculating insurance orders.
 */
package com.elrevex.enterprisehouse100.flight.international.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elrevex.enterprisehouse100.R;

/**
 * International round-trip order form: the order form of FlightOrderActivity (which books every leg
 * of the chosen plan), where a tap on the flight opens both legs in FlightAirDetailActivity.
 */
public class FlightDoubleOrderActivity extends FlightOrderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ListView) findViewById(R.id.ticket_ditail_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FlightDoubleOrderActivity.this, FlightAirDetailActivity.class);
                // Copies every extra of the intent that opened this form into the new one. The
                // detail screen therefore receives the same plan data this form was started with,
                // whichever row was tapped.
                intent.putExtras(getIntent());
                startActivity(intent);
            }
        });
    }

    public void removePassenger(int position) {
        removeContact(position);
    }

    public void showInsuranceSelection() {
        openInsurance();
    }

    public void recalculateInsurance() {
        refreshInsuranceOrders();
    }
}
