/*
 * Shows search-history entries in a grid where the last cell is a clear-all action rather than an
 * entry. Every other cell shows its label in the minor dark colour with a remove icon. Tapping
 * that label selects the entry through onCitySelected, and tapping the icon reports it through
 * onHistoryItemRemoved. Tapping the last cell's label calls onHistoryCleared. The list is copied
 * once in the constructor and never replaced, so new history needs a new adapter, which is how
 * UnifiedSectionAdapter builds one on each bind.
 */
package com.elrevex.enterprisehouse100.reception.recption.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.reception.recption.activity.CityPickerCallback;
import com.elrevex.enterprisehouse100.reception.recption.bean.UnifiedBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录Adapter
 */
public class UnifiedHistoryAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private CityPickerCallback listener;
    private int mode;
    private Context context;
    private List<UnifiedBase> historyItems = new ArrayList<>();

    public UnifiedHistoryAdapter(Context context, CityPickerCallback listener, int mode, List<UnifiedBase> historyItems) {
        this.context = context;
        this.listener = listener;
        this.mode = mode;
        inflater = LayoutInflater.from(context);
        // A null list gives an empty grid with no clear-all cell.
        if (historyItems != null) {
            this.historyItems.addAll(historyItems);
        }
    }

    @Override
    public int getCount() {
        return historyItems.size();
    }

    @Override
    public Object getItem(int position) {
        return historyItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UnifiedHistoryViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_gv_unified_history, parent, false);
            viewHolder = new UnifiedHistoryViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (UnifiedHistoryViewHolder) convertView.getTag();
        }
        // The last position is the clear-all cell whatever entry it holds. For entries A and B
        // plus a trailing placeholder, positions 0 and 1 show A and B, and position 2 shows the
        // clear-all text in main blue.
        if (position == historyItems.size() - 1) {
            viewHolder.clearView.setVisibility(View.GONE);
            viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.text_main_blue));
            viewHolder.nameView.setText("清除全部");
        } else {
            viewHolder.clearView.setVisibility(View.VISIBLE);
            viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.text_minor_dark));
            if (mode == 0) {
                viewHolder.nameView.setText(historyItems.get(position).city_name);
            } else {
                viewHolder.nameView.setText(historyItems.get(position).name);
            }
        }
        // Both listeners are set on every bind so that recycled cells act on their current
        // position.
        viewHolder.clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHistoryItemRemoved(historyItems.get(position));
            }
        });
        viewHolder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size is read again at tap time; because the list never changes after
                // construction, this matches the check made when the cell was bound.
                if (position == historyItems.size() - 1) {
                    listener.onHistoryCleared();
                } else {
                    listener.onCitySelected(historyItems.get(position));
                }
            }
        });
        return convertView;
    }

    public class UnifiedHistoryViewHolder {
        private ImageView clearView;
        private TextView nameView;

        public UnifiedHistoryViewHolder(View view) {
            clearView = (ImageView) view.findViewById(R.id.unified_history_iv_clear);
            nameView = (TextView) view.findViewById(R.id.unified_history_tv_name);
        }
    }
}
