/*
 * Backs the search result list of the city picker: each row shows a city name with the first match
 * of the current keyword coloured, and a tap hands that city to the hosting CityListActivity. The
 * context must be that activity, because getView casts it both to read cityType and to report the
 * choice. setCities swaps the list and redraws, while setKeyword does not redraw, so the keyword
 * should be set before the cities.
 */
package com.elrevex.enterprisehouse100.flight.city.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.city.activity.CityListActivity;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.List;

/**
 * Search results of the city picker; the keyword, when set, is shown in blue. A tap picks the city.
 */
public class CitySearchAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<City> cities;
    private String keyword;

    public CitySearchAdapter(Context context, List<City> cities) {
        this.context = context;
        this.cities = cities;
        this.inflater = LayoutInflater.from(context);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cities == null ? 0 : cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_flight_city_name, parent, false);
        }
        final City city = cities.get(position);
        // When the activity's cityType is 2 the city field is shown; otherwise city_name, falling
        // back to short_name when city_name is empty.
        String name = ((CityListActivity) context).cityType == 2 ? city.city : (StringUtil.isEmpty(city.city_name) ? city.short_name : city.city_name);
        name = name == null ? "" : name;
        SpannableString text = new SpannableString(name);
        // Only the first occurrence is coloured, and an empty keyword colours nothing; for example
        // keyword "州" in "杭州" gives start 1, so one character from index 1 turns blue.
        int start = StringUtil.isEmpty(keyword) ? -1 : name.indexOf(keyword);
        if (start >= 0) {
            text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue)), start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ((TextView) convertView.findViewById(R.id.flight_city_name)).setText(text);
        // A new listener is set on every bind, so a recycled row always reports the city now at
        // its position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CityListActivity) context).onCitySelected(city);
            }
        });
        return convertView;
    }
}
