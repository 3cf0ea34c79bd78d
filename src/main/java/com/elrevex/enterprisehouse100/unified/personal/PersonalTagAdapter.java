/*
 * Adapter that shows personal tags as single-choice items. The constructor selects the tag whose
 * name equals the contact's tag. getView paints the selected row blue with white text and every
 * other row white with black text. A tap on a tag moves selectedPosition and redraws the list.
 */
package com.elrevex.enterprisehouse100.unified.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.view.TextBorderView;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签的适配器
 */
public class PersonalTagAdapter extends BaseAdapter {

    // 上下文
    private Context context;
    private LayoutInflater inflater;
    public List<PersonalTag> tags = new ArrayList<>();
    /**
     * -1 means no tag is selected; it is set in the constructor and on each tap.
     */
    public int selectedPosition = -1;

    public PersonalTagAdapter(Context context, CommonContact contact, ArrayList<PersonalTag> list) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.tags = list;
        // A null list is replaced by an empty one, so getCount returns 0 instead of failing.
        if (tags == null) {
            tags = new ArrayList<>();
        }

        // The loop does not stop at a match, so if several tags share the contact's tag name the
        // last one is selected. A null contact leaves nothing selected.
        for (int i = 0; i < tags.size(); i++) {
            if (contact != null && tags.get(i).name.equals(contact.tag))
                selectedPosition = i;
        }
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TagViewHolder holder;
        // Rows are recycled: a new view gets a holder stored as its tag, and a reused view gets
        // its holder back from that tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_personal_tag, null);
            holder = new TagViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TagViewHolder) convertView.getTag();
        }
        holder.tagText.setText(tags.get(position).text);

        // Both branches set the colours, since a recycled view may still carry the highlight of
        // the row it showed before.
        if (selectedPosition == position) {
            holder.tagText.setBackgroundColor(context.getResources().getColor(R.color.text_main_blue));
            holder.tagText.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.tagText.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.tagText.setTextColor(context.getResources().getColor(R.color.text_main_black));
        }

        // The listener is replaced on every bind so that it captures this row's position.
        // notifyDataSetChanged then redraws every row, which clears the old highlight.
        holder.tagText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                PersonalTagAdapter.this.notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /***
     * holder for tag item
     */
    class TagViewHolder {
        private TextBorderView tagText;

        public TagViewHolder(View rowView) {
            tagText = (TextBorderView) rowView.findViewById(R.id.personal_info_tv_tag_name);

        }
    }
}
