/*
 * Guide screen that shows one full-screen image in a ViewPager and then opens MainActivityKT.
 * Navigation goes through message 80 on jumpHandler. onCreate schedules that message for the time
 * left until a deadline fixed ten seconds after the activity object was created. The back key
 * replaces it with an immediate message, and a tap on the click area cancels it and navigates
 * directly. Each path finishes this activity so it is not left under the main screen.
 */
package com.elrevex.enterprisehouse100.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elrevex.enterprisehouse100.R;

import java.util.ArrayList;

/*引导页*/
public class GuideActivity extends BaseActivity
{


    private ViewPager viewPager;
    private View clickArea;
    /**
     * One resource per page; initViews adds one ImageView to guideViews for each entry, so the two
     * lists stay the same length and positions line up.
     */
    int[] guideImages = new int[]
            { R.mipmap.icon_guide_bg};
    private ArrayList<View> guideViews = new ArrayList<>();
    /**
     * Set when the activity object is constructed, so any time spent before onCreate counts toward
     * the ten seconds.
     */
    private long autoJumpDeadline = System.currentTimeMillis() + 10 * 1000;
    private long remainingJumpTime(){ return autoJumpDeadline - System.currentTimeMillis(); }

    @Override
    public void onBackPressed()
    {
        // Removing the queued message first keeps the jump from running twice, once now and once
        // when the delay expires; super is not called, so the back key never just closes the
        // guide.
        jumpHandler.removeMessages(80);
        jumpHandler.sendEmptyMessage(80);
    }

    private Handler jumpHandler = new Handler(){
        @Override public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case 80:

                    startActivity(new Intent(GuideActivity.this, MainActivityKT.class));
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initViews();
        // If the deadline has already passed, the delay is zero or negative and the message is
        // handled as soon as the queue reaches it.
        jumpHandler.sendEmptyMessageDelayed(80, remainingJumpTime());
    }

    private void initViews()
    {
        viewPager = (ViewPager) findViewById(R.id.guide_vp);

        for (int i = 0; i < guideImages.length; i++)
        {
            ImageView imageView = new ImageView(this);
            guideViews.add(imageView);
        }

        ShufflingAdapter adapter = new ShufflingAdapter();
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i1)
            {

            }

            @Override
            public void onPageSelected(int i)
            {
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {

            }
        });

        clickArea = findViewById(R.id.guide_v_click_area);
        clickArea.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancels the pending timed jump so MainActivityKT is not started a second time
                // after this manual jump.
                jumpHandler.removeMessages(80);
                Intent intent = new Intent(GuideActivity.this, MainActivityKT.class);
                startActivity(intent);
                finish();
            }
        });
    }

    public Bitmap decodeBitmap(int resId)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel instead of four, which halves the memory for the
        // full-screen image, but it keeps no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // Decoding the raw resource stream applies no density scaling, so the bitmap keeps the
        // image file's own pixel size.
        return BitmapFactory.decodeStream(getResources().openRawResource(resId), null, options);
    }

    /**
     * Serves the prebuilt views from guideViews, so the page count is that list's size, one page
     * with the current single resource.
     */
    public class ShufflingAdapter extends PagerAdapter
    {

        @Override
        public int getCount()
        {
            return guideViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            ImageView imageView = (ImageView) guideViews.get(position);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // A new bitmap is decoded every time a page is instantiated; none is cached between
            // calls.
            imageView.setImageBitmap(decodeBitmap(guideImages[position]));
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(View container, int position, Object object)
        {
            ((ViewPager) container).removeView((View) object);
        }
    }
}
