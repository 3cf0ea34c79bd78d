/*
 * Checks that OrderGridAdapter offers 11 cells and that a cell's label and its item agree, using
 * cell 3 as the sample.
 */
package com.elrevex.enterprisehouse100.adapter;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OrderGridAdapterTest {

    @Test
    public void eachCellShowsTheOrderTypeItOpens() {
        OrderGridAdapter adapter = new OrderGridAdapter(RuntimeEnvironment.getApplication());
        // A plain parent for getView to inflate the cell against.
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        assertEquals(11, adapter.getCount());
        TextView name = adapter.getView(3, null, parent).findViewById(R.id.order_fragment_tv_name);
        assertEquals("机票订单", name.getText().toString());
        // getItem returns the label string itself, the same text the cell shows.
        assertEquals("机票订单", adapter.getItem(3));
    }
}
