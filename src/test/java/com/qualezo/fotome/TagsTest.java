/*
 * Covers the tags page of ThemeChoose. openTags presses next and returns the ListView in
 * listContainer, pick scrolls a row into view and clicks it, and openWriteDialog opens the dialog
 * that holds the writeinput field. The tests check which buttons the tags page shows, and that
 * picking a tag draws a text layer at the bottom right while row 0 removes it. They also check
 * that a tag the user writes gets a "#" prefix, clears the list's checked row and sets
 * currentTagsPos to -1.
 */
package com.qualezo.fotome;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.qualezo.fotome.EditorSupport.idle;
import static com.qualezo.fotome.EditorSupport.openEditor;
import static com.qualezo.fotome.EditorSupport.skipTutorial;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The tags page and the user's own tag. */
@RunWith(RobolectricTestRunner.class)
public class TagsTest {

    private static ListView openTags(ThemeChoose editor) {
        editor.findViewById(R.id.themeButton).performClick();
        idle(1000);
        return (ListView) editor.getFragmentManager().findFragmentById(R.id.listContainer).getView();
    }

    /**
     * setSelection scrolls the row into view first, because a ListView only has child views for
     * its visible rows.
     */
    private static void pick(ListView list, int position) {
        list.setSelection(position);
        idle(100);
        // The child index is the row position minus the first visible position; for example, row
        // 20 with row 15 at the top is child 5.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        idle(500);
    }

    private static EditText openWriteDialog(ThemeChoose editor) {
        editor.writeButton.performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.writeinput);
    }

    @Test
    public void nextShowsTagsAndPickDrawsTagBottomRight() {
        skipTutorial();
        ThemeChoose editor = openEditor().get();
        ListView list = openTags(editor);
        assertEquals(1, editor.menuState);
        assertEquals(editor.getString(R.string.activity_tags), editor.title.getText().toString());
        assertEquals(View.VISIBLE, editor.writeButton.getVisibility());
        assertEquals(View.GONE, editor.blurButton.getVisibility());
        assertEquals(View.GONE, editor.brightButton.getVisibility());
        assertEquals(View.GONE, editor.exposureButton.getVisibility());
        // The list has 31 rows, and row 0 (no tag) is checked when the page opens.
        assertEquals(31, list.getCount());
        assertEquals(0, list.getCheckedItemPosition());

        pick(list, 1);
        assertSame(editor.tagsitems.get(1), editor.currentTags);
        assertNotNull(editor.textlayer);
        // The same rule as for saving applies: 10 px from the right and 70 px from the bottom of
        // the 960-pixel image.
        assertEquals(960 - editor.textlayer.getWidth() - 10, editor.textX, 0);
        assertEquals(960 - editor.textlayer.getHeight() - 70, editor.textY, 0);
        // The on-screen layer sits at scaledTextX and is fully opaque (alpha 255).
        assertEquals(editor.scaledTextX, editor.textLayerView.getX(), 0.01);
        assertEquals(255, editor.textLayerView.getImageAlpha());

        // Row 0 removes the text layer and moves its view to screenWidth, past the right edge of
        // the screen.
        pick(list, 0);
        assertNull(editor.textlayer);
        assertEquals(editor.screenWidth, editor.textLayerView.getX(), 1);
    }

    @Test
    public void ownTagIsDrawnAndPrefilled() {
        skipTutorial();
        ThemeChoose editor = openEditor().get();
        ListView list = openTags(editor);
        pick(list, 3);

        // The dialog is prefilled with the picked tag's name without the "#": row 3 gives "Cute".
        EditText input = openWriteDialog(editor);
        assertEquals("Cute", input.getText().toString());
        input.setText("Beach");
        // The done button closes the dialog, stores "#Beach", clears the checked row and sets
        // currentTagsPos to -1.
        ShadowDialog.getLatestDialog().findViewById(R.id.writedonebutton).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("#Beach", editor.currentTags.text);
        assertNotNull(editor.textlayer);
        assertEquals(ListView.INVALID_POSITION, list.getCheckedItemPosition());
        assertEquals(-1, editor.currentTagsPos);

        input = openWriteDialog(editor);
        assertEquals("Beach", input.getText().toString());
        // A blank entry confirmed from the keyboard closes the dialog but keeps the earlier
        // "#Beach" tag.
        input.setText("   ");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("#Beach", editor.currentTags.text);

        // After row 0 is picked, the dialog opens empty.
        pick(list, 0);
        assertEquals("", openWriteDialog(editor).getText().toString());
    }

    @Test
    public void keyboardActionDrawsOwnTag() {
        skipTutorial();
        ThemeChoose editor = openEditor().get();
        openTags(editor);
        EditText input = openWriteDialog(editor);
        // The keyboard's done action alone must apply the tag. The space inside the text is kept,
        // the text gains a "#" and the name stays without it.
        input.setText("Sunny day");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog.isShowing());
        assertEquals("#Sunny day", editor.currentTags.text);
        assertEquals("Sunny day", editor.currentTags.name);
        assertTrue(editor.textlayer != null && editor.currentTagsPos == -1);
    }
}
