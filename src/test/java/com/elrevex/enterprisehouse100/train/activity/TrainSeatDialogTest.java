/*
 * Exercises the seat-choosing dialog and the seat-class ordering under Robolectric. Each dialog
 * test builds a fresh activity and dialog through show, whose listener copies the confirmed choice
 * into the chosen field, so assertions read that field after clicking the dialog's views. The
 * ordering test calls TrainBase and TicketType directly, with no screen at all.
 */
package com.elrevex.enterprisehouse100.train.activity;

import static com.elrevex.enterprisehouse100.train.TrainTesting.seat;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.train.bean.ChooseBean;
import com.elrevex.enterprisehouse100.train.bean.TrainBase;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Seat;
import com.elrevex.enterprisehouse100.train.bean.trainlist.TicketType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The seat rows a class offers for choosing, and the order seat classes are offered in. */
@RunWith(RobolectricTestRunner.class)
public class TrainSeatDialogTest {
    /**
     * Stays null until the dialog reports a confirmed choice. Then it holds each selected bean's
     * index followed by its flag, in list order, so picks in rows 1 and 2 of column F read 1F2F.
     */
    private String chosen;

    /**
     * Every seat class is given the same price and count, so only the class name decides which
     * letters and rows the dialog shows.
     */
    private TrainSeatDialog show(int passengers, String seatClass) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TrainSeatDialog dialog = new TrainSeatDialog(activity, new TrainSeatDialog.SeatConfirmListener() {
            @Override
            public void onSeatsConfirmed(Dialog dialog, List<ChooseBean> beans) {
                StringBuilder seats = new StringBuilder();
                // Unselected beans are skipped, so the string names only the seats still picked
                // when confirming.
                for (ChooseBean bean : beans) {
                    if (bean.curSelect) {
                        seats.append(bean.index).append(bean.flag);
                    }
                }
                chosen = seats.toString();
            }
        });
        dialog.setSeat(passengers, seat(seatClass, 933, 20));
        dialog.show();
        return dialog;
    }

    @Test
    public void firstClassHasNoBAndBusinessClassNeitherBNorD() {
        TrainSeatDialog first = show(2, "一等座");
        assertEquals(View.GONE, first.findViewById(R.id.train_choose_tv_1B).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.train_choose_tv_1D).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.train_choose_ll_bot).getVisibility());

        TrainSeatDialog business = show(1, "商务座");
        assertEquals(View.GONE, business.findViewById(R.id.train_choose_tv_1D).getVisibility());
        assertEquals(View.GONE, business.findViewById(R.id.train_choose_ll_bot).getVisibility());
    }

    @Test
    public void exactlyOneSeatPerPassengerIsConfirmedByRowAndLetter() {
        // With two passengers, confirming after one pick must not reach the listener, so chosen
        // stays null and a toast names the required count. After a second pick the count is met,
        // and the later 1A click is expected to stay unselected, which leaves 1F2F.
        TrainSeatDialog dialog = show(2, "二等座");
        dialog.findViewById(R.id.train_choose_tv_1F).performClick();
        dialog.findViewById(R.id.train_choose_tv_comfirm).performClick();
        assertEquals(null, chosen);
        assertEquals("请选择2个座位", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.train_choose_tv_2F).performClick();
        dialog.findViewById(R.id.train_choose_tv_1A).performClick();
        dialog.findViewById(R.id.train_choose_tv_comfirm).performClick();
        assertEquals("1F2F", chosen);
    }

    @Test
    public void seatClassesGoCheapestFirstWithStandingLast() {
        // Standing at 100 is the cheapest class yet is expected last, while 553.5 comes before
        // 933. The order is therefore by price, with standing forced to the end, and
        // setSeatAndPrice then takes the first entry of that list as the default class.
        TicketType tickets = new TicketType();
        tickets.noseat = seat("无座", 100, 50);
        tickets.firstseat = seat("一等座", 933, 5);
        tickets.secondseat = seat("二等座", 553.5, 20);
        List<Seat> seats = TrainBase.getListSeatOrder(tickets);
        assertEquals("二等座", seats.get(0).seatName);
        assertEquals("一等座", seats.get(1).seatName);
        assertEquals("无座", seats.get(2).seatName);
        tickets.seats = seats;
        tickets.setSeatAndPrice();
        assertEquals("二等座", tickets.seat);
    }
}
