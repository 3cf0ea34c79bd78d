/*
 * Lists ApprovalPerson entries, each row showing a name and an avatar loaded through the shared
 * ImageLoader. Rows use the holder pattern, with a PersonViewHolder kept in the row's tag.
 * Placeholder handling is left entirely to displayOptions, which supplies the default head while
 * loading, on failure and for an empty URI.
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
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ApprovalPersonAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Images are cached in memory and decoded as RGB_565, two bytes per pixel instead of four,
     * which halves bitmap memory but drops transparency; considerExifParams lets the loader apply
     * the image's EXIF orientation.
     */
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

    class PersonViewHolder{
        private ImageView avatarView;
        private TextView nameText;

        public PersonViewHolder(View view){
            avatarView = (ImageView) view.findViewById(R.id.approval_person_iv_icon);
            nameText = (TextView) view.findViewById(R.id.approval_person_tv_name);
        }
    }

    public ApprovalPersonAdapter(Context context, List<ApprovalPerson> persons){
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The caller's list is held by reference, not copied, so edits to it appear after the list
        // is refreshed.
        this.persons = persons;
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        PersonViewHolder viewHolder;
        if(view == null){
            view = inflater.inflate(R.layout.item_lv_approval_person, null);
            viewHolder = new PersonViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (PersonViewHolder)view.getTag();
        }

        ApprovalPerson person = persons.get(i);
        viewHolder.nameText.setText(person.name);
        // With no avatar the image view is reset to the default head, so a recycled row does not
        // show the previous person's picture.
        if(StringUtil.isNotEmpty(person.avatar)){
            ImageLoader.getInstance().displayImage(person.avatar, viewHolder.avatarView, displayOptions);
        } else {
            // A null URI triggers showImageForEmptyUri in displayOptions, which is what puts the
            // default head back.
            ImageLoader.getInstance().displayImage(null, viewHolder.avatarView, displayOptions);
        }

        return view;
    }
}
