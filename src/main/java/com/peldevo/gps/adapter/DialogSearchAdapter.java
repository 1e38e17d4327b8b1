/*
 * Lists SearchItem entries in the platform's two-line list row, with the title on the first line
 * and the address on the second. Recycled rows carry a ViewHolder in their tag.
 */
package com.peldevo.gps.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldevo.gps.object.SearchItem;

import java.util.List;

public class DialogSearchAdapter extends ArrayAdapter<SearchItem>{

    static class ViewHolder {
        protected TextView tv1;
        protected TextView tv2;
    }

    private Activity context;

    public DialogSearchAdapter(Activity context, List<SearchItem> listItem) {
        super(context, android.R.layout.simple_list_item_2, listItem);
        this.context = context;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            // Inflated with a null parent, so layout params from the row's root XML are not
            // applied from a parent.
            view = inflater.inflate(android.R.layout.simple_list_item_2, null);

            viewHolder = new ViewHolder();
            view.setTag(viewHolder);
        }
        // For a new row this returns the holder just set, and for a recycled row it returns the
        // holder from its earlier use.
        viewHolder = (ViewHolder) view.getTag();
        // The two text views are looked up again on every call, including for recycled rows.
        viewHolder.tv1 = view.findViewById(android.R.id.text1);
        viewHolder.tv2 = view.findViewById(android.R.id.text2);
        SearchItem item = getItem(position);
        viewHolder.tv1.setText(item.getTitle());
        viewHolder.tv2.setText(item.getAddress());
        return view;
    }
}
