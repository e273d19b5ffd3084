/*
 * Binds an array of ConfigItem entries to list rows, each showing a name and a value. getView
 * reuses the recycled row when the list offers one and otherwise inflates the layout with the
 * hosting Activity's inflater. It then fills the two text views from the item at the same index.
 */
package com.braravia.calendariomenstrual.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.braravia.calendariomenstrual.R;
import com.braravia.calendariomenstrual.adapterItems.ConfigItem;

public class ConfigItemAdapter extends ArrayAdapter<ConfigItem>
{
    private int layoutResource;
    private Context context;
    private ConfigItem[] items;

    public ConfigItemAdapter(Context context, int layoutResource, ConfigItem[] items)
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
            // The context is cast to Activity, so building this adapter with any other kind of
            // Context fails here with a ClassCastException on the first inflate.
            LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
            view = layoutInflater.inflate(layoutResource, parent, false);
        }

        ConfigItem item = items[position];

        TextView viewValue = view.findViewById(R.id.elementValue);
        TextView viewName = view.findViewById(R.id.elementName);

        viewName.setText(item.name);

        viewValue.setText(item.value);

        return view;
    }
}
