package com.qualezo.fotome.fragment;

import android.net.Uri;
import android.widget.ListAdapter;

import com.qualezo.fotome.ThemeChoose;
import com.qualezo.fotome.obj.ThemaAdapter;
import com.qualezo.fotome.obj.ThemeEvt;

/**
 * The theme list of ThemeChoose, with the current theme marked. A pick posts a "thema" ThemeEvt.
 */
public class ThemeFragment extends PickListFragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /** Used by the FragmentManager when it recreates the fragment; the position is in the arguments. */
    public ThemeFragment() {
    }

    public ThemeFragment(int pos) {
        super(pos);
    }

    @Override
    ListAdapter createAdapter(ThemeChoose activity) {
        return new ThemaAdapter(activity, activity.items);
    }

    @Override
    ThemeEvt pickEvent(ThemeChoose activity, int position) {
        return new ThemeEvt("thema", activity.items.get(position), null, position);
    }
}
