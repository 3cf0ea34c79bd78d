/*
 * Feeds a list of common contacts into a ListView, one row per contact showing the name, mobile,
 * an optional tag, an optional selection icon and a nested certificate list. getView reuses rows
 * through a ViewHolder kept in each row's tag and fills it from the contact at that position. It
 * sends taps on the selection icon, the edit icon and certificate items back to the hosting
 * PersonalListActivity. The two flags fixed at construction decide whether the select icon and the
 * certificate block appear, and setContacts can swap the contact list.
 */
package com.elrevex.enterprisehouse100.unified.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用联系人数据适配类
 */
public class ContactAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<CommonContact> contacts = new ArrayList<>();
    /**
     * When true, each row shows a select or unselect icon that follows the contact's isSelect, and
     * the flag is also handed to each nested CertificateAdapter.
     */
    private boolean showSelect = false;
    /**
     * When true, the certificate block of every row is hidden. When false, it is shown with either
     * the nested list or the no-certificate text.
     */
    private boolean showCertificates = false;

    public ContactAdapter(Context context, List<CommonContact> contacts, boolean showSelect, boolean showCertificates) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.showSelect = showSelect;
        this.showCertificates = showCertificates;
        // Goes through setContacts so a null list becomes an empty one and getCount never meets
        // null.
        setContacts(contacts);
    }

    /**
     * 设置适配器要使用的集合
     *
     * @param contacts 要适配的数据集合
     */
    public void setContacts(List<CommonContact> contacts) {
        // The list is kept by reference. After replacing it on a list already on screen,
        // notifyDataSetChanged is still needed for the ListView to redraw.
        this.contacts = contacts;
        if (this.contacts == null) {
            this.contacts = new ArrayList<CommonContact>();
        }
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids do not stay stable when items are added or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The row is inflated without a parent. The holder is stored in the tag so recycled
            // rows skip the findViewById lookups.
            convertView = inflater.inflate(R.layout.item_personal_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {// 不为null时，直接取
            holder = (ViewHolder) convertView.getTag();
        }

        // 设置姓名与手机号码
        CommonContact info = contacts.get(position);
        // The Chinese name wins when present. If it is empty the row falls back to given_name, and
        // if both are empty the name is set blank, which also clears text left over in a recycled
        // row.
        if (StringUtil.isEmpty(info.name)) {
            // 中文姓名为空时，显示英文姓名
            if (StringUtil.isNotEmpty(info.given_name)) {
                // English names are cut at 8 characters, so a 9-letter given name shows its first
                // 8 letters plus "...". Chinese names are cut at 4, so a 5-character name shows 4
                // characters plus "...".
                if (info.given_name.length() > 8) {
                    holder.nameText.setText(info.given_name.substring(0, 8) + "...");
                } else {
                    holder.nameText.setText(info.given_name);
                }
            } else {
                holder.nameText.setText("");
            }
        } else {
            if (info.name.length() > 4) {
                holder.nameText.setText(info.name.substring(0, 4) + "...");
            } else {
                holder.nameText.setText(info.name);
            }
        }

        holder.phoneText.setText(StringUtil.isEmpty(info.mobile) ? "" : info.mobile);

        // 设置标签
        if (StringUtil.isNotEmpty(info.tag_text)) {
            holder.tagText.setVisibility(View.VISIBLE);
            holder.tagText.setText(info.tag_text);
        } else {
            holder.tagText.setVisibility(View.GONE);
        }


        // 常用联系人——显示证件列表处理
        if (showCertificates) {
            holder.certificateLayout.setVisibility(View.GONE);
        } else {
            holder.certificateLayout.setVisibility(View.VISIBLE);
            // Each row builds a fresh CertificateAdapter for its own contact, so a recycled row
            // never keeps the previous contact's certificates.
            if (info.certificates != null && info.certificates.size() > 0) {
                holder.noCertificateText.setVisibility(View.GONE);
                holder.certificateList.setVisibility(View.VISIBLE);

                // 证件列表适配器
                CertificateAdapter certificateAdapter = new CertificateAdapter(context, showSelect, info);
                holder.certificateList.setAdapter(certificateAdapter);

                // 点击证件条目时，也直接选择该联系人
                holder.certificateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // The listener uses this row's captured position, not the certificate index p,
                    // so tapping any certificate selects the whole contact. The context must be a
                    // PersonalListActivity, or the cast fails at click time.
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                        ((PersonalListActivity) context).onContactSelected(contacts.get(position));
                    }
                });

            } else {
                holder.noCertificateText.setVisibility(View.VISIBLE);
                holder.certificateList.setVisibility(View.GONE);
            }
        }


        // 选择的图标是否显示
        if (showSelect) {
            holder.choiceIcon.setVisibility(View.VISIBLE);
            if (info.isSelect) {
                holder.choiceIcon.setImageResource(R.mipmap.personal_icon_select);
            } else {
                holder.choiceIcon.setImageResource(R.mipmap.personal_icon_unselect);
            }

        } else {
            holder.choiceIcon.setVisibility(View.GONE);
        }


        // 选择图标点击操作
        holder.choiceIcon.setOnClickListener(new View.OnClickListener() {
            // The listener is attached even when showSelect hides the icon, but a view marked GONE
            // receives no taps.
            @Override
            public void onClick(View v) {
                ((PersonalListActivity) context).onContactSelected(contacts.get(position));
            }
        });

        // 编辑图标点击操作
        holder.editIcon.setOnClickListener(new View.OnClickListener() {
            // Opens the contact menu for this row's contact through the same activity cast used by
            // the selection handlers.
            @Override
            public void onClick(View v) {
                ((PersonalListActivity) context).showContactMenu(contacts.get(position));
            }
        });
        return convertView;
    }


    /**
     * ViewHolder类，存放视图对象
     */
    class ViewHolder {
        private ImageView choiceIcon;
        private TextView nameText;
        private TextView phoneText;
        private TextView tagText;
        private ImageView editIcon;

        private View certificateLayout;
        private TextView noCertificateText;
        private ListView certificateList;

        /**
         * Each child view is looked up once per inflated row. An id missing from
         * item_personal_list leaves its field null.
         */
        public ViewHolder(View view) {
            choiceIcon = (ImageView) view.findViewById(R.id.person_list_iv_choice);
            nameText = (TextView) view.findViewById(R.id.person_list_tv_name);
            phoneText = (TextView) view.findViewById(R.id.person_list_tv_phone);
            tagText = (TextView) view.findViewById(R.id.person_list_tv_flag);
            editIcon = (ImageView) view.findViewById(R.id.person_list_iv_edit);

            certificateLayout = (View) view.findViewById(R.id.person_list_rl_cetificate);
            noCertificateText = (TextView) view.findViewById(R.id.person_list_tv_not_cetificate);
            certificateList = (ListView) view.findViewById(R.id.person_list_lv_cetificate);

            editIcon = (ImageView) view.findViewById(R.id.person_list_iv_edit);
        }
    }
}
