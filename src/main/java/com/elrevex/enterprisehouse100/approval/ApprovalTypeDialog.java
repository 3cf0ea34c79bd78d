/*
 * Presents a centered dialog with a grid of nine order types, each shown as an icon and a label,
 * and reports the tapped type to an OnTypeSelectListener. typeKeys, typeLabels and typeIcons are
 * parallel arrays read by the same index: the inner TypeAdapter draws the label and icon at a
 * position, and a tap passes that position and the key at it to the listener. onCreate sets the
 * content view first, then widens the window and wires up the views, because the views can only be
 * found once the content is set.
 */
package com.elrevex.enterprisehouse100.approval;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;

public class ApprovalTypeDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private ImageView closeButton;
    private GridView typeGrid;

    private OnTypeSelectListener listener;

    /**
     * The three arrays must stay in the same order and length; getCount uses typeLabels.length, so
     * a shorter typeIcons or typeKeys array would throw on the missing index.
     */
    private String[] typeKeys = {"taxi", "car", "train", "flight", "inter_flight", "bus", "hotel",
            "jd", "express"};
    private String[] typeLabels = {"用车", "接送机", "火车票", "机票", "国际机票", "汽车票", "酒店", "采购", "快递"};
    private int[] typeIcons = {R.mipmap.order_icon_car, R.mipmap.order_icon_reception,
            R.mipmap.order_icon_train, R.mipmap.order_icon_plane, R.mipmap.order_icon_inter_plane,
            R.mipmap.order_icon_bus, R.mipmap.order_icon_hotel, R.mipmap.order_icon_jd,
            R.mipmap.server_icon_express};

    public interface OnTypeSelectListener{
        /**
         * Receives the grid position and the matching typeKeys entry; the dialog does not dismiss
         * itself after a selection.
         */
        public void onTypeSelected(int position, String type);
    }

    /**
     * Declared as an inner, non-static class so it reads the dialog's arrays directly.
     */
    public class TypeAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public TypeAdapter(Context context){
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        class TypeViewHolder{
            private ImageView iconView;
            private TextView labelText;

            public TypeViewHolder(View view){
                iconView = (ImageView) view.findViewById(R.id.order_fragment_iv_icon);
                labelText = (TextView) view.findViewById(R.id.order_fragment_tv_name);
            }
        }

        @Override
        public int getCount() {
            return typeLabels.length;
        }

        @Override
        public Object getItem(int i) {
            return typeLabels[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TypeViewHolder viewHolder;
            if(view == null) {
                view = inflater.inflate(R.layout.item_lv_approval_type, null);
                viewHolder = new TypeViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (TypeViewHolder) view.getTag();
            }

            viewHolder.iconView.setImageResource(typeIcons[i]);
            viewHolder.labelText.setText(typeLabels[i]);

            return view;
        }
    }

    public ApprovalTypeDialog(Context context, OnTypeSelectListener listener){
        // R.style.dialog supplies the window theme. listener must not be null, because a grid tap
        // calls it unconditionally.
        super(context, R.style.dialog);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_approval_type);

        applyWindowWidth();

        initViews();
    }

    private void applyWindowWidth(){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int widthPixels = dm.widthPixels;
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Takes 90% of the screen width, for example 972 pixels on a 1080-pixel-wide display; the
        // cast truncates any fraction.
        lp.width = (int)(widthPixels * 0.9f);
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }

    private void initViews(){
        closeButton = (ImageView)findViewById(R.id.approval_type_iv_close);
        typeGrid = (GridView) findViewById(R.id.approval_type_gv_type);

        closeButton.setOnClickListener(this);

        TypeAdapter adapter = new TypeAdapter(context);
        typeGrid.setAdapter(adapter);
        // A transparent selector hides the grid's default pressed highlight.
        typeGrid.setSelector(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                listener.onTypeSelected(i, typeKeys[i]);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            // Only the close button is registered with this handler, so its id is the only case
            // handled.
            case R.id.approval_type_iv_close:
                dismiss();
            break;
        }
    }
}
