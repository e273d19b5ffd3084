/*
 * Lists notes grouped by month, where header entries mark each month and ordinary entries show a
 * note's truncated text and date. getView styles a row as a header or a note depending on the
 * item's isHeader flag. Each note row's delete button opens a confirmation dialog. On confirm, the
 * dialog removes the stored note for that day from the MainActivity's database and asks the
 * activity to refresh pages 2 and 1. setData swaps in a new array, and getCount follows that
 * array.
 */
package com.braravia.calendariomenstrual.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braravia.calendariomenstrual.R;
import com.braravia.calendariomenstrual.activities.MainActivity;
import com.braravia.calendariomenstrual.adapterItems.NoteItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NoteItemAdapter extends ArrayAdapter<NoteItem>
{
    private Context context;
    private int layoutResource;
    private NoteItem[] noteItems = null;
    private DateFormat dateFormat;
    /**
     * Header rows use this format to show the full month name and a four-digit year of the first
     * note's timestamp.
     */
    private SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy");

    public NoteItemAdapter(Context context, int layoutResource, NoteItem[] items, DateFormat dateFormat)
    {
        super(context, layoutResource, items);
        this.layoutResource = layoutResource;
        this.context = context;
        this.noteItems = items;
        this.dateFormat = dateFormat;
    }

    /**
     * Headers and notes are two view types, so a recycled header row, with its header styling,
     * is never bound to a note.
     */
    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Type 1 marks header rows and type 0 marks note rows, matching the two types declared
        // above.
        return noteItems[position].isHeader ? 1 : 0;
    }

    @Override
    public int getCount()
    {
        // The count comes from the current array rather than the superclass, so the length of an
        // array replaced by setData is what the list sees.
        return noteItems.length;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent)
    {
        View view = convertView;
        if (view == null)
        {
            LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
            view = layoutInflater.inflate(layoutResource, parent, false);
        }



        final NoteItem noteItem = noteItems[position];

        TextView viewDate = view.findViewById(R.id.elementDate);
        TextView viewSummary = view.findViewById(R.id.elementSummary);
        ImageButton deleteButton = view.findViewById(R.id.deleteButton);

        if(noteItem.isHeader)
        {
            // Header rows get list-level layout params before any text styling is applied.
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT, 1));
            viewSummary.setText(viewDate.getText());
            viewSummary.setTextColor(Color.parseColor("#009688"));
            viewSummary.setAllCaps(true);
            viewSummary.setTextSize(12);

            // This month-and-year text replaces the summary set a few lines earlier, so the header
            // shows only the formatted month.
            viewSummary.setText(monthFormat.format(new Date(noteItem.dateMillis)));

            viewDate.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);

            // The first header sits at the top with no margin. Later headers get a 60-pixel top
            // margin to separate one month's block from the previous one.
            if (position != 0)
            {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                lp.setMargins(0, 60, 0, 0);
                viewSummary.setLayoutParams(lp);
            }

            view.setMinimumHeight(21);
            view.setBackgroundResource(0);
            // Disabling the row keeps the header from reacting to taps, and clearing the
            // background removes the pressed highlight.
            view.setEnabled(false);
        }
        else
        {
            String shortName;
            // Names longer than 16 characters are cut to their first 16 and given "..." at the
            // end, so a 20-character name shows as 19 characters. Names of 16 characters or fewer
            // appear whole.
            if (noteItem.name.length() > 16)
                shortName = noteItem.name.substring(0, Math.min(noteItem.name.length(), 16)) + "...";
            else
                shortName = noteItem.name;

            // Line breaks are turned into spaces so a multi-line note still fits on the single
            // summary line.
            viewSummary.setText(shortName.replace(System.getProperty("line.separator"), " "));
            viewDate.setText(dateFormat.format(new Date(noteItem.dateMillis)));
        }

        // A listener is attached on every row. On header rows the button is hidden, so it cannot
        // be tapped there.
        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is not cancelable, so only its two buttons close it.
                new MaterialDialog.Builder(context)
                        .title(context.getString(R.string.note_delete_from_day_title) + " " + dateFormat.format(new Date(noteItem.dateMillis)))
                        .content(context.getString(R.string.note_confirm_delete))
                        .cancelable(false)
                        .positiveText(context.getString(R.string.delete))
                        .negativeText(context.getString(R.string.cancel))
                        .onPositive(new MaterialDialog.SingleButtonCallback()
                        {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which)
                            {
                                // Notes are stored keyed by date in seconds, so the millisecond
                                // timestamp is divided by 1000. For example, 86400000 ms becomes
                                // 86400. The select checks whether a note exists for that day
                                // before the delete runs.
                                Cursor cursor = ((MainActivity)context).getDB().rawQuery("SELECT content FROM Notes WHERE date='" + (noteItem.dateMillis / 1000) + "'", null);

                                // The delete and the confirmation toast happen only when a
                                // matching row was found. If nothing matches, the dialog just
                                // closes and the refresh below still runs.
                                if(cursor.moveToFirst())
                                {
                                    ((MainActivity)context).getDB().execSQL("DELETE FROM Notes WHERE date='" + (noteItem.dateMillis / 1000) + "'");
                                    Toast.makeText(context, context.getString(R.string.note_deleted), Toast.LENGTH_SHORT).show();
                                }

                                // After closing the cursor, the activity redraws page 2 and then
                                // page 1, the notes and calendar pages in the pager's order, so
                                // both stop showing the deleted note.
                                cursor.close();

                                ((MainActivity)context).refreshFragment(2);
                                ((MainActivity)context).refreshFragment(1);
                            }
                        })
                        .dismissListener(new DialogInterface.OnDismissListener()
                        {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface)
                            {
                                // The dismiss listener fires on either button and asks for the
                                // same refresh. Any exception from the activity during the refresh
                                // is caught and printed, so closing the dialog never crashes the
                                // app.
                                try
                                {
                                    ((MainActivity)context).refreshFragment(2);
                                    ((MainActivity)context).refreshFragment(1);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .show();
            }
        });

        return view;
    }

    /**
     * Replaces the backing array and tells the list to rebuild its rows from the new data.
     */
    public void setData(NoteItem[] data)
    {
        this.noteItems = data;
        notifyDataSetChanged();
    }
}
