/*
 * Checks that ThemeChoose keeps its editor state across recreation. rotate recreates the activity
 * through its controller and returns the new instance once isPreviewReady holds, and list fetches
 * the ListView of whatever fragment currently fills listContainer. The first test sets values on
 * the themes page, rotates, then moves to the tags page and rotates again. The second test blocks
 * the temp-file path, to show that the image is kept even when no temp file can be written.
 */
package com.qualezo.fotome;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.qualezo.fotome.fragment.TagsFragment;
import com.qualezo.fotome.fragment.ThemeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static com.qualezo.fotome.EditorSupport.idle;
import static com.qualezo.fotome.EditorSupport.openEditor;
import static com.qualezo.fotome.EditorSupport.settle;
import static com.qualezo.fotome.EditorSupport.skipTutorial;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The editor keeps its state when the phone turns. */
@RunWith(RobolectricTestRunner.class)
public class RotationTest {

    /**
     * After recreate, the activity passed in is the old instance; only controller.get() returns
     * the live one, so callers must use the returned editor.
     */
    private static ThemeChoose rotate(ActivityController<ThemeChoose> controller) {
        controller.recreate();
        ThemeChoose editor = controller.get();
        // Waits until the rebuilt editor reports its preview as ready, so the assertions do not
        // read half-restored state.
        settle(() -> editor.isPreviewReady);
        return editor;
    }

    private static ListView list(ThemeChoose editor) {
        return (ListView) editor.getFragmentManager().findFragmentById(R.id.listContainer).getView();
    }

    @Test
    public void recreatedEditorKeepsPageThemeSpotTagAndImage() {
        skipTutorial();
        ActivityController<ThemeChoose> controller = openEditor();
        ThemeChoose editor = controller.get();
        // Row 4 of the theme list is the theme expected back as "thm_mono" at position 4 after the
        // rotation.
        list(editor).performItemClick(null, 4, 4);
        // These fields are set directly to distinct values, so each one can be told apart once it
        // is restored.
        editor.blurx = .7f;
        editor.blury = .3f;
        editor.exposure = .2f;

        editor = rotate(controller);
        // Before recreation the image is stored in a file ending in FM_temp.tmp, and imgori comes
        // back at the full 960-pixel width.
        assertTrue(editor.imgpath.endsWith("FM_temp.tmp"));
        assertEquals(960, editor.imgori.getWidth());
        assertEquals(0, editor.menuState);
        assertEquals("thm_mono", editor.currentThema.id);
        assertEquals(4, editor.currentThemaPos);
        assertEquals(.7f, editor.blurx, 0);
        assertEquals(.3f, editor.blury, 0);
        assertEquals(.2f, editor.exposure, 0);
        assertTrue(editor.getFragmentManager().findFragmentById(R.id.listContainer) instanceof ThemeFragment);
        assertEquals(4, list(editor).getCheckedItemPosition());

        editor.findViewById(R.id.themeButton).performClick();
        idle(1200);
        list(editor).performItemClick(null, 3, 3);
        idle(500);
        // The text layer's on-screen x is recorded now so it can be compared, within 0.01, after
        // the second rotation.
        float textX = editor.textLayerView.getX();

        editor = rotate(controller);
        assertEquals(1, editor.menuState);
        assertEquals(editor.getString(R.string.activity_tags), editor.title.getText().toString());
        assertEquals(View.VISIBLE, editor.writeButton.getVisibility());
        // Row 3 on the tags page is "#Cute", and the restored list must still have that row
        // checked.
        assertEquals("#Cute", editor.currentTags.text);
        assertNotNull(editor.textlayer);
        assertEquals(textX, editor.textLayerView.getX(), 0.01);
        assertTrue(editor.getFragmentManager().findFragmentById(R.id.listContainer) instanceof TagsFragment);
        assertEquals(3, list(editor).getCheckedItemPosition());
    }

    @Test
    public void unwritableTempFileStillKeepsImageOnRotate() {
        skipTutorial();
        ActivityController<ThemeChoose> controller = openEditor();
        // mkdirs puts a directory at the temp-file path, so no file can be written there;
        // assertTrue makes sure this setup really happened.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Fotome/FM_temp.tmp").mkdirs());

        ThemeChoose editor = rotate(controller);
        // With no temp file, imgpath is expected to be empty, yet the 960-pixel image must survive
        // the rotation without being recycled.
        assertEquals("", editor.imgpath);
        assertEquals(960, editor.imgori.getWidth());
        assertFalse(editor.imgori.isRecycled());
    }
}
