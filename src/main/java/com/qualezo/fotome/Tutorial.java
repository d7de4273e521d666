/*
 * Runs a four-page swipeable walkthrough and then hands off to the camera screen. onCreate binds a
 * pager to an inner adapter that builds each page's image and texts, and binds a circle indicator
 * that follows the pager and reports page selections. Reaching the last page reveals a start
 * button with an elastic animation. Pressing that button records in the default shared preferences
 * that the walkthrough need not show again, launches the camera activity as a fresh task and
 * closes this one. Back steps to the previous page until the first.
 */
package com.qualezo.fotome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.qualezo.fotome.helper.FontCache;
import com.viewpagerindicator.CirclePageIndicator;

public class Tutorial extends Activity{
    /**
     * Page count returned by the adapter; pages are positions 0 to 3, so the last page, the one
     * that reveals the start button, is position 3.
     */
    private static final int MAX_VIEWS = 4;

    ViewPager mViewPager;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(new WalkthroughPagerAdapter());
        mViewPager.setOnPageChangeListener(new WalkthroughPageChangeListener());
        Button startButton = (Button) findViewById(R.id.startButton);
        // The adapter applies the same light typeface to every page's title and description, so
        // the button matches the page texts.
        startButton.setTypeface(FontCache.get("fonts/robotolight.ttf", getBaseContext()));

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag "showTutorial" is set to false before leaving so later reads of it see
                // false; apply() queues the write without blocking the click handler.
                SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                SP.edit().putBoolean("showTutorial",false).apply();
                // The camera is started before this activity is finished, so the pending
                // transition set in openCamera applies while this screen closes.
                openCamera();
                finish();
            }
        });

        CirclePageIndicator circleIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        // Binding the indicator to the pager lets it draw one dot per adapter page and follow
        // swipes; page selection events are then received through the listener set on the
        // indicator below.
        circleIndicator.setViewPager(mViewPager);
        circleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int pos) {
                // Only position 3, the last page, triggers anything; the earlier pages leave the
                // button as it is.
                switch (pos)
                {
                    case 3:
                    {
                        final Button startButton = (Button) findViewById(R.id.startButton);
                        // The visibility check makes the reveal run only the first time the last
                        // page is selected; nothing here hides the button again, so swiping away
                        // and back does not replay it.
                        if(startButton.getVisibility()!= View.VISIBLE){
                            startButton.setVisibility(View.VISIBLE);
                            AnimatorSet startButtonAnim = new AnimatorSet();
                            // Scale on both axes grows from 0.1 to 1 with an elastic overshoot
                            // while alpha fades from 0 to 1 with an exponential ease, all three
                            // played together so the button pops into place.
                            startButtonAnim.playTogether(
                                             Glider.glide(Skill.ElasticEaseOut, 1000,
                                             ObjectAnimator.ofFloat(startButton, "scaleX", 0.1f, 1f)),
                                             Glider.glide(Skill.ElasticEaseOut, 1000,
                                             ObjectAnimator.ofFloat(startButton, "scaleY", 0.1f, 1f)),

                                             Glider.glide(Skill.ExpoEaseOut, 1000,
                                             ObjectAnimator.ofFloat(startButton, "alpha", 0, 1f))
                                            );
                            // A duration set on the whole set applies to every child animator,
                            // matching the 1000 ms each Glider was given.
                            startButtonAnim.setDuration(1000);
                            startButtonAnim.start();
                        }
                    }break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
            // Indicator sizes are given in dp and turned into pixels: with density 2.0 the dot
            // radius is 4 * 2.0 = 8 px, and the stroke width stays 0 at any density.
            final float density = getResources().getDisplayMetrics().density;
            circleIndicator.setRadius(4 * density);
            // Colours are ARGB ints: unselected dots use white at a lower alpha than the filled
            // dot that marks the current page.
            circleIndicator.setPageColor(0x44FFFFFF);
            circleIndicator.setFillColor(0xCCFFFFFF);
            circleIndicator.setStrokeWidth(0 * density);

    }



    private void openCamera() {
        Intent  calledit;
        calledit = new Intent(this, CameraPreview.class);
        // NEW_TASK together with CLEAR_TASK starts the camera in a fresh task with everything
        // before it cleared, so back from the camera does not return to this walkthrough.
        calledit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(calledit);
        // Called right after startActivity so the camera slides in from the right while this
        // screen fades out, instead of the default transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
    }

    @Override
    public void onBackPressed(){
        // On the first page back behaves as normal and leaves the screen; on any later page it
        // moves one page left, e.g. from position 2 to position 1.
        if(mViewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem()-1);
        }
    }

    class WalkthroughPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            switch(position){

            }
        }
    }

    /**
     * Serves MAX_VIEWS pages whose views are created on demand in instantiateItem and removed in
     * destroyItem; the page view itself is the key object the pager tracks.
     */
    class WalkthroughPagerAdapter extends PagerAdapter {

        public int getCount() {
            return MAX_VIEWS;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the inflated page view
            // itself as its key.
            return view == object;
        }

        public Object instantiateItem(View container, int position) {
            Log.d("walkthrough", "instantiateItem(" + position + ");");

            // Inflated with no parent so it is not attached yet; it is added to the pager
            // explicitly before being returned.
            View imageViewContainer = ((LayoutInflater) Tutorial.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.tutorial_single_view, null);

            ImageView imageView = (ImageView) imageViewContainer.findViewById(R.id.image_view);
            TextView titletxt =  (TextView) imageViewContainer.findViewById(R.id.titleText);
            TextView desctxt =  (TextView) imageViewContainer.findViewById(R.id.descText);
            titletxt.setTypeface(FontCache.get("fonts/robotolight.ttf", getBaseContext()));
            desctxt.setTypeface(FontCache.get("fonts/robotolight.ttf", getBaseContext()));
            // Position selects the page content. Page 0 sets only the image and the description
            // text, so its title keeps whatever the layout provides, and a position outside 0 to 3
            // keeps the layout's content entirely.
            switch (position) {
                case 0: {
                    imageView.setImageResource(R.drawable.tutorial1);
                    desctxt.setText(R.string.tutorial_page1_title);

                } break;
                case 1:
                    imageView.setImageResource(R.drawable.tutorial3);
                    titletxt.setText(R.string.tutorial_page3_title);
                    desctxt.setText(R.string.tutorial_page3_desc);
                    break;
                case 2:
                    imageView.setImageResource(R.drawable.tutorial3b);
                    titletxt.setText(R.string.tutorial_page3b_title);
                    desctxt.setText(R.string.tutorial_page3b_desc);
                    break;
                case 3:
                    imageView.setImageResource(R.drawable.tutorial4);
                    titletxt.setText(R.string.tutorial_page4_title);
                    desctxt.setText(R.string.tutorial_page4_desc);
                    break;
                default:
                    break;
            }

            ((ViewPager) container).addView(imageViewContainer, 0);
            // Returned as the key object that the pager later passes to isViewFromObject and
            // destroyItem.
            return imageViewContainer;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            // Removes a page the pager no longer keeps, undoing the addView done in
            // instantiateItem.
            container.removeView((View) view);
        }
    }
}
