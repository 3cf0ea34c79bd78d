/*
 * Builds the hotel price popups, the room-detail dialog and the call-permission flow. Both price
 * popups follow the same steps: inflate a layout, fill a list from the order items, size the list,
 * compute a total, measure the popup, then show it above the anchor view. While a popup is up,
 * setWindowAlpha dims the activity, and the popup's dismiss listener restores full opacity. The
 * room dialog copies room and product fields into its views, and its order button hands the choice
 * back to the hosting HotelDetailActivity.
 */
package com.elrevex.enterprisehouse100.hotel.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.hotel.activity.HotelDetailActivity;
import com.elrevex.enterprisehouse100.hotel.adapter.HotelPricePopAdapter;
import com.elrevex.enterprisehouse100.hotel.bean.HotelDetailBean;
import com.elrevex.enterprisehouse100.hotel.bean.HotelOrderInfoBean;
import com.elrevex.enterprisehouse100.hotel.bean.HotelPriceInfoBean;
import com.elrevex.enterprisehouse100.util.AppUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.DisplayUtil;

import java.util.List;

public class ContactHelper {

    /**
     * Shows the price breakdown with the welfare and coupon deductions. A zero xzdjjZkPrice hides
     * the coupon row and subtracts nothing from the total.
     */
    public static void showPriceDetailWindow(final Activity mContext, View v, HotelPriceInfoBean priceBean,
                                             List<HotelOrderInfoBean.DataBean.ServiceOrderBean.OrderItemsBean> orderItemsBeanList, double xzdjjZkPrice) {
        int width = ((WindowManager) mContext.getSystemService(mContext.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popView = layoutInflater.inflate(R.layout.dialog_hotel_info_layout, null);
        // The popup is full screen width and as tall as its content. Making it focusable and
        // giving it a background drawable lets Back and outside touches dismiss it.
        final PopupWindow popupWindow = new PopupWindow(popView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        ListView listView = popView.findViewById(R.id.hotel_price_lv);
        TextView welPrice = popView.findViewById(R.id.hotel_welfare);
        TextView hotel_daijinjuan = popView.findViewById(R.id.hotel_daijinjuan);
        TextView total_price = popView.findViewById(R.id.total_price);
        RelativeLayout hotel_daijinjuan_rl = popView.findViewById(R.id.hotel_daijinjuan_rl);

        ImageView closeView = popView.findViewById(R.id.hotel_price_close);
        closeView.setOnClickListener(v13 -> popupWindow.dismiss());
        HotelPricePopAdapter hotelPricePopAdapter = new HotelPricePopAdapter(mContext, orderItemsBeanList, priceBean.getRoom_nums() + "");
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        // With eight or more rows the list is capped at 240dp, so it scrolls inside the popup;
        // with fewer rows it wraps to its content.
        if (hotelPricePopAdapter.getCount() >= 8) {
            layoutParams.height = DisplayUtil.dip2px(mContext, 240);
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        listView.setAdapter(hotelPricePopAdapter);
        welPrice.setText(priceBean.getWelfare_price() + "");
        if (xzdjjZkPrice == 0) {
            //没有优惠券
            hotel_daijinjuan_rl.setVisibility(View.GONE);
        } else {
            hotel_daijinjuan_rl.setVisibility(View.VISIBLE);
            hotel_daijinjuan.setText(StringUtil.formatTwoDecimals(xzdjjZkPrice) + "");
        }
        // The total is rooms times unit total, minus welfare and coupon. For example, 2 rooms at
        // 300 with welfare 20 and coupon 50 gives 600 - 20 - 50 = 530. The result is printed as a
        // raw double, not through formatTwoDecimals.
        total_price.setText((priceBean.getRoom_nums() * priceBean.getTotal_price() - priceBean.getWelfare_price() - xzdjjZkPrice) + "");
        v.getMeasuredHeight();
        // The popup has not been laid out yet, so it is measured unconstrained to learn the height
        // needed to place it above the anchor.
        popView.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        int popHeight = popView.getMeasuredHeight();
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // The dim set here is undone only by the dismiss listener below, so the two calls must
        // stay paired or the activity stays dimmed.
        setWindowAlpha(mContext, 0.5f);

        popupWindow.setOnDismissListener(() -> setWindowAlpha(mContext, 1.0f));

        // x is the anchor's horizontal centre on screen. y is the anchor's top minus the popup
        // height, so the popup's bottom edge meets the anchor's top.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2,
                location[1] - popHeight);
    }

    /**
     * Same flow as showPriceDetailWindow but on the order layout, with no welfare or coupon rows
     * and no coupon parameter.
     */
    public static void showOrderPriceWindow(final Activity mContext, View v, HotelPriceInfoBean priceBean,
                                            List<HotelOrderInfoBean.DataBean.ServiceOrderBean.OrderItemsBean> orderItemsBeanList) {
        int width = ((WindowManager) mContext.getSystemService(mContext.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popView = layoutInflater.inflate(R.layout.dialog_hotel_info_layout_order, null);
        final PopupWindow popupWindow = new PopupWindow(popView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        ListView listView = popView.findViewById(R.id.hotel_price_lv);
        TextView total_price = popView.findViewById(R.id.total_price);
        ImageView closeView = popView.findViewById(R.id.hotel_price_close);
        closeView.setOnClickListener(v13 -> popupWindow.dismiss());
        HotelPricePopAdapter hotelPricePopAdapter = new HotelPricePopAdapter(mContext, orderItemsBeanList, priceBean.getRoom_nums() + "");
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        if (hotelPricePopAdapter.getCount() >= 8) {
            layoutParams.height = DisplayUtil.dip2px(mContext, 240);
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        listView.setAdapter(hotelPricePopAdapter);
        // The welfare price is still subtracted here; for example, 3 rooms at 200 with welfare 30
        // gives 570.
        total_price.setText((priceBean.getRoom_nums() * priceBean.getTotal_price() - priceBean.getWelfare_price()) + "");
        v.getMeasuredHeight();
        popView.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        int popHeight = popView.getMeasuredHeight();
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        setWindowAlpha(mContext, 0.5f);
        popupWindow.setOnDismissListener(() -> setWindowAlpha(mContext, 1.0f));


        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2,
                location[1] - popHeight);
    }

    /**
     * Changes the alpha of the whole activity window: 0.5 while a popup is showing and 1.0 to
     * restore it. FLAG_DIM_BEHIND is added on every call and never cleared here.
     */
    public static void setWindowAlpha(Activity mContext, float alpha) {
        WindowManager.LayoutParams localLayoutParams = mContext.getWindow().getAttributes();
        localLayoutParams.alpha = alpha;
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mContext.getWindow().setAttributes(localLayoutParams);
    }

    /**
     * There are three outcomes. If the permission is granted, the call is placed right away. If it
     * was refused before (rationale is true), the user is sent to this app's system settings page.
     * Otherwise the system prompt is shown with request code 1; its result goes to the activity's
     * onRequestPermissionsResult, and this method does not place the call in that case.
     */
    public static void checkCallPermission(Activity context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.CALL_PHONE)) {
                // Send the user to the app's settings page to grant the permission
                ToastUtil.showToast(context, "");
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package URI built from this app's own package name opens the app's details
                // page.
                Uri uri = Uri.fromParts("package", AppUtil.getPackageName(context), null);
                intent.setData(uri);
                context.startActivity(intent);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CALL_PHONE},
                        1);
            }
        } else {
            AppUtil.callPhone(context, "");
        }
    }


    /**
     * hidden removes the order button for view-only use. context must be a HotelDetailActivity,
     * because the order button casts it to one when clicked.
     */
    public static void showRoomTypeDialog(Context context, HotelDetailBean.DataBean.RoomsBean room, HotelDetailBean.DataBean.RoomsBean.ProductsBean product, boolean hidden) {
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.FullScreenDialog).create();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);//设置窗体大小为match_parent
        View view = View.inflate(context, R.layout.dialog_hotel_room_type, null);
        TextView hotel_room_floor = view.findViewById(R.id.hotel_room_floor);
        TextView hotel_room_order_rule = view.findViewById(R.id.hotel_room_order_rule);
        LinearLayout ll_yudingxuzhi = view.findViewById(R.id.ll_yudingxuzhi);
        TextView hotel_room_envir = view.findViewById(R.id.hotel_room_envir);
        TextView hotel_room_bedtype = view.findViewById(R.id.hotel_room_bedtype);
        TextView hotel_room_breakfast = view.findViewById(R.id.hotel_room_breakfast);
        TextView hotel_room_facility = view.findViewById(R.id.hotel_room_facility);
        TextView hotel_room_cancel_rule = view.findViewById(R.id.hotel_room_cancel_rule);
        TextView hotel_room_amount = view.findViewById(R.id.hotel_room_amount);
        TextView hotel_room_msg_txt = view.findViewById(R.id.hotel_room_msg_txt);
        ImageView hotel_room_img = view.findViewById(R.id.hotel_room_img);
        ImageView hotel_room_back = view.findViewById(R.id.hotel_room_back);
        Button hotel_room_order_btn = view.findViewById(R.id.hotel_room_order_btn);

        hotel_room_floor.setText(room.getFloor());
        // The booking notes section shows only when the product has a notice. A minimum room count
        // of -1 marks an on-request room: the notice becomes item 1, and a fixed item 2 explains
        // supplier confirmation and the two-hour auto-cancel with refund.
        if (StringUtil.isNotEmpty(product.getBooking_notice())) {
            ll_yudingxuzhi.setVisibility(View.VISIBLE);
            if (product.getMinRoomNums() == -1) {
                if (StringUtil.isNotEmpty(product.getBooking_notice())) {
                    hotel_room_order_rule.setText("1." + product.getBooking_notice() + "\n2.该房为申请房：预订后需要供应商再次确认能否订房成功，确认时间一旦超过2小时，平台将自动取消该订单并退款，取消后建议您预订其他酒店");
                } else {
                    hotel_room_order_rule.setText("该房为申请房：预订后需要供应商再次确认能否订房成功，确认时间一旦超过2小时，平台将自动取消该订单并退款，取消后建议您预订其他酒店");
                }
            } else {
                hotel_room_order_rule.setText(product.getBooking_notice());
            }
        } else {
            //没有预订须知
            ll_yudingxuzhi.setVisibility(View.GONE);
        }
        hotel_room_envir.setText(HotelRoomTextUtil.roomSizeText(room));

        //售卖规则显示
        if (null != product) {
            hotel_room_bedtype.setText(product.getBed_type());
            hotel_room_breakfast.setText(product.getMeal());
            hotel_room_amount.setText(product.getPrice() + "");
            hotel_room_cancel_rule.setText(HotelRoomTextUtil.getPlansCancelDescription(product.getPlans()));
            hotel_room_msg_txt.setText(HotelRoomTextUtil.mealBedText(product) + HotelRoomTextUtil.getProductCancelStatus(product) + "");
            hotel_room_facility.setText(HotelRoomTextUtil.networkWindowText(product));
            // The book button's state comes from the product's minimum room count as returned by
            // HotelRoomTextUtil.
            HotelRoomTextUtil.applyBookButtonState(hotel_room_order_btn, HotelRoomTextUtil.getMinRoomNums(product));
        }

        hotel_room_back.setOnClickListener(v -> dialog.dismiss());
        if (hidden) {
            hotel_room_order_btn.setVisibility(View.GONE);
        } else {
            hotel_room_order_btn.setVisibility(View.VISIBLE);
        }
        // Passes room and product to the activity to start an order, then closes the dialog.
        hotel_room_order_btn.setOnClickListener(v -> {
            ((HotelDetailActivity) context).openOrder(room, product);
            dialog.dismiss();
        });


        // show() runs before setContentView because an AlertDialog builds its own content when
        // shown, which would replace a view set earlier. With setCancelable(false), only the back
        // icon or the order button closes the dialog.
        dialog.show();
        dialog.setCancelable(false);
        dialog.setContentView(view);
    }
}
