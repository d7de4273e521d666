package com.qualezo.fotome.fragment;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qualezo.fotome.ThemeChoose;
import com.qualezo.fotome.obj.ThemaAdapter;
import com.qualezo.fotome.obj.ThemeEvt;

import de.greenrobot.event.EventBus;

/**
 * The theme list of ThemeChoose, with the current theme marked. A pick posts a "thema" ThemeEvt.
 */
public class ThemeFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /** Used by the FragmentManager when it recreates the fragment; the position is in the arguments. */
    public ThemeFragment() {
    }

    public ThemeFragment(int pos) {
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ThemeChoose activity = (ThemeChoose) getActivity();
        ListView list = new ListView(activity);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ThemaAdapter(activity, activity.items));
        int pos = getArguments().getInt("pos");
        list.setItemChecked(pos, true);
        list.setSelection(pos);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Kept in the arguments, so a recreated list marks the current pick.
                getArguments().putInt("pos", position);
                EventBus.getDefault().post(new ThemeEvt("thema", activity.items.get(position), null, position));
            }
        });
        return list;
    }
}
