/*
 * Runs the photo editing screen. It loads one base image, previews it through a GPUImage filter
 * chain chosen by theme, and lets the user move a spot blur and spotlight and set exposure. It
 * then adds a hashtag text layer and an optional logo, renders a 960 by 960 JPEG and offers it for
 * sharing. menuState moves through three pages (0 theme list, 1 tags list, 2 saving and share) by
 * way of setPage and its animations. Theme and tag picks arrive as ThemeEvt events between onStart
 * and onStop; positions are kept in 960-pixel image coordinates for saving and in scaled screen
 * coordinates for the preview.
 */
package com.qualezo.fotome;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.AppCompatTextView;
import android.text.Selection;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.qualezo.fotome.effects.BlurBuilder;
import com.qualezo.fotome.effects.GPUImageKeepRed2;
import com.qualezo.fotome.effects.GPUImageLookupFilter2;
import com.qualezo.fotome.effects.GPUImageTiltShiftFilter;
import com.qualezo.fotome.effects.GPUImageVignetteOverlayFilter;
import com.qualezo.fotome.effects.GPUImageVintage;
import com.qualezo.fotome.fragment.TagsFragment;
import com.qualezo.fotome.fragment.ThemeFragment;
import com.qualezo.fotome.helper.FindStorage;
import com.qualezo.fotome.helper.FontCache;
import com.qualezo.fotome.helper.Meminfo;
import com.qualezo.fotome.obj.MessageEvt;
import com.qualezo.fotome.obj.Tags;
import com.qualezo.fotome.obj.Thema;
import com.qualezo.fotome.obj.ThemeEvt;
import com.vmax.android.ads.api.AdContainer;
import com.vmax.android.ads.api.VmaxAdView;
import com.vmax.android.ads.common.VmaxAdListener;
import com.vmax.android.ads.exception.VmaxAdError;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.Rotation;

/**
 * Both fragment listener interfaces are met only by the empty onFragmentInteraction; the theme and
 * tag picks this class reacts to come in through the onEvent handlers.
 */
public class ThemeChoose extends Activity implements ThemeFragment.OnFragmentInteractionListener,TagsFragment.OnFragmentInteractionListener {

    // initialize variable
    final Context context = this;
    /**
     * Path of the file to decode into imgori. On a fresh start it stays empty, so processFile
     * falls back to App's base image. After a rotation it holds the temporary PNG written by
     * onSaveInstanceState, or stays empty when that write failed.
     */
    String imgpath="";
    /**
     * Full-size source bitmap shared by the preview, the tilt-shift and overlay filters and the
     * save thread; onDestroy recycles it unless a save is running.
     */
    Bitmap imgori;
    /**
     * Rendered result: captured at 960 by 960 during a save, shrunk to screen width for display on
     * narrower screens, shown on the share page and recycled when that page closes.
     */
    Bitmap imgedit;
    /**
     * Tag text drawn at full image scale; the save thread paints it at textX, textY, while
     * textLayerView shows a copy scaled by the preview ratio.
     */
    Bitmap textlayer;
    Bitmap logolayer;
    ImageView logoView;
    ImageView textLayerView;
    GPUImageView imgpreview;
    /**
     * Ratio of screen width to the 960-pixel target, used to map image coordinates onto the
     * preview and to scale the preview blur radius; a 1080-pixel-wide screen gives 1.125.
     */
    float previewscaleX;
    float previewscaleY;
    /**
     * Set by saveResult before the file is written; the share button acts only once it is set, and
     * onCreate decodes it back into imgedit when restoring the share page.
     */
    String imgresultpath;
    Uri imgresulturi;
    RelativeLayout themelayout;
    int screenWidth;
    int screenHeight;
    TextView title;
    VmaxAdView vmaxAdViewInterstitial;

    /**
     * Top-left of the tag layer in 960-pixel image coordinates, used when saving; scaledTextX and
     * scaledTextY are the matching screen positions that the text slides back to when leaving the
     * share page.
     */
    float textX=0;
    float textY=0;
    float scaledTextX = 0;
    float scaledTextY = 0;
    /**
     * Gap in image pixels under the tag text; onCreate lowers it to 40 when the watermark is off,
     * which moves the text 30 pixels closer to the bottom edge.
     */
    int textbottompadding= 70;
    int textrightpadding= 10;
    /**
     * Last text typed in the write dialog, offered again when the dialog reopens while a custom
     * tag (position -1) is active.
     */
    String lastUserTags="";

    /**
     * Logo position in 960-pixel image coordinates; saving draws the logo here and drawLogo scales
     * the same point onto the preview.
     */
    float logoX=785;
    float logoY=889;
    float scaledLogoX = 0;
    float scaledLogoY = 0;
    boolean isWatermark=true;

    Activity currentAct = this;
    FrameLayout tempatIklan;

    /**
     * Output size of the saved image in pixels; also the base for previewscaleX, the text fit
     * limits in drawText and the capture size in saveResult.
     */
    int targetw=960;
    int targeth=960;

    /**
     * These filter instances come from the last processTheme so spotAdjuster and expoAdjuster can
     * change them in place without rebuilding the chain; a rebuild replaces the ones it creates,
     * and spotblur and spotlight are only created while their mode is on.
     */
    GPUImageExposureFilter exposurefilter;
    GPUImageTiltShiftFilter spotblur;
    GPUImageVignetteOverlayFilter spotlight;
    LinearLayout expogroup;
    LinearLayout menubar;
    SeekBar exposeek;

    FragmentManager fm;

    /**
     * True from the start of page 2 until the save thread is done writing; it makes goPrevPage
     * fall back to the default back action and keeps onDestroy from recycling bitmaps the thread
     * still reads.
     */
    boolean isSavingProgress=false;
    boolean isSaved=false;
    /**
     * Held true for 1.5 seconds after a share starts so that repeated taps do not open several
     * choosers.
     */
    boolean isShareProcess=false;

    /**
     * Stays false until the first filtered render has run, so touches on the preview are ignored
     * before processTheme has created the spot filters they move.
     */
    boolean isPreviewReady=false;
    /**
     * isBright and isBlur choose which spot filters processTheme adds; isRed is set by
     * processTheme for the torchred effect and changes how the spotlight's y is flipped.
     */
    boolean isBright = true;
    boolean isBlur = true;
    boolean isRed = false;
    boolean isUseFrame = false;
    boolean isExposure = false;
    /**
     * Read from preferences in onCreate. While true, the preview ignores touches, the spot starts
     * at 0.2, 0.4 and a hand cursor demonstrates dragging. The hide animation in showCursor clears
     * it and stores false, so it plays once.
     */
    boolean isTutorialTheme=true;

    // spot location
    float blurx = .42f;
    /**
     * Spot centre as fractions of the preview width and height, from 0 to 1; restored from the
     * saved state after a rotation.
     */
    float blury = .45f;

    // exposure value
    float exposure=0.f;

    // current data & selection
    Thema currentThema = new Thema();
    /**
     * Index into items; it starts at 1, so a fresh screen opens with the second theme in the list
     * rather than the first.
     */
    int currentThemaPos=1;
    Tags currentTags = new Tags();
    /**
     * Index into tagsitems; 0 is the "(None)" entry and -1 marks text typed in the write dialog.
     */
    int currentTagsPos=0;

    // cursor and menu buttons
    ImageView cursor;
    ImageButton blurButton;
    ImageButton brightButton;
    ImageButton exposureButton;
    ImageButton menuButton;
    ImageButton writeButton;

    // throttle timer for touch and slider updates
    long lasttimer=0;

    // Menustate
    int menuState = 0;

    /**
     * Application object that holds the fallback base image and the ad calls used on the saving
     * page.
     */
    App app;

    // Themes
    public ArrayList<Thema> items;

    // Tags
    public ArrayList<Tags> tagsitems;

    // Flag to show interstitial ad
    boolean isAdsAlreadyShown=false;

    /**
     * Registration lasts from onStart to onStop, so theme and tag picks are handled only while the
     * screen is visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Only logs the message, with its command as the log tag.
     */
    public void onEvent(MessageEvt event) {
        Log.d(event.command, event.message);
    }

    /**
     * Dispatches picks from the list fragments. A theme pick closes the exposure panel and
     * rebuilds the filter chain only when the position changed; a tag pick redraws when the
     * position changed or is -1.
     */
    public void onEvent(ThemeEvt event) {
        switch (event.command) {
            case "thema":
                Log.d(event.command, event.thema.id);

                // close exposure if open
                if(isExposure) {
                    closeExposure();
                }

                // Tapping the theme that is already selected leaves the GPU chain as it is.
                if(event.pos!=currentThemaPos) {
                    currentThema = event.thema;
                    currentThemaPos=event.pos;
                    processTheme();
                }
                break;
            case "tags":
                Log.d(event.command, event.tags.name);
                // E.g. current 3 with event 3 does nothing, while event -1 is processed even when
                // the current position is already -1.
                if(event.pos!=currentTagsPos || event.pos==-1) {
                    currentTags = event.tags;
                    currentTagsPos=event.pos;
                    processTags();
                }
                break;

        }
    }

    /**
     * Order matters here: saved state is read before views are set up, the blurred background is
     * built at once, and the full preview render is deferred to a thread that waits 500 ms and
     * posts back to the UI thread. Fragments are added only on a fresh start, since the
     * FragmentManager restores them after a rotation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // show memory consumption and max heap
        Meminfo.showMemoryStats("Starting Theme");
        // The memory class is logged together with heap stats to track bitmap pressure on this
        // screen.
        app = (App) getApplication();
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        int memoryClass = am.getMemoryClass();
        Log.i("memory", "maxHeap : " + memoryClass);

        // set content view
        setContentView(R.layout.activity_theme);

        /////////////////////////
        //Start initialize vmax//
        /////////////////////////
        AdContainer singleton = AdContainer.getInstance();
        // Fetches a shared interstitial view from the ad container; when one exists, closing an ad
        // caches the next one.
        vmaxAdViewInterstitial = singleton.getAdView("YOUR_VMAX_ADSPOT_ID");

        if (vmaxAdViewInterstitial != null) {
            vmaxAdViewInterstitial.setAdListener(new VmaxAdListener() {

                @Override
                public void onAdError(final VmaxAdError error) {

                }

                @Override
                public void onAdReady(final VmaxAdView adView) {

                }

                @Override
                public void onAdClose() {

                    vmaxAdViewInterstitial.cacheAd();  // Cache the next ad
                }

                @Override
                public void onAdMediaEnd(boolean isMediaCompleted, long reward) {

                }
            });
            // The ad view's context is cast to MutableContextWrapper, so the cast only works when
            // the view was built with one; its base is then pointed at this activity.
            if (vmaxAdViewInterstitial.getContext() != null)
                ((MutableContextWrapper) vmaxAdViewInterstitial.getContext()).setBaseContext(this);
        }
        ///////////////////////
        //End initialize vmax//
        ///////////////////////

        // Get shared preference
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Watermark preference, on by default; it also decides the bottom padding of the tag text.
        isWatermark = SP.getBoolean("watermark",true);
        if(!isWatermark) {
            textbottompadding=40;
        }

        // Tutorial preference, on by default; when set, the spot starts further left so the demo
        // drag has room to move right.
        isTutorialTheme = SP.getBoolean("isTutorialTheme", true);


        if(isTutorialTheme) {
            // Set blur initial position
            blurx = .2f;
            blury = .4f;
        }

        // restore saved state
        if (savedInstanceState != null) {
            // Reads back every key written in onSaveInstanceState; the base image path is empty
            // when the temporary PNG could not be written, which sends processFile to App's copy.
            imgresultpath = savedInstanceState.getString("imgresultpath");
            imgresulturi = savedInstanceState.getParcelable("imgresulturi");
            lastUserTags = savedInstanceState.getString("lastUserTags");
            menuState = savedInstanceState.getInt("menuState");
            isBlur = savedInstanceState.getBoolean("isBlur");
            isBright = savedInstanceState.getBoolean("isBright");
            blurx = savedInstanceState.getFloat("blurx");
            blury = savedInstanceState.getFloat("blury");
            exposure = savedInstanceState.getFloat("exposure");
            currentThema = savedInstanceState.getParcelable("currentThema");
            currentTags = savedInstanceState.getParcelable("currentTags");
            scaledTextX = savedInstanceState.getFloat("scaledTextX");
            scaledTextY = savedInstanceState.getFloat("scaledTextY");
            textX = savedInstanceState.getFloat("textX");
            textY = savedInstanceState.getFloat("textY");
            scaledLogoX = savedInstanceState.getFloat("scaledLogoX");
            scaledLogoY = savedInstanceState.getFloat("scaledLogoY");
            currentTagsPos = savedInstanceState.getInt("currentTagsPos");
            currentThemaPos = savedInstanceState.getInt("currentThemaPos");
            imgpath =savedInstanceState.getString("baseImagePath");
        }

        // get element
        themelayout = (RelativeLayout) findViewById(R.id.themeactlayout);
        imgpreview = (GPUImageView) findViewById(R.id.imagePreview);
        RelativeLayout themetopmenu = (RelativeLayout)findViewById(R.id.themetopmenu);
        // Screen size in pixels drives all of the layout math below.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        // Themes
        items = new ArrayList<>();
        // List order fixes the positions held in currentThemaPos and passed to ThemeFragment.
        items.add(new Thema("thm_original", "original", "original", "none", 0));
        items.add(new Thema("thm_sandy", "sandy","sandy","none",0));
        items.add(new Thema("thm_fogyblue", "fogy blue", "fogyblue", "none", 0));
        items.add(new Thema("thm_picton", "picton", "picton", "none", 0));
        items.add(new Thema("thm_mono", "mono", "mono", "none", 0));
        items.add(new Thema("thm_torchred","torch red","torchred","none",0));
        items.add(new Thema("thm_wheatfield", "wheatfield", "wheatfield", "none", 0));
        items.add(new Thema("thm_forest","forest","forest","none",0));
        items.add(new Thema("thm_vintage", "vintage", "vintage", "none", 0));
        items.add(new Thema("thm_rose", "rose", "rose", "none", 0));
        items.add(new Thema("thm_cerise", "cerise", "cerise", "none", 0));
        items.add(new Thema("thm_honey", "honey", "honey", "none", 0));
        items.add(new Thema("thm_warm", "warm","warm","none",0));
        items.add(new Thema("thm_indigo", "indigo", "indigo", "none", 0));
        items.add(new Thema("thm_aquaspring", "aqua spring", "aquaspring", "none", 0));
        items.add(new Thema("thm_lilac", "lilac", "lilac", "none", 0));

        // set current thema
        if(savedInstanceState==null) {
            // A fresh start uses the entry at position 1; after a rotation the parceled theme is
            // kept.
            currentThema = items.get(currentThemaPos);
        }

        // Tags
        tagsitems = new ArrayList<>();
        // List order fixes the positions passed to TagsFragment; position 0 is the "(None)" entry
        // that processTags treats as removing the text.
        tagsitems.add(new Tags("(None)", " "));
        tagsitems.add(new Tags("#Happy", "#Happy"));
        tagsitems.add(new Tags("#MissU", "#MissU"));
        tagsitems.add(new Tags("#Cute", "#Cute"));
        tagsitems.add(new Tags("#Fun", "#Fun"));
        tagsitems.add(new Tags("#ThanksGod", "#ThanksGod"));
        tagsitems.add(new Tags("#Bored", "#Bored"));
        tagsitems.add(new Tags("#Meh", "#Meh"));
        tagsitems.add(new Tags("#LoveU", "#LoveU"));
        tagsitems.add(new Tags("#Lovely", "#Lovely"));
        tagsitems.add(new Tags("#JustMe", "#JustMe"));
        tagsitems.add(new Tags("#WithYou", "#WithYou"));
        tagsitems.add(new Tags("#Awesome", "#Awesome"));
        tagsitems.add(new Tags("#Cool", "#Cool"));
        tagsitems.add(new Tags("#Yummy", "#Yummy"));
        tagsitems.add(new Tags("#You&Me", "#You&Me"));
        tagsitems.add(new Tags("#Aishiteru-ILoveU", "#Aishiteru あいしてる"));
        tagsitems.add(new Tags("#Daisuki-Likeit", "#Daisuki だいすき"));
        tagsitems.add(new Tags("#Arigatou-ThankYou", "#Arigatou ありがとう"));
        tagsitems.add(new Tags("#Oishii-Yummy", "#Oishii おいしい"));
        tagsitems.add(new Tags("#Kawaii-Cute", "#Kawaii かわいい"));
        tagsitems.add(new Tags("#Kakkoii-Handsome", "#Kakkoii かっこいい"));
        tagsitems.add(new Tags("#Omedettou-Congrats", "#Omedettou おめでとう"));
        tagsitems.add(new Tags("#Sugoi-Awesome", "#Sugoi すごい"));
        tagsitems.add(new Tags("#Chuu-Kiss", "#Chuu ちゅー"));
        tagsitems.add(new Tags("#Annyeong-Hello", "#Annyeong 안녕"));
        tagsitems.add(new Tags("#Saranghae-ILoveU", "#Saranghae 사랑해"));
        tagsitems.add(new Tags("#Bogoshipo-IMissU", "#Bogoshipo 보고 싶어"));
        tagsitems.add(new Tags("#Woerowo-Lonely", "#Woerowo 외로워"));
        tagsitems.add(new Tags("#areumdawo-Beautiful", "#Areumdawo 아름다워"));
        tagsitems.add(new Tags("#Gwiyowo-Cute", "#Gwiyowo 귀여워"));

        // touch and animate button
        final View.OnTouchListener btnAction = new View.OnTouchListener() {
            @Override
            public boolean onTouch (View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: {
                        AnimatorSet btnact1 = new AnimatorSet();
                        btnact1.playTogether(
                            Glider.glide(Skill.ExpoEaseOut, 150, ObjectAnimator.ofFloat(v, "scaleX", v.getScaleX(), 0.75f)),
                            Glider.glide(Skill.ExpoEaseOut, 150, ObjectAnimator.ofFloat(v, "scaleY", v.getScaleX(), 0.75f))
                        );
                        btnact1.setDuration(150);
                        btnact1.start();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        AnimatorSet btnact2 = new AnimatorSet();
                        btnact2.playTogether(
                                Glider.glide(Skill.ExpoEaseOut, 100, ObjectAnimator.ofFloat(v, "scaleX", v.getScaleX(), 1f)),
                                Glider.glide(Skill.ExpoEaseOut, 100, ObjectAnimator.ofFloat(v, "scaleY", v.getScaleX(), 1f))
                        );
                        btnact2.setDuration(100);
                        btnact2.start();
                        break;
                    }
                }
                return false;

            }
        };

        // image touch action
        imgpreview.setOnTouchListener(new View.OnTouchListener()
        {
            // Moves the spot with the finger. It always returns true so the preview keeps getting
            // the rest of the gesture, and does nothing until the preview is ready and the
            // tutorial has ended.
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // only apply once the preview is ready and the tutorial is done
                if(isPreviewReady && !isTutorialTheme){

                    // Is touch occur below menu layer?
                    float rangeheight = imgpreview.getHeight();
                    // With the exposure panel open, the bottom strip it covers is left out, so
                    // touches on the panel do not move the spot.
                    if(isExposure){
                        rangeheight = imgpreview.getHeight()-expogroup.getHeight();
                    }
                    // A touch inside the active area closes an open exposure panel before anything
                    // else.
                    if(event.getY() < rangeheight) {

                        // close exposure panel when touching the preview
                        if (isExposure) {
                            closeExposure();
                        }

                        // show cursor on touch down
                        if (event.getAction() == MotionEvent.ACTION_DOWN && (isBlur || isBright)) {
                            // Centres the cursor image on the finger; the cursor is shown only
                            // while at least one spot filter is on.
                            cursor.setX(event.getX() - cursor.getWidth() / 2);
                            cursor.setY(event.getY() - cursor.getHeight() / 2);
                            showCursor(true);
                        }

                        if (event.getAction() == MotionEvent.ACTION_UP && (isBlur || isBright)) {
                            showCursor(false);
                        }

                        // follow finger on move
                        if (event.getAction() == MotionEvent.ACTION_MOVE && (isBlur || isBright)) {
                            cursor.setX(event.getX() - cursor.getWidth() / 2);
                            cursor.setY(event.getY() - cursor.getHeight() / 2);
                        }

                        // reduce action (every 60ms to reduce rendering cpu)
                        if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {

                            // Throttle shared with the exposure slider: the first event only
                            // starts the timer, and later events apply when more than 60 ms have
                            // passed since the last applied one. E.g. events at 0, 30, 70 and 100
                            // ms apply only the one at 70.
                            if (lasttimer == 0) {
                                lasttimer = System.currentTimeMillis();
                            } else if (System.currentTimeMillis() - lasttimer > 60) {

                                if (isBlur || isBright) {
                                    // Normalises the touch to 0..1 of the preview; x 540 on a
                                    // 1080-pixel-wide preview gives 0.5.
                                    blurx = event.getX() / v.getWidth();
                                    blury = event.getY() / v.getHeight();
                                    spotAdjuster();
                                }

                                lasttimer = System.currentTimeMillis();

                                Log.d("Position ", "X:" + event.getX() + " Y:" + event.getY());
                            }

                        }

                    }

                }
                return true;
            }
        });

        // set imageview full height
        ViewGroup.LayoutParams lp = imgpreview.getLayoutParams();
        // Makes the preview square by giving it the screen width as its height, matching the
        // square output.
        lp.height = getWindowManager().getDefaultDisplay().getWidth();
        imgpreview.setLayoutParams(lp);

        // set cursor holder imageview full height
        FrameLayout cursorHolder = (FrameLayout)findViewById(R.id.cursorHolder);
        ViewGroup.LayoutParams cursorlp = cursorHolder.getLayoutParams();
        // The cursor holder gets the same square size so cursor coordinates line up with preview
        // touch coordinates.
        cursorlp.height = getWindowManager().getDefaultDisplay().getWidth();
        cursorHolder.setLayoutParams(cursorlp);

        // Menu Bar
        menubar = (LinearLayout)findViewById(R.id.menugroup);

        // Check ratio of device and set layout properly
        float ratio = (float)screenHeight/(float)screenWidth ;


        // Hack for H/W ratio > 1.4
        if(ratio>1.4f){

            // shift all objects to bottom except the "menu"
            ViewGroup.LayoutParams toparam = themetopmenu.getLayoutParams();

            // Tall screens (height over width above 1.4) split the space under the square preview:
            // a quarter to the top menu, a quarter to the menu bar and half to the list. E.g. 1080
            // by 1920 leaves 840, giving 210, 210 and 420, with bar padding 10.
            toparam.height =(int)((screenHeight-screenWidth)*0.25);
            themetopmenu.setLayoutParams(toparam);

            LinearLayout contentgroup = (LinearLayout)findViewById(R.id.themecontentlayer);
            contentgroup.setX(0);
            // The content, cursor holder and preview blocker are all pushed down by the top menu
            // height so they stay lined up with each other.
            contentgroup.setY(toparam.height);

            FrameLayout cursorholder = (FrameLayout)findViewById(R.id.cursorHolder);
            cursorholder.setX(0);
            cursorholder.setY(toparam.height);

            FrameLayout previewblock = (FrameLayout)findViewById(R.id.previewBlocker);
            previewblock.setX(0);
            previewblock.setY(toparam.height);

            // Menu Bar
            ViewGroup.LayoutParams menubarparam = menubar.getLayoutParams();
            menubarparam.height = (int)((screenHeight-screenWidth)*0.25);
            int menubarpadding = (int)(menubarparam.height*0.05);
            menubar.setPadding(menubarpadding,menubarpadding,menubarpadding,menubarpadding);
            menubar.setLayoutParams(menubarparam);

            FrameLayout listContainer = (FrameLayout)findViewById(R.id.listContainer);
            ViewGroup.LayoutParams listContainerparam = listContainer.getLayoutParams();
            listContainerparam.height = (int)((screenHeight-screenWidth)*0.5);
            listContainer.setLayoutParams(listContainerparam);

        }else{
            // Adjust margin
            ViewGroup.LayoutParams toparam = themetopmenu.getLayoutParams();
            // Shorter screens give half the spare height to the top menu and 37% to the menu bar,
            // with 2% padding; e.g. 480 by 640 leaves 160, giving 80 and 59 with padding 1.
            toparam.height =(int)((screenHeight-screenWidth)*0.5);
            LinearLayout contentgroup = (LinearLayout)findViewById(R.id.themecontentlayer);
            contentgroup.setX(0);
            contentgroup.setY(0);

            themetopmenu.setLayoutParams(toparam);

            // Menu Bar
            ViewGroup.LayoutParams menubarparam = menubar.getLayoutParams();
            menubarparam.height = (int)((screenHeight-screenWidth)*0.37);
            int menubarpadding = (int)(menubarparam.height*0.02);
            menubar.setPadding(menubarpadding,menubarpadding,menubarpadding,menubarpadding);
            menubar.setLayoutParams(menubarparam);

        }

        // Exposure
        exposeek = (SeekBar)findViewById(R.id.exposureslider);
        expogroup = (LinearLayout)findViewById(R.id.exposuregroup);
        // The exposure panel starts just past the right edge; openExposure brings it to x 0.
        expogroup.setX(getWindowManager().getDefaultDisplay().getWidth());

        // default preview blocker
        FrameLayout previewBlocker = (FrameLayout)findViewById(R.id.previewBlocker);
        // A square blocker covers the preview until the first filtered render, then
        // showPreviewBlocker fades it out.
        ViewGroup.LayoutParams lpb = previewBlocker.getLayoutParams();
        lpb.width = screenWidth;
        lpb.height = screenWidth;
        previewBlocker.setLayoutParams(lpb);
        previewBlocker.setVisibility(View.VISIBLE);
        previewBlocker.setAlpha(1f);

        // set default scale
        previewscaleX = (float)getWindowManager().getDefaultDisplay().getWidth()/(float)targetw;
        previewscaleY = previewscaleX;

        // Menu Button
        menuButton = (ImageButton) findViewById(R.id.themeButton);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNextPage();
            }
        });
        menuButton.setOnTouchListener(btnAction);

        // back button
        ImageButton backButton = (ImageButton)findViewById(R.id.themeBackButton);
        backButton.setOnTouchListener(btnAction);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPrevPage();
            }
        });

        // button to enable spot brightness
        brightButton = (ImageButton) findViewById(R.id.brightbutton);
        brightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling a spot mode first closes the exposure panel, then toggleMode rebuilds
                // the filter chain.
                if (isExposure) {
                    closeExposure();
                }
                toggleMode("bright");
            }
        });
        brightButton.setOnTouchListener(btnAction);

        // button to enable spot blur
        blurButton = (ImageButton) findViewById(R.id.blurbutton);
        blurButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isExposure){
                    closeExposure();
                }
                toggleMode("blur");
            }
        });
        blurButton.setOnTouchListener(btnAction);

        // button to enable exposure mode
        exposureButton = (ImageButton) findViewById(R.id.exposurebutton);
        exposureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The exposure button toggles the panel based on isExposure, which only turns true
                // when the open animation has finished.
                if(!isExposure) {
                    openExposure();
                }else{
                    closeExposure();
                }
            }
        });
        exposureButton.setOnTouchListener(btnAction);


        // write edittext
        writeButton = (ImageButton)findViewById(R.id.writebutton);
        // Hidden on the theme page; setPage shows it on the tags page.
        writeButton.setVisibility(View.GONE);
        writeButton.setOnTouchListener(btnAction);
        writeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dialog for typing a custom tag in the tag font. Its starting text depends on the
                // current tag: a list tag shows its text without the first '#', "(None)" shows
                // nothing, and a custom tag shows lastUserTags.
                AppCompatDialog dialog = new AppCompatDialog(context);
                dialog.setContentView(R.layout.writedialog);
                dialog.setTitle(R.string.tags_dialog_title);
                final TextView txt = (TextView)dialog.findViewById(R.id.writeinput);
                txt.setTypeface(FontCache.get("fonts/tagsfont.ttf", getApplicationContext()));

                if(Build.VERSION.SDK_INT>=21) {
                    txt.setShowSoftInputOnFocus(true);
                }

                // E.g. the list tag "#Happy" opens as "Happy".
                if(currentTagsPos>0){
                    txt.setText(currentTags.text.replaceFirst("#",""));
                }else if(currentTagsPos==0) {
                    txt.setText("");
                }else{
                    txt.setText(lastUserTags);
                }

                // Puts the caret after the existing text so typing continues from the end.
                Selection.setSelection(txt.getEditableText(), txt.length());

                txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Non-blank input becomes a custom tag whose text gets a leading '#', is
                        // drawn, clears the list selection and sets position -1; blank input only
                        // closes the dialog. The done button below runs the same steps.
                        if(txt.getText().toString().trim().length()>0) {
                            currentTags = new Tags(txt.getText().toString(), "#" + txt.getText().toString());
                            lastUserTags = txt.getText().toString();
                            dialog.dismiss();

                            processTags();

                            TagsFragment tgf = (TagsFragment)getFragmentManager()
                                    .findFragmentById(R.id.listContainer);
                            // The cast relies on the tags fragment being in the list container,
                            // which is the case while the write button is visible on page 1.
                            tgf.clearSelection();
                            currentTagsPos=-1;
                        }else{
                            dialog.dismiss();
                        }

                        return false;
                    }
                });

                txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus) {
                            // Asks for the soft keyboard to stay open while the input has focus.
                            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                    }
                });

                ImageButton writedonebutton = (ImageButton)dialog.findViewById(R.id.writedonebutton);
                writedonebutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(txt.getText().toString().trim().length()>0) {
                            currentTags = new Tags(txt.getText().toString(), "#" + txt.getText().toString());
                            lastUserTags = txt.getText().toString();
                            dialog.dismiss();

                            processTags();

                            TagsFragment tgf = (TagsFragment)getFragmentManager()
                                    .findFragmentById(R.id.listContainer);
                            tgf.clearSelection();
                            currentTagsPos=-1;
                        }else{
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();

            }
        });

        // exposure seekbar
        exposeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // reduce action (every 60ms to reduce rendering cpu)
                if(lasttimer==0) {
                    // Uses the same lasttimer as the preview touch throttle, so dragging the
                    // slider updates exposure at most about every 60 ms.
                    lasttimer=System.currentTimeMillis();
                } else if(System.currentTimeMillis()-lasttimer>60) {

                    // Progress maps to exposure as progress/200 - 0.4: 0 gives -0.4, 80 gives 0
                    // and 160 gives 0.4.
                    exposure = progress/200f-0.4f;
                    expoAdjuster(exposure);
                    lasttimer=System.currentTimeMillis();

                }

            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // share button
        ImageButton shareall = (ImageButton)findViewById(R.id.share_all);
        shareall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares only after a save has set the result path and while no share is already
                // running.
                if(imgresultpath!=null && imgresultpath!="" && !isShareProcess) {
                    share(imgresulturi);
                }
            }
        });
        shareall.setOnTouchListener(btnAction);

        // get logo image and text
        logoView = (ImageView)findViewById(R.id.imageLogo);
        textLayerView = (ImageView)findViewById(R.id.imageText);
        title = (TextView)findViewById(R.id.themeTitle);
        // FontCache keeps the typeface so repeated lookups do not reload the font file.
        title.setTypeface(FontCache.get("fonts/robotolight.ttf",this));
        setTitleMenu();

        // Rendering device screen with thumbnail
        processFile(imgpath);

        // Initialize big image
        new Thread(new Runnable() {
            @Override
            public void run() {

                // short delay before rendering the preview
                try {
                    // The wait happens off the UI thread; the render is posted back because
                    // GPUImageView and the other views are touched on the UI thread. By then
                    // layout has run, so drawLogo can read the preview's on-screen rectangle.
                    Thread.sleep(500);
                } catch (Exception ex) {

                }


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Sets the full image and builds the scaled chain, then places the logo
                        // fresh, or keeps the restored positions and redraws the tag after a
                        // rotation, then fades the blocker.
                        imgpreview.setImage(imgori);
                        processTheme();

                        if(savedInstanceState==null) {
                            drawLogo(false);
                        }else{
                            drawLogo(true);
                            processTags(true);
                        }

                        showPreviewBlocker(false);

                        // show tutorial if Tutorial Mode enable
                        if(isTutorialTheme) {
                            showTutorial();
                        }

                        // enable touch handling on the preview
                        isPreviewReady = true;

                        // show memory consumption after process theme
                        Meminfo.showMemoryStats("Render Theme");
                    }
                });
            }
        }).start();

        // add fragment
        if(savedInstanceState==null) {
            Meminfo.showMemoryStats("Fragment theme start");
            // Only a fresh start adds the theme list; after a rotation the fragment manager
            // restores whichever list was showing.
            fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(0, R.animator.slide_left_out);
            ft.replace(R.id.listContainer, new ThemeFragment(currentThemaPos));
            ft.commit();
            Meminfo.showMemoryStats("Fragment theme end");
        }else{

            if (menuState == 2 && imgresultpath!="" && imgresultpath!=null){
                // On the share page the saved JPEG is decoded back into imgedit so showResultImage
                // can show it again.
                imgedit = BitmapFactory.decodeFile(imgresultpath);
            }

            // View positions are restored directly because drawLogo and processTags skip placement
            // when recreating.
            logoView.setX(savedInstanceState.getFloat("currentLogoX"));
            logoView.setY(savedInstanceState.getFloat("currentLogoY"));
            textLayerView.setX(savedInstanceState.getFloat("currentTextX"));
            textLayerView.setY(savedInstanceState.getFloat("currentTextY"));

            // restore current menu page on screen rotation
            setPage(menuState,true,true);
       }

        // ads
        tempatIklan = (FrameLayout)findViewById(R.id.iklanview);
        // The ad container starts just below the screen; animhelper slides it up on the share
        // page.
        tempatIklan.setY(screenHeight);

        // tutorial cursor
        cursor = (ImageView)findViewById(R.id.cursor);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        savedInstanceState.putString("imgresultpath",imgresultpath);
        savedInstanceState.putParcelable("imgresulturi",imgresulturi);
        savedInstanceState.putString("lastUserTags",lastUserTags);
        savedInstanceState.putInt("menuState",menuState);
        savedInstanceState.putBoolean("isBlur",isBlur);
        savedInstanceState.putBoolean("isBright",isBright);
        savedInstanceState.putFloat("blurx",blurx);
        savedInstanceState.putFloat("blury",blury);
        savedInstanceState.putFloat("exposure",exposure);
        savedInstanceState.putParcelable("currentThema",currentThema);
        savedInstanceState.putParcelable("currentTags",currentTags);
        savedInstanceState.putFloat("scaledTextX",scaledTextX);
        savedInstanceState.putFloat("scaledTextY",scaledTextY);
        savedInstanceState.putFloat("textX",textX);
        savedInstanceState.putFloat("textY",textY);
        savedInstanceState.putFloat("scaledLogoX",scaledLogoX);
        savedInstanceState.putFloat("scaledLogoY",scaledLogoY);
        savedInstanceState.putFloat("currentTextX",textLayerView.getX());
        savedInstanceState.putFloat("currentTextY",textLayerView.getY());
        savedInstanceState.putFloat("currentLogoX",logoView.getX());
        savedInstanceState.putFloat("currentLogoY",logoView.getY());
        savedInstanceState.putInt("currentTagsPos",currentTagsPos);
        savedInstanceState.putInt("currentThemaPos",currentThemaPos);

        // save temp file for screen rotation
        String baseImagePath="";

        if(imgori!=null) {
            // The temporary file name is fixed, so each rotation overwrites the previous copy.
            File mediaStorageDir = FindStorage.prepareStorage(FindStorage.getStorageDirectories(), "Fotome");
            File pictureFile = new File(mediaStorageDir.getPath() + File.separator + "FM_temp.tmp");

            if (pictureFile == null) {
                Log.d("SAVE", "Error creating media file, check storage permissions: ");
            }

            try {
                FileOutputStream fos = new FileOutputStream(pictureFile);

                // PNG is lossless and ignores the quality value, so the reloaded image is
                // identical. compress returns false when the storage is full.
                boolean isWritten = imgori.compress(Bitmap.CompressFormat.PNG, 100, fos);

                fos.close();
                if (isWritten) {
                    baseImagePath = pictureFile.getAbsolutePath();
                }
            } catch (FileNotFoundException e) {
                Log.d("SAVE", "File not found: " + e.getMessage());
            } catch (IOException e) {
                Log.d("SAVE", "Error accessing file: " + e.getMessage());
            }catch(Exception ex){
                // Do nothing
            }

            // Unwritten: App gets a copy to reload, because onDestroy recycles imgori.
            if (baseImagePath.isEmpty()) {
                app.setBaseImage(imgori.copy(imgori.getConfig(), false));
            }
        }

        // Stays "" when imgori is null or was not written, which makes processFile use App's base
        // image.
        savedInstanceState.putString("baseImagePath",baseImagePath);

        // Call super last
        super.onSaveInstanceState(savedInstanceState);

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Demonstrates dragging: after a 1 s delay it moves the spot from its start by up to +0.6 in x
     * and +0.2 in y over 1.3 s, then plays back once to the start, carrying the hand cursor along.
     * From the tutorial start 0.2, 0.4 the spot peaks at 0.8, 0.6.
     */
    private void showTutorial(){

        // remember starting blur location
        final float blurxori = blurx;
        final float bluryori = blury;

        ValueAnimator animation = ValueAnimator.ofFloat(0, 0.6f);
        animation.setDuration(1300); //1.3 seconds
        Log.d("ANIMATION","animation start");
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                // only apply animation when one of them is true
                if(isBlur||isBright) {
                    float value = (float) animation.getAnimatedValue();

                    blurx = blurxori+value;
                    blury = bluryori+value/3;
                    spotAdjuster();
                    cursor.setX((blurx*imgpreview.getWidth())-cursor.getWidth()*57/249);
                    cursor.setY((blury*imgpreview.getHeight())-cursor.getHeight()*36/372);

                    Log.d("ANIMATION", "posx: "+blurx+" posy: "+blury+" value: "+value);
                }
            }
        });

        // REVERSE with one repeat plays forward and then back once, 2.6 s in all after the delay,
        // ending where it began.
        animation.setRepeatMode(ValueAnimator.REVERSE);
        animation.setRepeatCount(1);
        animation.setStartDelay(1000);
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Swaps in the hand image for the demo; the hide path restores the normal cursor
                // image.
                cursor.setImageDrawable(getResources().getDrawable(R.drawable.handtut));
                showCursor(true);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                showCursor(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animation.start();

    }

    /**
     * Pops the cursor in or out with a 400 ms scale and fade. The end of the hide animation also
     * finishes tutorial mode: it restores the normal cursor image, clears the flag and stores it
     * in preferences.
     */
    private void showCursor(boolean show){
        if(show){
            cursor.setVisibility(View.VISIBLE);
            AnimatorSet cursoranim = new AnimatorSet();
            cursoranim.playTogether(
                    Glider.glide(Skill.ExpoEaseOut, 400, ObjectAnimator.ofFloat(cursor, "scaleX", .1f, 1.f)),
                    Glider.glide(Skill.ExpoEaseOut, 400, ObjectAnimator.ofFloat(cursor, "scaleY", .1f, 1.f)),
                    Glider.glide(Skill.ExpoEaseOut, 400, ObjectAnimator.ofFloat(cursor, "alpha", 0.f, 1.f))

            );
            cursoranim.setDuration(400);
            cursoranim.start();

        }else{
            AnimatorSet cursoranim = new AnimatorSet();
            cursoranim.playTogether(
                            Glider.glide(Skill.ExpoEaseOut, 400, ObjectAnimator.ofFloat(cursor, "scaleX", 1.f, 0.f)),
                            Glider.glide(Skill.ExpoEaseOut, 400, ObjectAnimator.ofFloat(cursor, "scaleY", 1.f, 0.f)),
                            Glider.glide(Skill.ExpoEaseOut, 400, ObjectAnimator.ofFloat(cursor, "alpha", 1.f, 0.f))
            );
            cursoranim.setDuration(400);
            cursoranim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Removed from layout only after the fade, so the shrink stays visible.
                    cursor.setVisibility(View.GONE);
                    // Set Tutorial Flag
                    if(isTutorialTheme) {
                        cursor.setImageDrawable(getResources().getDrawable(R.drawable.cursor));
                        isTutorialTheme = false;

                        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                        SP.edit().putBoolean("isTutorialTheme",false).apply();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            cursoranim.start();

        }
    }

    /**
     * Sends the saved file to the system chooser as image/jpeg and shows the loader for 1.5 s,
     * while isShareProcess blocks repeated taps.
     */
    private void share(Uri imageuri) {
        showLoader(true);
        isShareProcess = true;

        final Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("image/jpeg");

        share.putExtra(Intent.EXTRA_STREAM, imageuri);
        startActivity(Intent.createChooser(share, getText(R.string.activity_share)));

        themelayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                isShareProcess = false;
                showLoader(false);
            }
        }, 1500);

    }

    /**
     * "share" drops the result bitmap in from above, then lifts it by half the share group's
     * height while shrinking to 90% and slides the share group in under it. "close" slides both
     * off to the right and recycles imgedit when done.
     */
    private void showResultImage(String state) {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.themetopmenu);
        final ImageView resultview = (ImageView) findViewById(R.id.imageresultview);
        float targety = 0;
        switch (state) {
            case "share":
                resultview.setImageBitmap(imgedit);
                resultview.setVisibility(View.VISIBLE);
                // Starts one screen width above the top so it falls into place.
                resultview.setY(-screenWidth);
                resultview.setScaleY(1);
                resultview.setScaleY(1);
                resultview.setX(0);

                // Fix for phone > 1.4
                float ratio = (float)screenHeight/(float)screenWidth ;
                if(ratio>1.4f){
                    // Landing y: 1080 by 1920 gives (1920-1080)/2 = 420; 480 by 640 gives 160/6 =
                    // 26 in integer math.
                    targety = (screenHeight-screenWidth)/2;

                }else {
                    targety = (screenHeight - screenWidth) / 6;
                }

                final AnimatorSet resultanim2 = new AnimatorSet();
                resultanim2.playTogether(
                        Glider.glide(Skill.ExpoEaseOut, 600, ObjectAnimator.ofFloat(resultview, "translationY", resultview.getY(), targety)),
                        Glider.glide(Skill.ExpoEaseOut, 600, ObjectAnimator.ofFloat(resultview, "scaleX", .5f, 1f)),
                        Glider.glide(Skill.ExpoEaseOut, 600, ObjectAnimator.ofFloat(resultview, "scaleY", .8f, 1f))
                );
                resultanim2.setDuration(600);
                resultanim2.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        LinearLayout sharegroup = (LinearLayout) findViewById(R.id.sharegroup);
                        sharegroup.setX(0);
                        sharegroup.setAlpha(1);

                        // get height of sharegroup
                        int shareheight = sharegroup.getHeight();

                        // get width of resultview
                        int resultviewheight = resultview.getWidth();

                        float resultviewy = resultview.getY();
                        float sharetargety = resultviewy + resultviewheight;

                        // share menu animation
                        final AnimatorSet resultanim5 = new AnimatorSet();
                        resultanim5.playTogether(
                                Glider.glide(Skill.ExpoEaseOut, 800, ObjectAnimator.ofFloat(resultview, "translationY", resultview.getY(), resultviewy - shareheight / 2)),
                                Glider.glide(Skill.ExpoEaseOut, 800, ObjectAnimator.ofFloat(resultview, "scaleX", resultview.getScaleX(), .9f)),
                                Glider.glide(Skill.ExpoEaseOut, 800, ObjectAnimator.ofFloat(resultview, "scaleY", resultview.getScaleY(), .9f))
                        );
                        resultanim5.setDuration(800);
                        resultanim5.start();

                        // animation moving sharemenu
                        final AnimatorSet shareanim1 = new AnimatorSet();
                        shareanim1.playTogether(
                                        Glider.glide(Skill.ExpoEaseOut, 800, ObjectAnimator.ofFloat(sharegroup, "translationY", sharetargety - shareheight, sharetargety - shareheight / 2))
                        );
                        shareanim1.setDuration(800);
                        shareanim1.start();

                        // show back button
                        showBackButton(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                resultanim2.start();

                break;
            case "close":

                AnimatorSet resultanim3 = new AnimatorSet();
                resultanim3.playTogether(
                        Glider.glide(Skill.ExpoEaseOut, 1000, ObjectAnimator.ofFloat(resultview, "translationX", resultview.getX(), screenWidth + 20f))
                );
                // The set's 500 ms duration applies to every animator in it.
                resultanim3.setDuration(500);
                resultanim3.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ImageView resultview = (ImageView) findViewById(R.id.imageresultview);
                        resultview.setScaleX(1);
                        resultview.setScaleY(1);

                        resultview.setImageDrawable(null);
                        resultview.setVisibility(View.GONE);

                        // reset imgedit to reusable for next save; null after a failed save
                        if (imgedit != null) {
                            imgedit.recycle();
                        }
                        imgedit = null;

                        Meminfo.showMemoryStats("Closing Share");
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                resultanim3.start();

                LinearLayout sharegroup = (LinearLayout) findViewById(R.id.sharegroup);
                final AnimatorSet shareanim2 = new AnimatorSet();
                shareanim2.playTogether(
                        Glider.glide(Skill.ExpoEaseOut, 1000, ObjectAnimator.ofFloat(sharegroup, "translationX", sharegroup.getX(), screenWidth + 20f))
                );
                shareanim2.setDuration(500);
                shareanim2.start();

                break;
        }
    }

    /**
     * Fades and slides the exposure panel up so it sits directly above the menu bar. isExposure
     * turns true only when the 600 ms animation ends, so until then handlers treat the panel as
     * closed.
     */
    private void openExposure() {
        expogroup.setAlpha(0);
        expogroup.setVisibility(View.VISIBLE);

        Rect posglobal = new Rect();
        // The menu bar's on-screen top is the anchor for both the open and close positions.
        menubar.getGlobalVisibleRect(posglobal);

        expogroup.setX(0);
        final AnimatorSet expoopen = new AnimatorSet();
        expoopen.playTogether(
                Glider.glide(Skill.ExpoEaseOut, 600, ObjectAnimator.ofFloat(expogroup, "translationY", posglobal.top - exposeek.getHeight(), posglobal.top - expogroup.getHeight())),
                Glider.glide(Skill.ExpoEaseOut, 600, ObjectAnimator.ofFloat(expogroup, "alpha", expogroup.getAlpha(), 1f))
        );
        expoopen.setDuration(600);
        expoopen.start();
        expoopen.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isExposure = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Slides the panel down while fading it out, and removes it from layout at the end. isExposure
     * is cleared at once, so other handlers see the panel as closed right away.
     */
    private void closeExposure() {
        Rect posglobal = new Rect();
        menubar.getGlobalVisibleRect(posglobal);

        final AnimatorSet expoclose = new AnimatorSet();
        expoclose.playTogether(
                Glider.glide(Skill.ExpoEaseOut, 300, ObjectAnimator.ofFloat(expogroup, "translationY", posglobal.top - expogroup.getHeight(), posglobal.top - (exposeek.getHeight()+exposeek.getHeight()/4))),
                Glider.glide(Skill.ExpoEaseOut, 400, ObjectAnimator.ofFloat(expogroup, "alpha", expogroup.getAlpha(), 0))
        );
        expoclose.setDuration(400);
        expoclose.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                expogroup.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        expoclose.start();
        isExposure=false;

    }

    private void setPage(int page,boolean isforward){
        setPage(page,isforward,false);
    }

    /**
     * Applies a page change. isforward tells the direction of arrival, and isrecreate restores a
     * page after a rotation without swapping fragments, closing exposure or saving again.
     */
    private void setPage(int page, final boolean isforward,boolean isrecreate) {
        switch (page) {
            case 0:

                setTitleMenu();
                writeButton.setVisibility(View.GONE);
                brightButton.setVisibility(View.VISIBLE);
                blurButton.setVisibility(View.VISIBLE);
                exposureButton.setVisibility(View.VISIBLE);
                menuButton.setImageResource(R.drawable.arrow_right_neo);

                // show memory consumption after process theme
                Meminfo.showMemoryStats("Page Theme (back)");

                // Going back from tags to themes swaps the theme list in from the right; forward
                // navigation never lands on page 0.
                if (!isforward) {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.animator.slide_right_in, R.animator.slide_right_out);
                    ft.replace(R.id.listContainer, new ThemeFragment(currentThemaPos));
                    ft.commit();
                }

                break;
            case 1:

                // Forward to tags swaps the spot buttons for the write button and turns the arrow
                // into a done icon.
                if(isforward) {
                    setTitleMenu();
                    writeButton.setVisibility(View.VISIBLE);
                    brightButton.setVisibility(View.GONE);
                    blurButton.setVisibility(View.GONE);
                    exposureButton.setVisibility(View.GONE);
                    menuButton.setImageResource(R.drawable.done_neo);

                    if (!isrecreate) {
                        closeExposure();

                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.animator.slide_left_in, R.animator.slide_left_out);
                        ft.replace(R.id.listContainer, new TagsFragment(currentTagsPos));
                        ft.commit();
                    }

                    // show memory consumption after process theme
                    Meminfo.showMemoryStats("Page Tags");
                } else {

                    // show interstitial
                    if (vmaxAdViewInterstitial != null) {
                        // Coming back from the share page may show the interstitial, only when it
                        // is ready and at most once per activity instance.
                        Log.d("vmaxx","Interstitial state "+vmaxAdViewInterstitial.getAdState());
                        if (vmaxAdViewInterstitial.getAdState() == VmaxAdView.AdState.STATE_AD_READY) {
                            // Ad is ready for showing
                            if(!isAdsAlreadyShown) {
                                vmaxAdViewInterstitial.showAd();
                                isAdsAlreadyShown = true;
                            }
                        }
                    }

                    animhelper(isforward);

                    setTitleMenu();

                    // show memory consumption after process theme
                    Meminfo.showMemoryStats("Page Tags(back)");
                }

                break;
            case 2:
                // Forward to page 2 shows the saving title, ends any tutorial cursor, slides the
                // editor away and starts the background save.
                if (!isrecreate) {

                    setTitleMenu(3);
                    if(isTutorialTheme){
                        showCursor(false);
                    }

                    // Set before the save starts so back navigation and onDestroy wait for the
                    // save thread.
                    isSavingProgress = true;

                    if (app.getIklanStatus()) {
                        // When App reports its ad status as true, an ad is loaded into tempatIklan
                        // while saving.
                        app.loadAd(tempatIklan);
                    }


                    showBackButton(false);
                    animhelper(isforward);

                    saveResult();
                }else{


                    // restore share page
                    FrameLayout menuButtonHolder = (FrameLayout)findViewById(R.id.themeButtonHolder);
                    // Rebuilds the tags page button state first, then moves content, text, logo
                    // and menu button off-screen to match the share layout before showing the
                    // result.
                    setPage(1, true, true);

                    LinearLayout themecontent = (LinearLayout)findViewById(R.id.themecontentlayer);
                    themecontent.setX(-screenWidth-10);
                    textLayerView.setX(-screenWidth-10);
                    logoView.setX(-screenWidth-10);
                    menuButtonHolder.setY(-screenWidth);

                    showResultImage("share");

                }
                break;
        }

    }

    /**
     * Slides the editing content, text layer and logo out to the left and the menu button holder
     * up (forward), or brings them back (back). Forward shows the ad, or asks App to initialise
     * it, after the 1 s content slide; back closes the result image and slides the ad down before
     * removing it.
     */
    private void animhelper(boolean isForward){
        float set1from,set2from,set3from,set4from,set1to,set2to,set3to,set4to;

        FrameLayout menuButtonHolder = (FrameLayout)findViewById(R.id.themeButtonHolder);

        if(isForward){
            set1from = 0;
            set2from = textLayerView.getX();
            set3from = logoView.getX();
            set4from = 0;
            set1to = -screenWidth-10;
            set2to = set1to;
            set3to = set1to;
            set4to = -menuButtonHolder.getHeight()-10;
        }else{
            // Back returns the text and logo to the scaled positions computed by drawText and
            // drawLogo, not to where they left from.
            set1from = -screenWidth;
            set2from = set1from;
            set3from = set1from;
            set4from = -menuButtonHolder.getHeight()-10;
            set1to = 0;
            set2to = scaledTextX;
            set3to = scaledLogoX;
            set4to = 0;

            showResultImage("close");
        }

        LinearLayout themecontent = (LinearLayout)findViewById(R.id.themecontentlayer);
        AnimatorSet set1 = new AnimatorSet();
        set1.playTogether(
                Glider.glide(Skill.ExpoEaseOut, 1000, ObjectAnimator.ofFloat(themecontent, "translationX", set1from, set1to))
        );
        set1.setDuration(1000);
        set1.start();

        if(!isForward) {
            AnimatorSet ads = new AnimatorSet();
            ads.playTogether(
               Glider.glide(Skill.ExpoEaseOut, 500, ObjectAnimator.ofFloat(tempatIklan, "translationY", tempatIklan.getY(), screenHeight))
            );
            ads.setDuration(500);
            ads.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (app.getIklanStatus()) {
                        app.removeAd();
                    }
                    tempatIklan.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            ads.start();
        }
        set1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {


                if (isForward) {
                    if (!app.getIklanStatus()) {
                        app.initAd();
                    } else {
                        // Centres the ad horizontally before sliding it up by its own height from
                        // the bottom edge.
                        tempatIklan.setX((screenWidth-tempatIklan.getWidth())/2);
                        tempatIklan.setVisibility(View.VISIBLE);
                        AnimatorSet ads = new AnimatorSet();
                        ads.playTogether(
                                Glider.glide(Skill.ExpoEaseOut, 500, ObjectAnimator.ofFloat(tempatIklan, "translationY", screenHeight, screenHeight - tempatIklan.getHeight()))
                        );
                        ads.setDuration(500);
                        ads.start();

                    }
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        AnimatorSet set2 = new AnimatorSet();
        set2.playTogether(
                Glider.glide(Skill.ExpoEaseOut, 1000, ObjectAnimator.ofFloat(textLayerView, "translationX", set2from, set2to))
        );
        set2.setDuration(1000);
        set2.start();

        AnimatorSet set3 = new AnimatorSet();
        set3.playTogether(
                Glider.glide(Skill.ExpoEaseOut, 1000, ObjectAnimator.ofFloat(logoView, "translationX", set3from, set3to))
        );
        set3.setDuration(1000);
        set3.start();

        AnimatorSet set4 = new AnimatorSet();
        set4.playTogether(
                Glider.glide(Skill.ExpoEaseOut, 500, ObjectAnimator.ofFloat(menuButtonHolder, "translationY", set4from, set4to))
        );
        set4.setDuration(500);
        set4.start();
    }

    /**
     * Slides the back button holder in from past the left edge, or out to it, over 300 ms.
     */
    private void showBackButton(boolean show){
        float set5from,set5to;

        RelativeLayout menuButtonBackHolder = (RelativeLayout)findViewById(R.id.themeButtonBackHolder);
        if(show) {
            set5from = -menuButtonBackHolder.getWidth() - 10;
            set5to = 0;
        }else{
            set5from = 0;
            set5to = -menuButtonBackHolder.getWidth() - 10;
        }

        final AnimatorSet set5 = new AnimatorSet();
        set5.playTogether(
                Glider.glide(Skill.ExpoEaseOut, 500, ObjectAnimator.ofFloat(menuButtonBackHolder, "translationX", set5from, set5to))
        );
        set5.setDuration(300);
        set5.start();
    }

    /**
     * Advances through pages 0 to 2; arriving on page 2 starts the save.
     */
    private void goNextPage(){
        if(menuState<2) {
            menuState++;
            setPage(menuState, true);
        }
    }

    /**
     * Steps back one page unless already on page 0 or while a save runs; in those cases it falls
     * through to the default back action with a slide-out transition.
     */
    private void goPrevPage(){
        if(menuState>0 && !isSavingProgress) {
            menuState--;
            setPage(menuState, false);
        }else{
            super.onBackPressed();
            overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Loads the base bitmap and builds the blurred background: a 200 by 200 thumbnail is cropped
     * to the screen's aspect and blurred. E.g. 1080 by 1920 gives a crop width of 1080*200/1920 =
     * 112 starting at x 44.
     */
    private void processFile(String path) {
        // load bitmap from camera or gallery
        if(!path.isEmpty()){
            imgori = BitmapFactory.decodeFile(path);
        }else{
            imgori = app.getBaseImage();
        }

        // do blur
        // crop first then blur

        Bitmap thumbimg = Bitmap.createScaledBitmap(imgori, 200, 200, true);
        thumbimg = BlurBuilder.blur(context,Bitmap.createBitmap(thumbimg, (200-screenWidth*200/screenHeight)/2, 0, (screenWidth*200/screenHeight), 200));
        RelativeLayout lay = (RelativeLayout) findViewById(R.id.themeactlayout);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            lay.setBackground(new BitmapDrawable(getResources(), thumbimg));
        } else {
            lay.setBackgroundDrawable(new BitmapDrawable(getResources(), thumbimg));
        }
    }

    // process image with a given rotation angle
    private void processFile_bak(String path,int angle) {

        // load bitmap from camera or gallery
        imgori = BitmapFactory.decodeFile(path);

        // rotate bitmap
        Matrix matrix = new Matrix();
        // Rotates by angle, scales to 960 wide keeping the aspect, then keeps the top 960 by 960;
        // a 3000 by 4000 photo becomes 960 by 1280 and is cut to its top square.
        matrix.postRotate(angle);
        imgori = Bitmap.createBitmap(imgori, 0, 0, imgori.getWidth(), imgori.getHeight(), matrix, true);
        imgori = Bitmap.createScaledBitmap(imgori, targetw, ((imgori.getHeight()*targetw)/(imgori.getWidth())), true);
        imgori = Bitmap.createBitmap(imgori, 0, 0, targetw, targeth);

        // show memory consumption after process theme
        Meminfo.showMemoryStats("Process File");

        Bitmap thumbimg = Bitmap.createScaledBitmap(imgori, 200, 200, true);
        thumbimg = BlurBuilder.blur(context,Bitmap.createBitmap(thumbimg, (200-screenWidth*200/screenHeight)/2, 0, (screenWidth*200/screenHeight), 200));

        RelativeLayout lay = (RelativeLayout) findViewById(R.id.themeactlayout);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            lay.setBackground(new BitmapDrawable(getResources(), thumbimg));
        } else {
            lay.setBackgroundDrawable(new BitmapDrawable(getResources(), thumbimg));
        }

        // show memory consumption after process theme
        Meminfo.showMemoryStats("Set Blur Background");
    }

    /**
     * Renders the tag text into textlayer at full image scale. It lays out a right-aligned white
     * text view with a shadow, shrinks the font until it fits, draws it into a bitmap and shows a
     * copy scaled by the preview ratio. On a fresh draw it also anchors the text bottom-right and
     * slides it in from the right.
     */
    public void drawText(String text, String font, float fontsize, boolean isRecreate){
        Log.d("TEXT", "String:"+text+" isRecreate:"+isRecreate);

        AppCompatTextView textView = new AppCompatTextView(this);

        textView.setTypeface(FontCache.get("fonts/"+font, getApplicationContext()));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
        textView.setTextColor(Color.WHITE);
        textView.setShadowLayer(9, 5, 5, Color.parseColor("#ee000000"));

        textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        if(Build.VERSION.SDK_INT >= 17) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        }

        textView.setText(text);

        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(spec, spec);

        Log.d("TEXT","width = "+ textView.getMeasuredWidth() + " height = " + textView.getMeasuredHeight());

        // calculate font size tolerance
        int leftpadding = 100;

        // Texts of up to 10 characters get a tighter width limit: 960-250 = 710 pixels instead of
        // 860; the height must stay at most 960-480 = 480.
        if(text.length()<=10){
            leftpadding=250;
        }

        // scale down if needed
        while (textView.getMeasuredWidth() > targetw-leftpadding || textView.getMeasuredHeight() > targeth-480) {
            // Each pass lowers the size by 3 px and measures again; going from 155 px to 140 px
            // takes 5 passes.
            fontsize -= 3;

            // decrease size until fit
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
            textView.measure(spec, spec);

            Log.d("TEXT","width = "+ textView.getMeasuredWidth() + " height = " + textView.getMeasuredHeight());
        }

        textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());

        // The old layer is recycled before the new bitmap replaces it.
        if(textlayer != null) {

            // reset bitmap
            textlayer.recycle();
            textlayer = null;

        }
        textlayer = Bitmap.createBitmap(textView.getMeasuredWidth(),textView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        // fall back when preview scale is unset
        if(previewscaleX==0||previewscaleY==0){
            previewscaleX = (float)screenWidth/targetw;
            previewscaleY = (float)screenWidth/targeth;
        }

        Log.d("TEXT", "previewscalex = "+ previewscaleX +" previewscaley = " + previewscaleY);

        // resize to exact screen width
        Log.d("TEXT", "previewwidth = "+ imgpreview.getWidth() +" previewheight = " + imgpreview.getHeight());

        Canvas canvas = new Canvas(textlayer);
        textView.draw(canvas);

        // A 500 by 200 layer on a 1080-wide screen shows as 562 by 225.
        Bitmap tmpimg2 = Bitmap.createScaledBitmap(textlayer, (int) (previewscaleX * textlayer.getWidth()), (int) (previewscaleY * textlayer.getHeight()), true);
        textLayerView.setImageBitmap(tmpimg2);
        textLayerView.setAlpha(1f);

        if(!isRecreate) {

            // stored real pixel position for save result
            textX = targetw - textlayer.getWidth() - textrightpadding;
            textY = targeth - textlayer.getHeight() - textbottompadding;


            // calculate on preview scale
            Rect posglobal = new Rect();
            imgpreview.getGlobalVisibleRect(posglobal);

            // calculate on preview scale
            scaledTextX = previewscaleX * textX + posglobal.left;
            scaledTextY = previewscaleY * textY + posglobal.top;

            // start off-screen right
            textLayerView.setX(this.getWindowManager().getDefaultDisplay().getWidth());
            textLayerView.setY(scaledTextY);

            // animation
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    Glider.glide(Skill.ExpoEaseOut, 300, ObjectAnimator.ofFloat(textLayerView, "translationX", textLayerView.getX(), scaledTextX))
            );
            set.setDuration(300);
            set.start();
        }

        // show memory consumption after process theme
        Meminfo.showMemoryStats("Draw Text");

    }

    /**
     * Returns the text bounds with right replaced by the rounded advance width, which includes
     * spacing that getTextBounds leaves out.
     */
    private Rect measureWidth(String text, String font, float size) {
        Paint p = new Paint();
        p.setTypeface(FontCache.get("fonts/"+font, getApplicationContext()));
        p.setTextSize(size);
        Rect bounds = new Rect();
        p.getTextBounds(text, 0, text.length(), bounds);
        bounds.right = Math.round(p.measureText(text));

        return bounds;
    }


    /**
     * Slides the text layer off to the right, then recycles its bitmap and clears the view once
     * the slide has ended.
     */
    private void removeTags(){
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                Glider.glide(Skill.ExpoEaseOut, 300, ObjectAnimator.ofFloat(textLayerView, "translationX", textLayerView.getX(), screenWidth))
        );
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(textlayer != null) {
                    // reset bitmap
                    textlayer.recycle();
                    textlayer = null;
                }
                textLayerView.setImageBitmap(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.setDuration(300);
        set.start();
    }

    /**
     * Acts only with the watermark on. The pivot sits at the top-left, so scaling by the preview
     * ratio keeps setX and setY as the logo's corner. At ratio 1.125 the logo lands at 883.1 past
     * the preview's left and 1000.1 past its top.
     */
    private void drawLogo(boolean isRecreate){

        if(isWatermark) {
            logoView.setImageResource(R.drawable.logo1);
            logoView.setPivotX(0);
            logoView.setPivotY(0);

            logoView.setScaleX(previewscaleX);
            logoView.setScaleY(previewscaleY);

            if(!isRecreate) {
                Rect posglobal = new Rect();
                imgpreview.getGlobalVisibleRect(posglobal);

                scaledLogoX = previewscaleX * logoX + posglobal.left;
                scaledLogoY = previewscaleY * logoY + posglobal.top;

                logoView.setX(scaledLogoX);
                logoView.setY(scaledLogoY);
            }
            logoView.setAlpha(1f);
        }

    }

    /**
     * The "(None)" entry removes the text layer; any other tag with non-blank text is drawn at 155
     * px and slides in.
     */
    public void processTags(){
        if(currentTags.name=="(None)"){
            removeTags();
        }else {
            if (currentTags.text.trim().length() > 0) {
                drawText(currentTags.text, "tagsfont.ttf", 155,false);
            }
        }
    }

    /**
     * Used on recreate: it redraws non-blank text without moving the view, and has no removal
     * path.
     */
    public void processTags(boolean isRecreate){
        if(currentTags.text.trim().length()>0) {
            drawText(currentTags.text, "tagsfont.ttf", 155, isRecreate);
        }
    }


    /**
     * Moves the existing spot filters to blurx, blury and requests a render without rebuilding the
     * chain. The spotlight's y is flipped exactly when isRed equals isBlur; e.g. blury 0.45
     * becomes 0.55. The active spot filters must already exist.
     */
    public void spotAdjuster(){

        if(isBlur) {
            spotblur.setVignetteCenter(new PointF(blurx, blury));
        }

        float bluryflip = blury;

        if(!isRed){
            if(!isBlur)
                bluryflip=1-blury; // flip y if not using blur
        }else {
            if(isBlur)
                bluryflip=1-blury; // flip y if using blur
        }

        if(isBright) {
            spotlight.setVignetteCenter(new PointF(blurx, bluryflip));
        }

        // Render failures are only logged, so a failed frame does not end the touch handling.
        try {
            imgpreview.requestRender();
        }catch(Exception e){
            Log.d("Render Error",e.getMessage());
        }

    }

    /**
     * Changes the kept exposure filter in place and re-renders; processTheme also reads the
     * exposure field, so a rebuild keeps the value.
     */
    public void expoAdjuster(float expo){
        exposurefilter.setExposure(expo);

        try {
            imgpreview.requestRender();
        }catch(Exception e){
            Log.d("Render Error",e.getMessage());
        }
    }


    /**
     * Builds a new filter group in a fixed order: optional gaussian blur plus tilt-shift spot,
     * torchred's red keep, exposure, spotlight or vignette, the theme's colour step and an
     * optional frame blend, then installs it. scaled picks the preview blur radius over the
     * full-size radius used when saving. It also stores the live filters and resets isRed.
     */
    public void processTheme(Thema thm,boolean scaled){

        Meminfo.showMemoryStats("Process Theme start - scaled "+scaled);

        int drawableId=0;
        isRed = false;

            GPUImageFilterGroup myfilter = new GPUImageFilterGroup();

            // pre-color filters
            if(isBlur) {

                // built-in gpuimage blur
                //if we are using scaled image as preview then we need to scale our filter param
                if (scaled) {
                    // On a 720-wide screen the preview radius is 0.75*3 = 2.25, so the preview
                    // blur looks like the radius 3 used at 960 pixels.
                    myfilter.addFilter(new GPUImageGaussianBlurFilter(previewscaleX * 3f));
                }else{
                    myfilter.addFilter(new GPUImageGaussianBlurFilter(3f));
                }

                // The tilt-shift focus is centred on the spot, with imgori set as its bitmap
                // input.
                spotblur = new GPUImageTiltShiftFilter(new PointF(blurx, blury), 0.1f, 0.65f);     //build in blur
                spotblur.setBitmap(imgori);
                myfilter.addFilter(spotblur);

            }

            // pre filter
            switch (thm.effect) {
                case "torchred":
                    isRed = true;
                    GPUImageKeepRed2 redfilter = new GPUImageKeepRed2();
                    myfilter.addFilter(redfilter);
                    break;
            }

            // apply exposure
            exposurefilter = new GPUImageExposureFilter(exposure);
            myfilter.addFilter(exposurefilter);

            if(isBright) {
                // Same flip rule as spotAdjuster, so the initial spotlight and later moves agree.
                float bluryflip = blury;
                if(!isRed){
                    if(!isBlur)
                        bluryflip=1-blury; // flip y if not using blur
                }else {
                    if(isBlur)
                        bluryflip=1-blury; // flip y if using blur
                }

                    spotlight = new GPUImageVignetteOverlayFilter(new PointF(blurx, bluryflip), new float[]{0.0f, 0.0f, 0.0f}, 0.25f, 0.7f);
                myfilter.addFilter(spotlight);
            }else if(thm.effect!="none"){
                // add vignette unless the effect is "none"
                myfilter.addFilter(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.5f, 0.85f));
            }

            // post filter
            switch (thm.effect) {
                case "wheatfield":
                    myfilter.addFilter(new GPUImageSepiaFilter());

                    GPUImageToneCurveFilter bw3 = new GPUImageToneCurveFilter();
                    bw3.setFromCurveFileInputStream(
                            getResources().openRawResource(R.raw.curve_highlight));
                    myfilter.addFilter(bw3);
                    break;
                case "mono":
                    myfilter.addFilter(new GPUImageGrayscaleFilter());
                    GPUImageToneCurveFilter bw = new GPUImageToneCurveFilter();
                    bw.setFromCurveFileInputStream(
                            getResources().openRawResource(R.raw.curve_highlight));
                    myfilter.addFilter(bw);
                    break;
                case "warm":
                    myfilter.addFilter(new GPUImageWhiteBalanceFilter(12000f, 0f));
                    break;
                case "vintage":

                    // custom vintage filter
                    GPUImageVintage vin = new GPUImageVintage();
                    myfilter.addFilter(vin);
                    break;
                case "dreamy":
                    myfilter.addFilter(new GPUImageGaussianBlurFilter(scaled?previewscaleX * 6f:6f));
                    GPUImageOverlayBlendFilter over2 = new GPUImageOverlayBlendFilter();
                    over2.setBitmap(imgori);

                    // The overlay input is flipped vertically when the group already holds an even
                    // number of filters.
                    if(myfilter.getFilters().size()%2==0){
                        over2.setRotation(Rotation.NORMAL,false,true);
                    }

                    myfilter.addFilter(over2);
                    break;
                case "forest":

                    GPUImageLookupFilter2 forest = new GPUImageLookupFilter2();
                    forest.setBitmap(BitmapFactory.decodeResource(getResources(), R.raw.lookup_forest));
                    myfilter.addFilter(forest);

                    break;
                case "cerise":
                    GPUImageToneCurveFilter cerise = new GPUImageToneCurveFilter();
                    cerise.setFromCurveFileInputStream(
                            getResources().openRawResource(R.raw.curve_cerise));
                    myfilter.addFilter(cerise);
                    break;
                case "aquaspring":

                    GPUImageToneCurveFilter sail = new GPUImageToneCurveFilter();
                    sail.setFromCurveFileInputStream(
                            getResources().openRawResource(R.raw.curve_aquaspring));
                    myfilter.addFilter(sail);

                    break;
                case "indigo":
                    GPUImageToneCurveFilter indigo = new GPUImageToneCurveFilter();
                    indigo.setFromCurveFileInputStream(
                            getResources().openRawResource(R.raw.curve_indigo));
                    myfilter.addFilter(indigo);
                    break;
                case "lilac":
                    GPUImageToneCurveFilter lilac = new GPUImageToneCurveFilter();
                    lilac.setFromCurveFileInputStream(
                            getResources().openRawResource(R.raw.curve_lilac));
                    myfilter.addFilter(lilac);
                    break;
                case "honey":
                    GPUImageToneCurveFilter rise = new GPUImageToneCurveFilter();
                    rise.setFromCurveFileInputStream(
                            getResources().openRawResource(R.raw.curve_honey));
                    myfilter.addFilter(rise);
                    break;
                case "picton":
                    GPUImageToneCurveFilter picton = new GPUImageToneCurveFilter();
                    picton.setFromCurveFileInputStream(
                            getResources().openRawResource(R.raw.curve_picton));
                    myfilter.addFilter(picton);
                    break;
                case "sandy":
                    GPUImageToneCurveFilter curves = new GPUImageToneCurveFilter();
                    curves.setFromCurveFileInputStream(
                            getResources().openRawResource(R.raw.curve_sandy));
                    myfilter.addFilter(curves);
                    break;

                case "fogyblue":
                    GPUImageToneCurveFilter curves2 = new GPUImageToneCurveFilter();
                    curves2.setFromCurveFileInputStream(
                            getResources().openRawResource(R.raw.curve_fogyblue));
                    myfilter.addFilter(curves2);
                    break;
                case "rose":
                    GPUImageToneCurveFilter curves3 = new GPUImageToneCurveFilter();
                    curves3.setFromCurveFileInputStream(
                            getResources().openRawResource(R.raw.curve_rose));
                    myfilter.addFilter(curves3);
                    break;
                case "hue":
                    GPUImageHueFilter hue = new GPUImageHueFilter(45f);
                    myfilter.addFilter(hue);
                    break;
            // Adds the highlight curve and then, by falling through, a pass-through filter as
            // well; effects with no case of their own get only the pass-through.
            case "torchred":
                GPUImageToneCurveFilter bw2 = new GPUImageToneCurveFilter();
                bw2.setFromCurveFileInputStream(
                        getResources().openRawResource(R.raw.curve_highlight));
                myfilter.addFilter(bw2);
                // falls through
            default:
                myfilter.addFilter(new GPUImageFilter());
                break;
            }

        // ========================================
        //         Apply frame filter
        // ========================================
        if(isUseFrame) {

            // The frame name, lowercased, is looked up by reflection as a field of R.drawable; a
            // failed lookup is logged.
            if ( thm.frame!="none" ) {
                try {
                    Class res = R.drawable.class;
                    Field field = res.getField(thm.frame.toLowerCase());
                    drawableId = field.getInt(null);
                }
                catch (Exception e) {
                    Log.e("MyTag", "Failure to get drawable id.", e);
                }

                GPUImageNormalBlendFilter frameblend = new GPUImageNormalBlendFilter();
                frameblend.setBitmap(BitmapFactory.decodeResource(this.getResources(), drawableId));
                myfilter.addFilter(frameblend);
            }
        }
        // ========================================

        imgpreview.setFilter(myfilter);

        Meminfo.showMemoryStats("Process Theme end - scaled "+scaled);

    }

    /**
     * The no-argument overload always builds the scaled preview chain; saveResult uses the boolean
     * overload with false for the full-size render.
     */
    private void processTheme(){
        processTheme(currentThema,true);
    }
    private void processTheme(boolean scaled){
        processTheme(currentThema,scaled);
    }

    /**
     * Shows or hides the progress spinner used while the share chooser opens.
     */
    private void showLoader(boolean isLoading){
        ProgressBar progressview = (ProgressBar)findViewById(R.id.loader);

        if(isLoading){
            progressview.setVisibility(View.VISIBLE);
        }else{
            progressview.setVisibility(View.GONE);
        }
    }

    /**
     * Only hiding is handled: a 600 ms linear fade, then the blocker is removed from layout.
     */
    private void showPreviewBlocker(boolean show){
        final FrameLayout previewBlocker = (FrameLayout)findViewById(R.id.previewBlocker);

        // for hiding only
        if(!show){

            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    Glider.glide(Skill.Linear, 600, ObjectAnimator.ofFloat(previewBlocker, "alpha", 1f, 0f))
            );
            set.setDuration(600);
            set.start();
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    previewBlocker.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }


    }

    /**
     * Renders the full-size result off the UI thread, writes it as JPEG, adds it to the gallery,
     * then shows the share page, or goes back to the tags page when the file was not written.
     */
    private void saveResult() {

        // save in background process
        new Thread(new Runnable() {
            public void run() {

                // show memory consumption after process theme
                Meminfo.showMemoryStats("Saving - start");

                // Cleared first so that, if the file cannot be opened, imgedit stays null for the
                // resize and close checks.
                imgedit = null;
                isSaved = false;

                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // hide imagepreview
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The preview is hidden while the chain is rebuilt at full size and
                        // captured, and shown again when the save reports back.
                        imgpreview.setVisibility(View.INVISIBLE);
                    }
                });


                String [] listdir = FindStorage.getStorageDirectories();
                for(int i=0;i<listdir.length;i++){
                    Log.d("SDCARD jdoe",listdir[i]);
                }

                // create Fotome folder
                File mediaStorageDir = FindStorage.prepareStorage(listdir, "Fotome");

                // create empty file with unique filename based on time
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                // The file name is built from the current date and time to the second.
                File pictureFile = new File(mediaStorageDir.getPath() + File.separator + "FM_" + timeStamp + ".jpg");

                // Path and URI are set before writing; the share button and rotation restore read
                // them.
                imgresultpath = pictureFile.getAbsolutePath();
                imgresulturi = Uri.fromFile(pictureFile);

                // render filters at full size for capture
                processTheme(false);

                if (pictureFile == null) {
                    Log.d("SAVE", "Error creating media file, check storage permissions: ");
                } else {

                    try {
                        // capture renders the current chain, now built with the full-size blur,
                        // into a new 960 by 960 bitmap.
                        FileOutputStream fos = new FileOutputStream(pictureFile);

                        // capture the rendered image at target size
                        imgedit = imgpreview.capture(targetw,targeth);

                        // show memory consumption after process theme
                        Meminfo.showMemoryStats("Saving - capture");

                        Canvas canvasresult = new Canvas(imgedit);

                        // put tags text if any
                        if (textlayer != null) {
                            // Text and logo are drawn in 960-pixel image coordinates here, not the
                            // scaled preview ones.
                            canvasresult.drawBitmap(textlayer, textX, textY, null);
                        }

                        // put watermark (optional)
                        if (isWatermark) {
                            canvasresult.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.logo1), logoX, logoY, null);
                        }

                        // JPEG at quality 95, matching the share intent type; false when the
                        // storage is full.
                        boolean isWritten = imgedit.compress(Bitmap.CompressFormat.JPEG, 95, fos);

                        fos.close();
                        // isSaved follows the result of compress, which is false when the image
                        // was not written.
                        isSaved = isWritten;


                    } catch (FileNotFoundException e) {

                        Log.d("SAVE", "File not found: " + e.getMessage());

                    } catch (IOException e) {

                        Log.d("SAVE", "Error accessing file: " + e.getMessage());

                    } catch (InterruptedException e) {

                    } finally {
                        // Runs even when writing failed, so a gallery scan is always requested.
                        // Add to system gallery
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(pictureFile)));
                    }

                    // Cleared once the file step is over and before the UI callback, so goPrevPage
                    // can step back a page when saving failed.
                    isSavingProgress = false;

                    // resize result image for fit into screen
                    // imgedit is null when the file could not be opened.
                    if(imgedit!=null && screenWidth<targetw){
                        // Shrinks for display only when the screen is narrower than 960; e.g. 720
                        // gives 720 by 720, while wider screens keep 960.
                        imgedit = Bitmap.createScaledBitmap(imgedit, screenWidth, screenWidth, true);
                    }

                    // restore scaled preview filters
                    processTheme();

                    // show memory consumption after process theme
                    Meminfo.showMemoryStats("Saving - end");


                    // disable busy
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // menuState is still 2 here, so setTitleMenu shows the saving-complete
                            // title.
                            if (isSaved) {
                                // set overlay button and title
                                setTitleMenu();

                                // do action after saving complete
                                showResultImage("share");
                            } else {
                                // Nothing was written: say so and go back to the tags page.
                                Toast.makeText(ThemeChoose.this, R.string.save_failed, Toast.LENGTH_LONG).show();
                                goPrevPage();
                            }

                            // The preview hidden at the start of the save is shown again in both
                            // cases.
                            imgpreview.setVisibility(View.VISIBLE);
                        }
                    });

                }
            }
        }).start();
    }

    /**
     * Title for each page; 3 is set only while saving, because menuState never goes above 2.
     */
    private void setTitleMenu(int menu){
        switch (menu){
            case 0:
                title.setText(R.string.activity_theme);
                break;
            case 1:
                title.setText(R.string.activity_tags);
                break;
            case 2:
                title.setText(R.string.activity_savingcomplete);
                break;
            case 3:
                title.setText(R.string.activity_saving);
                break;
        }
    }
    private void setTitleMenu(){
        setTitleMenu(menuState);
    }

    /**
     * Flips one option, updates its button icon where there is one, and rebuilds the scaled chain.
     */
    private void toggleMode(String mode){
        switch (mode) {

            case "bright":
                isBright = !isBright;
                brightButton.setImageResource(isBright?R.drawable.themebright:R.drawable.themebrightoff);
                break;
            case "blur":
                isBlur = !isBlur;
                blurButton.setImageResource(isBlur?R.drawable.themeblur:R.drawable.themebluroff);
                break;
            case "frame":
                isUseFrame = !isUseFrame;
                break;
        }

        processTheme();
    }

    /**
     * Back first closes an open exposure panel; only the next back moves between pages.
     */
    @Override
    public void onBackPressed() {

        if(isExposure) {
            closeExposure();
        }else{
            goPrevPage();
        }
    }

    /**
     * Frees the bitmaps and the GPU image texture before the activity goes away. While a save
     * runs, its thread still uses the bitmaps, so they are left to the garbage collector.
     */
    @Override
    protected void onDestroy() {
        // clear image edit
        if(imgedit!=null && !isSavingProgress) {
            imgedit.recycle();
            imgedit = null;
        }

        // clear imgori
        if(imgori!=null && !isSavingProgress) {
            imgori.recycle();
            imgori = null;
        }

        // clear text layer
        if(textlayer!=null && !isSavingProgress) {
            textlayer.recycle();
            textlayer = null;
        }

        // Deallocate texture
        imgpreview.getGPUImage().deleteImage();

        // Logged last so the heap stats show the state after the bitmaps and the GPU image are
        // released.
        Meminfo.showMemoryStats("Destroy Theme");
        super.onDestroy();
    }
}
