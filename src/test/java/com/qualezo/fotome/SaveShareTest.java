/*
 * Exercises the end of the editor flow. saveWithTag moves from themes to tags, picks tag 1 through
 * onEvent, presses next again to start the save, and waits in settleSaved until the title shows
 * the saving-complete text. The tests check the saved JPEG and its scan broadcast, that share taps
 * are throttled, the back path from share to tags to themes to exit, and leaving or destroying the
 * activity while a save is running. They also cover a save that fails because the folder cannot be
 * made, and how the banner and interstitial ads behave.
 */
package com.qualezo.fotome;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;

import com.qualezo.fotome.fragment.TagsFragment;
import com.qualezo.fotome.fragment.ThemeFragment;
import com.qualezo.fotome.obj.ThemeEvt;
import com.vmax.android.ads.api.VmaxAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static com.qualezo.fotome.EditorSupport.idle;
import static com.qualezo.fotome.EditorSupport.openEditor;
import static com.qualezo.fotome.EditorSupport.settle;
import static com.qualezo.fotome.EditorSupport.skipTutorial;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Saving, sharing, going back and the ads. */
@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {

    /** Opens the editor, picks "#Happy" on the tags page and saves; returns on the share page. */
    private static ThemeChoose saveWithTag() {
        skipTutorial();
        ThemeChoose editor = openEditor().get();
        next(editor);
        // Sends the same event a tap on tags row 1 would send: the "tags" type, that item and its
        // position.
        editor.onEvent(new ThemeEvt("tags", null, editor.tagsitems.get(1), 1));
        idle(500);
        next(editor);
        // The saving title must appear as soon as next is pressed on the tags page, before the
        // save has finished.
        assertEquals(editor.getString(R.string.activity_saving), editor.title.getText().toString());
        settleSaved(editor);
        return editor;
    }

    /**
     * On the themes and tags pages the theme button acts as "next"; idle(1200) lets the page
     * change complete.
     */
    private static void next(ThemeChoose editor) {
        editor.findViewById(R.id.themeButton).performClick();
        idle(1200);
    }

    private static void settleSaved(ThemeChoose editor) {
        String complete = editor.getString(R.string.activity_savingcomplete);
        // contentEquals is used because the title text is a CharSequence. The further idle(2000)
        // lets the result page finish showing before the tests check it.
        settle(() -> complete.contentEquals(editor.title.getText()));
        idle(2000);
    }

    @Test
    public void nextOnTagsPageSavesJpegAndShowsResult() throws Exception {
        ThemeChoose editor = saveWithTag();

        File saved = new File(editor.imgresultpath);
        assertEquals("Fotome", saved.getParentFile().getName());
        // The file name must be "FM_", eight digits, "_", six digits and ".jpg".
        assertTrue(saved.getName(), saved.getName().matches("FM_\\d{8}_\\d{6}\\.jpg"));
        BufferedImage jpeg = ImageIO.read(saved);
        assertEquals(960, jpeg.getWidth());
        assertEquals(960, jpeg.getHeight());
        // The tag is placed 10 px from the right and 70 px from the bottom of the 960-pixel image.
        // For example, a 200 x 40 layer gives textX 750 and textY 850.
        assertEquals(960 - editor.textlayer.getWidth() - 10, editor.textX, 0);
        assertEquals(960 - editor.textlayer.getHeight() - 70, editor.textY, 0);
        // The logo position is asserted exactly, at 785 and 889.
        assertEquals(785, editor.logoX, 0);
        assertEquals(889, editor.logoY, 0);

        // The first broadcast must ask the media scanner to index exactly the saved file.
        Intent scan = shadowOf(editor.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.imageresultview).getVisibility());
        assertFalse(editor.isSavingProgress);
    }

    @Test
    public void shareSendsJpegThroughChooserOncePerTap() {
        ThemeChoose editor = saveWithTag();
        View share = editor.findViewById(R.id.share_all);

        // A tap must open a chooser that wraps an image/jpeg ACTION_SEND carrying imgresulturi as
        // its stream.
        share.performClick();
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(editor.imgresulturi, send.getParcelableExtra(Intent.EXTRA_STREAM));

        // A second tap right away starts nothing; after idle(1600) a tap works again, so repeat
        // taps are blocked for some window no longer than that.
        share.performClick();
        assertNull(shadowOf(editor).getNextStartedActivity());
        idle(1600);
        share.performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(editor).getNextStartedActivity().getAction());
    }

    @Test
    public void backWalksFromShareToTagsToThemesAndLeaves() {
        ThemeChoose editor = saveWithTag();

        // The first back from the share page returns to tags (menuState 1), hides the result view
        // and releases imgedit.
        editor.onBackPressed();
        idle(1200);
        assertEquals(1, editor.menuState);
        assertEquals(View.GONE, editor.findViewById(R.id.imageresultview).getVisibility());
        assertNull(editor.imgedit);
        assertTrue(editor.getFragmentManager().findFragmentById(R.id.listContainer) instanceof TagsFragment);

        editor.onBackPressed();
        idle(1200);
        assertEquals(0, editor.menuState);
        assertEquals(editor.getString(R.string.activity_theme), editor.title.getText().toString());
        assertTrue(editor.getFragmentManager().findFragmentById(R.id.listContainer) instanceof ThemeFragment);

        // On the themes page, Back finishes the activity.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backWhileSavingLeaves() {
        skipTutorial();
        ThemeChoose editor = openEditor().get();
        next(editor);
        // This second click, made on the tags page, starts the save; isSavingProgress must already
        // be true when it returns.
        editor.findViewById(R.id.themeButton).performClick();
        assertTrue(editor.isSavingProgress);
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        // Even after the activity has finished, the test waits until the running save reports
        // completion.
        settleSaved(editor);
    }

    @Test
    public void destroyWhileSavingLeavesBitmapsToTheSave() {
        skipTutorial();
        ActivityController<ThemeChoose> controller = openEditor();
        ThemeChoose editor = controller.get();
        next(editor);
        editor.onEvent(new ThemeEvt("tags", null, editor.tagsitems.get(1), 1));
        idle(500);
        editor.findViewById(R.id.themeButton).performClick();
        editor.onBackPressed();
        // Destroying the activity during a save must not recycle imgori or textlayer, because the
        // save still needs them.
        controller.pause().stop().destroy();
        assertFalse(editor.imgori.isRecycled());
        assertFalse(editor.textlayer.isRecycled());
    }

    @Test
    public void failedSaveGoesBackToTagsPage() throws Exception {
        skipTutorial();
        // A plain file named "Fotome" sits where the save folder would go, so the folder cannot be
        // created and the save fails.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Fotome").createNewFile());
        ThemeChoose editor = openEditor().get();
        next(editor);
        next(editor);
        settle(() -> editor.menuState == 1);
        idle(1200);
        assertEquals(editor.getString(R.string.activity_tags), editor.title.getText().toString());
        // After the failure the editor is back on the tags page, a save_failed toast is shown, and
        // the preview is visible again instead of the result.
        assertEquals(editor.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, editor.findViewById(R.id.imageresultview).getVisibility());
        assertEquals(View.VISIBLE, editor.imgpreview.getVisibility());
    }

    @Test
    public void bannerAndInterstitialThroughAdStandIn() {
        ThemeChoose editor = saveWithTag();
        App app = (App) editor.getApplication();
        FrameLayout banner = editor.findViewById(R.id.iklanview);
        // Ads are switched on, yet the banner holds no view after the first save.
        assertTrue(app.getIklanStatus());
        assertEquals(0, banner.getChildCount());

        // With the VmaxAdView in use here, showAd leaves the state at STATE_AD_NOT_REQUESTED and
        // only cacheAd sets it back, so the READY state checked here means an ad is cached for the
        // next show.
        editor.onBackPressed();
        idle(1200);
        assertTrue(editor.isAdsAlreadyShown);
        assertEquals(VmaxAdView.AdState.STATE_AD_READY, editor.vmaxAdViewInterstitial.getAdState());

        // After the second save the banner gets one child and sits against the bottom: y =
        // screenHeight - banner height, within 1 px.
        next(editor);
        settleSaved(editor);
        assertEquals(1, banner.getChildCount());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(editor.screenHeight - banner.getHeight(), banner.getY(), 1);

        // Leaving the share page removes the banner's child and hides the banner.
        editor.onBackPressed();
        idle(1200);
        assertEquals(0, banner.getChildCount());
        assertEquals(View.GONE, banner.getVisibility());
    }
}
