/*
 * Binds an array of NavItem entries to list rows that show an icon next to a name. It follows the
 * same reuse-or-inflate pattern as the other list adapters and looks up the item by the row's
 * index. The context must be an Activity for inflation to work.
 */
package com.braravia.calendariomenstrual.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braravia.calendariomenstrual.R;
import com.braravia.calendariomenstrual.adapterItems.NavItem;

public class NavItemAdapter extends ArrayAdapter<NavItem>
{
    int layoutResource;
    Context context;
    NavItem[] items;

    public NavItemAdapter(Context context, int layoutResource, NavItem[] items)
    {
        super(context, layoutResource, items);
        this.layoutResource = layoutResource;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        if (view == null) {
            LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
            view = layoutInflater.inflate(layoutResource, parent, false);
        }

        ImageView viewIcon = view.findViewById(R.id.imageViewIcon);
        TextView viewName = view.findViewById(R.id.textViewName);

        NavItem item = items[position];


        // The icon field is passed as a drawable resource id, so it must name an existing drawable
        // or the image load fails.
        viewIcon.setImageResource(item.icon);
        viewName.setText(item.name);


        return view;
    }

}
