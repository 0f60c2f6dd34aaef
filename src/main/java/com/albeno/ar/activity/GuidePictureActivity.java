/*
 * Shows a four-page swipeable introduction, one GuidePictureFragment per page, with a row of
 * indicator images whose opacity marks the current page. When a page is selected, or 500 ms after
 * creation for the first page, the activity gives that page's fragment a callback that builds a
 * three-second AnimatorSet. In that set the picture scales about a per-page pivot while the
 * description and dialog views fade in. Pivots come from the screen size captured in onCreate, so
 * animations must only be played after that capture. Tapping the back text leaves the guide for
 * the permission screen (first time, if permissions are missing) or the home screen.
 */
package com.albeno.ar.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeno.ar.frag.GuidePictureFragment;
import com.albeno.ar.permission.PermissionActivity;
import com.albeno.sdk.util.PermissionUtils;
import com.albeno.yixun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Guide screen.
 */

public class GuidePictureActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener {
    private ViewPager viewPager;
    /**
     * Built once by initFragments and read by both the adapter and playPageAnimation, so a pager
     * position and an animation position always index the same fragment.
     */
    private List<GuidePictureFragment> fragments;
    private PicturePagerAdapter pagerAdapter;

    private LinearLayout indicatorLayout;
    /**
     * The indicator drawn at full opacity; onPageSelected dims it to 0.3 before switching to the
     * new page's child.
     */
    private ImageView currentIndicator;

    private TextView backButton;

    /**
     * Pixel size of the default display, filled in onCreate and used for the indicator margin and
     * the animation pivots.
     */
    private int screenWidth;
    private int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //hide navigation bar, immersive mode
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);

        setContentView(R.layout.act_guide_picture);
        viewPager = (ViewPager) findViewById(R.id.vp_weather_splash);
        indicatorLayout = (LinearLayout) findViewById(R.id.ll_weather_indicator);
        backButton = (TextView) findViewById(R.id.tv_weather_guide_back);
        backButton.setOnClickListener(this);
        // The list must exist before the adapter is set, because getItem and getCount read it
        // directly.
        initFragments();
        pagerAdapter = new PicturePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 5 exceeds the four pages, so the pager keeps every fragment attached and its
        // views stay available when a page is revisited.
        viewPager.setOffscreenPageLimit(5);
        viewPager.addOnPageChangeListener(this);
        //get current screen resolution
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenHeight = outMetrics.heightPixels;
        screenWidth = outMetrics.widthPixels;
        // set markers bottom margin for screen
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) indicatorLayout.getLayoutParams();
        // For example, on a 1920-pixel-tall screen the indicators sit 192 pixels above the bottom
        // edge.
        layoutParams.bottomMargin = screenHeight  /10;
        // The initial page is marked here directly, since only later page changes go through
        // onPageSelected.
        currentIndicator = (ImageView) indicatorLayout.getChildAt(0);
        currentIndicator.setAlpha(1.0f);
        // deplay to play animation for the first page
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        playPageAnimation(0);
                    }
                }, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Creates pages 0 to 3; this count must match the number of indicator children in
     * indicatorLayout.
     */
    private void initFragments() {
        // initialize the fragments
        fragments = new ArrayList<>();
        for (int i = 0;i < 4;i ++) {
            GuidePictureFragment fragment = GuidePictureFragment.newInstance(i);
            fragments.add(fragment);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (currentIndicator != null) {
            currentIndicator.setAlpha(0.3f);
        }
        // while page switched, change status of markers
        currentIndicator = (ImageView) indicatorLayout.getChildAt(position);
        currentIndicator.setAlpha(1.0f);
        // play animation for current page
        playPageAnimation(position);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * The fragment receives a callback rather than a finished AnimatorSet, so the set is built
     * from the fragment's own picture, description and dialog views when it calls doInit.
     */
    private void playPageAnimation(final int position) {
        GuidePictureFragment fragment = fragments.get(position);
        // play page animation
        fragment.startAnimationSet(new GuidePictureFragment.InitAnimation() {
            @Override
            public AnimatorSet doInit(View picture,View desc,View dlgLayout) {
                PointF pivotPoint = getPivotPoint(position);
                PointF scalePoint = getScalePoint(position);
                //set animation parameters
                return createAnimatorSet(picture,desc,dlgLayout,pivotPoint.x, pivotPoint.y, scalePoint.x, scalePoint.y);
            }
        });
    }

    /**
     * Picks the scale pivot in pixels: near the bottom-left for page 0, top-left for 1, top-right
     * for 2, and the centre for 3 or any other index. Integer division happens before the float
     * conversion; e.g. on a 1080x1920 screen page 0 gives (180, 1600).
     */
    private PointF getPivotPoint(int position) {
        PointF pivotPoint;
        switch (position) {
            case 0:
                pivotPoint = new PointF(screenWidth / 6, screenHeight * 5 / 6);
                break;
            case 1:
                pivotPoint = new PointF(screenWidth / 6, screenHeight / 6);
                break;

            case 2:
                pivotPoint = new PointF(screenWidth * 5 / 6, screenHeight / 6);
                break;
            case 3:
                pivotPoint = new PointF(screenWidth / 2, screenHeight / 2);
                break;
            default:
                pivotPoint = new PointF(screenWidth / 2, screenHeight / 2);
                break;
        }
        return pivotPoint;
    }

    /**
     * The x and y of the returned point are the start and end scale factors, not per-axis scales.
     * Pages 0 and 2 (and any other index) shrink from 1.2 to 1, and pages 1 and 3 grow from 1.0 to
     * 1.2.
     */
    private PointF getScalePoint(int position) {
        PointF scalePoint;
        switch (position) {
            case 0:
                scalePoint = new PointF(1.2f, 1);
                break;
            case 1:
                scalePoint = new PointF(1.0f, 1.2f);
                break;
            case 2:
                scalePoint = new PointF(1.2f, 1);
                break;
            case 3:
                scalePoint = new PointF(1.0f, 1.2f);
                break;

            default:
                scalePoint = new PointF(1.2f, 1);
                break;
        }
        return scalePoint;
    }

    /**
     * Both scale animators run from sx to sy, so the picture scales uniformly about (px, py). The
     * description and dialog share one alpha holder going from 0 to 1. setDuration on the set
     * gives every child 3000 ms, and play/with starts all four together. E.g. page 1 grows the
     * picture from 1.0 to 1.2 about the top-left area while its text fades in.
     */
    private AnimatorSet createAnimatorSet(View picture,
                                          View desc,View dlgLayout,
                                          float px, float py, float sx, float sy) {
        // scale the picture from sx to sy
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", sx, sy);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", sx, sy);
        ObjectAnimator pictureScaleXAnimator = ObjectAnimator.ofPropertyValuesHolder(picture, scaleX);
        ObjectAnimator pictureScaleYAnimator = ObjectAnimator.ofPropertyValuesHolder(picture, scaleY);

        if (picture != null) {
            // Pivot values are in the picture view's own pixel coordinates, measured from its left
            // and top edges.
            picture.setPivotX(px);
            picture.setPivotY(py);
        }

        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        ObjectAnimator descObjAniamtor = ObjectAnimator.ofPropertyValuesHolder(desc, alpha);
        ObjectAnimator dlgObjAnimator = ObjectAnimator.ofPropertyValuesHolder(dlgLayout, alpha);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(3000); // set three seconds animator .
        animatorSet.play(pictureScaleXAnimator).with(pictureScaleYAnimator).with(descObjAniamtor).with(dlgObjAnimator);
        return animatorSet;
    }

    /**
     * The permission check runs only on the first tap: the flag defaults to true and is cleared
     * before leaving, so every later tap goes straight home. The guide is finished on every path,
     * so back does not return to it.
     */
    @Override
    public void onClick(View v) {
        boolean showPer = mSp.getBoolean("preference_show_permission", true);
        if (showPer) {
            SharedPreferences.Editor editor = mSp.edit();
            editor.putBoolean("preference_show_permission", false);
            // apply writes asynchronously, but the in-memory value changes at once, so the flag
            // already reads false when the next screen starts.
            editor.apply();
            // If any of storage, camera, microphone or fine location is missing, the permission
            // screen opens instead of the home screen.
            if (PermissionUtils.lacksPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Intent intent = new Intent(this, PermissionActivity.class);
                startActivity(intent);
                finish();
            } else {
                startActivity(new Intent(this, HomeActivity.class));
                finish();
            }
        } else {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }

    /**
     * Returns fragments from the shared list by position, so the page count and order are exactly
     * those of initFragments.
     */
    private class PicturePagerAdapter extends FragmentPagerAdapter {

        public PicturePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
