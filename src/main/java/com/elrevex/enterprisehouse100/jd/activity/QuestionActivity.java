/*
 * Shows the fixed question layout under a title bar with its heading, where the back action simply
 * finishes the activity; nothing else is loaded or returned.
 */
package com.elrevex.enterprisehouse100.jd.activity;

import android.os.Bundle;
import android.view.View;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.view.TitleBar;

public class QuestionActivity extends BaseActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_jd_question);
    new TitleBar(this).setTitle("我有疑问", new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }
}
