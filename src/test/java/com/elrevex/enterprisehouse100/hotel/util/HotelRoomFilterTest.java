/*
 * Checks HotelRoomFilter against a fixed hotel-detail JSON with two room types, parsed by Gson
 * into DataBean. Every filter receives a freshly parsed list that has gone through prepareRooms,
 * so no filter sees another filter's removals. kept() reduces a result to "room name + product
 * count" pairs. One string then shows both which rooms survive and how many products each keeps,
 * and a room left with no products must disappear.
 */
package com.elrevex.enterprisehouse100.hotel.util;

import static org.junit.Assert.assertEquals;

import com.elrevex.enterprisehouse100.hotel.bean.HotelDetailBean.DataBean;
import com.elrevex.enterprisehouse100.hotel.bean.HotelDetailBean.DataBean.RoomsBean;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The room filters of the hotel detail: which products and rooms each one keeps. */
@RunWith(RobolectricTestRunner.class)
public class HotelRoomFilterTest {
    /**
     * Single quotes are swapped for double quotes before parsing. 大床房 has two products: 500 with
     * free wifi, cancellable, one plan of 5 rooms; and 450 with a single breakfast, not
     * cancellable, plans of 8 and 0. 双床房 has one product: 600 with a double breakfast, wired
     * broadband, cancellable with a time limit, one plan of -1.
     */
    private static final String ROOMS = ("{'rooms':["
            + "{'room_type_name':'大床房','products':["
            + "{'price':500,'meal':'无早','bed_type':'大床','wifi':'免费','cancel_policy':{'allowed':true},'plans':[{'room_nums':5}]},"
            + "{'price':450,'meal':'单早','bed_type':'大床','cancel_policy':{'allowed':false},'plans':[{'room_nums':8},{'room_nums':0}]}]},"
            + "{'room_type_name':'双床房','products':["
            + "{'price':600,'meal':'双早','bed_type':'双床','broadnet':'有线','cancel_policy':{'allowed':true,'time_limit':'2000-01-01 12:00'},"
            + "'plans':[{'room_nums':-1}]}]}]}").replace('\'', '"');

    private static List<RoomsBean> rooms() {
        // The JSON is parsed on every call, so each caller gets its own beans.
        return new Gson().fromJson(ROOMS, DataBean.class).getRooms();
    }

    private static String kept(List<RoomsBean> rooms) {
        List<String> names = new ArrayList<>();
        for (RoomsBean room : rooms) {
            // For example, "大床房2" means the big-bed room was kept with both of its products.
            names.add(room.getRoom_type_name() + room.getProducts().size());
        }
        return String.join(",", names);
    }

    @Test
    public void preparedRoomsCarryTheirLowestPriceAndRoomsLeftWithoutTouchingTheLoadedOnes() {
        List<RoomsBean> loaded = rooms();
        List<RoomsBean> prepared = HotelRoomFilter.prepareRooms(loaded);

        // The room's lowest price is min(500, 450) = 450. A product's minimum room count is the
        // smallest value over its plans: 5 for the single plan, min(8, 0) = 0, and -1 passed
        // through as is.
        assertEquals(450.0, prepared.get(0).getMinPrice(), 0);
        assertEquals(5, prepared.get(0).getProducts().get(0).getMinRoomNums());
        assertEquals(0, prepared.get(0).getProducts().get(1).getMinRoomNums());
        assertEquals(-1, prepared.get(1).getProducts().get(0).getMinRoomNums());

        // The double-breakfast filter would strip both products from 大床房. The loaded list still
        // holding 2 products shows that filters act on prepared copies, not on the loaded beans.
        HotelRoomFilter.filterDoubleBreakfast(prepared);
        assertEquals(2, loaded.get(0).getProducts().size());
    }

    @Test
    public void eachFilterKeepsTheMatchingProductsAndDropsRoomsLeftEmpty() {
        // The bookable filter drops the product whose plans reach 0 rooms but keeps the one at -1,
        // so each room keeps one product.
        assertEquals("大床房1,双床房1", kept(HotelRoomFilter.filterBookable(HotelRoomFilter.prepareRooms(rooms()))));
        assertEquals("大床房1,双床房1", kept(HotelRoomFilter.filterBreakfast(HotelRoomFilter.prepareRooms(rooms()))));
        // Only the 450 product has a single breakfast, so 双床房 is emptied and dropped.
        assertEquals("大床房1", kept(HotelRoomFilter.filterSingleBreakfast(HotelRoomFilter.prepareRooms(rooms()))));
        assertEquals("双床房1", kept(HotelRoomFilter.filterDoubleBreakfast(HotelRoomFilter.prepareRooms(rooms()))));
        // Free cancel keeps only the product that is cancellable with no time_limit. Paid cancel
        // keeps the other two: the non-cancellable 450 and the time-limited 600.
        assertEquals("大床房1", kept(HotelRoomFilter.filterFreeCancel(HotelRoomFilter.prepareRooms(rooms()))));
        assertEquals("大床房1,双床房1", kept(HotelRoomFilter.filterPaidCancel(HotelRoomFilter.prepareRooms(rooms()))));
        assertEquals("大床房1", kept(HotelRoomFilter.filterFreeWifi(HotelRoomFilter.prepareRooms(rooms()))));
        assertEquals("双床房1", kept(HotelRoomFilter.filterBroadband(HotelRoomFilter.prepareRooms(rooms()))));
        // Both 大床房 products have a big bed, so that room keeps 2.
        assertEquals("大床房2", kept(HotelRoomFilter.filterBigBed(HotelRoomFilter.prepareRooms(rooms()))));
        assertEquals("双床房1", kept(HotelRoomFilter.filterTwinBed(HotelRoomFilter.prepareRooms(rooms()))));
        // No product has a multi bed, so every room is emptied and the joined string is empty.
        assertEquals("", kept(HotelRoomFilter.filterMultiBed(HotelRoomFilter.prepareRooms(rooms()))));
    }
}
