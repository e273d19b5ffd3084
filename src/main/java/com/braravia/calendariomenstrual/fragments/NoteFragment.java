/*
 * Shows the Notes table newest first in a list grouped by month. A header item is inserted
 * wherever the month or year changes. The list is expanded to its full content height. Tapping a
 * note loads its text into a reused dialog. Saving updates that note only if its row still exists.
 * Saving or closing refreshes this list and asks MainActivity to refresh fragment 1.
 */
package com.braravia.calendariomenstrual.fragments;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braravia.calendariomenstrual.MenstruacionApplication;
import com.braravia.calendariomenstrual.R;
import com.braravia.calendariomenstrual.activities.MainActivity;
import com.braravia.calendariomenstrual.adapterItems.NoteItem;
import com.braravia.calendariomenstrual.adapters.NoteItemAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NoteFragment extends BaseFragment {

    ListView noteList;

    NoteItemAdapter noteAdapter;

    /**
     * Inflated once in onCreateView. Every note dialog reuses it, so its EditText is refilled on
     * each tap.
     */
    LinearLayout dayNoteView;

    CardView noteListCard;

    RelativeLayout emptyNoteWarning;

    /**
     * A flat list of header and note items whose positions match the adapter. It is cleared and
     * rebuilt on each refresh.
     */
    List<NoteItem> notes = new ArrayList<>();

    /**
     * Sizes the ListView to show every row without scrolling. It measures each row the adapter
     * produces and adds the dividers between rows. For example, 3 rows of 100 px with a 2 px
     * divider give 300 + 2 × 2 = 304.
     */
    public void justifyListViewHeightBasedOnChildren(ListView listView) {
        Adapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;

        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            // Both measure specs are 0, which means UNSPECIFIED, so each row reports its natural
            // height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams par = listView.getLayoutParams();
        par.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(par);
        listView.requestLayout();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_note, container, false);

        dayNoteView = (LinearLayout) inflater.inflate(R.layout.dialog_day_note,
                (ViewGroup) result, false);

        return result;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noteList = view.findViewById(R.id.noteList);
        noteListCard = view.findViewById(R.id.noteListCard);
        emptyNoteWarning = view.findViewById(R.id.emptyNoteListWarning);

        refresh();
    }

    @Override
    public void refresh() {
        Log.w("Pager", "Refrescar notas");
        Date prevDate, currDate;
        Cursor dbCursor = ((MainActivity)getActivity()).getDB().rawQuery("SELECT content, date FROM Notes ORDER BY date DESC", null);
        // currDate starts at the current time so prevDate is non-null on the first row. The first
        // row gets a header through isFirst anyway.
        currDate = new Date();
        Calendar d1 = Calendar.getInstance();
        Calendar d2 = Calendar.getInstance();

        notes.clear();

        if(dbCursor.getCount() > 0) {
            // An earlier refresh with no notes may have hidden the list.
            noteListCard.setVisibility(View.VISIBLE);
            emptyNoteWarning.setVisibility(View.GONE);
            dbCursor.moveToFirst();

            while(!dbCursor.isAfterLast()) {

                prevDate = currDate;
                currDate = new Date(dbCursor.getLong(1) * 1000);

                d1.setTime(currDate);
                d2.setTime(prevDate);
                // Rows come newest first, so one header precedes each month-and-year group. For
                // months 3, 3, 2 the list becomes header, note, note, header, note.
                if(dbCursor.isFirst() || d1.get(Calendar.MONTH) != d2.get(Calendar.MONTH)
                        || d1.get(Calendar.YEAR) != d2.get(Calendar.YEAR)) {
                    // Header items carry the fixed content "f" and the date of the note that opens
                    // the group.
                    notes.add(new NoteItem("f", currDate, true));
                }

                notes.add(new NoteItem(dbCursor.getString(0), currDate, false));
                dbCursor.moveToNext();
            }
        } else {
            // With no notes, the card is hidden and the empty warning is shown instead.
            noteListCard.setVisibility(View.GONE);
            emptyNoteWarning.setVisibility(View.VISIBLE);
        }

        dbCursor.close();

        // Converts notes to an array, which is passed to the adapter constructor and again through
        // setData.
        NoteItem[] data = notes.toArray(new NoteItem[notes.size()]);
        DateFormat df = MenstruacionApplication.getDateFormat();

        noteAdapter = new NoteItemAdapter(
                getActivity(),
                R.layout.note_item_row,
                data, df
        );

        noteList.setAdapter(noteAdapter);
        noteAdapter.setData(data);
        // Runs after the adapter is set, because it measures rows through listView.getAdapter().
        justifyListViewHeightBasedOnChildren(noteList);
        noteList.requestLayout();

        // A new click listener replaces the old one on each refresh.
        noteList.setOnItemClickListener(new NoteItemClickListener());
        // Clears the dirty flag inherited from BaseFragment now that the list is current.
        dirty = false;
    }

    private class NoteItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

            // Header rows do nothing when tapped.
            if(notes.get(position).isHeader) return;

            // Notes are identified by their date in seconds, which is used as the lookup key.
            final long dateSeconds = notes.get(position).date.getTime() / 1000;
            Cursor cursor = ((MainActivity)getActivity()).getDB().rawQuery("SELECT content FROM Notes WHERE date='" + dateSeconds + "'", null);
            String dayNote;
            // With no matching row, the dialog opens empty.
            if(cursor.moveToFirst()) {
                dayNote = cursor.getString(0);
            } else {
                dayNote = "";
            }
            cursor.close();

            DateFormat df = MenstruacionApplication.getDateFormat();
            final EditText editText = dayNoteView.findViewById(R.id.text);
            editText.setText(dayNote);
            // Puts the cursor at the end of the loaded text.
            editText.setSelection(dayNote.length());

            new MaterialDialog.Builder(getActivity())
                    .title(getString(R.string.note_day_title) + " " +
                            df.format(new Date(notes.get(position).dateMillis)))
                    .customView(dayNoteView, true)
                    .positiveText(getString(R.string.save))
                    .negativeText(getString(R.string.cancel))
                    .cancelable(false)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            try {
                                // Re-queries at save time. The note is updated only if its row
                                // still exists; no row is inserted here.
                                Cursor cursor = ((MainActivity)getActivity()).getDB().
                                        rawQuery("SELECT content FROM Notes WHERE date='" +
                                                dateSeconds + "'", null);
                                if (cursor.moveToFirst()) {
                                    ((MainActivity) getActivity()).getDB().
                                            execSQL("UPDATE Notes SET content=? WHERE date=?",
                                                    new String[]{editText.getText()
                                                            .toString(), String.valueOf(dateSeconds)});
                                }
                                cursor.close();
                                refresh();
                                ((MainActivity) getActivity()).refreshFragment(1);
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            try {
                                // Refreshes on every close, including Cancel, which the positive
                                // callback does not cover.
                                refresh();
                                ((MainActivity)getActivity()).refreshFragment(1);
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .show();
        }
    }
}
