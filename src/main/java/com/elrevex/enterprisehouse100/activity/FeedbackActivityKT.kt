/*
 * Feedback screen that keeps its commit button enabled and blue only while the text box holds
 * text, and shows a character counter. The watcher reacts after each edit to switch the button
 * state and colour together, so both always agree. Clicks from the toolbar back icon and the
 * commit button both just close the screen.
 */
package com.elrevex.enterprisehouse100.activity

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.util.StringUtil
import com.elrevex.enterprisehouse100.view.TextBorderView
import com.elrevex.enterprisehouse100.view.TitleBar

class FeedbackActivityKT:BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_feedback)
        initViews()
    }

    private fun initViews() {
        TitleBar(this@FeedbackActivityKT).setTitle("意见反馈", this)

        findViewById<TextBorderView>(R.id.btn_commit).setOnClickListener(this)
        // The button's initial state comes from the layout; it changes only after the first edit.
        findViewById<EditText>(R.id.et_my_judge).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

                // Example: typing "abc" enables the button and shows "3/200"; clearing the box
                // disables it, turns it grey and shows "0/200".
                if (StringUtil.isNotEmpty(s.toString())) {
                    findViewById<TextBorderView>(R.id.btn_commit).isEnabled = true
                    findViewById<TextBorderView>(R.id.btn_commit).setBackgroundColor(ContextCompat.getColor(this@FeedbackActivityKT, R.color.button_click_blue))
                    findViewById<TextView>(R.id.tv_size).text = s.toString().length.toString() + "/" + 200
                } else {
                    findViewById<TextBorderView>(R.id.btn_commit).isEnabled = false
                    findViewById<TextBorderView>(R.id.btn_commit).setBackgroundColor(ContextCompat.getColor(this@FeedbackActivityKT, R.color.button_unable_gray))
                    findViewById<TextView>(R.id.tv_size).text = "0/" + 200
                }

            }
        })
    }

    /**
     * The activity is registered as the click listener for both the title bar and the commit
     * button, so both reach this method.
     */
    override fun onClick(v: View) {
        when (v.id) {
            com.boling.enterprisehouse100.R.id.toolbar_iv_left -> finish()
            com.boling.enterprisehouse100.R.id.btn_commit -> finish()
            else -> {
            }
        }
    }

}
