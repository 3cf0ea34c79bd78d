/*
 * Company introduction screen: it shows a static layout and a title bar whose click listener just
 * finishes the activity.
 */
package com.elrevex.enterprisehouse100.activity

import android.os.Bundle
import android.view.View

import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.view.TitleBar

/**
 * 公司介绍
 */
class AboutUsTextActivityKT:BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us_text)
        TitleBar(this).setTitle("云帆差旅",View.OnClickListener{
            finish()
        })

    }
}
