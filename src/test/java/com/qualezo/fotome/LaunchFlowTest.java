/*
 * Drives the launch path under Robolectric: CameraPreview either hands over to Tutorial or shows
 * its shutter, depending on the "showTutorial" preference. Tutorial pages through four screens,
 * and its start button turns that preference off and reopens CameraPreview. The shutter sends an
 * image-capture intent; once the camera result arrives, the written photo is cropped into the
 * App's base image and ThemeChoose is started. setShowTutorial is called before an activity is
 * built, so that activity already reads the chosen value.
 */
package com.qualezo.fotome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, tutorial, taking a photo. */
@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {

    @Before
    public void forgetEarlierStorage() {
        // FileProvider keeps its roots in a static cache; each test has its own storage folder.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Uses commit, which writes synchronously, so the value is stored before the next activity is
     * built and reads it.
     */
    private static void setShowTutorial(boolean show) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("showTutorial", show).commit();
    }

    @Test
    public void startShowsTutorialUntilItWasSeen() {
        // No preference is stored yet, so the first launch must finish itself and start Tutorial
        // instead of showing the camera.
        CameraPreview first = Robolectric.buildActivity(CameraPreview.class).setup().get();
        assertTrue(first.isFinishing());
        assertEquals(Tutorial.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // With the flag cleared, a second launch stays open, starts nothing and shows the shutter
        // button.
        setShowTutorial(false);
        CameraPreview later = Robolectric.buildActivity(CameraPreview.class).setup().get();
        assertFalse(later.isFinishing());
        assertNull(shadowOf(later).getNextStartedActivity());
        assertTrue(later.findViewById(R.id.shutterButton).isShown());
    }

    @Test
    public void tutorialPagesBackAndStart() {
        Tutorial tutorial = Robolectric.buildActivity(Tutorial.class).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.view_pager);
        // Four pages are expected, and each row of the table below gives the drawable, title
        // string and description string for the page at that index.
        assertEquals(4, pager.getAdapter().getCount());
        int[][] pages = {
                {R.drawable.tutorial1, R.string.tutorial_title, R.string.tutorial_page1_title},
                {R.drawable.tutorial3, R.string.tutorial_page3_title, R.string.tutorial_page3_desc},
                {R.drawable.tutorial3b, R.string.tutorial_page3b_title, R.string.tutorial_page3b_desc},
                {R.drawable.tutorial4, R.string.tutorial_page4_title, R.string.tutorial_page4_desc}};
        for (int i = 0; i < 4; i++) {
            // instantiateItem builds each page view directly, so every page is checked without
            // scrolling the pager to it.
            View page = (View) pager.getAdapter().instantiateItem(pager, i);
            ImageView image = page.findViewById(R.id.image_view);
            assertEquals(pages[i][0], shadowOf(image.getDrawable()).getCreatedFromResId());
            assertEquals(tutorial.getString(pages[i][1]), ((TextView) page.findViewById(R.id.titleText)).getText().toString());
            assertEquals(tutorial.getString(pages[i][2]), ((TextView) page.findViewById(R.id.descText)).getText().toString());
        }

        View start = tutorial.findViewById(R.id.startButton);
        // The start button must stay invisible on the third page (index 2) and appear only on the
        // last one (index 3).
        pager.setCurrentItem(2);
        assertEquals(View.INVISIBLE, start.getVisibility());
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, start.getVisibility());

        pager.setCurrentItem(2);
        // Back moves one page toward the start, here from index 2 to 1, and finishes the activity
        // only when pressed on page 0.
        tutorial.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        tutorial.onBackPressed();
        assertTrue(tutorial.isFinishing());

        // A fresh Tutorial proves the start button works from the first page, without paging to
        // the end first.
        Tutorial again = Robolectric.buildActivity(Tutorial.class).setup().get();
        again.findViewById(R.id.startButton).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(again).getBoolean("showTutorial", true));
        Intent camera = shadowOf(again).getNextStartedActivity();
        assertEquals(CameraPreview.class.getName(), camera.getComponent().getClassName());
        // Both flags together make CameraPreview the only activity in a new task, so Back from the
        // camera cannot return to the tutorial.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, camera.getFlags());
        assertTrue(again.isFinishing());
    }

    @Test
    public void photoBecomesCentreSquareBaseImage() throws Exception {
        setShowTutorial(false);
        CameraPreview camera = Robolectric.buildActivity(CameraPreview.class).setup().get();
        camera.findViewById(R.id.shutterButton).performClick();
        // The shutter uses startActivityForResult, so the capture intent is read from the
        // for-result list.
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri must come from the "fotome" path of the app's content provider, which is
        // why each test starts with an empty provider cache.
        assertEquals("fotome", output.getPathSegments().get(0));

        // The camera app writes a landscape photo and returns.
        try (OutputStream out = camera.getContentResolver().openOutputStream(output)) {
            // A blank 1200 x 800 JPEG is written through the content resolver to the Uri the
            // activity handed out.
            ImageIO.write(new BufferedImage(1200, 800, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        // The result carries no data intent, so the activity has to read the photo from the Uri it
        // supplied itself.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);

        Bitmap base = ((App) camera.getApplication()).getBaseImage();
        // The centre square of 1200 x 800 is 800 x 800, starting at x = (1200 - 800) / 2 = 200, y
        // = 0, and it is then scaled up to 960 x 960.
        assertEquals(960, base.getWidth());
        assertEquals(960, base.getHeight());
        // Robolectric records the crop in the bitmap's description, so the 200,0 offset and the
        // 800 size can be checked there; the description doubles as the failure message.
        assertTrue(shadowOf(base).getDescription(), shadowOf(base).getDescription().contains("at (200,0) with width 800 and height 800"));
        assertEquals(ThemeChoose.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelledPhotoStaysOnCamera() {
        setShowTutorial(false);
        CameraPreview camera = Robolectric.buildActivity(CameraPreview.class).setup().get();
        camera.findViewById(R.id.shutterButton).performClick();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;

        // A cancelled capture must leave no base image behind.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_CANCELED, null);

        assertNull(((App) camera.getApplication()).getBaseImage());
        // The next started activity is still expected to be the capture intent, and the camera
        // activity must not finish.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(camera).peekNextStartedActivity().getAction());
        assertFalse(camera.isFinishing());
    }
}
