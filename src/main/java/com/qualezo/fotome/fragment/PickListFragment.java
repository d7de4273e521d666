package com.qualezo.fotome.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qualezo.fotome.ThemeChoose;
import com.qualezo.fotome.obj.ThemeEvt;

import de.greenrobot.event.EventBus;

/**
 * A list of ThemeChoose with the current pick marked; a pick posts the subclass's ThemeEvt.
 * The marked position is kept in the arguments, so a list that the FragmentManager recreates
 * marks the current pick.
 */
abstract class PickListFragment extends Fragment {
    ListView list;

    PickListFragment() {
    }

    PickListFragment(int pos) {
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        setArguments(args);
    }

    abstract ListAdapter createAdapter(ThemeChoose activity);

    abstract ThemeEvt pickEvent(ThemeChoose activity, int position);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ThemeChoose activity = (ThemeChoose) getActivity();
        list = new ListView(activity);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(createAdapter(activity));
        int pos = getArguments().getInt("pos");
        if (pos >= 0) {
            list.setItemChecked(pos, true);
            list.setSelection(pos);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getArguments().putInt("pos", position);
                EventBus.getDefault().post(pickEvent(activity, position));
            }
        });
        return list;
    }
}
