/*
 * Lets the user pick a station from two lists: the lines of the RailWayStationBean.DataBean passed
 * in the intent on one side, and the chosen line's stations on the other. Choosing a line rebuilds
 * the station adapter. Choosing a station returns it as "checkedRailway" with RESULT_OK and
 * finishes. The extra "railwayCheckedPos" preselects a line, and without it the first line is
 * shown.
 */
package com.elrevex.enterprisehouse100.hotel.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.hotel.adapter.ClassifyListAdapter
import com.elrevex.enterprisehouse100.hotel.adapter.RailWayLineAdapter
import com.elrevex.enterprisehouse100.hotel.bean.adapterbean.RailWayStationBean
import com.elrevex.enterprisehouse100.view.ToolbarLayout
import kotlinx.android.synthetic.main.activity_choose_railway_station.*

class ChooseRailwayStationActivity : BaseActivity() {

    // Set in onCreate before setupViews reads it; any access before that throws
    // UninitializedPropertyAccessException.
    private lateinit var railwayStationBean: RailWayStationBean.DataBean

    private
    lateinit var mainList: List<RailWayStationBean.DataBean.LinesBean>

    // Replaced by a new adapter each time a line is chosen, and null until setStations first runs.
    private var stationAdapter: ClassifyListAdapter? = null


    // Built on first use, which is the setTitle call in setupViews.
    private val toolbarLayout by lazy {
        ToolbarLayout(
                this
        )
    }

    private var checkedPos = -1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_railway_station)
        this.railwayStationBean = this.intent.extras.get("railwayStationBean") as RailWayStationBean.DataBean
        this.checkedPos = intent.getIntExtra("railwayCheckedPos", -1)
        // mainList must not be empty, because setupViews indexes it before any click happens.
        this.mainList = this.railwayStationBean.getLines()
        this.setupViews()
    }

    private fun setupViews() {
        toolbarLayout.setTitle("地铁站",this)
        toolbarLayout.leftView.setOnClickListener(this);

        val adapter = RailWayLineAdapter(this, this.mainList)
        if (checkedPos != -1) {
            adapter.setSelectedIndex(this.checkedPos)
            val selistStr = this.mainList[this.checkedPos].getStations()
            setStations(selistStr)
        } else {
            adapter.setSelectedIndex(0)
            val selistStr = this.mainList[0].getStations()
            setStations(selistStr)
        }

        findViewById<ListView>(R.id.classify_mainlist).adapter = adapter
        // A line click swaps the station list and moves the highlight; notifyDataSetChanged
        // redraws the line list so the new selection shows.
        findViewById<ListView>(R.id.classify_mainlist).onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val selistStr = mainList[position].getStations()
            setStations(selistStr)
            adapter.setSelectedIndex(position)
            adapter.notifyDataSetChanged()
        }

        findViewById<ListView>(R.id.classify_morelist).onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            this.stationAdapter?.setSelectedIndex(position)
            this.stationAdapter?.notifyDataSetChanged()

            // The item is cast to String because the station adapter is built from a String array.
            val station = this.stationAdapter?.getItem(position) as String
            this.setResult(Activity.RESULT_OK, Intent().putExtra("checkedRailway", station))
            this.finish()
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when(v!!.id){
            com.boling.enterprisehouse100.R.id.toolbar_iv_left -> this.finish()
        }
    }

    // A new adapter is made on each call, so the station selection from the previous line is
    // dropped.
    private fun setStations(stations: List<String>) {
        this.stationAdapter = ClassifyListAdapter(this, stations.toTypedArray())
        classify_morelist.adapter = stationAdapter
        this.stationAdapter?.notifyDataSetChanged()
    }
}
