/*
 * Drives a multi-select list of hotel grade filters in which "不限" excludes every specific grade. A
 * boolean array per option, a list of request codes and a list of labels are kept in step by
 * checkItem and uncheckItem. After each change, refreshScreen joins the codes and writes the
 * result into the host activity's curScreen, using an instance field or a static field depending
 * on the context's type. Callers can read or replace the state array, or call reset to restore the
 * default.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.hotel.activity.HotelScreenNewActivity;
import com.elrevex.enterprisehouse100.hotel.activity.HotelServiceActivity;

import java.util.ArrayList;
import java.util.List;

public class HotelScreenAdapter extends BaseAdapter {
    public final static String TAG = HotelScreenAdapter.class.getSimpleName();

    private Context context;
    private LayoutInflater inflater;
    /**
     * Index order matters: positions map to codes in toFilterCode and to labels in
     * getSelectedLabels, so all three must stay aligned.
     */
    private String[] screenOptions = {"不限", "经济型", "三星级/舒适", "四星级/高档", "五星级/豪华"};
    // 选中项的筛选code、名称以及各项的选中状态，支持多选
    private List<String> selectedValues = new ArrayList<>();
    private List<String> selectedNames = new ArrayList<>();
    /**
     * By default only "不限" is checked; the array must hold five entries because getView indexes it
     * by position and its all-grades check reads indexes 0 to 4.
     */
    private boolean[] checkedStates = new boolean[]{true, false, false, false, false};

    public HotelScreenAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return screenOptions.length;
    }

    @Override
    public Object getItem(int i) {
        return screenOptions[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        HotelScreenHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.hotel_screen_item, null);
            holder = new HotelScreenHolder(view);
            view.setTag(holder);
        } else {
            holder = (HotelScreenHolder) view.getTag();
        }
        holder.checkBox.setText(screenOptions[i]);

        // The listener detects "不限" by comparing the box text, not the position, so that string
        // must match screenOptions[0].
        holder.checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
            // 当前item位置的checkBox为选中状态时
            if (b) {
                // 判断当前为“不限”时，其他的选项取消选中
                if (compoundButton.getText().toString().equals("不限")) {
                    // 选中“不限”项时就取消其他项的选中状态
                    for (int j = 1; j < screenOptions.length; j++) {
                        uncheckItem(holder, j);
                    }
                } else {
                    // 选择了除“不限”之外的项，那么“不限”项就要自动不选中。
                    if (checkedStates[0]) {
                        uncheckItem(holder, 0);
                    }
                }
                checkItem(holder, i);
            } else {
                uncheckItem(holder, i);
            }
            refreshScreen();
        });

        // Rebuilds the box state and the code and label lists from checkedStates, since a recycled
        // row still carries the state of its previous position.
        if (checkedStates != null) {
            if (checkedStates[i]) {
                holder.checkBox.setChecked(checkedStates[i]);
                checkItem(holder, i);
            } else {
                holder.checkBox.setChecked(checkedStates[i]);
                uncheckItem(holder, i);
            }

            // When all four specific grades are checked but "不限" is not, index 0 is flagged and
            // code -1 is added, which makes refreshScreen report "-1".
            if (checkedStates[0] || !checkedStates[1] || !checkedStates[2] || !checkedStates[3] || !checkedStates[4]) {
            } else {
                checkItem(holder, 0);
            }

            refreshScreen();
        }

        return view;
    }

    private void refreshScreen() {
        // Each code gets a comma in front, so the selections "0,1,2" and "4" produce ",0,1,2,4";
        // the leading comma is kept in curScreen.
        StringBuffer cur_screen = new StringBuffer();
        for (int i = 0; i < selectedValues.size(); i++) {
            cur_screen.append("," + selectedValues.get(i));
        }
        Log.e(TAG, "cur_screen:" + cur_screen.toString());
        // -1 takes precedence: even when other codes are listed, the host receives only "-1".
        if (cur_screen.toString().contains("-1")) {
            //不限
            if (context instanceof HotelScreenNewActivity) {
                Log.e(TAG, "context instanceof HotelScreenNewActivity");
                ((HotelScreenNewActivity) context).curScreen = "-1";
            } else if (context instanceof HotelServiceActivity) {
                Log.e(TAG, "context instanceof HotelServiceActivity");
                HotelServiceActivity.curScreen = "-1";

            }
        } else {
            //包含具体酒店类型
            if (context instanceof HotelScreenNewActivity) {
                Log.e(TAG, "context instanceof HotelScreenNewActivity");
                ((HotelScreenNewActivity) context).curScreen = cur_screen.toString();

            } else if (context instanceof HotelServiceActivity) {
                Log.e(TAG, "context instanceof HotelServiceActivity");
                HotelServiceActivity.curScreen = cur_screen.toString();

            }
        }

        notifyDataSetChanged();
    }

    /**
     * 取消当前位置item复选框的选中状态
     *
     * @param position 当前item的位置
     */
    private void uncheckItem(HotelScreenHolder holder, int position) {
        // Removal matches the code string by equals, so clearing an item that was not selected
        // leaves both lists unchanged.
        holder.checkBox.setTextColor(context.getResources().getColor(R.color.text_main_black));
        checkedStates[position] = false;
        String filterCode = toFilterCode(position);
        if (selectedValues.contains(filterCode)) {
            selectedValues.remove(filterCode);
        }
        if (selectedNames.contains(holder.checkBox.getText().toString())) {
            selectedNames.remove(holder.checkBox.getText().toString());
        }
    }


    /**
     * 设置当前位置item复选框为选中状态
     *
     * @param position 当前item的位置
     */
    private void checkItem(HotelScreenHolder holder, int position) {
        holder.checkBox.setTextColor(context.getResources().getColor(R.color.white));
        checkedStates[position] = true;
        String filterCode = toFilterCode(position);
        // The contains checks keep duplicates out of the lists when the same item is checked again
        // during rebinding.
        if (!selectedValues.contains(filterCode)) {
            selectedValues.add(filterCode);
        }
        if (!selectedNames.contains(holder.checkBox.getText().toString())) {
            selectedNames.add(holder.checkBox.getText().toString());
        }
    }

    /**
     * 将选中项的名称拼接成字符串返回
     */
    public String getSelectedLabels() {
        // The labels are shorter names than the box text, each followed by a slash; the states
        // {false, true, false, true, false} give "经济型/高档型/".
        StringBuilder selectedLabels = new StringBuilder();
        if (checkedStates[0]) {
            selectedLabels.append("不限/");
        }
        if (checkedStates[1]) {
            selectedLabels.append("经济型/");
        }
        if (checkedStates[2]) {
            selectedLabels.append("舒适型/");
        }
        if (checkedStates[3]) {
            selectedLabels.append("高档型/");
        }
        if (checkedStates[4]) {
            selectedLabels.append("豪华型/");
        }
        return selectedLabels.toString();
    }


    /**
     * 获取复选框的数组，以便于筛选时，根据下标判断当前是否被选中
     */
    public boolean[] getCheckedStates() {
        // Returns the live array, so a caller's writes change what getView shows on the next bind.
        return checkedStates;
    }

    public void setCheckedStates(boolean[] checkedStates) {
        if (checkedStates != null) {
            // Keeps the caller's array itself rather than a copy; a null argument leaves the
            // current state in place but still refreshes the list.
            this.checkedStates = checkedStates;
        }
        notifyDataSetChanged();
    }

    /**
     * 将对应的下标转成接口需要的code
     *
     * @param position 下标
     */
    @NonNull
    private String toFilterCode(int position) {
        // Index 0 maps to -1, index 1 to the grouped code "0,1,2", and every other index to itself
        // plus one, so index 3 gives "4".
        if (position == 0) {
            return "-1";
        } else if (position == 1) {
            return "0,1,2";
        } else {
            return position + 1 + "";
        }
    }

    class HotelScreenHolder {
        private CheckBox checkBox;

        public HotelScreenHolder(View view) {
            checkBox = (CheckBox) view.findViewById(R.id.plane_screen_tbv_item);
        }
    }

    /**
     * 重置类型
     */
    public void reset() {
        // Unlike setCheckedStates, this creates a new default array, so an array obtained earlier
        // from getCheckedStates no longer affects the adapter.
        checkedStates = new boolean[]{true, false, false, false, false};
        selectedNames.clear();
        selectedValues.clear();

        // curScreen is set directly here because the lists were cleared without going through
        // refreshScreen.
        if (context instanceof HotelScreenNewActivity) {
            Log.e(TAG, "context instanceof HotelScreenNewActivity");
            ((HotelScreenNewActivity) context).curScreen = "-1";

        } else if (context instanceof HotelServiceActivity) {
            Log.e(TAG, "context instanceof HotelServiceActivity");
            HotelServiceActivity.curScreen = "-1";

        }


        notifyDataSetChanged();
    }

}
