/*
 * Feeds a grid whose first cell shows the located city and whose next cells show the cities from
 * the list given to the constructor. When that list holds more than eight cities, the grid ends
 * with an arrow cell that switches between a collapsed view and the full view. getCount works out
 * the number of cells from the list size and the expanded flag, and getView maps each position
 * back onto that layout. Position 0 reads locatedCity, position p reads cities[p-1], and the last
 * position is the arrow when the list is long. The context must be a CityListActivity, because its
 * cityType is read and taps are sent to its onCitySelected.
 */
package com.elrevex.enterprisehouse100.flight.city.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.city.activity.CityListActivity;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CityHistoryAdapter extends BaseAdapter{
	private Context context;
	private City locatedCity;
	private List<City> cities;
	/**
	 * Only the arrow cell's click toggles this flag; while it is false, a list longer than eight
	 * shows just its first eight cities.
	 */
	private boolean expanded;
	/**
	 * Holds the last result of getCount; every call overwrites it.
	 */
	private int count;
	public CityHistoryAdapter(Context context, City locatedCity,
			List<City> cities) {
		super();
		this.context = context;
		this.locatedCity = locatedCity;
		this.cities = cities;
	}

	@Override
	public int getCount() {
		// A null list is replaced with an empty one, so the size checks here and in getView work
		// on a real list.
		if(cities==null){
			cities = new ArrayList<>();
		}
		// Worked example: 12 cities give 9 cells when collapsed (locator, 8 cities, arrow) and 14
		// when expanded (locator, 12 cities, arrow).
		if(cities.size()>8){
			if(expanded){
				count = cities.size()+2;
			}else{
				count = 8+1;
			}
		}else{
			// Eight or fewer cities give size + 1 with no arrow cell; an empty or null list gives 1,
			// which is position 0 only.
			count = cities.size()+1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 maps to the located city, and every later position is shifted down by one
		// into cities.
		return position>0?cities.get(position-1):locatedCity;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_city_history, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Holders are reused across positions, so the visibilities and the text colour are reset
		// to the plain-city state before a branch changes them.
		holder.arrow.setVisibility(View.GONE);
		holder.label.setVisibility(View.VISIBLE);
		holder.locationIcon.setVisibility(View.GONE);
		holder.label.setTextColor(ContextCompat.getColor(context, R.color.city_list_hot));
		if(position==0){
			holder.label.setTextColor(ContextCompat.getColor(context, R.color.blue));
			if(locatedCity!=null){
				// For cityType 0 to 2 the short name is shown; for any other type the label text
				// is left as it was.
				switch (((CityListActivity) context).cityType) {
					case 0:
					case 1:
					case 2:
						if(StringUtil.isNotEmpty(locatedCity.short_name)){
							// The literal checked here is shown without the location icon; any
							// other non-empty short name gets the icon.
							if("定位失败".equals(locatedCity.short_name)){
								holder.label.setText(locatedCity.short_name);
							}else {
								holder.locationIcon.setVisibility(View.VISIBLE);
								holder.label.setText(locatedCity.short_name);
								notifyDataSetChanged();
							}
						}
						break;
					default:
						break;
				}
			}else{
				holder.label.setText("定位中...");
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Copies short_name into city_name and city so the selected City carries the
					// name in the fields the city cells read; a tap before a located city exists
					// does nothing.
					if(locatedCity!=null){
						locatedCity.city_name = locatedCity.short_name;
						locatedCity.city = locatedCity.short_name;
					}else {
						return;
					}
					// Selection is skipped while short_name still holds either of the two literals
					// this cell can display.
					if (!"定位失败".equals(locatedCity.short_name) && !"定位中...".equals(locatedCity.short_name)) {
						((CityListActivity) context).onCitySelected(locatedCity);
					}
				}
			});
		}else if(cities.size()>8 && position==(getCount()-1)){
			// The arrow cell is the last position, but only when there are more than eight cities;
			// its label is hidden and the image points up or down according to expanded.
			holder.label.setVisibility(View.GONE);
			holder.arrow.setVisibility(View.VISIBLE);
			if(expanded){
				holder.arrow.setImageResource(R.mipmap.icon_arrow_up_gray);
			}else{
				holder.arrow.setImageResource(R.mipmap.icon_arrow_down_gray);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flipping the flag and notifying makes getCount switch between 9 and size + 2
					// cells.
					expanded = !expanded;
					notifyDataSetChanged();
				}
			});
		}else{
			// Skips positions past the end of the list, which can happen after a removal below
			// while the grid still uses the old count.
			if (position - 1 < cities.size()) {
				switch (((CityListActivity) context).cityType) {
					case 0:
					case 1:
						// For types 0 and 1, an entry whose city_name equals the located city's
						// short name is removed from the list passed to the constructor, so it
						// does not appear again after the locator cell. The removal shifts later
						// entries down, and the notify rebinds the grid.
						if(locatedCity!=null && (locatedCity.short_name.equals(cities.get(position-1).city_name))){
							cities.remove(position-1);
							notifyDataSetChanged();
						}
						if(position - 1 < cities.size()){
							// Falls back to short_name when city_name is empty.
							if(StringUtil.isEmpty(cities.get(position-1).city_name)){
								holder.label.setText(cities.get(position-1).short_name);
							}else{
								holder.label.setText(cities.get(position-1).city_name);
							}
						}else{
							notifyDataSetChanged();
						}
						break;
					case 2:
						// Type 2 applies the same removal and fallback using the city field
						// instead of city_name.
						if(locatedCity!=null && (locatedCity.short_name.equals(cities.get(position-1).city))){
							cities.remove(position-1);
							notifyDataSetChanged();
						}
						if(position - 1 >= cities.size()) break;
						if(StringUtil.isEmpty(cities.get(position-1).city)){
							holder.label.setText(cities.get(position-1).short_name);
						}else{
							holder.label.setText(cities.get(position-1).city);
						}
						break;
					default:
						break;
				}
				// The listener captures position and looks up the city when tapped, so it sees the
				// list as it is at that moment.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((CityListActivity)context).onCitySelected(cities.get(position-1));
					}
				});
			}
		}
		return convertView;
	}
	/**
	 * Caches the three child views of item_city_history so recycled cells skip findViewById.
	 */
	class ViewHolder{
		private TextView label;
		private ImageView arrow;
		private ImageView locationIcon;
		public ViewHolder(View convertView){
			label = (TextView)convertView.findViewById(R.id.text);
			arrow = (ImageView)convertView.findViewById(R.id.image);
			locationIcon = (ImageView)convertView.findViewById(R.id.location_icon);
		}
	}
}
