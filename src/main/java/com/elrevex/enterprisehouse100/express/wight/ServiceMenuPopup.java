/*
 * Shows a small drop-down menu anchored to a view, with a contact-support entry and, when
 * requested, a cancel-order entry. The constructor fills the parallel titles and icons lists first
 * and only then builds the content view and the ListView adapter from them. Row 0 dismisses the
 * menu and starts ContactHelper's call-permission check. Row 1 exists only when showCancel is
 * true; it notifies OnCancelListener and then dismisses. toggle shows the menu under an anchor
 * view or hides it.
 */
package com.elrevex.enterprisehouse100.express.wight;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.hotel.util.ContactHelper;
import com.elrevex.enterprisehouse100.hotel.adapter.PopMenuAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * popupwindow弹窗
 */

public class ServiceMenuPopup extends PopupWindow {
    private Activity activity;

    private boolean showCancel;
    private View menuView;
    /**
     * Parallel to icons: the title at index i pairs with the icon at index i, and a clicked row's
     * position indexes both.
     */
    private List<String> titles = new ArrayList<>();
    private List<Integer> icons = new ArrayList<>();
    /**
     * May stay null; cancel-row clicks then only dismiss the popup.
     */
    private OnCancelListener cancelListener;


    public void setCancelListener(OnCancelListener cancelListener){
        this.cancelListener =cancelListener;
    }

    public interface OnCancelListener{
        void onCancel();
    }

    /**
     * addMenuItems must run before initMenu because the adapter is built from the titles and icons
     * lists.
     */
    public ServiceMenuPopup( final Activity activity, boolean showCancel) {
        super( activity);

        this.activity = activity;
        this.showCancel = showCancel;
        addMenuItems(this.showCancel);
        initMenu();
    }


    private void addMenuItems(boolean showCancel) {
        if (showCancel) {
            titles.add("联系客服");
            icons.add(R.mipmap.service);

            titles.add("取消订单");
            icons.add(R.mipmap.icon24_cancel);
        } else {

            titles.add("联系客服");
            icons.add(R.mipmap.service);
        }
    }

    private void initMenu() {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        menuView = inflater.inflate(R.layout.layout_menu_popupwindow, null);
        // Display size in pixels; the popup width is w * 2 / 5 with integer division, so a
        // 1080-pixel display gives 432.
        int h = activity.getWindowManager().getDefaultDisplay().getHeight();
        int w = activity.getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹窗的View
        this.setContentView(menuView);
        // 设置弹窗的宽
        this.setWidth(w * 2 / 5);
        // 设置弹窗的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹窗可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);

        int[] location = new int[2];
        menuView.getLocationOnScreen(location);
        // PopupWindow needs a background drawable so that outside touches and the back key can
        // dismiss it on older platform releases.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.update();

        ListView mListView = (ListView) menuView.findViewById(R.id.lvShouCangPop);
        PopMenuAdapter adapter = new PopMenuAdapter(activity, titles, icons);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order in addMenuItems: 0 is contact support and 1 is cancel
                // order, which exists only when showCancel was true.
                if (position == 0) {
                    dismiss();
                    ContactHelper.checkCallPermission( activity);
                } else if (position == 1) {
                    if (cancelListener != null){
                        cancelListener.onCancel();
                    }
                    dismiss();
                }

            }
        });
    }

    /*
    显示/关闭
     */
    public void toggle(View v){
        // Opens below the anchor if the menu is hidden, otherwise closes it, so repeated taps on
        // the same anchor switch it on and off.
        if (!isShowing()){
            showAsDropDown(v);
        }else{
            dismiss();
        }
    }

}
