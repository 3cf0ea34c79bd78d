/*
 * Shows filter options as toggle chips: each ScreenBean's text in white on blue when selected, and
 * dark on white otherwise. Tapping a chip flips isSelect on the bean in place and redraws. The
 * owner of the list therefore reads the chosen filters from that same list.
 */
package com.elrevex.enterprisehouse100.flight.inland.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.inland.bean.ScreenBean;
import com.elrevex.enterprisehouse100.view.TextBorderView;

import java.util.ArrayList;
import java.util.List;

public class ScreenFilterAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ScreenBean> screens = new ArrayList<>();

    public ScreenFilterAdapter(Context context, List<ScreenBean> screens) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        setScreens(screens);
    }

    /**
     * A null argument becomes an empty list. notifyDataSetChanged is not called here, so callers
     * that replace data on a list already shown must notify the adapter themselves.
     */
    public void setScreens(List<ScreenBean> screens) {
        this.screens = screens;
        if (this.screens == null) {
            this.screens = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return screens.size();
    }

    @Override
    public Object getItem(int position) {
        return screens.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dialog_plane_screen_item, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final ScreenBean screen = screens.get(position);
        vh.itemView.setText(screen.text);
        // Both text and background colours are set in each branch, so a recycled chip never mixes
        // one state's text colour with the other state's background.
        if (screens.get(position).isSelect) {
            vh.itemView.setTextColor(context.getResources().getColor(R.color.white));
            vh.itemView.setBackgroundColor(context.getResources().getColor(R.color.text_main_blue));
        } else {
            vh.itemView.setTextColor(context.getResources().getColor(R.color.text_main_black));
            vh.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        // Replaced on each bind so it toggles the bean now shown, which is captured as the final
        // local screen.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                screen.isSelect = !screen.isSelect;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class ViewHolder {
        private TextBorderView itemView;

        public ViewHolder(View view) {
            itemView = (TextBorderView) view.findViewById(R.id.plane_screen_tbv_item);
        }
    }
}
