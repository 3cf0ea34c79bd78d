/*
 * Binds a list of ProjectCenter entries to rows that show each entry's name, and hands a tapped
 * entry back through ProjectsCenterActivity.finishWithResult. The adapter keeps the list by
 * reference, so the owning activity changes that list in place and calls notifyDataSetChanged
 * rather than giving the adapter a new list.
 */
package com.elrevex.enterprisehouse100.unified.remark;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;

import java.util.ArrayList;

public class ProjectAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	private ArrayList<ProjectCenter> projects;

	public ProjectAdapter(Context context, ArrayList<ProjectCenter> projects) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.projects = projects;
	}

	@Override
	public int getCount() {
		return projects.size();
	}

	@Override
	public Object getItem(int position) {
		return projects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids change whenever the list is filtered again.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled row reuses the ViewHolder stored in its tag, which skips the findViewById
		// lookup.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_project_center, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Log.i("111", "getView() --- lists.size() = " + projects.size());

		viewHolder.nameText.setText(projects.get(position).name);

		// A new listener is set on every bind so a recycled row reports its current position; the
		// context must be a ProjectsCenterActivity or the cast fails.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ProjectsCenterActivity)context).finishWithResult(
						projects.get(position));
			}
		});

		return convertView;
	}

	class ViewHolder {

		private TextView nameText;

		public ViewHolder(View convertView) {
			nameText = (TextView) convertView
					.findViewById(R.id.project_center_tv_name);
		}
	}

}
