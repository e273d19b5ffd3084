/*
 * Shows a month calendar through a Caldroid child fragment and colors its days from the app's
 * SQLite tables. Recorded period days are red, three predicted periods are yellow, and each
 * ovulation day is dark pink with two pink days on each side; days with a note get a note
 * drawable. Every recoloring goes through refresh, which reloads the period and cycle lengths from
 * Params before reading Notes and Days. Tapping a date opens a dialog that loads, edits and saves
 * that day's note, then recolors the calendar and asks MainActivity to refresh fragment 2.
 * Caldroid's own state is saved and restored under one bundle key when the fragment is recreated.
 */
package com.braravia.calendariomenstrual.fragments;

import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braravia.calendariomenstrual.MenstruacionApplication;
import com.braravia.calendariomenstrual.R;
import com.braravia.calendariomenstrual.activities.MainActivity;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class CalendarFragment extends BaseFragment {
	/**
	 * Length of a period in days. It starts at 0, which paints no period or predicted days until
	 * Params supplies a value.
	 */
	private int periodDuration;
	/**
	 * Days from one period start to the next. It is used to project future starts and, halved, as
	 * the default ovulation offset.
	 */
	private int cycleDuration;
	
	/**
	 * Created anew in every onViewCreated and hosted in the R.id.calendar container; all date
	 * coloring is pushed into it.
	 */
	private CaldroidFragment caldroidFragment;
	/**
	 * Inflated once per view and reused as the body of every note dialog, so its text field keeps
	 * the last dialog's text until onSelectDate resets it.
	 */
	private LinearLayout dayNoteLayout;
	
	/**
	 * Rebuilds every date color from the database, then redraws. dayTimes collects each
	 * millisecond time that gets a color, so the final pass can give white note markers only to
	 * noted days with no other color.
	 */
	private void updateCalendarColors(){
		loadParams();

		Set<Long> noteTimes = new HashSet<>();
		Set<Long> dayTimes = new HashSet<>();
		Cursor c=((MainActivity)getActivity()).getDB().rawQuery("SELECT date FROM Notes",null);
		if(c.getCount()>0){
			c.moveToFirst();
			while(!c.isAfterLast()){
				// Notes.date holds seconds. Times are kept in milliseconds so they compare exactly
				// with Calendar.getTimeInMillis below, which means a note only matches a day that
				// has the same time of day.
				noteTimes.add(c.getLong(0) * 1000);
				c.moveToNext();
			}
		}
		c.close();
		Log.w("pager", "note count " + c.getCount());

		// Each 'day' row marks periodDuration consecutive days from its date. For example, a row
		// on the 3rd with periodDuration 5 paints the 3rd through the 7th.
		c=((MainActivity)getActivity()).getDB().rawQuery("SELECT date FROM Days WHERE type='day'",null);
		if(c.getCount()>0){
			c.moveToFirst();
			while(!c.isAfterLast()){
				Date date = new Date(c.getLong(0) * 1000);
				for (int i = 0; i < periodDuration; i++) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					if(i>0){
						calendar.add(Calendar.DATE, i);
					}
					dayTimes.add(calendar.getTimeInMillis());
					Date appDate = calendar.getTime();
					
					caldroidFragment.setTextColorForDate(android.R.color.white, appDate);
					// A day with a note gets the red note drawable instead of the plain red fill.
					if(noteTimes.contains(calendar.getTimeInMillis())){
						Drawable d = getResources().getDrawable(R.drawable.noteday_red, getContext().getTheme());
						caldroidFragment.setBackgroundDrawableForDate(d, appDate);
					}
					else{
						Drawable primary = getResources().getDrawable(R.color.calendarRed, getContext().getTheme());
						caldroidFragment.setBackgroundDrawableForDate (primary, appDate);
					}
				}
				c.moveToNext();
			}
		}
		c.close();

		// firstDay rows are painted the same way. ORDER BY date matters, because the newest start
		// is taken from the last row below.
		c=((MainActivity)getActivity()).getDB().rawQuery("SELECT date FROM Days WHERE type='firstDay' ORDER BY date",null);
		if(c.getCount()>0){
			c.moveToFirst();
			while(!c.isAfterLast()){
				Date date = new Date(c.getLong(0) * 1000);
				for (int i = 0; i < periodDuration; i++) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					if(i>0){
						calendar.add(Calendar.DATE, i);
					}
					dayTimes.add(calendar.getTimeInMillis());
					Date appDate = calendar.getTime();
					caldroidFragment.setTextColorForDate(android.R.color.white, appDate);
					if(noteTimes.contains(calendar.getTimeInMillis())){
						Drawable d = getResources().getDrawable(R.drawable.noteday_red, getContext().getTheme());
						caldroidFragment.setBackgroundDrawableForDate(d, appDate);
					}
					else{
						Drawable period = getResources().getDrawable(R.color.calendarRed, getContext().getTheme());
						caldroidFragment.setBackgroundDrawableForDate (period, appDate);
					}
				}
				c.moveToNext();
			}
			// Predictions use the last row this query returns, the newest start, as the start of
			// the current cycle. They only run when at least one firstDay row exists.
			c.moveToLast();
			Date lastDate = new Date(c.getLong(0)*1000);
			// Closed here because c is reused for the Params query in each pass of the loop.
			c.close();
			// Predicts three cycles ahead. Each pass paints the next predicted period and the
			// ovulation window of the cycle that begins at lastDate. With cycleDuration 28 and a
			// newest start on 1 March, the passes predict 29 March, 26 April and 24 May, with
			// ovulation on 15 March, 12 April and 10 May.
			for (int i = 0; i < 3; i++) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(lastDate);
				calendar.add(Calendar.DATE, cycleDuration);
				dayTimes.add(calendar.getTimeInMillis());
				Date appDate = calendar.getTime();
				Date nextPeriodDate = appDate;
				// Predicted days keep their text color; only the background changes, to yellow or,
				// with a note, to the orange note drawable.
				for (int j = 0; j < periodDuration; j++) {
					Calendar tmpCalendar = Calendar.getInstance();
                    tmpCalendar.setTime(appDate);
                    tmpCalendar.add(Calendar.DATE, j);
					dayTimes.add(tmpCalendar.getTimeInMillis());
					Date tmpAppDate = tmpCalendar.getTime();
					if(noteTimes.contains(tmpCalendar.getTimeInMillis())){
						Drawable d = getResources().getDrawable(R.drawable.noteday_orange, getContext().getTheme());
						caldroidFragment.setBackgroundDrawableForDate(d, tmpAppDate);
					}
					else{
						Drawable future = getResources().getDrawable(R.color.calendarYellow, getContext().getTheme());
						caldroidFragment.setBackgroundDrawableForDate (future, tmpAppDate);
					}
				}
				// Offset from the cycle start to ovulation. It is half the cycle unless Params
				// holds ovulationDay; integer division turns both 28 and 29 into 14.
				int ovulationDay = cycleDuration/2;
				c=((MainActivity)getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE key='ovulationDay' ",null);
				if(c.moveToFirst()){
					ovulationDay = c.getInt(0);
				}
				c.close();
				calendar = Calendar.getInstance();
				calendar.setTime(lastDate);
				calendar.add(Calendar.DATE, ovulationDay);
				dayTimes.add(calendar.getTimeInMillis());
				appDate = calendar.getTime();
				caldroidFragment.setTextColorForDate(android.R.color.white, appDate);
				if(noteTimes.contains(calendar.getTimeInMillis())){
					Drawable d = getResources().getDrawable(R.drawable.noteday_pink_ovulation_note, getContext().getTheme());
					caldroidFragment.setBackgroundDrawableForDate(d, appDate);
				}
				else{
					Drawable ovulation = getResources().getDrawable(R.color.calendarDarkPink, getContext().getTheme());
					caldroidFragment.setBackgroundDrawableForDate (ovulation, appDate);
				}
				
				// The pink window is painted by stepping one day back, one more back, then forward
				// 3 and forward 1. With ovulation on the 15th that covers the 14th, 13th, 16th and
				// 17th, and the 15th stays dark pink.
				calendar = Calendar.getInstance();
				calendar.setTime(appDate);
				calendar.add(Calendar.DATE, -1);
				dayTimes.add(calendar.getTimeInMillis());
				appDate = calendar.getTime();
				caldroidFragment.setTextColorForDate(android.R.color.white, appDate);
				if(noteTimes.contains(calendar.getTimeInMillis())){
					Drawable d = getResources().getDrawable(R.drawable.noteday_pink, getContext().getTheme());
					caldroidFragment.setBackgroundDrawableForDate(d, appDate);
				}
				else{
					Drawable future = getResources().getDrawable(R.color.calendarPink, getContext().getTheme());
					caldroidFragment.setBackgroundDrawableForDate (future, appDate);
				}
				calendar.add(Calendar.DATE, -1);
				appDate = calendar.getTime();
				dayTimes.add(calendar.getTimeInMillis());
				caldroidFragment.setTextColorForDate(android.R.color.white, appDate);
				if(noteTimes.contains(calendar.getTimeInMillis())){
					Drawable d = getResources().getDrawable(R.drawable.noteday_pink, getContext().getTheme());
					caldroidFragment.setBackgroundDrawableForDate(d, appDate);
				}
				else{
					Drawable future = getResources().getDrawable(R.color.calendarPink, getContext().getTheme());
					caldroidFragment.setBackgroundDrawableForDate (future, appDate);
				}
				// From two days before ovulation, adding 3 lands one day after it.
				calendar.add(Calendar.DATE, 3);
				appDate = calendar.getTime();
				dayTimes.add(calendar.getTimeInMillis());
				caldroidFragment.setTextColorForDate(android.R.color.white, appDate);
				if(noteTimes.contains(calendar.getTimeInMillis())){
					Drawable d = getResources().getDrawable(R.drawable.noteday_pink, getContext().getTheme());
					caldroidFragment.setBackgroundDrawableForDate(d, appDate);
				}
				else{
					Drawable future = getResources().getDrawable(R.color.calendarPink, getContext().getTheme());
					caldroidFragment.setBackgroundDrawableForDate (future, appDate);
				}
				calendar.add(Calendar.DATE, 1);
				appDate = calendar.getTime();
				dayTimes.add(calendar.getTimeInMillis());
				caldroidFragment.setTextColorForDate(android.R.color.white, appDate);
				if(noteTimes.contains(calendar.getTimeInMillis())){
					Drawable d = getResources().getDrawable(R.drawable.noteday_pink, getContext().getTheme());
					caldroidFragment.setBackgroundDrawableForDate(d, appDate);
				}
				else{
					Drawable future = getResources().getDrawable(R.color.calendarPink, getContext().getTheme());
					caldroidFragment.setBackgroundDrawableForDate (future, appDate);
				}
				// The next pass counts its cycle from this predicted start instead of from the
				// recorded one.
				lastDate=nextPeriodDate;
			}
		}
		// Closes whichever cursor c last held: the firstDay query when it returned no rows,
		// otherwise the last Params cursor.
		c.close();
		
		// Notes on days that no pass colored get the white note marker. Noted days that were
		// colored already got a colored note drawable above.
		for(long timeOfNote : noteTimes){
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timeOfNote);
			if(!dayTimes.contains(calendar.getTimeInMillis())){
				Date appDate = calendar.getTime();
				Drawable d = getResources().getDrawable(R.drawable.noteday_white, getContext().getTheme());
				caldroidFragment.setBackgroundDrawableForDate(d, appDate);
				Log.w("pager", "calendar - add note for day " + appDate);
			}
		}
		// The colors set above appear on screen only after this redraw.
		caldroidFragment.refreshView();
	}
	
	/**
	 * Reads the two durations by key. A query with no row leaves the matching field unchanged.
	 */
	private void loadParams(){
		Cursor c=((MainActivity)getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE key='periodDuration'",null);
		if(c.moveToFirst()){
			periodDuration = c.getInt(0);
		}
		c.close();
		c=((MainActivity)getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE key='cycleDuration'",null);
		if(c.moveToFirst()){
			cycleDuration = c.getInt(0);
		}
		c.close();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);
		// Inflated against the fragment's root only for its layout params and not attached. It
		// becomes the dialog body later.
		dayNoteLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_day_note, (ViewGroup) view, false);
		return view;
	}

    @Override
    public void onResume() {
        super.onResume();
        if (caldroidFragment != null) {
            // Redraws with the colors already stored; it does not reread the database.
            caldroidFragment.refreshView();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (caldroidFragment != null) {
            // This key must match the one read back in onViewCreated.
            caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// This subclass gives the child fragment manager back after detach; see the class below.
		caldroidFragment = new ChildManagerCaldroidFragment();
        if (savedInstanceState != null) {
			Log.w("pager", "calendar restore state");
            // A restored state is used in place of the default arguments below.
            caldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
        } else {
			Log.w("pager", "calendar set state");
            Bundle args = new Bundle();
			Calendar c =  Calendar.getInstance();
			args.putBoolean("squareTextViewCell", true);
            // Calendar.MONTH counts from 0, while this argument counts from 1, hence the +1:
            // January is 0 and is passed as 1.
            args.putInt("month", c.get(Calendar.MONTH) + 1);
            args.putInt("year", c.get(Calendar.YEAR));
            args.putInt("startDayOfWeek", CaldroidFragment.MONDAY);
            // Set to false so a month is not padded out to six weeks.
            args.putBoolean("sixWeeksInCalendar", false);
            caldroidFragment.setArguments(args);
        }
        
        final CaldroidListener listener = new CaldroidListener() {
			// Upper-cases the month title and drops any " de " joining word. For example, "marzo
			// de 2024" becomes "MARZO 2024"; a title without " de " is only upper-cased.
			public void checkMonthYearText(){
				Log.w("calendar", "checkMonthYearText");
				TextView tv = caldroidFragment.getMonthTitleTextView();
				CharSequence month = tv.getText();
                if(month.toString().toLowerCase().contains (" de ")){
					month = month.toString().toLowerCase().replace(" de ", " ").toUpperCase();
				}
				else{
                    month = month.toString().toUpperCase();
                }
				tv.setText(month);
				caldroidFragment.setMonthTitleTextView(tv);
			}

            @Override
            public void onCaldroidViewCreated() {
				Log.w("calendar", "onCaldroidViewCreated");
				View leftArrow = caldroidFragment.getLeftArrowButton();
				// Swaps Caldroid's default arrow backgrounds for the app's drawables once the
				// buttons exist.
				caldroidFragment.getRightArrowButton().setBackgroundResource(R.drawable.right_arrow);
				leftArrow.setBackgroundResource(R.drawable.left_arrow);
				checkMonthYearText();
            }
			
            @Override
            public void onChangeMonth(int month, int year) {
				Log.w("calendar", "onChangeMonth");
				// If refresh throws IllegalStateException, the title is still formatted.
				try {
					refresh();
				}
				catch (IllegalStateException e) {
					checkMonthYearText();
				}
				// Caldroid sets the title again once this callback returns, so it is formatted after that.
				caldroidFragment.getMonthTitleTextView().post(this::checkMonthYearText);
            }

            @Override
            public void onSelectDate(final Date date, View view) {
            	Log.w("calendar", "onSelectDate");

				// Notes are keyed by date in seconds, matching the ×1000 conversion used when
				// painting.
				final long timestamp = date.getTime() / 1000;
            	String oldContent = "";
            	// Prefills the dialog with any saved note. With no note, the field is set to the
            	// empty string, which clears what an earlier dialog left.
            	Cursor cursor=((MainActivity)getActivity()).getDB().rawQuery("SELECT content FROM Notes WHERE date='" + timestamp + "'",null);
            	if(cursor.moveToFirst()){
            		oldContent = cursor.getString(0);
            	} 
                cursor.close();

				final EditText editText = dayNoteLayout.findViewById(R.id.text);
            	editText.setText(oldContent);
                // Puts the cursor at the end of the existing text.
                editText.setSelection(oldContent.length());
                
                // The dialog is not cancelable, so it closes only through Save or Cancel. Every
                // close runs the dismiss listener, which asks MainActivity to refresh fragment 2.
                final MaterialDialog noteDayDialog = new MaterialDialog.Builder(getActivity())
                		.title(getString(R.string.note_day_title) + " " + MenstruacionApplication.getDateFormat().format(date))
                		.customView(dayNoteLayout, true)
                		.positiveText(getString(R.string.save))
                		.negativeText(getString(R.string.cancel))
                		.cancelable(false)
                		.dismissListener(new DialogInterface.OnDismissListener() {
			                @Override
			                public void onDismiss(DialogInterface dialogInterface) {
			                	((MainActivity)getActivity()).refreshFragment(2);
			                }
			            })
                		.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog material, @NonNull DialogAction dialogAction) {
								// Empty text saves nothing, so an existing note is left as it was
								// rather than removed.
								if(editText.getText().toString().length() > 0){
									try{
										// Updates the row when one exists for this timestamp and
										// inserts one otherwise, which keeps at most one note per
										// date.
										Cursor cr=((MainActivity)getActivity()).getDB().rawQuery("SELECT content FROM Notes WHERE date='" + timestamp + "'",null);
										if(cr.moveToFirst()){
											((MainActivity)getActivity()).getDB().execSQL("UPDATE Notes SET content=? WHERE date=?", new String[] {editText.getText().toString(), String.valueOf(timestamp)});
										}
										else{
											((MainActivity)getActivity()).getDB().execSQL("INSERT INTO Notes (content, date) VALUES (?,?)", new String[] {editText.getText().toString(), String.valueOf(timestamp)});
										}
										cr.close();
									} 
									catch (Exception e) {
                                        // Database errors are printed and swallowed; the calendar
                                        // is still refreshed below.
                                        e.printStackTrace();
									}
								}
								// Recolors now so the new note marker shows. Fragment 2 is
								// refreshed here and then again by the dismiss listener.
								refresh();
			                	((MainActivity)getActivity()).refreshFragment(2);
			                }
						})
                		.build();
                noteDayDialog.show();
            }

            @Override
            public void onLongClickDate(Date date, View view) {
            }

        };
        // The listener is attached before the transaction is committed, so it is in place when
        // Caldroid builds its view.
        caldroidFragment.setCaldroidListener(listener);
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        t.replace(R.id.calendar, caldroidFragment);
        t.commit();
        // Paints the data right after scheduling the child transaction; commit runs that
        // transaction later, not at once.
        refresh();
    }

	@Override
	public void refresh() {
		Log.w("Pager", "Refrescar calendario");
		updateCalendarColors();
	}

	/**
	 * Caldroid's onDetach nulls the child fragment manager, which androidx reads right after
	 * onDetach; this gives it back.
	 */
	public static class ChildManagerCaldroidFragment extends CaldroidFragment {
		@Override
		public void onDetach() {
			// Read before super.onDetach, which clears this manager.
			FragmentManager childManager = getChildFragmentManager();
			super.onDetach();
			try {
				// Looked up by its private name on androidx's Fragment. Any reflection failure is
				// rethrown unchecked, so detach fails loudly rather than leaving the field null.
				Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
				field.setAccessible(true);
				field.set(this, childManager);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
}
