/*
 * Binds ThirdType items to cells that show a name and an icon loaded through ImageLoader. Tapping
 * a cell opens the product screen for that item's id by calling JDActivity, so the context must be
 * a JDActivity. The list is held by reference, so callers update it and notify the adapter.
 */
package com.elrevex.enterprisehouse100.jd.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.jd.activity.JDActivity;
import com.elrevex.enterprisehouse100.jd.bean.ThirdType;

import java.util.ArrayList;
import java.util.List;

public class ThirdTypeAdapter2 extends BaseAdapter {
    /**
     * Replaced by the constructor argument; the initial empty list is never used.
     */
    private List<ThirdType> types = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    public ThirdTypeAdapter2(Context context, List<ThirdType> types) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.types = types;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThirdTypeViewHolder thirdTypeViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_third_type, null);
            thirdTypeViewHolder = new ThirdTypeViewHolder(convertView);
            convertView.setTag(thirdTypeViewHolder);
        } else {
            thirdTypeViewHolder = (ThirdTypeViewHolder) convertView.getTag();
        }
        // Copied to a separate local that the anonymous loading listener below refers to.
        ThirdTypeViewHolder viewHolder = thirdTypeViewHolder;
        thirdTypeViewHolder.nameView.setText(types.get(position).name);
        // The listener sets the placeholder when loading starts and again on failure, so a
        // recycled cell never keeps showing its previous item's icon. On completion it sets the
        // loaded bitmap, and a cancelled load leaves the placeholder in place.
        ImageLoader.getInstance().displayImage(types.get(position).imageUrl, thirdTypeViewHolder.iconView, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                viewHolder.iconView.setImageResource(R.mipmap.icon_jd_default_load);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                viewHolder.iconView.setImageResource(R.mipmap.icon_jd_default_load);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                viewHolder.iconView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
        // The lambda captures this bind's position. The cast means a host other than JDActivity
        // throws ClassCastException on tap, and the item's id reaches ProductScreenActivity as
        // category_id.
        convertView.setOnClickListener(v -> ((JDActivity)context).openProductScreen(types.get(position).id));

        return convertView;
    }

    class ThirdTypeViewHolder {
        private ImageView iconView;
        private TextView nameView;

        public ThirdTypeViewHolder(View view) {
            // Child ids come from item_third_type, the layout inflated in getView.
            iconView = (ImageView) view.findViewById(R.id.third_type_iv_icon);
            nameView = (TextView) view.findViewById(R.id.third_type_tv_name);
        }
    }
}
