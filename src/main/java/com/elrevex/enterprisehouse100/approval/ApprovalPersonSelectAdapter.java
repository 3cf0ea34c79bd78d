/*
 * Shows a single-choice list of ApprovalPerson entries in which the chosen person carries a check
 * icon. selectedPerson is the shared state. It starts from the constructor and is replaced when a
 * row's topLine view is tapped; notifyDataSetChanged then rebinds every visible row, so only rows
 * whose id matches show the icon. Callers read the choice back from the public selectedPerson
 * field. Avatars load through the shared ImageLoader, and a tag check discards results meant for a
 * row that has since been recycled.
 */
package com.elrevex.enterprisehouse100.approval;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ApprovalPersonSelectAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.def_head)
            .showImageOnFail(R.mipmap.def_head)
            .showImageForEmptyUri(R.mipmap.def_head)
            .cacheInMemory(true)
            .resetViewBeforeLoading(false)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    public List<ApprovalPerson> persons = new ArrayList<>();
    /**
     * May be null, in which case no row shows the check icon.
     */
    public ApprovalPerson selectedPerson;

    class PersonSelectViewHolder{
        private ImageView selectIcon;
        private ImageView avatarView;
        private TextView nameText;
        private View topLine;
        private View bottomLine;

        public PersonSelectViewHolder(View view){
            selectIcon = (ImageView) view.findViewById(R.id.approval_person_iv_select);
            avatarView = (ImageView) view.findViewById(R.id.approval_person_iv_icon);
            nameText = (TextView) view.findViewById(R.id.approval_person_tv_name);
            topLine = (View) view.findViewById(R.id.approval_person_v_top);
            bottomLine = (View) view.findViewById(R.id.approval_person_v_bottom);
        }
    }

    public ApprovalPersonSelectAdapter(Context context, List<ApprovalPerson> persons, ApprovalPerson selectedPerson){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.persons = persons;
        this.selectedPerson = selectedPerson;
    }

    @Override
    public int getCount() {
        return persons.size();
    }

    @Override
    public Object getItem(int i) {
        return persons.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        PersonSelectViewHolder viewHolder;
        if(view == null){
            // Inflates the same row layout as ApprovalPersonAdapter, so that layout must also
            // contain the select icon and the top and bottom line views.
            view = inflater.inflate(R.layout.item_lv_approval_person, null);
            viewHolder = new PersonSelectViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (PersonSelectViewHolder)view.getTag();
        }

        final ApprovalPerson person = persons.get(position);
        viewHolder.nameText.setText(person.name);

        // Selection is judged by comparing the id fields, not the person objects themselves.
        if(selectedPerson != null && selectedPerson.id == person.id){
            viewHolder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectIcon.setVisibility(View.GONE);
        }

        // Only the last row shows its bottom line; with three persons that is position 2. Every
        // other row hides it explicitly because a recycled view may still have it visible.
        if(position == persons.size()-1){
            viewHolder.bottomLine.setVisibility(View.VISIBLE);
        } else {
            viewHolder.bottomLine.setVisibility(View.GONE);
        }

        // The tag records the avatar this row now wants, and the default head is shown at once, so
        // onLoadingComplete can tell a stale result for a recycled row from the current one.
        viewHolder.avatarView.setTag(person.avatar);
        viewHolder.avatarView.setImageResource(R.mipmap.def_head);
        if(StringUtil.isNotEmpty(person.avatar) && viewHolder.avatarView.getTag() != null){
            ImageLoader.getInstance().displayImage(person.avatar, viewHolder.avatarView, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    // The recycled view may already show another avatar
                    if(view.getTag() == null || !view.getTag().equals(imageUri)){
                        ((ImageView) view).setImageResource(R.mipmap.def_head);
                    } else {
                        ((ImageView) view).setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }

        viewHolder.topLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the person at click time using the position captured when this row was
                // last bound; the listener is replaced on every bind, so it always matches the
                // row's current item.
                selectedPerson = persons.get(position);
                // Rebinding all rows is what clears the check icon from the previously selected
                // row.
                notifyDataSetChanged();
            }
        });

        return view;
    }
}
