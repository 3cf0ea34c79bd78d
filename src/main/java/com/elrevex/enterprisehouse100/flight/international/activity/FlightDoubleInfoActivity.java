/*
 * Reuses the inherited order screen and adds one behaviour: a tap on any row of the ticket list
 * opens the round-trip detail screen with the whole order. Two public methods forward to the
 * inherited refund and refund-info screens for one passenger, so other code can reach them through
 * this class.
 */
package com.elrevex.enterprisehouse100.flight.international.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderPsBean;

/**
 * International round-trip order: the order screen of FlightInfoActivity (which shows every segment
 * of the order), where a tap on the flights opens both legs in FlightDoubleInfoDetailActivity.
 */
public class FlightDoubleInfoActivity extends FlightInfoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before the list lookup below, because findViewById only finds views once a
        // layout is set, and this class sets none itself.
        super.onCreate(savedInstanceState);
        ((ListView) findViewById(R.id.ticket_info_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is ignored, so every row opens the same detail view. While
                // orderData is still null, a tap does nothing instead of opening the detail screen
                // without an order.
                if (orderData != null) {
                    Intent intent = new Intent(FlightDoubleInfoActivity.this, FlightDoubleInfoDetailActivity.class);
                    intent.putExtra("OrderData", orderData);
                    startActivity(intent);
                }
            }
        });
    }

    public void startRefund(FlightOrderPsBean passenger) {
        openRefund(passenger);
    }

    public void startRefundInfo(FlightOrderPsBean passenger) {
        openRefundInfo(passenger);
    }
}
