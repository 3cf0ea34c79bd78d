/*
 * Draws a vertical tracking timeline from a list of PurchaseTrackQueryBean entries, one row per
 * entry with its content, message time and operator. Position 0 is treated as the current step and
 * gets the current_logistic dot and main black text. The connector lines above and below each dot
 * are shown or hidden so the line runs only between entries. The layout's own dot drawable and
 * text colors are captured when a row is first inflated, so recycled rows can be restored to them.
 */
package com.elrevex.enterprisehouse100.purchase.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.purchase.bean.PurchaseTrackQueryBean;

import java.util.List;

public class PurchaseLogisticsAdapter extends BaseAdapter {
	
	private List<PurchaseTrackQueryBean> tracks;
	private Context context;
	public PurchaseLogisticsAdapter(Context context, List<PurchaseTrackQueryBean> tracks) {
		this.context = context;
		this.tracks = tracks;
	}
	@Override
	public int getCount() {
		return tracks.size();
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_purchase_logistics, null);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
			viewHolder.stateView = (TextView) convertView.findViewById(R.id.logistic_state);
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.logistic_time);
			viewHolder.operatorView = (TextView) convertView.findViewById(R.id.tv_operator);
			viewHolder.topLine = convertView.findViewById(R.id.view_0);
			viewHolder.middleLine = convertView.findViewById(R.id.view_1);
			viewHolder.bottomLine = convertView.findViewById(R.id.view_2);
			viewHolder.dotIcon = (ImageView)convertView.findViewById(R.id.image);
			// Captured before anything is changed, so these hold the layout defaults; rows bound
			// at any position other than 0 are reset to them.
			viewHolder.defaultDot = viewHolder.dotIcon.getDrawable();
			viewHolder.defaultStateColors = viewHolder.stateView.getTextColors();
			viewHolder.defaultTimeColors = viewHolder.timeView.getTextColors();
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A single entry hides all three connector lines and is drawn as the current step.
		if(tracks.size() == 1){
			viewHolder.topLine.setVisibility(View.INVISIBLE);
			viewHolder.middleLine.setVisibility(View.INVISIBLE);
			viewHolder.bottomLine.setVisibility(View.INVISIBLE);
			viewHolder.dotIcon.setImageResource(R.mipmap.current_logistic);
			viewHolder.stateView.setTextColor(context.getResources().getColor(R.color.text_main_black));
			viewHolder.timeView.setTextColor(context.getResources().getColor(R.color.text_main_black));
		}else{
			// With three entries, position 0 shows only the bottom line, position 1 shows all
			// three, and position 2 shows the top and middle lines, so the timeline starts at the
			// first dot and ends at the last.
			if(position == 0){
				viewHolder.topLine.setVisibility(View.INVISIBLE);
				viewHolder.middleLine.setVisibility(View.INVISIBLE);
				viewHolder.bottomLine.setVisibility(View.VISIBLE);
				viewHolder.dotIcon.setImageResource(R.mipmap.current_logistic);
				viewHolder.stateView.setTextColor(context.getResources().getColor(R.color.text_main_black));
				viewHolder.timeView.setTextColor(context.getResources().getColor(R.color.text_main_black));
			}else if(position == tracks.size()-1){
				viewHolder.topLine.setVisibility(View.VISIBLE);
				viewHolder.middleLine.setVisibility(View.VISIBLE);
				viewHolder.bottomLine.setVisibility(View.INVISIBLE);
			}else{
				viewHolder.topLine.setVisibility(View.VISIBLE);
				viewHolder.middleLine.setVisibility(View.VISIBLE);
				viewHolder.bottomLine.setVisibility(View.VISIBLE);
			}
			// Only non-first rows are reset here, because a recycled row that was drawn at
			// position 0 would otherwise keep the highlighted dot and dark text.
			if(position != 0){
				viewHolder.dotIcon.setImageDrawable(viewHolder.defaultDot);
				viewHolder.stateView.setTextColor(viewHolder.defaultStateColors);
				viewHolder.timeView.setTextColor(viewHolder.defaultTimeColors);
			}
		}

		viewHolder.stateView.setText(tracks.get(position).getContent());
		viewHolder.timeView.setText(tracks.get(position).getMsgTime());
		viewHolder.operatorView.setText(tracks.get(position).getOperator());

		return convertView;
	}
	
	class ViewHolder{
		private TextView titleView;
		private TextView stateView;
		private TextView timeView;
		private View topLine;
		private View middleLine;
		private View bottomLine;
		private ImageView dotIcon;
		private TextView operatorView;
		private Drawable defaultDot;
		private ColorStateList defaultStateColors;
		private ColorStateList defaultTimeColors;
	}

}
