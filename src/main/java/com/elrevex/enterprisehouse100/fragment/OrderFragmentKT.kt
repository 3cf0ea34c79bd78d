/*
 * Builds the order-centre screen. It shows a toolbar with its left view hidden, makes an image
 * open a web page with the user's cell appended, and fills a grid whose item clicks open one
 * order-list screen per position. Each grid click first checks login through the host activity,
 * and a user who is not logged in gets a toast and the login screen instead. Views are found with
 * requireView, so initViews only works once the fragment's view exists; otherwise requireView
 * throws IllegalStateException.
 */
package com.elrevex.enterprisehouse100.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.LoginActivityKT
import com.elrevex.enterprisehouse100.activity.MainActivityKT
import com.elrevex.enterprisehouse100.activity.MyWebActivity
import com.elrevex.enterprisehouse100.activity.OnlineHotelListNewActivity
import com.elrevex.enterprisehouse100.adapter.OrderGridAdapter
import com.elrevex.enterprisehouse100.bean.user.UserInfo
import com.elrevex.enterprisehouse100.bus.activity.BusOrderListActivity
import com.elrevex.enterprisehouse100.car.activity.CarOrderListActivity
import com.elrevex.enterprisehouse100.flight.FlightOrderListActivity
import com.elrevex.enterprisehouse100.flight.labour.LabourOrderActivity
import com.elrevex.enterprisehouse100.hotel.activity.HotelOrderListActivity
import com.elrevex.enterprisehouse100.hotel.activity.TuanFangOrderListActivity
import com.elrevex.enterprisehouse100.jd.activity.JDOrderListActivity
import com.elrevex.enterprisehouse100.reception.activity.EstimateOrderListActivity
import com.elrevex.enterprisehouse100.train.activity.TrainOrderListActivity
import com.elrevex.enterprisehouse100.util.ToastUtil
import com.elrevex.enterprisehouse100.view.MyGridView
import com.elrevex.enterprisehouse100.view.ToolbarLayout

class OrderFragmentKT : BaseFragmentKT() {


    /**
     * Makes a new fragment and attaches args as its arguments. It is an instance method, so the
     * caller needs an existing OrderFragmentKT to call it, and that receiver is left unchanged.
     */
    fun newInstance(args: Bundle): BaseFragmentKT {
        val fragment: BaseFragmentKT = OrderFragmentKT()
        fragment.arguments = args
        return fragment
    }

    override val layoutId: Int
        get() = R.layout.fragment_order

    override fun initViews() {

        // The toolbar is built over this fragment's root view; hiding leftView removes its left
        // control on this screen.
        ToolbarLayout(context, getRootView()).apply { setTitle("订单中心"); leftView.visibility = View.GONE }

        requireView().findViewById<ImageView>(R.id.order_fragment_iv_hotel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(context, MyWebActivity::class.java)
                intent.putExtra("hasTitle", true)
                intent.putExtra("title", "铂涛酒店")
                // The cell from UserInfo is joined straight onto the end of the address string, so
                // the page receives it exactly as stored.
                intent.putExtra("url", "http://production.travel-portal.example/front/botaohotel?cell=" + UserInfo.getUserInfo(context).cell)
                startActivity(intent)
            }
        })

        // The adapter fixes which entry sits at each grid position; the when below relies on
        // positions 0 to 9 matching that order.
        val gridAdapter = OrderGridAdapter(context)
        val mView = requireView().findViewById<MyGridView>(R.id.order_fragment_gv)
        mView.setAdapter(gridAdapter)

        // This looks the grid up by id again, so it is the same view as mView.
        requireView().findViewById<MyGridView>(R.id.order_fragment_gv).setOnItemClickListener(object : AdapterView.OnItemClickListener {


            override
            fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The cast requires the host to be MainActivityKT; under any other host it throws
                // ClassCastException.
                val activity1 = activity as MainActivityKT
                // Login is checked on every click, so logging in later takes effect without
                // rebuilding the view.
                if (!activity1.isLoggedIn()) {
                    ToastUtil.showToast(context, "您暂未登录，请登录！")
                    startActivity(Intent(context, LoginActivityKT::class.java))
                } else {
                    // Each position maps to one screen, for example position 4 opens
                    // EstimateOrderListActivity. A position outside 0 to 9 matches no branch, and
                    // the click then does nothing.
                    when (position) {
                        0 -> startActivity(Intent(context, CarOrderListActivity::class.java))
                        1 -> startActivity(Intent(context, TrainOrderListActivity::class.java))
                        2 -> startActivity(Intent(context, HotelOrderListActivity::class.java))
                        3 -> startActivity(Intent(context, FlightOrderListActivity::class.java))
                        4 -> startActivity(Intent(context, EstimateOrderListActivity::class.java))
                        5 -> startActivity(Intent(context, BusOrderListActivity::class.java))
                        6 -> startActivity(Intent(context, JDOrderListActivity::class.java))
                        7 -> startActivity(Intent(context, LabourOrderActivity::class.java))
                        8 -> startActivity(Intent(context, OnlineHotelListNewActivity::class.java))
                        9 -> startActivity(Intent(context, TuanFangOrderListActivity::class.java))
                    }
                }
            }
        })

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }



}
