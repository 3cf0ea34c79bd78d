/*
 * Shows one group-room booking order, taken whole from the serialized "dataBean" extra, with no
 * network load. The order's fields fill the text views, and the order state picks the header
 * background and whether the pay bar shows. Paying opens PayTypeListDialog; the chosen type comes
 * back through onPayTypeSelected and starts ConfirmPassActivity for a result. A success result
 * closes the page. The toolbar's right icon opens a one-item popup that shows the customer service
 * dialog.
 */
package com.elrevex.enterprisehouse100.hotel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.dialog.CustomerServiceDialog;
import com.elrevex.enterprisehouse100.hotel.adapter.PopMenuAdapter;
import com.elrevex.enterprisehouse100.hotel.bean.TuanFangBean;
import com.elrevex.enterprisehouse100.unified.pay.ConfirmPassActivity;
import com.elrevex.enterprisehouse100.unified.pay.PaySelectListener;
import com.elrevex.enterprisehouse100.unified.pay.PayTypeListDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 团房订单详情页
 */

public class TuanFangOrderInfoActivity extends BaseActivity implements View.OnClickListener, PaySelectListener {

    public static final String TAG = TuanFangOrderInfoActivity.class.getSimpleName();

    private ImageView menu;
    private RelativeLayout layout_state;
    /**
     * Set once from the intent and read by every display and payment step; the page has no other
     * data source.
     */
    private TuanFangBean.DataBean dataBean;
    private TextView orderStatus;
    private RelativeLayout ll_bottom;
    private TextView tv_remain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏和导航栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.button_normal_black));
            window.setNavigationBarColor(getResources().getColor(R.color.button_normal_black));
        }
        setContentView(R.layout.activity_tuanfang_info);
        // Must run before initViews, which dereferences dataBean straight away.
        loadOrderData();
        initViews();
    }

    private void initViews() {
        menu = (ImageView) findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_right);
        ImageView img_back = (ImageView) findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_left);
        layout_state = (RelativeLayout) findViewById(R.id.order_status_rl);
        ll_bottom = (RelativeLayout) findViewById(R.id.hotel_order_info_info_ll_bottom);
        orderStatus = (TextView) findViewById(R.id.order_detail_pay_status);
        tv_remain = (TextView) findViewById(R.id.order_detail_pay_time_remain);
        TextView hotel_name = (TextView) findViewById(R.id.tuanfang_hotel_name);
        TextView hotel_address = (TextView) findViewById(R.id.tuanfang_address);
        TextView hotel_room_type = (TextView) findViewById(R.id.tuanfang_room_type);
        TextView hotel_rooms = (TextView) findViewById(R.id.tuanfang_rooms);
        TextView hotel_date = (TextView) findViewById(R.id.tuanfang_date);
        TextView hotel_dats = (TextView) findViewById(R.id.tuanfang_days);
        TextView hotel_contact = (TextView) findViewById(R.id.tuanfang_contact);
        TextView hotel_price = (TextView) findViewById(R.id.tuanfang_price_amount);
        TextView tv_order_no = (TextView) findViewById(R.id.tuanfang_order_no);
        TextView tv_order_state = (TextView) findViewById(R.id.tuanfang_order_state);
        TextView tv_pay = (TextView) findViewById(R.id.hotel_order_info_tv_pay);
        TextView tv_amount = (TextView) findViewById(R.id.hotel_order_info_tv_amount);

        hotel_name.setText(dataBean.getService_order().getHotel_name());
        hotel_address.setText("酒店地址：" + dataBean.getService_order().getAddress());
        if (dataBean.getService_order().getRoom_type_name() != null)
            hotel_room_type.setText(dataBean.getService_order().getRoom_type_name());
        hotel_rooms.setText(dataBean.getService_order().getRoom_nums() + "间");
        hotel_date.setText(dataBean.getService_order().getArrival_date() + " - " + dataBean.getService_order().getDeparture_date());
        hotel_dats.setText(dataBean.getService_order().getDays() + "晚");
        hotel_contact.setText(dataBean.getService_order().getContact_name() + " " + dataBean.getService_order().getContact_mobile());
        hotel_price.setText("\uffe5" + dataBean.getTotal_amount());
        tv_order_no.setText(dataBean.getService_order().getOrder_no());
        tv_order_state.setText(dataBean.getState());
        orderStatus.setText(dataBean.getState());
        tv_amount.setText(dataBean.getTotal_amount() + "\uffe5");

        menu.setOnClickListener(this);
        img_back.setOnClickListener(this);

        tv_pay.setOnClickListener(this);

        // Called after the texts are set; it decides only visibility and background, from the
        // state string.
        updateStatusStyle();
    }

    //订单状态相关的显示替换
    private void updateStatusStyle(){
        // Only the exact state text "待付款" shows the pay bar and remaining-time label over a red
        // header; any other state, null included, hides both and uses blue.
        if ("待付款".equals(dataBean.getState())) {
            ll_bottom.setVisibility(View.VISIBLE);
            layout_state.setBackgroundResource(R.mipmap.img_status_red);
            tv_remain.setVisibility(View.VISIBLE);

        } else {
            ll_bottom.setVisibility(View.GONE);
            layout_state.setBackgroundResource(R.mipmap.img_status_blue);
            tv_remain.setVisibility(View.GONE);
        }
    }

    /**
     * 获取数据源
     */
    private void loadOrderData() {
        // Read back as a Serializable, so the caller must put a TuanFangBean.DataBean under
        // "dataBean".
        dataBean = (TuanFangBean.DataBean) getIntent().getSerializableExtra("dataBean");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left://返回
                TuanFangOrderInfoActivity.this.finish();
                break;
            case com.boling.enterprisehouse100.R.id.toolbar_iv_right://客服
                showMoreMenu(menu);
                break;
            case R.id.hotel_order_info_tv_pay:
                // The total amount string is parsed to a double for the dialog; a non-numeric
                // value throws NumberFormatException here.
                PayTypeListDialog typeListDialog = new PayTypeListDialog(TuanFangOrderInfoActivity.this, TuanFangOrderInfoActivity.this,
                        Double.parseDouble(dataBean.getTotal_amount()), new boolean[]{false, true, true});
                typeListDialog.show();
                break;
            default:
                break;
        }
    }

    protected void showMoreMenu(View v) {
        WindowManager winManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Example: a 1080 px wide display gives a popup 432 px wide, two fifths of the width.
        int width = winManager.getDefaultDisplay().getWidth();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mMenuView = inflater.inflate(R.layout.layout_menu_popupwindow, null);
        ListView mLvShouC = (ListView) mMenuView.findViewById(R.id.lvShouCangPop);

        List<String> strings = new ArrayList<>();
        strings.add("联系客服");
        List<Integer> imgs = new ArrayList<>();
        imgs.add(R.mipmap.service);
        mMenuView.measure(0, 0);

        /* 创建 PopupWindow 对象，指定宽度和高度*/
        PopupWindow window = new PopupWindow(mMenuView, 2 * width / 5, ViewGroup.LayoutParams.WRAP_CONTENT);

        /* 设置弹窗内容 */
        mLvShouC.setAdapter(new PopMenuAdapter(this, strings, imgs));
        // Position 0 is the single entry added above; the popup is dismissed after the dialog is
        // shown.
        mLvShouC.setOnItemClickListener((parent, view, position, id) -> {
            switch (position) {
                case 0://联系客服
                    CustomerServiceDialog dialog = new CustomerServiceDialog(TuanFangOrderInfoActivity.this);
                    dialog.show();
                    window.dismiss();
                    break;
            }
        });

        int[] array = new int[2];
        //获取控件在屏幕中的位置（左上角的坐标）
        v.getLocationOnScreen(array);

        /* 重设窗口的焦点和背景色 */
        window.setFocusable(true);
        // Gives the focusable popup a background so it can be dismissed by a touch outside it.
        window.setBackgroundDrawable(new BitmapDrawable());

        /* 让 PopupWindow 可见 */
        window.showAsDropDown(v);

    }

    @Override
    public void onPayTypeSelected(String type, String typeStr) {
        // Matched on the type label, not typeStr; any other label starts nothing.
        if ("支付宝支付".equals(type)) {//支付宝
            startPayment(1);
        } else if ("微信支付".equals(type)) {//微信
            startPayment(2);
        }
    }

    /**
     * 选择支付方式之后需要调用的方法，用来发起支付
     * @param modeMj 支付方式，1 为支付宝，2 为微信
     */
    public void startPayment(int modeMj){
        // Passed to ConfirmPassActivity as the pay type, with the order number and the mode 1 or 2
        // picked above.
        int serviceType = 10;
        Intent intent = new Intent(this, ConfirmPassActivity.class);
        intent.putExtra("pay_order", dataBean.getService_order().getOrder_no());
        intent.putExtra("pay_type", serviceType);
        intent.putExtra("pay_mode", modeMj);
        // Request code 100 is the one onActivityResult checks for.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful payment result closes the page; cancelling leaves the order shown.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            finish();//退出此页面
        }
    }
}
