/*
 * Titles the screen and shows the bundled asset registeragreement.txt in a text view. The file is
 * read line by line into one string, which stays empty if the asset cannot be opened.
 */
package com.elrevex.enterprisehouse100.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.view.TitleBar
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader
import java.io.Reader

class RegisterAgreementActivityKT : BaseActivity() {

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_agreement)
        initTitleBar()
        loadAgreementText()
    }

    private fun initTitleBar() {
        val titleBar = TitleBar(this)
        titleBar.setTitleAndBack("用户协议", object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
    }

    /**
     * Each line is appended with "\n", so the text ends with a newline. If an IOException happens
     * partway through, the lines read so far are still displayed.
     */
    private fun loadAgreementText() {
        var reader: InputStreamReader? = null
        var reader2: BufferedReader? = null
        var STR = ""
        try {
            reader = InputStreamReader(assets.open("registeragreement.txt"))
            reader2 = BufferedReader(reader)
            var line = reader2.readLine()
            while (line != null) {
                STR += line + "\n"
                line = reader2.readLine()
            }
            val ins = assets.open("registeragreement.txt")
            ins.close()
        } catch (e: FileNotFoundException) {
            Log.d("TestFile", "The File doesn't not exist.")
        } catch (e: IOException) {
            Log.d("TestFile", e.message)
        } finally {
            // Runs on success and on failure. Either reader may still be null if opening the asset
            // threw.
            closeReaders(reader, reader2)
        }
        val textViewBanQuan = findViewById(
                R.id.textView_banquan) as TextView
        textViewBanQuan.text = STR
    }

    /**
     * Closes the readers in the given order and skips nulls. An IOException from one close skips
     * the remaining ones.
     */
    private fun closeReaders(vararg readers: Reader?) {
        try {
            for (reader in readers) {
                reader?.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }
}
