/*
 * Shows one hotel's detail page. It reads stay dates, the hotel id and an optional approval-flow
 * order id from the launching intent, then requests the hotel detail and its image list. The
 * detail response fills three tab fragments, the header, and a room list narrowed by the current
 * filter tags, and then triggers a request for up to four nearby hotels. Filter state lives in
 * filterTags, which the four checkboxes, the chip list adapter and the screen dialog callback all
 * share; each change ends in reloadRooms, which requests the detail again and re-filters the
 * rooms. Date changes come back through onActivityResult, which reloads the detail and stores the
 * dates, while favorite toggles call the server and broadcast the new state.
 */
package com.elrevex.enterprisehouse100.hotel.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.app.StatusFlags;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.hotel.adapter.HotelDetailFilterAdapter;
import com.elrevex.enterprisehouse100.hotel.adapter.HotelDetailPagerAdapter;
import com.elrevex.enterprisehouse100.hotel.adapter.HotelImageAdapter;
import com.elrevex.enterprisehouse100.hotel.adapter.HotelMoreHotelAdapter;
import com.elrevex.enterprisehouse100.hotel.adapter.HotelRoomAdapter2;
import com.elrevex.enterprisehouse100.hotel.bean.HotelDetailBean;
import com.elrevex.enterprisehouse100.hotel.bean.HotelImageBean;
import com.elrevex.enterprisehouse100.hotel.bean.HotelItemBean;
import com.elrevex.enterprisehouse100.hotel.fragment.HotelAddressFragment;
import com.elrevex.enterprisehouse100.hotel.fragment.HotelFacilityFragment;
import com.elrevex.enterprisehouse100.hotel.fragment.HotelIntroduceFragment;
import com.elrevex.enterprisehouse100.hotel.util.HotelRoomFilter;
import com.elrevex.enterprisehouse100.hotel.wight.HotelScreenDialog;
import com.elrevex.enterprisehouse100.hotel.wight.ViewPagerForScrollview;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtils;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarSelectLauncher;
import com.elrevex.enterprisehouse100.util.NetworkUtil;
import com.elrevex.enterprisehouse100.util.PreferenceStore;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.calendar.CalendarConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as the click listener for its own views and as the callback that receives the tag list
 * chosen in the screen dialog.
 */
public class HotelDetailActivity extends BaseActivity implements View.OnClickListener, HotelScreenDialog.FilterCallback {
    public static final String TAG = HotelDetailActivity.class.getSimpleName();

    private HotelAddressFragment addressFragment;
    private HotelIntroduceFragment introduceFragment;
    private HotelFacilityFragment facilityFragment;

    private ImageView toolbarImage;
    private ImageView toolbarFavIcon;
    private TextView starText;
    private TextView scoreText;

    private ViewPagerForScrollview viewPager;
    private TabLayout tabLayout;
    private ArrayList<Fragment> fragments;

    private TextView toolbarTitle;
    private TextView textName;
    private TextView tvAddress;

    private HotelDetailBean.DataBean.HotelBean hotel;
    private List<HotelDetailBean.DataBean.RoomsBean> rooms;
    private ImageView imgHotel;

    private HotelDetailBean.DataBean detailData;
    /**
     * Approval-flow order id from the intent, or -1 when absent. Any other value disables the two
     * date pickers in onCreate and is forwarded to the order and nested detail screens; the
     * similar-hotel screen gets it only when it is not -1.
     */
    private int approveFlowOrderId;
    /**
     * Request tags, one per request kind, built from the class simple name, for example
     * "HotelDetailActivity_hotel_detail_info"; loadDetail and reloadRooms share this one.
     */
    public final String detailTag = getClass().getSimpleName() + "_hotel_detail_info";
    public final String imageTag = getClass().getSimpleName() + "_hotel_image";
    public final String markTag = getClass().getSimpleName() + "_hotel_mark";
    public final String markRemoveTag = getClass().getSimpleName() + "_hotel_mark_remove";

    /**
     * Hotel id kept as a string; it goes unchanged into the detail, image and unfavorite URLs and
     * into the favorite broadcast.
     */
    public String hotelIds;
    public NestedScrollView scrollView;
    private RelativeLayout imgAndFav;
    private CheckBox cbBookable;
    private CheckBox cbFreeCancel;
    private CheckBox cbBreakfast;
    private CheckBox cbTwoBed;

    private String callAction = "android.intent.action.CALL";
    /**
     * Tab titles. Their order must match the order in which loadDetail adds the fragments
     * (introduction, facilities, address), since the pager adapter receives both lists.
     */
    private String[] tabTitles = new String[]{
            "酒店介绍", "酒店设施", "酒店地址"
    };
    private ImageView toolbarImage2;
    private ImageView toolbarFavIcon2;
    private RelativeLayout rlImage;
    private TextView juli;
    /**
     * Distance text from the "juli" extra; bindHotelInfo shows it before the district when it is
     * non-empty.
     */
    private String distance;
    private RecyclerView filterRecyclerView;
    /**
     * Active filter tags. Each tag is the text of a checkbox or a dialog option, and filterRooms,
     * syncCheckBox and uncheckFilter match it by exact string.
     */
    private List<String> filterTags = new ArrayList<>();
    private HotelDetailFilterAdapter filterAdapter;
    private LinearLayout filterEmptyView;
    private LinearLayout llImage;
    private HotelImageBean imageBean;
    private ArrayList<HotelImageBean.DataBean> images = new ArrayList<>();
    private HotelImageAdapter imageAdapter;
    private TextView tvImages;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvStayTime;
    private RecyclerView recyclerViewRoom;
    private HotelRoomAdapter2 hotelRoomAdapter;
    private RelativeLayout rlRoomEmpty;
    private TextView tvRoomEmpty;
    /**
     * Rooms currently shown. The room adapter was built on this list, so it is cleared and
     * refilled in place rather than replaced, and then the adapter is notified.
     */
    private List<HotelDetailBean.DataBean.RoomsBean> displayRooms = new ArrayList<>();

    private CalendarDate startDate;
    private CalendarDate endDate;
    /**
     * Backing list of the nearby-hotel adapter, refilled in place with at most four entries.
     */
    private List<HotelItemBean.DataBean> moreHotels = new ArrayList<>();

    private RecyclerView recyclerViewMore;
    private LinearLayout llMore;
    private HotelMoreHotelAdapter moreHotelAdapter;
    private ImageView filterIcon;
    private TextView filterText;
    private RelativeLayout goTime, backTime;
    private RelativeLayout map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_detail2);
        // Intent extras must be read before loadData, because the detail request URL is built from
        // startDate, endDate and hotelIds.
        readIntentExtras();

        // Views and adapters must exist before the requests go out, since the callbacks write into
        // them.
        initViews();
        loadData();

        // With an approval-flow order the stay dates stay fixed, so both date pickers are
        // disabled.
        if (approveFlowOrderId != -1) {
            goTime.setEnabled(false);
            backTime.setEnabled(false);
        }

    }

    /**
     * Detail and images are requested independently; their callbacks may arrive in either order
     * and touch separate views.
     */
    private void loadData() {
        loadDetail();
        loadImages();
    }

    /**
     * Fetches the image list for hotelIds, fills the shared images list used by the horizontal
     * strip and passed to the image screen, and shows the count.
     */
    private void loadImages() {
        HttpRequests.<HotelImageBean>get(ApiUrls.getHotelImagesUrl(hotelIds))
                .tag(imageTag)
                .execute(new JsonCallback<HotelImageBean>(this, "") {
                    @Override
                    public void onSuccess(HttpResponse<HotelImageBean> response) {
                        // On any other code the server message is shown as a toast.
                        if (response.body().getCode().equals(StatusFlags.successCode)) {
                            imageBean = response.body();
                            // If the body is absent or the list is empty, the image section is
                            // hidden.
                            if (imageBean != null) {
                                llImage.setVisibility(View.VISIBLE);
                                images.clear();
                                images.addAll(imageBean.getData());
                                imageAdapter.notifyDataSetChanged();

                                if (imageBean.getData().size() != 0) {
                                    // The count is padded to two digits: 7 images show "07", 12
                                    // images show "12".
                                    if (imageBean.getData().size() < 10) {
                                        tvImages.setText("0" + imageBean.getData().size());
                                    } else {
                                        tvImages.setText("" + imageBean.getData().size());
                                    }

                                } else {
                                    llImage.setVisibility(View.GONE);
                                }
                            } else {
                                llImage.setVisibility(View.GONE);
                            }

                        } else {
                            ToastUtil.showToast(context, response.body().getMessage());
                        }
                    }

                    @Override
                    public void onError(HttpResponse<HotelImageBean> response) {
                        // Network or parse failures show the exception message in a dialog with a
                        // single dismiss button.
                        DialogUtil.showDialog(HotelDetailActivity.this, response.getException().getMessage(), "我知道了");
                    }
                });
    }

    /**
     * Fills startDate, endDate, approveFlowOrderId, hotelIds and distance from the intent,
     * defaulting the stay to today and the following day.
     */
    private void readIntentExtras() {
        if (getIntent().getExtras() != null && getIntent().hasExtra("start_calendar")) {
            startDate = (CalendarDate) getIntent().getExtras().get("start_calendar");
        } else {
            startDate = new CalendarDate();
        }
        if (getIntent().getExtras() != null && getIntent().hasExtra("end_calendar")) {
            endDate = (CalendarDate) getIntent().getExtras().get("end_calendar");
        } else {
            endDate = new CalendarDate();
            // Without an end extra, the end is the day after the default start, giving a one-night
            // stay.
            endDate.setDay(endDate.getDay() + 1);
        }
        // -1 marks the absence of an approval-flow order; the rest of the class compares against
        // it.
        approveFlowOrderId = getIntent().getIntExtra("approve_flow_order_id", -1);
        CalendarDate today = new CalendarDate();
        int comp = CalendarDate.compare(startDate, today);
        // When compare returns 2, the passed start is replaced with today and the end is rebuilt
        // as a fresh date one day later, discarding the passed end.
        if (comp == 2) {
            startDate = today;
            endDate = new CalendarDate(startDate.getYear(), startDate.getMonth(), startDate.getDay());
            endDate.setDay(startDate.getDay() + 1);
        }
        // Both remaining extras may be null; distance is checked with isNotEmpty before use, while
        // hotelIds goes straight into URLs.
        hotelIds = getIntent().getStringExtra("hotelIds");
        distance = getIntent().getStringExtra("juli");
    }


    /**
     * Opens another instance of this screen for the given hotel, carrying over the current dates
     * and approval-flow order id; the id becomes a string by concatenation to fit the "hotelIds"
     * extra. No "juli" extra is passed.
     */
    public void openHotelDetail(HotelItemBean.DataBean dataBean) {
        Intent intent = new Intent(this, HotelDetailActivity.class);
        intent.putExtra("start_calendar", startDate);
        intent.putExtra("end_calendar", endDate);
        intent.putExtra("hotelIds", "" + dataBean.getId());
        intent.putExtra("approve_flow_order_id", approveFlowOrderId);
        startActivity(intent);
    }

    /**
     * Requests the hotel detail for the current dates and rebuilds everything that depends on it;
     * onActivityResult calls it again after the dates change.
     */
    private void loadDetail() {
        HttpRequests
                .<ResultResponse<HotelDetailBean.DataBean>>
                        get(ApiUrls.getHotelDetailUrl(startDate.yyyy_MM_dd, endDate.yyyy_MM_dd, hotelIds))
                .tag(detailTag)
                .execute(new JsonCallback<ResultResponse<HotelDetailBean.DataBean>>(this, "") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<HotelDetailBean.DataBean>> response) {
                        detailData = response.body().data;
                        // A null data field leaves the screen as it was, with no message.
                        if (detailData != null) {
                            hotel = detailData.getHotel();
                            rooms = detailData.getRooms();
                            // The fragment list is cleared before re-adding so that a repeat call,
                            // such as after a date change, does not stack duplicate tabs; a new
                            // pager adapter is set on each call.
                            fragments.clear();

                            addressFragment.setHotel(hotel);
                            introduceFragment.setPhone(hotel.getPhone());
                            // A null intro gets a placeholder text; bindHotelInfo later overwrites
                            // the intro with a four-space indent when it is non-empty.
                            if (hotel.getIntro() == null) {
                                introduceFragment.setIntroduction("  该酒店暂无介绍！");
                            } else {
                                introduceFragment.setIntroduction("  " + hotel.getIntro());
                            }

                            fragments.add(introduceFragment);
                            fragments.add(facilityFragment);
                            fragments.add(addressFragment);
                            HotelDetailPagerAdapter adapter = new HotelDetailPagerAdapter(getSupportFragmentManager(), HotelDetailActivity.this, tabTitles, fragments);
                            viewPager.setAdapter(adapter);

                            // Rooms go through prepareRooms first and then through the current
                            // filter tags, so tags chosen before the load still apply to its
                            // result.
                            List<HotelDetailBean.DataBean.RoomsBean> filterRooms = HotelRoomFilter.prepareRooms(rooms);
                            displayRooms.clear();
                            if (filterTags.size() > 0) {
                                List<HotelDetailBean.DataBean.RoomsBean> filterBeans = filterRooms(filterRooms, filterTags);
                                displayRooms.addAll(filterBeans);
                            } else {
                                displayRooms.addAll(filterRooms);
                            }
                            hotelRoomAdapter.notifyDataSetChanged();
                            // The empty-room layout is shown only when no room survives filtering.
                            if (displayRooms != null && displayRooms.size() > 0) {
                                rlRoomEmpty.setVisibility(View.GONE);
                            } else {
                                rlRoomEmpty.setVisibility(View.VISIBLE);
                            }
                            // Header binding and the nearby-hotel request need hotel, so they run
                            // after it is set.
                            bindHotelInfo();
                            loadMoreHotels(hotel);
                        }
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<HotelDetailBean.DataBean>> response) {
                        DialogUtil.showDialog(HotelDetailActivity.this, response.getException().getMessage(), "我知道了");
                    }
                });
    }

    /**
     * Writes the dates, nights, location text, star label, favorite icons, score, name and
     * copyable address into the header; the hotel-specific parts are skipped while hotel is null.
     */
    private void bindHotelInfo() {

        tvStartTime.setText(startDate.month_day);
        tvEndTime.setText(endDate.month_day);

        updateStayNights();

        if (hotel != null) {
            // Location text is "distance | district" when both exist, only one of them otherwise,
            // and left untouched when both are empty.
            if (StringUtil.isNotEmpty(hotel.getDistrict())) {
                if (StringUtil.isNotEmpty(distance)) {
                    juli.setText(distance + " | " + hotel.getDistrict());
                } else {
                    juli.setText(hotel.getDistrict());
                }
            } else {
                if (StringUtil.isNotEmpty(distance)) {
                    juli.setText(distance);
                }
            }

            bindStarLevel();

            // The header has an expanded and a collapsed set of icons, and both reflect the same
            // favorite flag.
            if (hotel.isCollected()) {
                toolbarFavIcon.setImageResource(R.mipmap.fav_rd);
                toolbarFavIcon2.setImageResource(R.mipmap.fav_rd);
            } else {
                toolbarFavIcon.setImageResource(R.mipmap.car_address_icon_collect);
                toolbarFavIcon2.setImageResource(R.mipmap.fav_wh);
            }

            scoreText.setText(hotel.getScore() + "");
            textName.setText(hotel.getName());
            // The address is followed by a copy marker. The span covers the last four characters,
            // the two brackets and the two characters between them, and colours them blue; the
            // click handler strips this marker before copying.
            SpannableString ss = new SpannableString(hotel.getAddress() + "[复制]");
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), ss.length() - 4, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvAddress.setText(ss);
            if (StringUtil.isNotEmpty(hotel.getIntro())) {
                introduceFragment.setIntroduction("    " + hotel.getIntro());
                introduceFragment.setPhone(hotel.getPhone());
            }
        }
    }

    /**
     * Maps the star value to a label. 0 and 1 share the first label, 2, 3 and 4 each have their
     * own, and any other value, including 5 or negatives, falls to the five-star label.
     */
    private void bindStarLevel() {
        if (hotel != null) {
            Integer star = hotel.getStar();
            if (star == 0 || star == 1) {
                starText.setText("经济型");
            } else if (star == 2) {
                starText.setText("二星及其他");
            } else if (star == 3) {
                starText.setText("三星及舒适");
            } else if (star == 4) {
                starText.setText("四星及高档");
            } else {
                starText.setText("五星及豪华");
            }
        }
    }

    /**
     * Counts nights as whole days between the two dates, parsed with the "yyyy年MM月dd日" pattern. A
     * difference of 172,800,000 ms divided by 1000, 60, 60 and 24 gives "2晚". A string that does
     * not match the pattern only logs the exception and leaves the old text.
     */
    private void updateStayNights() {
        if (startDate != null && endDate != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                Date date = sdf.parse(startDate.year_month_day);
                long l1 = date.getTime();

                Date date2 = sdf.parse(endDate.year_month_day);
                long l2 = date2.getTime();

                long diff = l2 - l1;
                // Integer division truncates, so a span short of a full day by any amount counts
                // one night fewer.
                long nights = diff / 1000 / 60 / 60 / 24;
                tvStayTime.setText(nights + "晚");
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Binds every view, wires the click and checkbox listeners, and builds the three fragments and
     * all adapters. It must run before loadData because the request callbacks use these fields.
     */
    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.hotel_detail_toolbar));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        goTime = (RelativeLayout) findViewById(R.id.go_time);
        backTime = (RelativeLayout) findViewById(R.id.back_time);
        toolbarImage2 = (ImageView) findViewById(R.id.toolbar_iv_img2);
        imgAndFav = (RelativeLayout) findViewById(R.id.hotel_detail_img_and_fav_rl);
        rlRoomEmpty = (RelativeLayout) findViewById(R.id.hotel_detail_rl_room_empty);
        filterRecyclerView = (RecyclerView) findViewById(R.id.hotel_detail_checked_screen_recycle);
        RecyclerView imageRecyclerView = (RecyclerView) findViewById(R.id.hotel_detail_image_recycle);
        imgHotel = (ImageView) findViewById(R.id.hotel_detail_image);
        toolbarFavIcon2 = (ImageView) findViewById(R.id.toolbar_iv_fav2);
        ImageView btnBack = (ImageView) findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_left);
        btnBack.setOnClickListener(this);
        textName = (TextView) findViewById(R.id.hotel_detail_tv_name);
        tvAddress = (TextView) findViewById(R.id.hotel_detail_tv_local);
        llImage = (LinearLayout) findViewById(R.id.ll_hotel_detail_image);
        juli = (TextView) findViewById(R.id.hotel_Detail_juli);
        tvImages = (TextView) findViewById(R.id.hotel_image_nums);
        tvStartTime = (TextView) findViewById(R.id.hotel_detail_tv_time_start);
        tvEndTime = (TextView) findViewById(R.id.hotel_detail_tv_time_end);
        recyclerViewRoom = (RecyclerView) findViewById(R.id.hotel_detail_recycle_room);
        scrollView = (NestedScrollView) findViewById(R.id.sv_hotel_detail);
        tvStayTime = (TextView) findViewById(R.id.hotel_detail_tv_stay_time);
        map = (RelativeLayout) findViewById(R.id.hotel_detail_ll_map);
        tvRoomEmpty = (TextView) findViewById(R.id.hotel_detail_lv_room_empty);
        filterEmptyView = (LinearLayout) findViewById(R.id.hotel_detail_filter_emptyview);
        scoreText = (TextView) findViewById(R.id.hotel_detail_tv_comment);
        RelativeLayout filter = (RelativeLayout) findViewById(R.id.rl_hotel_detail_saixuan);
        filterIcon = (ImageView) findViewById(R.id.img_hotel_detail_filter);
        filterText = (TextView) findViewById(R.id.tv_saixuan);
        filter.setOnClickListener(this);
        cbBookable = (CheckBox) findViewById(R.id.cb_hotel_detail_yuding);
        cbFreeCancel = (CheckBox) findViewById(R.id.cb_hotel_detail_quxiao);
        cbBreakfast = (CheckBox) findViewById(R.id.cb_hotel_detail_zaocan);
        TextView tvImageMore = (TextView) findViewById(R.id.hotel_detail_image_more);
        cbTwoBed = (CheckBox) findViewById(R.id.cb_hotel_detail_shaungchuang);
        cbBookable.setOnCheckedChangeListener(checkedChangeListener);
        cbFreeCancel.setOnCheckedChangeListener(checkedChangeListener);
        cbBreakfast.setOnCheckedChangeListener(checkedChangeListener);
        tvImageMore.setOnClickListener(this);
        cbTwoBed.setOnCheckedChangeListener(checkedChangeListener);
        starText = (TextView) findViewById(R.id.hotel_detail_tv_star);
        toolbarImage = (ImageView) findViewById(R.id.toolbar_iv_img);
        toolbarFavIcon = (ImageView) findViewById(R.id.toolbar_iv_fav);
        tabLayout = (TabLayout) findViewById(R.id.tab);
        viewPager = (ViewPagerForScrollview) findViewById(R.id.pager);

        // Scroll position drives the header. At the very top, the large image and its favorite
        // overlay show with a white back arrow; beyond 5 px, the toolbar image and favorite appear
        // with a dark back arrow. Offsets from 1 to 5 change nothing, so the previous state
        // remains.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if (scrollY == 0) {
                toolbarImage.setVisibility(View.INVISIBLE);
                toolbarFavIcon.setVisibility(View.INVISIBLE);
                imgAndFav.setVisibility(View.VISIBLE);
                btnBack.setImageResource(R.mipmap.back_wh);
            } else if (scrollY > 5) {
                toolbarImage.setVisibility(View.VISIBLE);
                toolbarFavIcon.setVisibility(View.VISIBLE);
                imgAndFav.setVisibility(View.INVISIBLE);
                btnBack.setImageResource(R.mipmap.back_bk);
            }
        });
        recyclerViewMore = (RecyclerView) findViewById(R.id.hotel_detail_recycle_more);
        llMore = (LinearLayout) findViewById(R.id.ll_hotel_detail_more);
        TextView moreHotel = (TextView) findViewById(R.id.hotel_detail_more_hotel);
        toolbarImage.setOnClickListener(this);
        moreHotel.setOnClickListener(this);
        tvAddress.setOnClickListener(this);
        toolbarFavIcon.setOnClickListener(this);
        toolbarFavIcon2.setOnClickListener(this);
        toolbarImage2.setOnClickListener(this);

        // The fragments are created once here; loadDetail only fills and re-adds them, so each
        // keeps the same instance across reloads.
        fragments = new ArrayList<>();
        introduceFragment = new HotelIntroduceFragment();
        facilityFragment = new HotelFacilityFragment();
        addressFragment = new HotelAddressFragment();
        addressFragment.scrollViewPager = viewPager;
        introduceFragment.scrollViewPager = viewPager;
        facilityFragment.scrollViewPager = viewPager;

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.blue));
        map.setOnClickListener(this);
        goTime.setOnClickListener(this);
        backTime.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // resetHeight receives the selected page index, and below it is called with 0 for
                // the first page before any selection happens.
                viewPager.resetHeight(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewPager.resetHeight(0);

        recyclerViewRoom.setLayoutManager(new LinearLayoutManager(this));
        imageRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        imageAdapter = new HotelImageAdapter(R.layout.hotel_detail_image_revycle_item, images);
        imageRecyclerView.setAdapter(imageAdapter);

        // A fling on the image strip, seen as the SETTLING state, opens the full image list; a
        // drag that ends without settling does not.
        imageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        openImageList();
                        break;
                }
            }
        });

        // Filter chips sit in four columns and nearby hotels in two.
        filterRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerViewMore.setLayoutManager(new GridLayoutManager(this, 2));

        hotelRoomAdapter = new HotelRoomAdapter2(R.layout.item_lv_hotel_room2, displayRooms);
        moreHotelAdapter = new HotelMoreHotelAdapter(R.layout.item_lv_hotel_detail_service, moreHotels);
        filterAdapter = new HotelDetailFilterAdapter(R.layout.hotel_detail_filter_item, filterTags);
        // Tapping a chip removes that tag. The tag is read before removal so it can be used
        // afterwards; filterTags is then pointed at the adapter's own list, the matching checkbox
        // is cleared, and tags, checkboxes and rooms are synced again.
        filterAdapter.setOnItemClickListener((adapter, view, position) -> {
            String tag = filterTags.get(position);
            adapter.remove(position);

            filterTags = adapter.getData();
            // For a checkbox-bound tag, unchecking fires checkedChangeListener, which tries to
            // remove the tag (already gone) and reloads rooms on its own.
            uncheckFilter(tag);
            applyFilterTags();
            updateFilterIcon();
        });

        recyclerViewRoom.setAdapter(hotelRoomAdapter);
        recyclerViewMore.setAdapter(moreHotelAdapter);
        filterRecyclerView.setAdapter(filterAdapter);

    }

    /**
     * Blue icon and text while any tag is active, gray when none is.
     */
    private void updateFilterIcon() {
        if (filterTags.size() > 0) {
            filterIcon.setImageResource(R.mipmap.icon_hotel_detail_filter_blue);
            filterText.setTextColor(getResources().getColor(R.color.text_main_blue));
        } else {
            filterIcon.setImageResource(R.mipmap.icon_hotel_detail_filter_gray);
            filterText.setTextColor(getResources().getColor(R.color.text_main_dark_gray));
        }
    }

    /**
     * Narrows the list by applying each known tag's filter in turn, so tags combine as AND: with
     * "含早餐" and "大床" a room must pass both filters. Unknown tags are ignored. With no tags, it
     * dismisses the wait dialog and returns the input unchanged.
     */
    private List<HotelDetailBean.DataBean.RoomsBean> filterRooms(List<HotelDetailBean.DataBean.RoomsBean> listRooms, List<String> tags) {
        if (tags.size() == 0) {
            dismissWaitDialog();
        } else {
            if (tags.contains("可预订")) {
                listRooms = HotelRoomFilter.filterBookable(listRooms);
            }
            if (tags.contains("含早餐")) {
                listRooms = HotelRoomFilter.filterBreakfast(listRooms);
            }
            if (tags.contains("单早")) {
                listRooms = HotelRoomFilter.filterSingleBreakfast(listRooms);
            }
            if (tags.contains("双早")) {
                listRooms = HotelRoomFilter.filterDoubleBreakfast(listRooms);
            }
            if (tags.contains("免费取消")) {
                listRooms = HotelRoomFilter.filterFreeCancel(listRooms);
            }
            if (tags.contains("付费取消")) {
                listRooms = HotelRoomFilter.filterPaidCancel(listRooms);
            }
            if (tags.contains("免费wifi")) {
                listRooms = HotelRoomFilter.filterFreeWifi(listRooms);
            }
            if (tags.contains("宽带上网")) {
                listRooms = HotelRoomFilter.filterBroadband(listRooms);
            }
            if (tags.contains("大床")) {
                listRooms = HotelRoomFilter.filterBigBed(listRooms);
            }
            if (tags.contains("双床")) {
                listRooms = HotelRoomFilter.filterTwinBed(listRooms);
            }
            if (tags.contains("多床")) {
                listRooms = HotelRoomFilter.filterMultiBed(listRooms);
            }
        }
        return listRooms;
    }

    /**
     * Requests the detail again for the current dates and replaces displayRooms with the prepared
     * rooms passed through the given tags. Only the room list and its empty views change; the
     * header and tabs are left alone.
     */
    private void reloadRooms(List<String> tags) {
        HttpRequests
                .<ResultResponse<HotelDetailBean.DataBean>>
                        get(ApiUrls.getHotelDetailUrl(startDate.yyyy_MM_dd, endDate.yyyy_MM_dd, hotelIds))
                .tag(detailTag)
                .execute(new JsonCallback<ResultResponse<HotelDetailBean.DataBean>>(this, "") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<HotelDetailBean.DataBean>> response) {
                        HotelDetailBean.DataBean dataBean = response.body().data;
                        if (dataBean != null) {
                            List<HotelDetailBean.DataBean.RoomsBean> filterRooms = HotelRoomFilter.prepareRooms(dataBean.getRooms());
                            filterRooms = filterRooms(filterRooms, tags);

                            displayRooms.clear();
                            displayRooms.addAll(filterRooms);
                            hotelRoomAdapter.notifyDataSetChanged();
                            // An empty result shows the filter-specific empty view; otherwise both
                            // empty views are hidden.
                            if (displayRooms.size() == 0) {
                                filterEmptyView.setVisibility(View.VISIBLE);
                            } else {
                                filterEmptyView.setVisibility(View.GONE);
                                rlRoomEmpty.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<HotelDetailBean.DataBean>> response) {
                        // Failures only log the raw response, and the room list keeps its previous
                        // content.
                        if (response != null) {
                            Log.e(TAG, "onFailure:" + response.getRawResponse());
                        }
                    }
                });
    }

    /**
     * Shared by the four filter checkboxes. The checkbox text is added to or removed from
     * filterTags, so the text must equal the tag strings used in filterRooms. Checking a box then
     * drops the tags it conflicts with, and rooms, icon and chips are refreshed.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (isChecked) {
                // The contains check keeps a tag from being added twice when the box is checked
                // again, for example by syncCheckBox.
                if (!filterTags.contains(buttonView.getText().toString())) {
                    filterTags.add(buttonView.getText().toString());
                }
            } else {
                if (filterTags.contains(buttonView.getText().toString())) {
                    filterTags.remove(buttonView.getText().toString());
                }
            }

            switch (buttonView.getId()) {
                case R.id.cb_hotel_detail_yuding:
                    break;
                case R.id.cb_hotel_detail_quxiao:
                    // Checking free cancellation removes the paid-cancellation tag.
                    if (isChecked) {
                        if (filterTags.contains("付费取消")) {
                            filterTags.remove("付费取消");
                        }
                    }
                    break;
                case R.id.cb_hotel_detail_zaocan:
                    // Checking breakfast removes the single- and double-breakfast tags and keeps
                    // the general breakfast tag.
                    if (isChecked) {
                        if (filterTags.contains("单早")) {
                            filterTags.remove("单早");
                        }
                        if (filterTags.contains("双早")) {
                            filterTags.remove("双早");
                        }
                    }
                    break;
                case R.id.cb_hotel_detail_shaungchuang:
                    // Checking two beds removes the big-bed tag; the multi-bed tag is kept.
                    if (isChecked) {
                        if (filterTags.contains("大床")) {
                            filterTags.remove("大床");
                        }
                    }
                    break;
            }
            // Every change, including one triggered from code through setChecked, sends a new
            // detail request.
            reloadRooms(filterTags);

            updateFilterIcon();
            filterAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Makes the checkboxes agree with one tag. The four box tags check their box, and the other
     * tags clear the box of the same group; for example "单早" clears the breakfast box. setChecked
     * fires the listener only when the state actually changes.
     */
    private void syncCheckBox(String tag) {
        if (tag.equals("可预订")) {
            cbBookable.setChecked(true);
        } else if (tag.equals("免费取消")) {
            cbFreeCancel.setChecked(true);
        } else if (tag.equals("含早餐")) {
            cbBreakfast.setChecked(true);
        } else if (tag.equals("双床")) {
            cbTwoBed.setChecked(true);
        } else if (tag.equals("大床")) {
            cbTwoBed.setChecked(false);
        } else if (tag.equals("多床")) {
            cbTwoBed.setChecked(false);
        } else if (tag.equals("单早")) {
            cbBreakfast.setChecked(false);
        } else if (tag.equals("双早")) {
            cbBreakfast.setChecked(false);
        } else if (tag.equals("付费取消")) {
            cbFreeCancel.setChecked(false);
        }

        // tags bound to a checkbox reload through the checkbox listener
        if (!tag.equals("可预订") && !tag.equals("免费取消") && !tag.equals("含早餐") && !tag.equals("双床")) {
            reloadRooms(filterTags);
            updateFilterIcon();
        }
    }

    /**
     * Clears the checkbox of one of the four box-bound tags and ignores all other tags. Clearing a
     * checked box fires the listener, which removes the tag and reloads rooms.
     */
    private void uncheckFilter(String tag) {
        if (tag.equals("可预订")) {
            cbBookable.setChecked(false);
        } else if (tag.equals("免费取消")) {
            cbFreeCancel.setChecked(false);
        } else if (tag.equals("含早餐")) {
            cbBreakfast.setChecked(false);
        } else if (tag.equals("双床")) {
            cbTwoBed.setChecked(false);
        }
    }

    /**
     * Each box that was checked fires the listener, which removes its text from filterTags and
     * reloads.
     */
    private void clearCheckBoxes() {
        cbBookable.setChecked(false);
        cbFreeCancel.setChecked(false);
        cbBreakfast.setChecked(false);
        cbTwoBed.setChecked(false);
    }

    /**
     * Called by the screen dialog with its chosen tags; the list replaces filterTags as a whole
     * and is then pushed to the checkboxes and rooms.
     */
    @Override
    public void onResult(List<String> tags) {
        this.filterTags = tags;
        applyFilterTags();
    }

    /**
     * With no tags, all checkboxes are cleared and all rooms are reloaded; otherwise checkboxes
     * whose tag is gone are cleared, each tag is synced to its checkbox, and the rooms are
     * reloaded with the remaining tags.
     */
    private void applyFilterTags() {
        if (filterTags.size() == 0) {
            clearCheckBoxes();
            reloadRooms(filterTags);

            updateFilterIcon();
        } else {
            // Boxes for the four bound tags that the new list lacks are cleared first, so a box
            // does not stay checked after its tag was removed in the dialog.
            for (String bound : new String[]{"可预订", "免费取消", "含早餐", "双床"}) {
                if (!filterTags.contains(bound)) {
                    uncheckFilter(bound);
                }
            }
            // The listener fired by syncCheckBox can add or remove entries of filterTags during
            // this loop, and the loop re-reads the size on each pass.
            for (int i = 0; i < filterTags.size(); i++) {
                String tag = filterTags.get(i);
                syncCheckBox(tag);
            }
            reloadRooms(filterTags);
            updateFilterIcon();
            filterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Dispatches clicks for the image, similar-hotel, address copy, date, map, filter, favorite
     * and back views.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.hotel_detail_image_more:
                openImageList();//图片列表
                break;
            case R.id.hotel_detail_more_hotel:
                openServiceList();//找相似酒店列表
                break;
            case R.id.hotel_detail_tv_local:
                // Copies the address text without the copy marker that bindHotelInfo appends.
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("Label", tvAddress.getText().toString().replace("[复制]", "")));
                ToastUtil.showToast(HotelDetailActivity.this, "已复制到剪贴板！");
                break;
            case R.id.back_time:
                //选时间
                openCalendar();
                break;
            case R.id.go_time:
                openCalendar();
                break;
            case R.id.hotel_detail_ll_map:
                // The map needs coordinates from the loaded detail; before the detail arrives,
                // only a toast is shown.
                if (hotel == null) {
                    ToastUtil.showToast(this, "无法获取该酒店定位");
                } else {
                    if (hotel != null) {
                        Intent mIntent = new Intent(this, HotelLocaltionActivity.class);
                        mIntent.putExtra("latitude", hotel.getLatitude());
                        mIntent.putExtra("longitude", hotel.getLongitude());
                        mIntent.putExtra("address", hotel.getAddress());
                        mIntent.putExtra("hotelName", hotel.getName());
                        mIntent.putExtra("city", hotel.getCity());
                        startActivity(mIntent);
                    }
                }
                break;
            case R.id.rl_hotel_detail_saixuan:
                // The dialog receives the current filterTags and reports its selection back
                // through onResult.
                HotelScreenDialog dialog = new HotelScreenDialog(this, this, filterTags);
                dialog.show();
                break;
            case R.id.toolbar_iv_img:
            case R.id.toolbar_iv_img2:
                openImageList();
                break;
            case R.id.toolbar_iv_fav:
            case R.id.toolbar_iv_fav2:
                // Favorite clicks before the detail has loaded do nothing, since the current state
                // is not yet known.
                if (hotel != null) {
                    if (hotel.isCollected()) {
                        removeFavorite();
                    } else {
                        addFavorite();
                    }
                }
                break;
            // Returns the possibly changed dates to the caller with RESULT_OK before closing.
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                intent = new Intent();
                intent.putExtra("start_calendar", startDate);
                intent.putExtra("end_calendar", endDate);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }


    }

    /**
     * The images list filled by loadImages goes along as an extra, so the list screen shows what
     * was fetched here, or an empty list if that request has not finished.
     */
    private void openImageList() {
        Intent i = new Intent(this, HotelImageActivity.class);
        i.putExtra("hotelId", hotelIds);
        i.putExtra("imageList", images);
        startActivity(i);
    }

    /**
     * The current start and end go to the calendar; the last argument, 200, is the request code
     * checked in onActivityResult.
     */
    private void openCalendar() {
        ArrayList<CalendarDate> list = new ArrayList<>();
        list.add(startDate);
        list.add(endDate);
        CalendarSelectLauncher.startCalendarSelect(this, 360, 1, list, CalendarConfig.defaultConfig(), 200);
    }

    /**
     * When online, posts the hotel id to the favorites endpoint; otherwise shows a network toast.
     * A reply with code 0 flips the local flag through updateCollectState. It needs hotel to be
     * non-null, which onClick checks.
     */
    private void addFavorite() {
        boolean isConnected = NetworkUtil.isNetworkConnected(this);
        if (isConnected) {
            HttpRequests.<ResultResponse>post(ApiUrls.HOTEL_COLLECTIONS)
                    .params("hotel_id", hotel.getId())
                    .tag(markTag)
                    .execute(new JsonCallback<ResultResponse>(this) {
                        @Override
                        public void onSuccess(HttpResponse<ResultResponse> response) {
                            dismissWaitDialog();
                            // updateCollectState receives the state from before the change, here
                            // false, so it switches to favorited.
                            if (response.body().code == 0) {
                                boolean isCollect = hotel.isCollected();
                                updateCollectState(isCollect);
                            }

                        }

                        @Override
                        public void onError(HttpResponse<ResultResponse> response) {
                            dismissWaitDialog();
                        }
                    });
        } else {
            ToastUtil.showToast(context, "网络出错了ಥ_ಥ");
        }
    }

    /**
     * Takes the favorite state from before the server call and flips it: true clears it and shows
     * the empty icons, false sets it and shows the red icons. The broadcast on this action carries
     * the new state and the hotel id string.
     */
    private void updateCollectState(boolean isCollect) {
        if (isCollect) {
            hotel.setCollected(false);
            toolbarFavIcon.setImageResource(R.mipmap.car_address_icon_collect);
            toolbarFavIcon2.setImageResource(R.mipmap.fav_wh);
            ToastUtil.showToast(context, "取消收藏成功！");
        } else {
            hotel.setCollected(true);
            toolbarFavIcon.setImageResource(R.mipmap.fav_rd);
            toolbarFavIcon2.setImageResource(R.mipmap.fav_rd);
            ToastUtil.showToast(context, "添加收藏成功！");
        }
        Intent intent = new Intent("com.elrevex.enterprisehouse100.MarkStausChangeReceiver");
        intent.putExtra("isCollect", !isCollect);
        intent.putExtra("hotel_id", hotelIds);
        sendBroadcast(intent);
    }

    /**
     * Same flow as addFavorite, but sends a DELETE by hotelIds, and on error shows the exception
     * message as a toast.
     */
    private void removeFavorite() {
        boolean isConnected = NetworkUtil.isNetworkConnected(this);
        if (isConnected) {
            HttpRequests.<ResultResponse>delete(ApiUrls.getCancelCollectHotelUrl("" + hotelIds))
                    .tag(markRemoveTag)
                    .execute(new JsonCallback<ResultResponse>(this) {
                        @Override
                        public void onSuccess(HttpResponse<ResultResponse> response) {
                            dismissWaitDialog();
                            if (response.body().code == 0) {
                                boolean isCollect = hotel.isCollected();
                                updateCollectState(isCollect);
                            }
                        }

                        @Override
                        public void onError(HttpResponse<ResultResponse> response) {
                            dismissWaitDialog();

                            ToastUtil.showToast(HotelDetailActivity.this, response.getException().getMessage());
                        }
                    });
        } else {
            ToastUtil.showToast(context, "网络出错了ಥ_ಥ");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the calendar request (code 200) with an OK result is handled; a cancelled pick
        // leaves the dates as they were.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            ArrayList<CalendarDate> dates = (ArrayList<CalendarDate>) bundle.get("CalendarDate");
            // The first returned date becomes the start and the last becomes the end, so a
            // one-element list gives both the same date.
            startDate = dates.get(0);
            endDate = dates.get(dates.size() - 1);

            if (endDate != null && startDate != null) {
                int result = CalendarDate.compare(startDate, endDate);
                // When compare gives 1 or 0, the end is reset to the day after the start.
                if (result == 1 || result == 0) {
                    endDate = new CalendarDate(startDate.getYear(), startDate.getMonth(), startDate.getDay());
                    endDate.setDay(startDate.getDay() + 1);
                }
                tvStartTime.setText(startDate.month_day);
                tvEndTime.setText(endDate.month_day);
                // The detail is reloaded for the new dates, which refreshes the rooms and nearby
                // hotels.
                loadDetail();
                updateStayNights();

                // Both dates are stored as JSON in preferences.
                PreferenceStore.saveHotelStartDate(this, JsonUtils.toJson(startDate));
                PreferenceStore.saveHotelEndDate(this, JsonUtils.toJson(endDate));
            }
        }
    }

    /**
     * Blocks booking when any plan of the chosen product has zero rooms left and shows a sold-out
     * dialog. Otherwise it opens the order screen with the full detail, the chosen room and
     * product, the dates and the approval-flow id.
     */
    public void openOrder(HotelDetailBean.DataBean.RoomsBean beans,
                          HotelDetailBean.DataBean.RoomsBean.ProductsBean data) {
        List<HotelDetailBean.DataBean.RoomsBean.ProductsBean.PlansBean> ratePlans = data.getPlans();
        for (int i = 0; i < ratePlans.size(); i++) {
            if (ratePlans.get(i).getRoom_nums() == 0) {
                DialogUtil.showDialog(HotelDetailActivity.this, "该房型已售馨!请选择其他房型");
                return;
            }
        }

        Intent intent = new Intent(this, HotelOrderActivity.class);
        intent.putExtra("HotelDetailResult", detailData);
        intent.putExtra("approve_flow_order_id", approveFlowOrderId);
        intent.putExtra("start_calendar", startDate);
        intent.putExtra("end_calendar", endDate);
        intent.putExtra("cur_rooms", beans);
        intent.putExtra("ratePlans", data);
        startActivity(intent);
    }

    /**
     * Opens the room image screen with the given image list under "rooms".
     */
    public void openRoomImages(ArrayList<String> images) {
        Intent intent = new Intent(this, HotelRoomImageActivity.class);
        intent.putStringArrayListExtra("rooms", images);
        startActivity(intent);

    }


    /**
     * Requests nearby hotels for the same city, district, location and dates, drops the current
     * hotel from the result and shows up to four of the rest; the section is hidden when none
     * remain.
     */
    public void loadMoreHotels(HotelDetailBean.DataBean.HotelBean hotelBean) {
        HttpRequests.<ResultResponse<List<HotelItemBean.DataBean>>>get(ApiUrls.HOTELS + buildMoreQuery(hotelBean))
                .tag(ApiUrls.HOTELS)
                .execute(new JsonCallback<ResultResponse<List<HotelItemBean.DataBean>>>(this, "") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<List<HotelItemBean.DataBean>>> response) {
                        List<HotelItemBean.DataBean> list = response.body().data;
                        for (int j = 0; j < list.size(); j++) {
                            if (list.get(j).getId() == hotelBean.getId()) {
                                list.remove(j);
                            }
                        }
                        if (list.size() > 0) {
                            moreHotels.clear();
                            llMore.setVisibility(View.VISIBLE);
                            // Only the first four are kept: 7 results give entries 0 to 3.
                            if (list.size() > 4) {
                                moreHotels.addAll(list.subList(0, 4));
                            } else {
                                moreHotels.addAll(list);
                            }
                            moreHotelAdapter.notifyDataSetChanged();
                        } else {
                            llMore.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<List<HotelItemBean.DataBean>>> response) {
                        DialogUtil.showDialog(HotelDetailActivity.this, response.getException().getMessage(), "我知道了");
                    }
                });
    }

    /**
     * Builds the query with a price range of 0 to 1000000, page 1, order 0, the city, a
     * "longitude,latitude" pair and the district; the dates are added only when non-empty. The
     * result has the shape
     * "min_price=0&max_price=1000000&page=1&city=…&location=lng,lat&arrival_date=…&departure_date=…&order=0&district=…".
     */
    private String buildMoreQuery(HotelDetailBean.DataBean.HotelBean hotelBean) {

        StringBuffer buf = new StringBuffer();

        buf.append("min_price=0");
        buf.append("&max_price=" + 1000000);
        buf.append("&page=" + 1);
        buf.append("&city=" + hotelBean.getCity());
        // Longitude comes first in the location pair.
        buf.append("&location=" + hotelBean.getLongitude() + "," + hotelBean.getLatitude());
        if (StringUtil.isNotEmpty(startDate.yyyy_MM_dd)) {
            buf.append("&arrival_date=" + startDate.yyyy_MM_dd);
        }
        if (StringUtil.isNotEmpty(endDate.yyyy_MM_dd)) {
            buf.append("&departure_date=" + endDate.yyyy_MM_dd);
        }
        buf.append("&order=0");
        buf.append("&district=" + hotelBean.getDistrict());

        return buf.toString();
    }

    /**
     * Opens the similar-hotel list for the hotel's city and district, around its coordinates, with
     * the hotel name as keyword and the same price range as buildMoreQuery. It reads hotel
     * directly, so it relies on the detail having loaded.
     */
    private void openServiceList() {

        Intent intent = new Intent(HotelDetailActivity.this, HotelServiceActivity.class);
        intent.putExtra("start_calendar", startDate);
        intent.putExtra("end_calendar", endDate);
        City city1 = new City();
        city1.short_name = hotel.getCity();
        if (hotel.getDistrict() != null) {
            city1.region = hotel.getDistrict();
        }
        intent.putExtra("city", city1);
        intent.putExtra("min", 0);
        intent.putExtra("max", 1000000);
        // The approval-flow id is passed only when present, whereas openHotelDetail always passes
        // it.
        if (approveFlowOrderId != -1) {
            intent.putExtra("approve_flow_order_id", approveFlowOrderId);
        }
        // Latitude and longitude go through Double.valueOf, so they arrive as double extras.
        intent.putExtra("latitude", Double.valueOf(hotel.getLatitude()));
        intent.putExtra("longitude", Double.valueOf(hotel.getLongitude()));
        intent.putExtra("cur_screen", "-1");
        intent.putExtra("keyword", hotel.getName());
        intent.putExtra("isFromDetail", true);
        startActivity(intent);
    }
}
