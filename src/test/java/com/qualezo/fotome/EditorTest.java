/*
 * Robolectric tests of ThemeChoose, each opened through EditorSupport with a blank 960x960 base
 * image. They check state through the activity's package-visible fields, through drawable resource
 * ids, and through the classes, in order, of the filters in the preview's filter group. Every test
 * but the first marks the hand cursor tutorial as seen, so tutorial steps never interfere with
 * their clicks. The first test lets the tutorial run and checks that it ends by clearing its
 * preference.
 */
package com.qualezo.fotome;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.qualezo.fotome.effects.GPUImageKeepRed2;
import com.qualezo.fotome.effects.GPUImageTiltShiftFilter;
import com.qualezo.fotome.effects.GPUImageVignetteOverlayFilter;
import com.qualezo.fotome.obj.ThemeEvt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

import static com.qualezo.fotome.EditorSupport.idle;
import static com.qualezo.fotome.EditorSupport.openEditor;
import static com.qualezo.fotome.EditorSupport.skipTutorial;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's first page. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * Assumes the preview's filter is a GPUImageFilterGroup. It returns the exact class of each
     * member, so a plain GPUImageFilter.class entry matches only the base filter and never a
     * subclass.
     */
    private static List<Class<?>> chain(ThemeChoose editor) {
        List<Class<?>> types = new ArrayList<>();
        for (GPUImageFilter filter : ((GPUImageFilterGroup) editor.imgpreview.getFilter()).getFilters()) {
            types.add(filter.getClass());
        }
        return types;
    }

    /**
     * The Robolectric shadow keeps the resource id a drawable was built from, which tells which
     * image a view shows.
     */
    private static int resourceOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void openingShowsSandyPreviewLogoAndTutorialOnce() {
        ThemeChoose editor = openEditor().get();

        assertTrue(editor.themelayout.getBackground() instanceof BitmapDrawable);
        assertSame(((App) editor.getApplication()).getBaseImage(), editor.imgori);
        assertEquals("thm_sandy", editor.currentThema.id);
        assertTrue(chain(editor).contains(GPUImageToneCurveFilter.class));
        Rect preview = new Rect();
        editor.imgpreview.getGlobalVisibleRect(preview);
        // The logo must sit at 785,889 in image pixels, mapped onto the screen: with previewscaleX
        // 0.5 and a preview left of 20, x is 0.5*785+20 = 412.5.
        assertEquals(editor.previewscaleX * 785 + preview.left, editor.logoView.getX(), 0.01);
        assertEquals(editor.previewscaleY * 889 + preview.top, editor.logoView.getY(), 0.01);
        assertEquals(R.drawable.logo1, resourceOf(editor.logoView));
        assertEquals(255, editor.logoView.getImageAlpha());

        boolean handShown = false;
        // Steps the clock 50 ms at a time, at most 100 times (5 s), while the tutorial flag is
        // set. It records whether the hand cursor with the handtut image was on screen at any
        // step.
        for (int i = 0; i < 100 && editor.isTutorialTheme; i++) {
            idle(50);
            handShown |= editor.cursor.isShown() && resourceOf(editor.cursor) == R.drawable.handtut;
        }
        assertTrue(handShown);
        assertEquals(View.GONE, editor.findViewById(R.id.previewBlocker).getVisibility());
        assertEquals(View.GONE, editor.cursor.getVisibility());
        assertFalse(editor.isTutorialTheme);
        // The default true means a missing key fails the check; only a stored false passes.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(editor).getBoolean("isTutorialTheme", true));
    }

    @Test
    public void pickingThemeFromListRebuildsChain() {
        skipTutorial();
        ThemeChoose editor = openEditor().get();
        // The fragment's view is the ListView itself. It holds 16 themes, and position 1 is marked
        // on opening.
        ListView list = (ListView) editor.getFragmentManager().findFragmentById(R.id.listContainer).getView();
        assertEquals(16, list.getCount());
        assertEquals(1, list.getCheckedItemPosition());

        // Scrolls so row 4 is laid out; getChildAt counts from the first visible row, not from the
        // adapter start.
        list.setSelection(4);
        idle(100);
        View row = list.getChildAt(4 - list.getFirstVisiblePosition());
        ImageView thumbnail = row.findViewById(R.id.listThemeButton);
        assertEquals(R.drawable.thm_mono, resourceOf(thumbnail));
        // A click on the thumbnail inside the row, not only on the row, must pick the theme and
        // mark its position.
        thumbnail.performClick();

        assertEquals("thm_mono", editor.currentThema.id);
        assertEquals(4, list.getCheckedItemPosition());
        GPUImageFilter mono = editor.imgpreview.getFilter();
        assertTrue(chain(editor).contains(GPUImageGrayscaleFilter.class));

        // The test expects that picking the current theme again keeps the same filter object,
        // without a rebuild.
        list.performItemClick(row, 4, 4);
        assertSame(mono, editor.imgpreview.getFilter());
    }

    @Test
    public void spotButtonsToggleModesAndDragMovesSpot() throws Exception {
        skipTutorial();
        ThemeChoose editor = openEditor().get();
        ImageButton blur = editor.findViewById(R.id.blurbutton);
        ImageButton bright = editor.findViewById(R.id.brightbutton);

        // Each spot button toggles its flag, swaps to its off icon and drops its filter from the
        // chain; the second clicks restore both.
        blur.performClick();
        assertFalse(editor.isBlur);
        assertEquals(R.drawable.themebluroff, resourceOf(blur));
        assertFalse(chain(editor).contains(GPUImageTiltShiftFilter.class));
        bright.performClick();
        assertFalse(editor.isBright);
        assertEquals(R.drawable.themebrightoff, resourceOf(bright));
        assertFalse(chain(editor).contains(GPUImageVignetteOverlayFilter.class));
        blur.performClick();
        bright.performClick();
        assertEquals(R.drawable.themeblur, resourceOf(blur));
        assertEquals(R.drawable.themebright, resourceOf(bright));
        assertTrue(chain(editor).contains(GPUImageTiltShiftFilter.class));

        View preview = editor.imgpreview;
        long down = SystemClock.uptimeMillis();
        // A touch on the preview shows the cursor. The move comes 80 ms later, both in event time
        // and in real time.
        preview.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, editor.cursor.getVisibility());
        Thread.sleep(80);
        preview.dispatchTouchEvent(MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_MOVE, 80, 240, 0));
        // The spot is the touch point as a fraction of the preview size, e.g. x 80 on a 480-wide
        // preview gives 0.1667. The tilt-shift filter's private centre must match it.
        assertEquals(80f / preview.getWidth(), editor.blurx, 0.001);
        assertEquals(240f / preview.getHeight(), editor.blury, 0.001);
        PointF centre = ReflectionHelpers.getField(editor.spotblur, "center");
        assertEquals(editor.blurx, centre.x, 0.001);
        assertEquals(editor.blury, centre.y, 0.001);
    }

    @Test
    public void exposureSliderPanelAndBack() throws Exception {
        skipTutorial();
        ThemeChoose editor = openEditor().get();
        View panel = editor.findViewById(R.id.exposuregroup);

        editor.findViewById(R.id.exposurebutton).performClick();
        idle(700);
        assertTrue(editor.isExposure);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Only the final progress 160 is checked. It must give exposure 0.4 both on the activity
        // and in the private field of the exposure filter in the live group.
        editor.exposeek.setProgress(150);
        Thread.sleep(80);
        editor.exposeek.setProgress(160);
        assertEquals(0.4f, editor.exposure, 0.0001);
        assertTrue(((GPUImageFilterGroup) editor.imgpreview.getFilter()).getFilters().contains(editor.exposurefilter));
        assertEquals(0.4f, (float) ReflectionHelpers.getField(editor.exposurefilter, "mExposure"), 0.0001);

        // With the panel open, back closes it and returns to menu state 0 instead of finishing the
        // activity.
        editor.onBackPressed();
        idle(500);
        assertFalse(editor.isExposure);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(0, editor.menuState);
        assertFalse(editor.isFinishing());
    }

    @Test
    public void torchRedChainAndBrightSpotFlip() {
        skipTutorial();
        ThemeChoose editor = openEditor().get();
        float y = editor.blury;

        // Calls onEvent directly, as a list pick would post it. The theme at index 5 sets isRed
        // and gives exactly these seven filters in this order.
        editor.onEvent(new ThemeEvt("thema", editor.items.get(5), null, 5));
        assertTrue(editor.isRed);
        List<Class<?>> expected = new ArrayList<>();
        expected.add(GPUImageGaussianBlurFilter.class);
        expected.add(GPUImageTiltShiftFilter.class);
        expected.add(GPUImageKeepRed2.class);
        expected.add(GPUImageExposureFilter.class);
        expected.add(GPUImageVignetteOverlayFilter.class);
        expected.add(GPUImageToneCurveFilter.class);
        expected.add(GPUImageFilter.class);
        assertEquals(expected, chain(editor));

        // The bright spot's y is flipped whenever isBlur equals isRed.
        assertEquals(1 - y, spotY(editor), 0.001);
        // isRed true and isBlur now false differ, so y is not flipped.
        editor.findViewById(R.id.blurbutton).performClick();
        assertEquals(y, spotY(editor), 0.001);
        // Theme 0 clears isRed while blur stays off, so both are false and y is flipped again.
        editor.onEvent(new ThemeEvt("thema", editor.items.get(0), null, 0));
        assertFalse(editor.isRed);
        assertEquals(1 - y, spotY(editor), 0.001);
        editor.findViewById(R.id.blurbutton).performClick();
        assertEquals(y, spotY(editor), 0.001);
    }

    private static float spotY(ThemeChoose editor) {
        // spotAdjuster runs first so the spot filter's centre reflects the current flags before
        // the private field is read.
        editor.spotAdjuster();
        return ((PointF) ReflectionHelpers.getField(editor.spotlight, "mVignetteCenter")).y;
    }
}
