/*
 * Lets the user type a product keyword or pick one from saved history, and returns it to the
 * caller as the "search" extra with RESULT_OK. History is stored in preferences as a JSON array of
 * strings, read into historyList at start and shown as tappable tags. Each search moves its
 * keyword to the front, keeps at most 20 entries and writes the list back.
 */
package com.elrevex.enterprisehouse100.jd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.http.okgo.JsonUtil.JsonUtils;
import com.elrevex.enterprisehouse100.util.PreferenceStore;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.tagflowlayoutview.FlowLayout;
import com.elrevex.enterprisehouse100.view.tagflowlayoutview.TagAdapter;
import com.elrevex.enterprisehouse100.view.tagflowlayoutview.TagFlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ProductSreachActivity extends BaseActivity {
  private ImageView backIcon;
  private EditText searchInput;
  private TextView searchButton;
  private TagFlowLayout tagLayout;
  /**
   * Newest first; the tag adapter is built on this same list.
   */
  private List<String> historyList = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_product_sreach);

    findViews();
    initHistory();
  }

  private void initHistory() {
    // Stored history may be absent or empty, in which case no adapter is set and the tag area
    // stays blank.
    String[] crowdList = JsonUtils.fromJson(PreferenceStore.getSearchHistory(this), String[].class);
    if (crowdList != null && crowdList.length > 0) {
      Collections.addAll(historyList, crowdList);
    }
    if (historyList != null && historyList.size() > 0) {
      tagLayout.setAdapter(new TagAdapter<String>(historyList) {
        @Override
        public View getView(FlowLayout parent, int position, String city) {
          TextView tv = (TextView) LayoutInflater.from(ProductSreachActivity.this).inflate(R.layout.item_flow_view,
              tagLayout, false);
          tv.setText(city);
          return tv;
        }
      });
      tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
        @Override
        public boolean onTagClick(View view, int position, FlowLayout parent) {
          // A tag tap runs the same path as the search button, so the keyword moves to the front
          // of history and is returned.
          searchInput.setText(historyList.get(position));
          onClick(searchButton);
          return true;
        }
      });
      tagLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
        @Override
        public void onSelected(Set<Integer> selectPosSet) {
        }
      });
    } else {
      historyList = new ArrayList<>();
    }
  }

  private void findViews() {
    backIcon = findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_left);
    searchInput = findViewById(R.id.toolbar_et_search);
    searchButton = findViewById(R.id.toolbar_tv_right);
    tagLayout = findViewById(R.id.product_search_flow_layout);

    backIcon.setOnClickListener(this);
    searchButton.setOnClickListener(this);
    searchInput.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returns true for every Enter key event, which consumes it; searching starts only from
        // the button or a tag.
        return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
      }
    });
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
        finish();
        break;
      case R.id.toolbar_tv_right:
        // Surrounding spaces are trimmed, so an entry of only spaces counts as empty and shows a
        // toast instead of returning.
        String key = searchInput.getText().toString().trim();
        if (StringUtil.isNotEmpty(key)) {
          saveHistory(key);
          Intent intent = new Intent();
          intent.putExtra("search", key);
          setResult(RESULT_OK, intent);
          finish();
        } else {
          ToastUtil.showToast(this, "搜索内容为空");
        }
        break;
      default:
        break;
    }
  }

  private void saveHistory(String key) {
    int i;
    // Looks for an equal entry; when there is none, i ends equal to the size.
    for (i = 0; i < historyList.size(); i++) {
      if (key.equals(historyList.get(i))) {
        break;
      }
    }
    if (i != historyList.size()) {
      historyList.remove(i);
    }
    // After any duplicate is removed, a full list drops its oldest, last entry, so adding keeps at
    // most 20. E.g. with 20 entries and no match, the 20th goes and the new key becomes the first.
    if (historyList.size() >= 20) {
      historyList.remove(historyList.get(historyList.size() - 1));
    }
    historyList.add(0, key);
    // The whole list is written back on every search.
    PreferenceStore.saveSearchHistory(this, JsonUtils.toJson(historyList));
  }
}
