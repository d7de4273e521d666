package com.qualezo.fotome.fragment;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.qualezo.fotome.ThemeChoose;
import com.qualezo.fotome.obj.Tags;
import com.qualezo.fotome.obj.ThemeEvt;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * The tag list of ThemeChoose, with the current tag marked. A pick posts a "tags" ThemeEvt with
 * the Tags object from the activity's tagsitems.
 */
public class TagsFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private ListView list;

    /** Used by the FragmentManager when it recreates the fragment; the position is in the arguments. */
    public TagsFragment() {
    }

    public TagsFragment(int pos) {
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ThemeChoose activity = (ThemeChoose) getActivity();
        ArrayList<String> names = new ArrayList<>();
        for (Tags tags : activity.tagsitems) {
            names.add(tags.name);
        }
        list = new ListView(activity);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_activated_1, names));
        int pos = getArguments().getInt("pos");
        if (pos >= 0) {
            list.setItemChecked(pos, true);
            list.setSelection(pos);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Kept in the arguments, so a recreated list marks the current pick.
                getArguments().putInt("pos", position);
                EventBus.getDefault().post(new ThemeEvt("tags", null, activity.tagsitems.get(position), position));
            }
        });
        return list;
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
