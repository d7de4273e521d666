/*
 * Fills each list row with a theme's label and a thumbnail whose drawable is found by reflection
 * from the theme id. Rows are reused through convertView when the list supplies one. A tap on the
 * thumbnail is forwarded to the enclosing AdapterView as an ordinary item click, so the list's
 * item listener handles it.
 */
package com.qualezo.fotome.obj;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualezo.fotome.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ThemaAdapter extends ArrayAdapter<Thema> {
    public ThemaAdapter(Context context, ArrayList<Thema> themas) {
        super(context, 0, themas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Thema thema = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.theme_listview, parent, false);
        }
        int id = 0;
        ImageView themebutton = (ImageView) convertView.findViewById(R.id.listThemeButton);

        TextView themetext = (TextView) convertView.findViewById(R.id.listThemeText);

        try {
            // The drawable is looked up as a static R.drawable field named after the lowercased
            // id, e.g. id "Sepia" gives field "sepia"; a missing field or a null id throws, gets
            // logged, and leaves id at 0.
            Class<R.drawable> res = R.drawable.class;
            Field field = res.getField(thema.id.toLowerCase());
            id = field.getInt(null);
        }
        catch (Exception e) {
            Log.e("MyTag", "Failure to get drawable id.", e);
        }

        // Zero means no drawable matched, so the row falls back to the thm_original image.
        if(id!=0) {
            themebutton.setImageResource(id);
        } else {
            themebutton.setImageResource(R.drawable.thm_original);
        }

        themetext.setText(thema.label);
        themebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("item clicked", thema.id);
                // The thumbnail takes the touch, so it picks the row as the list would.
                ((AdapterView<?>) parent).performItemClick((View) v.getParent(), position, getItemId(position));
            }
        });

        // Return the completed view to render on screen
        return convertView;
    }

}
