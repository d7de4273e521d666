package com.qualezo.fotome.fragment;

import android.net.Uri;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.qualezo.fotome.ThemeChoose;
import com.qualezo.fotome.obj.Tags;
import com.qualezo.fotome.obj.ThemeEvt;

import java.util.ArrayList;

/**
 * The tag list of ThemeChoose, with the current tag marked. A pick posts a "tags" ThemeEvt with
 * the Tags object from the activity's tagsitems.
 */
public class TagsFragment extends PickListFragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /** Used by the FragmentManager when it recreates the fragment; the position is in the arguments. */
    public TagsFragment() {
    }

    public TagsFragment(int pos) {
        super(pos);
    }

    @Override
    ListAdapter createAdapter(ThemeChoose activity) {
        ArrayList<String> names = new ArrayList<>();
        for (Tags tags : activity.tagsitems) {
            names.add(tags.name);
        }
        return new ArrayAdapter<>(activity, android.R.layout.simple_list_item_activated_1, names);
    }

    @Override
    ThemeEvt pickEvent(ThemeChoose activity, int position) {
        return new ThemeEvt("tags", null, activity.tagsitems.get(position), position);
    }

    /**
     * Unmarks the list, for a tag that the user wrote.
     */
    public void clearSelection() {
        getArguments().putInt("pos", -1);
        list.clearChoices();
        list.requestLayout();
    }
}
