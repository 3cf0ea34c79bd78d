/*
 * Fills item_message rows from a list of Message records, each showing a category icon, an
 * unread-count badge, a title, and optional content and time lines. getView reuses rows through a
 * ViewHolder kept in the view tag and maps the category string to an icon through
 * getIconForCategory. It also attaches a click listener that hands the tapped Message to the
 * hosting MessageActivity. The list is held by reference, so the caller's later edits show after a
 * refresh.
 */
package com.elrevex.enterprisehouse100.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
    private List<Message> messages = new ArrayList<>();
	private LayoutInflater inflater;
	private Context context;

	public MessageAdapter(Context context, List<Message> messages) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_message, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listener created below can capture it; the listener is replaced on
		// every bind, so a recycled row always opens the message it now shows.
		final Message message = messages.get(position);
		//根据消息者类型设置图标
		holder.icon.setImageResource(getIconForCategory(message.category));
		//Count 数≤0时小球不显示
		holder.countView.setText(message.count + "");
        // For example, a count of 3 shows the badge reading 3, while 0 or a negative count still
        // sets the text but hides the badge.
        if (message.count > 0) {
            holder.countView.setVisibility(View.VISIBLE);
        } else {
            holder.countView.setVisibility(View.GONE);
        }
		holder.titleView.setText(message.category_name);
        // Both visibility states are set on every bind so a row recycled from a message that had
        // content or a time does not keep showing it.
        if (StringUtil.isEmpty(message.content)) {
            holder.contentView.setVisibility(View.GONE);
        } else {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setText(message.content);
        }
        if (StringUtil.isEmpty(message.content_at)) {
            holder.timeView.setVisibility(View.GONE);
        } else {
            holder.timeView.setVisibility(View.VISIBLE);
            holder.timeView.setText(message.content_at);
        }
		// The context is cast to MessageActivity, so this adapter must be built with that
		// activity; any other context fails with ClassCastException on the first click.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((MessageActivity) context).openMessage(message);
			}
		});
		return convertView;
	}

	/**
	 * inbox, unknown and null categories all get the notice icon; calling equals on the literal
	 * keeps a null category from throwing.
	 */
	private int getIconForCategory(String category) {
		int resId = R.mipmap.message_icon_type_notice;
		if ("inbox".equals(category)) {
			resId = R.mipmap.message_icon_type_notice;
		} else if ("order_change".equals(category)) {
			resId = R.mipmap.message_icon_type_order;
		} else if ("approve".equals(category)) {
			resId = R.mipmap.message_icon_type_approval;
        } else if ("reimburse".equals(category)) {
            resId = R.mipmap.message_icon_type_reimburse;
        }
		return resId;
	}

    class ViewHolder {
        private ImageView icon; //图标
        private TextView countView; //数量
        private TextView titleView; //标题
        private TextView contentView; //内容
		private TextView timeView; //时间
        public ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.message_iv_icon);
            countView = (TextView) view.findViewById(R.id.message_tbv_count);
            titleView = (TextView) view.findViewById(R.id.message_tv_title);
            contentView = (TextView) view.findViewById(R.id.message_tv_content);
			timeView = (TextView) view.findViewById(R.id.message_tv_time);
        }
    }
}
