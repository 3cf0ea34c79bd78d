/*
 * Shows a hotel's introduction text and a tappable phone number, or a placeholder image when both
 * are empty. Both values must be set through the setters before the view is created, because
 * onCreateView reads them only once. Tapping the phone checks the call permission: without it the
 * user is sent to the app settings or asked for the permission, and with it the number is dialled.
 * The view is registered with the static scrollViewPager at position 0.
 */
package com.elrevex.enterprisehouse100.hotel.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.hotel.wight.ViewPagerForScrollview;
import com.elrevex.enterprisehouse100.util.AppUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;

public class HotelIntroduceFragment extends Fragment {

    private String introduction;
    private String phone;
    public static ViewPagerForScrollview scrollViewPager;


    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hotel_introuce, container, false);
        final TextView introductionText = (TextView) view.findViewById(R.id.hotel_detail_tv_introdution);
        TextView phoneText = (TextView) view.findViewById(R.id.hotel_detail_tv_mobile);
        ImageView noImageView = (ImageView) view.findViewById(R.id.img_hotel_detail_no_img);

        // INVISIBLE rather than GONE keeps the two text views' space in the layout.
        if(StringUtil.isEmpty(introduction)&&StringUtil.isEmpty(phone)) {
            introductionText.setVisibility(View.INVISIBLE);
            phoneText.setVisibility(View.INVISIBLE);
            noImageView.setVisibility(View.VISIBLE);
        }else{
            introductionText.setText(introduction);
            // When only the phone is empty, the introduction still shows and just the phone row is
            // hidden.
            if (phone != null && !phone.equals("")) {
                SpannableString spannableString = new SpannableString("联系电话 " + phone);
                // The colour span starts at index 5, which is the four-character label plus its
                // space, so only the number is coloured. Example: for an 11-digit phone, the span
                // covers indexes 5 to 16.
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_main_blue)),
                        5,
                        spannableString.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                phoneText.setText(spannableString);
            } else {
                phoneText.setVisibility(View.INVISIBLE);
            }
            // This listener is attached only when at least one of the introduction or the phone is
            // non-empty.
            phoneText.setOnClickListener(v->callPhone());
        }


        scrollViewPager.setObjectForPosition(view, 0);


        return view;
    }


    private void callPhone() {
        // Without CALL_PHONE granted, nothing is dialled on this tap, and the user must tap again
        // after granting it.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // When the system advises showing a rationale, the user is sent to this app's settings
            // page instead of being asked again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {
                ToastUtil.showToast(getContext(), "拨打电话请授权");
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", AppUtil.getPackageName(getContext()), null);
                intent.setData(uri);
                startActivity(intent);
            } else {
                // Request code 1 is used. Because the request goes through ActivityCompat, the
                // result is delivered to the host activity rather than to this fragment.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.CALL_PHONE}, 1);
            }
        } else {
            // Only null is checked here, so an empty string would still be passed on to callPhone.
            if (phone == null) {
                ToastUtil.showToast(getContext(), "无法获取到该酒店的电话");
            } else {
                AppUtil.callPhone(getContext(), phone);
            }
        }
    }
}
