/*
 * Shows one approval flow fetched by id, and lets a permitted user pass or refund it. It can also
 * forward the user to a booking screen for one order in that flow. onCreate reads the flow id and
 * calls loadApproval. The success callback stores the result in approval and then does one of two
 * things: it fills the header, order list and node timeline through bindData, or, if createBean
 * has been set through setCreateBean, it calls jumpToOrder when a matching usable order exists.
 * The refund and pass buttons post the same flow id, return RESULT_OK and close. approveFlowId,
 * approval and createBean are the state these steps share.
 */
package com.elrevex.enterprisehouse100.approval;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bus.activity.BusServiceActivity;
import com.elrevex.enterprisehouse100.bus.bean.BusCity;
import com.elrevex.enterprisehouse100.car.activity.CarHomeActivity;
import com.elrevex.enterprisehouse100.car.city.CarCity;
import com.elrevex.enterprisehouse100.express.activity.ExpressActivity;
import com.elrevex.enterprisehouse100.flight.city.CityCodes;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneServiceActivity;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightServiceActivity;
import com.elrevex.enterprisehouse100.hotel.activity.HotelBookActivity;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.PostRequest;
import com.elrevex.enterprisehouse100.jd.activity.JDActivity;
import com.elrevex.enterprisehouse100.reception.activity.ReceptionActivity;
import com.elrevex.enterprisehouse100.reception.recption.bean.UnifiedBase;
import com.elrevex.enterprisehouse100.train.activity.TrainServiceActivity;
import com.elrevex.enterprisehouse100.train.bean.TrainStation;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class ApprovalDetailActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Each request kind gets its own tag, built from the class name and a suffix, such as
     * "ApprovalDetailActivity_pass_approval".
     */
    public final String dataTag = getClass().getSimpleName()+"_get_data";
    public final String refundTag = getClass().getSimpleName()+"_refund_approval";
    public final String passTag = getClass().getSimpleName()+"_pass_approval";

    private TitleBar titleBar;
    private TextView refundView;
    private TextView passView;
    private TextView afTypeView;
    private TextView createTimeView;
    private TextView memoView;
    private TextView noView;
    private ImageView statusIcon;
    private View bottomLayout;

    private ListView approvalListView;
    private ApprovalCreateAdapter flowAdapter;
    private List<ApprovalCreateBean> flowOrders = new ArrayList<>();

    private ListView personListView;
    private ApprovalNodeAdapter nodeAdapter;
    private List<ApprovalNode> nodeList = new ArrayList<>();

    private View planeTypeLayout;
    private TextView planeTypeView;

    /**
     * The same id is used to load the flow and as the approve_flow_id parameter for both refund
     * and pass.
     */
    private int approveFlowId;

    /**
     * When non-null, this changes the load outcome from showing details to jumping to a booking
     * screen.
     */
    public ApprovalCreateBean createBean;
    private Approval approval;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_detail);

        // If the "id" extra is missing, the value is -1. It is appended straight onto
        // APPROVE_FLOW_INFO, so the request path would then end in -1.
        approveFlowId = getIntent().getIntExtra("id",-1);

        initViews();

        loadApproval();
    }

    private void initViews() {
        titleBar = new TitleBar(this);
        titleBar.setTitleWithBack("审批申请详情",this);

        bottomLayout = findViewById(R.id.approval_detail_ll_bottom);
        refundView = (TextView) findViewById(R.id.approval_detail_tv_refund);
        passView = (TextView) findViewById(R.id.approval_detail_tv_pass);
        afTypeView = (TextView) findViewById(R.id.approval_detail_tv_af_type);
        createTimeView = (TextView) findViewById(R.id.approval_detail_tv_create_time);
        memoView = (TextView) findViewById(R.id.approval_detail_tv_memo);
        noView = (TextView) findViewById(R.id.approval_detail_tv_no);
        statusIcon = (ImageView) findViewById(R.id.approval_detail_iv_status);

        approvalListView = (ListView) findViewById(R.id.approval_detail_lv_approval);
        personListView = (ListView) findViewById(R.id.approval_detail_lv_person);

        refundView.setOnClickListener(this);
        passView.setOnClickListener(this);

        flowAdapter = new ApprovalCreateAdapter(this,flowOrders,false);
        approvalListView.setAdapter(flowAdapter);
        nodeAdapter = new ApprovalNodeAdapter(this,nodeList,false);
        personListView.setAdapter(nodeAdapter);

        planeTypeLayout = findViewById(R.id.approval_detail_rl_plane_type);
        planeTypeView = (TextView) findViewById(R.id.approval_detail_tv_plane_type);
    }

    /**
     * Only runs after loadApproval has checked that approve_flow_orders is non-empty, which is why
     * index 0 is read without a check.
     */
    private void bindData(){
        if("inter_flight".equals(approval.approve_flow_orders.get(0).order_type)){
            planeTypeLayout.setVisibility(View.VISIBLE);
            // A trip type of 0 shows one-way (单程). Any other value shows round trip (往返), which
            // matches jumpToOrder treating 1 as a return trip.
            if(approval.approve_flow_orders.get(0).inter_fly_trip_type==0){
                planeTypeView.setText("单程");
            }else{
                planeTypeView.setText("往返");
            }
        }
        afTypeView.setText(approval.af_type);
        // An empty memo shows 暂无 ("none yet") instead of a blank field.
        if(StringUtil.isNotEmpty(approval.memo)){
        memoView.setText(approval.memo);
        }else{
            memoView.setText("暂无");
        }
        noView.setText(approval.no);
        // Only the date part is kept: the time is dropped by converting from "yyyy-MM-dd HH:mm:ss"
        // to "yyyy-MM-dd". A missing value shows 未知 ("unknown").
        if(StringUtil.isNotEmpty(approval.created_at)){
            createTimeView.setText(DateTimeUtil.convertDateFormat(approval.created_at,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd"));
        }else{
            createTimeView.setText("未知");
        }
        // Approved, rejected and expired each have their own icon. Any other status, including
        // pending or in review, falls through to the waiting icon.
        if("已审核".equals(approval.status)){
            statusIcon.setImageResource(R.mipmap.approval_icon_approval_pass);
        }else if("已拒绝".equals(approval.status)){
            statusIcon.setImageResource(R.mipmap.approval_icon_approval_refund);
        }else if("已过期".equals(approval.status)){
            statusIcon.setImageResource(R.mipmap.approval_icon_approval_outdate);
        }else{
            statusIcon.setImageResource(R.mipmap.approval_icon_approval_wait);
        }
        // The pass and refund bar appears only when the server says this user can approve and the
        // status is pending (待审核) or in review (审核中). Otherwise it keeps its layout visibility.
        if(approval.can_approve&&("待审核".equals(approval.status)||"审核中".equals(approval.status))){
            bottomLayout.setVisibility(View.VISIBLE);
        }
        // Rows are appended to the lists given to the adapters, so notifying the adapter is enough
        // to show them.
        flowOrders.addAll(approval.approve_flow_orders);
        flowAdapter.notifyDataSetChanged();

        // The timeline starts with a made-up node for the applicant. It uses the creation time,
        // the owner's name and avatar, and the label 发起申请 ("submitted"). The server's approval
        // nodes follow it, and the cc entry comes last.
        nodeList.add(new ApprovalNode(approval.created_at,approval.owner_name,approval.owner_avatar,"发起申请"));
        nodeList.addAll(approval.approve_flow_nodes);
        if(approval.cc!=null){
            // The cc node's own status is overwritten with 抄送人 ("cc recipient"), so the list
            // labels it as a copy recipient.
            approval.cc.status = "抄送人";
            nodeList.add(approval.cc);
        }
        nodeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The back icon closes the screen without setting a result.
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case R.id.approval_detail_tv_refund:
                refundApproval();
                break;
            case R.id.approval_detail_tv_pass:
                passApproval();
                break;
        }
    }

    /**
     * Setting the bean fetches the flow again, so the jump in loadApproval is decided against
     * fresh server data, including each order's can_use flag.
     */
    public void setCreateBean(ApprovalCreateBean createBean) {
        this.createBean = createBean;

        loadApproval();
    }

    /**
     * Picks the booking screen from createBean.order_type. Each branch builds its extras from
     * createBean: begin_at and end_at are cut to "yyyy-MM-dd" and parsed into CalendarDate values,
     * and place names are turned into codes with CityCodes.getCode.
     */
    public void jumpToOrder(){
        Intent intent = null;
        if("taxi".equals(createBean.order_type)){
            // For taxi, begin_at is put under "arr" and end_at under "dpt". The city is built from
            // taxi_coutry only.
            intent = new Intent(this, CarHomeActivity.class);
            intent.putExtra("arr", CalendarDate.parseDate(DateTimeUtil.convertDateFormat(createBean.begin_at,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd")));
            intent.putExtra("dpt",CalendarDate.parseDate(DateTimeUtil.convertDateFormat(createBean.end_at,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd")));
            intent.putExtra("City",new CarCity(createBean.taxi_coutry));
        }else if("car".equals(createBean.order_type)){
            intent = new Intent(this, ReceptionActivity.class);
            intent.putExtra("start_calendar",CalendarDate.parseDate(DateTimeUtil.convertDateFormat(createBean.begin_at,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd")));
            intent.putExtra("end_calendar",CalendarDate.parseDate(DateTimeUtil.convertDateFormat(createBean.end_at,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd")));
            intent.putExtra("city",new UnifiedBase(createBean.car_place, CityCodes.getCode(createBean.car_place)));
        }else if("huochepiao".equals(createBean.order_type)){
            intent = new Intent(this, TrainServiceActivity.class);
            intent.putExtra("from", new TrainStation(createBean.train_begin_place,CityCodes.getCode(createBean.train_begin_place)));
            intent.putExtra("togo", new TrainStation(createBean.train_end_place,CityCodes.getCode(createBean.train_end_place)));
            intent.putExtra("CalendarDate",CalendarDate.parseDate(DateTimeUtil.convertDateFormat(createBean.begin_at,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd")));
        }else if("jipiao".equals(createBean.order_type)){
            intent = new Intent(this, PlaneServiceActivity.class);
            intent.putExtra("from",new City(createBean.fly_begin_place,CityCodes.getCode(createBean.fly_begin_place)));
            intent.putExtra("togo",new City(createBean.fly_end_place,CityCodes.getCode(createBean.fly_end_place)));
            intent.putExtra("CalendarDate",CalendarDate.parseDate(DateTimeUtil.convertDateFormat(createBean.begin_at,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd")));
        }else if("inter_flight".equals(createBean.order_type)){
            intent = new Intent(this, FlightServiceActivity.class);
            // Both cities are first built with the CityCodes lookup. The lines below then replace
            // code with the City's pinyin field before the cities are sent.
            City from = new City(createBean.inter_fly_begin_place,CityCodes.getCode(createBean.inter_fly_begin_place));
            City togo = new City(createBean.inter_fly_end_place,CityCodes.getCode(createBean.inter_fly_end_place));
            // The international search sends each city's code.
            from.code = from.pinyin;
            togo.code = togo.pinyin;
            intent.putExtra("from",from);
            intent.putExtra("togo",togo);
            intent.putExtra("CalendarDate",CalendarDate.parseDate(DateTimeUtil.convertDateFormat(createBean.begin_at,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd")));
            // Trip type 1 marks a round trip, which adds isSingle=false and a return date taken
            // from end_at. For any other value neither extra is put, so the target screen sees its
            // own defaults.
            if(createBean.inter_fly_trip_type==1){
                intent.putExtra("isSingle",false);
                intent.putExtra("endCalendarDate",CalendarDate.parseDate(DateTimeUtil.convertDateFormat(createBean.end_at,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd")));
            }
        }else if("bus".equals(createBean.order_type)){
            intent = new Intent(this, BusServiceActivity.class);
            // Bus cities are built from the place name alone, with no code lookup.
            intent.putExtra("from",new BusCity(createBean.bus_begin_place));
            intent.putExtra("togo",new BusCity(createBean.bus_end_place));
            intent.putExtra("CalendarDate",CalendarDate.parseDate(DateTimeUtil.convertDateFormat(createBean.begin_at,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd")));
        }else if("hotel".equals(createBean.order_type)){
            intent = new Intent(this, HotelBookActivity.class);
            intent.putExtra("start_calendar",CalendarDate.parseDate(DateTimeUtil.convertDateFormat(createBean.begin_at,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd")));
            intent.putExtra("end_calendar",CalendarDate.parseDate(DateTimeUtil.convertDateFormat(createBean.end_at,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd")));
            intent.putExtra("city", new City(createBean.hotel_place,CityCodes.getCode(createBean.hotel_place)));
        }else if("jd".equals(createBean.order_type)){
            // The jd and express screens receive only the date range, with no place.
            intent = new Intent(this, JDActivity.class);
            intent.putExtra("start_calendar",CalendarDate.parseDate(DateTimeUtil.convertDateFormat(createBean.begin_at,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd")));
            intent.putExtra("end_calendar",CalendarDate.parseDate(DateTimeUtil.convertDateFormat(createBean.end_at,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd")));
        }else if("express".equals(createBean.order_type)){
            intent = new Intent(this, ExpressActivity.class);
            intent.putExtra("start_calendar",CalendarDate.parseDate(DateTimeUtil.convertDateFormat(createBean.begin_at,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd")));
            intent.putExtra("end_calendar",CalendarDate.parseDate(DateTimeUtil.convertDateFormat(createBean.end_at,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd")));
        }
        // The order id is added to whichever intent the branches built, so the booking screen can
        // tie its booking to this approval order.
        intent.putExtra("approve_flow_order_id",createBean.id);
        startActivity(intent);
    }

    /**
     * Both the detail view and the jump path start here, and which one runs depends on whether
     * createBean is set when the response arrives.
     */
    private void loadApproval(){
        GetRequest<ResultResponse<Approval>> request = HttpRequests.get(ApiUrls.APPROVE_FLOW_INFO+approveFlowId);
        request.tag(dataTag);
        request.execute(new JsonCallback<ResultResponse<Approval>>(this,"") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<Approval>> response) {
                approval = response.body().data;
                // A null flow, null nodes, or a null or empty order list stops here with a 数据错误
                // ("data error") toast. This protects bindData's read of index 0. The approval
                // field has already been assigned by this point.
                if(approval==null||approval.approve_flow_nodes==null||approval.approve_flow_orders==null||approval.approve_flow_orders.size()<=0){
                    ToastUtil.showToast(ApprovalDetailActivity.this,"数据错误");
                    return;
                }
                if(createBean!=null){
                    // Looks for the order with the same id as createBean that the server marks
                    // usable. It jumps at most once because of break, and if nothing matches,
                    // nothing is shown or opened.
                    for(int i=0;i<approval.approve_flow_orders.size();i++){
                        if(approval.approve_flow_orders.get(i).id==createBean.id&&approval.approve_flow_orders.get(i).can_use){
                            jumpToOrder();
                            break;
                        }
                    }
                }else {
                    bindData();
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<Approval>> response) {
                ToastUtil.showToast(ApprovalDetailActivity.this,response.getException().getMessage());
            }
        });
    }

    /**
     * Posts the flow id to APPROVE_CANCEL. On success the caller gets RESULT_OK and can reload. On
     * error the exception message is toasted and the screen stays open.
     */
    private void refundApproval(){
        PostRequest<ResultResponse> request = HttpRequests.post(ApiUrls.APPROVE_CANCEL);
        request.tag(refundTag);
        request.params("approve_flow_id",approveFlowId);
        request.execute(new JsonCallback<ResultResponse>(this,"") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse> response) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(HttpResponse<ResultResponse> response) {
                ToastUtil.showToast(ApprovalDetailActivity.this,response.getException().getMessage());
            }
        });
    }

    /**
     * Same flow as refundApproval, but sent to APPROVE_APPROVE.
     */
    private void passApproval(){
        PostRequest<ResultResponse> request = HttpRequests.post(ApiUrls.APPROVE_APPROVE);
        request.tag(passTag);
        request.params("approve_flow_id",approveFlowId);
        request.execute(new JsonCallback<ResultResponse>(this,"") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse> response) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(HttpResponse<ResultResponse> response) {
                ToastUtil.showToast(ApprovalDetailActivity.this,response.getException().getMessage());
            }
        });
    }
}
