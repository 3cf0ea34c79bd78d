/*
 * Drives the picker's outer list, where each row hosts a nested adapter. Row 0 is a grid of the
 * current and hot entries from UnifiedHotAdapter, row 1 a history grid from UnifiedHistoryAdapter,
 * and each later row one letter group from UnifiedAllItemAdapter. The setters each rebuild their
 * private list and redraw. The row count comes from sectionTitles alone, so titles need two
 * leading entries for rows 0 and 1 to line up with sectionLists. Nested adapters are built fresh
 * on every bind, so they read the lists as they are then.
 */
package com.elrevex.enterprisehouse100.reception.recption.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.reception.recption.activity.CityPickerCallback;
import com.elrevex.enterprisehouse100.reception.recption.bean.UnifiedBase;
import com.elrevex.enterprisehouse100.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市选择列表Adapter，Adapter的Item中含有另外三个Adapter  热门/所在城市, 历史, 通讯录等
 */
public class UnifiedSectionAdapter extends BaseAdapter {
    private CityPickerCallback listener;
    private LayoutInflater inflater;
    private Context context;
    private int mode;
    /**
     * Starts as a UnifiedBase built from the text 定位中 and stays until setCurrentCity replaces it;
     * setExpanded places it first in topItems in mode 0.
     */
    public UnifiedBase currentCity = new UnifiedBase("定位中");
    /**
     * Whether the top grid lists every hot entry or only the first few; also passed to
     * UnifiedHotAdapter.
     */
    private boolean expanded;
    /**
     * Cells of the top grid, rebuilt from scratch by setExpanded and read by a new
     * UnifiedHotAdapter on each bind of row 0.
     */
    private List<UnifiedBase> topItems = new ArrayList<>();
    private List<UnifiedBase> hotCities = new ArrayList<>();
    private List<UnifiedBase> historyItems = new ArrayList<>();
    /**
     * One inner list per letter group; the group at index i is shown in outer row i + 2.
     */
    private List<List<UnifiedBase>> sectionLists = new ArrayList<>();
    private List<String> sectionTitles = new ArrayList<>();

    public UnifiedSectionAdapter(Context context, CityPickerCallback listener, int mode) {
        this.context = context;
        this.listener = listener;
        this.mode = mode;
        // Called with an empty list so that topItems is built before the first bind; in mode 0 it
        // then holds just the current-city entry.
        setHotCities(new ArrayList<UnifiedBase>(), false);
        inflater = LayoutInflater.from(context);
    }

    public void setCurrentCity(UnifiedBase currentCity) {
        this.currentCity = currentCity;
        // A slot is added first when topItems is empty, so set(0) cannot throw
        // IndexOutOfBoundsException.
        if (topItems.size() == 0) {
            topItems.add(new UnifiedBase());
        }
        topItems.set(0, this.currentCity);
        notifyDataSetChanged();
    }

    public void setHotCities(List<UnifiedBase> hotCities, boolean expanded) {
        this.hotCities.clear();
        // Null or empty input leaves hotCities empty; otherwise the entries are copied, so later
        // changes to the caller's list are not seen.
        if (hotCities != null && hotCities.size() > 0) {
            this.hotCities.addAll(hotCities);
        }
        setExpanded(expanded);
    }

    /**
     * Rebuilds topItems from currentCity and hotCities. When collapsed, mode 0 shows the current
     * entry and at most four hot entries, and other modes show at most five hot entries, so both
     * stop at five cells. For example, mode 0 with ten hot entries gives the current entry and the
     * first four. When expanded, every hot entry follows, and the current entry leads in mode 0.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        topItems.clear();
        if (expanded) {
            if (mode == 0) {
                topItems.add(currentCity);
            }
            topItems.addAll(hotCities);
        } else {
            if (mode == 0) {
                topItems.add(currentCity);
                if (hotCities.size() > 4) {
                    for (int i = 0; i < 4; i++) {
                        topItems.add(hotCities.get(i));
                    }
                } else {
                    topItems.addAll(hotCities);
                }
            } else {
                if (hotCities.size() > 5) {
                    for (int i = 0; i < 5; i++) {
                        topItems.add(hotCities.get(i));
                    }
                } else {
                    topItems.addAll(hotCities);
                }
            }
        }
        // Five or more cells get an empty trailing cell, which UnifiedHotAdapter draws as the
        // arrow toggle; when collapsed, it always lands at position 5. With fewer cells there is
        // no toggle.
        if (topItems.size() >= 5) {
            topItems.add(new UnifiedBase(""));
        }
        notifyDataSetChanged();
    }

    /**
     * A non-empty history gets one extra blank entry at the end, which UnifiedHistoryAdapter turns
     * into the clear-all cell. An empty or null history gets none, so row 1 shows only its title.
     */
    public void setHistoryItems(List<UnifiedBase> historyItems) {
        this.historyItems.clear();
        if (historyItems != null && historyItems.size() > 0) {
            this.historyItems.addAll(historyItems);
            this.historyItems.add(new UnifiedBase());
        }
        notifyDataSetChanged();
    }

    /**
     * Only the outer list is copied; the inner lists are shared with the caller.
     */
    public void setSections(List<List<UnifiedBase>> sectionLists) {
        this.sectionLists.clear();
        if (sectionLists != null && sectionLists.size() > 0) {
            this.sectionLists.addAll(sectionLists);
        }
        notifyDataSetChanged();
    }

    /**
     * The size of this list is the outer row count reported by getCount.
     */
    public void setTitles(List<String> sectionTitles) {
        this.sectionTitles.clear();
        if (sectionTitles != null && sectionTitles.size() > 0) {
            this.sectionTitles.addAll(sectionTitles);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sectionTitles.size();
    }

    @Override
    public Object getItem(int position) {
        return sectionTitles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Three view types give three recycling pools, so the hot grid, the history grid and a letter
     * list never receive each other's views as convertView.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps 0 to the hot grid, 1 to history and every later row to 2, a letter list. For
        // example, position 4 gives type 2 and shows sectionLists.get(2).
        return position <= 1 ? position : 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == 0 || type == 1) {
            SectionViewHolder viewHolder;
            if (convertView == null) {
                View inflate;
                if (type == 0) {
                    inflate = inflater.inflate(R.layout.item_lv_unified_hot, parent, false);
                } else {
                    inflate = inflater.inflate(R.layout.item_lv_unified_history, parent, false);
                }
                convertView = inflate;
                viewHolder = new SectionViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SectionViewHolder) convertView.getTag();
            }
            if (type == 0) {
                if (mode == 0) {
                    viewHolder.titleView.setText("所在及热门城市");
                } else if (mode == 1) {
                    viewHolder.titleView.setText("所在及热门火车站");
                } else {
                    viewHolder.titleView.setText("所在及热门机场");
                }
                // A new nested adapter on each bind copies topItems as it is now, so changes made
                // through the setters appear after the next redraw.
                UnifiedHotAdapter unifiedAdapter = new UnifiedHotAdapter(context, listener, mode, expanded, topItems);
                viewHolder.gridView.setAdapter(unifiedAdapter);
            } else {
                viewHolder.titleView.setText("搜索历史");
                UnifiedHistoryAdapter historyAdapter = new UnifiedHistoryAdapter(context, listener, mode, historyItems);
                viewHolder.gridView.setAdapter(historyAdapter);
            }
            // A transparent selector removes the grid's default press highlight.
            viewHolder.gridView.setSelector(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        } else {
            NestedListHolder listHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_lv_unified_all, parent, false);
                listHolder = new NestedListHolder(convertView);
                convertView.setTag(listHolder);
            } else {
                listHolder = (NestedListHolder) convertView.getTag();
            }
            // position - 2 skips the hot and history rows; binding is skipped when no sections
            // have been set.
            if (sectionLists.size() > 0 && position >= 2) {
                UnifiedAllItemAdapter unifiedAdapter = new UnifiedAllItemAdapter(context, listener, mode, sectionLists.get(position - 2));
                listHolder.listView.setAdapter(unifiedAdapter);
            }
        }
        return convertView;
    }

    public class NestedListHolder {
        public ListView listView;

        public NestedListHolder(View view) {
            listView = (ListView) view.findViewById(R.id.unified_all_lv);
        }
    }

    public class SectionViewHolder {
        private TextView titleView;
        private MyGridView gridView;

        public SectionViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.tv_type);
            gridView = (MyGridView) view.findViewById(R.id.gv);
        }
    }
}
