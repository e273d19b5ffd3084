/*
 * Builds the dashboard screen from the Days and Params tables: today's date, the current period or
 * the countdown to the next, ovulation and pregnancy-risk text, a stacked bar chart of cycle and
 * period lengths, and a table of recent periods. refresh runs these steps in a fixed order once
 * the view exists. updatePeriodStatus must run before updateOvulationText because it loads
 * cycleLength. Dates are stored as seconds since the epoch and multiplied by 1000 for Android date
 * APIs. Two dialog layouts are inflated once and reused: one records a new start or end, the other
 * is shared with the edit listeners that rewrite past dates.
 */
package com.braravia.calendariomenstrual.fragments;

import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.braravia.calendariomenstrual.IntegerValueFormatter;
import com.braravia.calendariomenstrual.MenstruacionApplication;
import com.braravia.calendariomenstrual.R;
import com.braravia.calendariomenstrual.activities.MainActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DashboardFragment extends BaseFragment {

    /**
     * Days in a cycle. It stays 28 until updatePeriodStatus reads a cycleDuration row from Params,
     * and it feeds both the next-period countdown and the ovulation estimate.
     */
    private int cycleLength = 28;
    /**
     * Newest recorded start and end, in seconds since the epoch. 0 means none has been read, and a
     * query that finds no row leaves the previous value in place.
     */
    private long lastPeriodStart = 0;
    private long lastPeriodEnd = 0;
    /**
     * True while the newest start has no later end. It decides whether the main button records an
     * end or a start.
     */
    private boolean inPeriod;
    private ScrollView rootScrollView;
    /**
     * Content for the edit dialogs. The edit listener classes reach it through
     * getConfigStep3Layout and share its date picker and its textView2 prompt across the first-day
     * and last-day steps.
     */
    private LinearLayout configStep3Layout;
    /**
     * Content for the new-start or new-end dialog built in updatePeriodStatus. Because it is a
     * single view, its date picker keeps the limits set by the previous click.
     */
    private LinearLayout newPeriodLayout;

    /**
     * Package-private so the edit listener classes in this package can read and reset the shared
     * picker and prompt.
     */
    LinearLayout getConfigStep3Layout() {
        return configStep3Layout;
    }

    /**
     * Rebuilds the recent-periods table from up to five newest starts and ends. Each start gets
     * one row with its dates, the days to the next start and an edit button.
     */
    private void loadPeriodHistory() {
        FrameLayout rootLayoutHistory = rootScrollView.findViewById(R.id.cycleHistory);
        TableLayout historyTable = rootScrollView.findViewById(R.id.cycle_history_table);
        // Row 0 is kept as the header. Every data row below it is removed so that repeated
        // refreshes do not stack duplicate rows.
        if (historyTable.getChildCount() > 1) {
            historyTable.removeViews(1, historyTable.getChildCount() - 1);
        }
        List<Long> daysStart = new ArrayList<>();
        List<Long> daysEnd = new ArrayList<>();
        String query = "SELECT date FROM Days WHERE type='firstDay' ORDER BY date DESC LIMIT 5";
        Cursor cursor = ((MainActivity) getActivity()).getDB().rawQuery(query, null);
        int numRows = 0;
        // numRows counts starts only. It decides whether rows are drawn, whether the empty message
        // is hidden and whether the history button is shown.
        if (cursor.getCount() > 0) {
            numRows = cursor.getCount();
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                daysStart.add(cursor.getLong(0));
            }
        }
        cursor.close();
        query = "SELECT date FROM Days WHERE type='lastDay' ORDER BY date DESC LIMIT 5";
        cursor = ((MainActivity) getActivity()).getDB().rawQuery(query, null);
        if (cursor.getCount() > 0) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                daysEnd.add(cursor.getLong(0));
            }
        }
        cursor.close();
        // The queries return newest first; reversing gives oldest-first lists, so index i pairs
        // the i-th start with the i-th end once an end older than every listed start is dropped.
        Collections.reverse(daysStart);
        Collections.reverse(daysEnd);
        // Example: the newest period is still open, so the five newest ends include one that
        // closes a period before the oldest listed start. That end is dropped, ends[i] then
        // belongs to starts[i], and the newest start shows without an end.
        if (!daysEnd.isEmpty() && !daysStart.isEmpty() && daysEnd.get(0) < daysStart.get(0)) {
            daysEnd.remove(0);
        }
        if (numRows > 0) {
            for (int i = 0; i < daysStart.size(); i++) {
                String tempDateText;
                String tempDays = "";
                // A start without a paired end, such as the open period, shows only its start date
                // and leaves the days column empty.
                if (i < daysEnd.size()) {
                    // Stored values are seconds, so they are multiplied by 1000 before formatting.
                    tempDateText = MenstruacionApplication.getDateFormat().format(daysStart.get(i) * 1000)
                            + " - "
                            + MenstruacionApplication.getDateFormat().format(daysEnd.get(i) * 1000);

                    // The days column is the gap to the next, newer start, so the newest row has
                    // none. A gap of 2419200 seconds divides to 28.0 and prints as 28 followed by
                    // the days string.
                    if (daysStart.size() > i + 1) {
                        tempDays = (int) Math.abs(Math.round((daysStart.get(i + 1) - daysStart.get(i)) / (3600 * 24.0))) + " " + getString(R.string.days);
                        // Lowercases the text and removes the connecting word de, so 5 de marzo de
                        // 2020 becomes 5 marzo 2020. It repeats until no match remains, and only
                        // rows with a following start are shortened.
                        while (tempDateText.toLowerCase().contains(" de ")) {
                            tempDateText = tempDateText.toLowerCase().replace(" de ", " ");
                        }
                    }

                } else {
                    tempDateText = MenstruacionApplication.getDateFormat().format(daysStart.get(i) * 1000);
                }

                // Dates
                TextView tempDateTextView = new TextView(getActivity().getApplicationContext());
                tempDateTextView.setText(tempDateText);
                tempDateTextView.setTextColor(Color.GRAY);
                tempDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_small_size));
                tempDateTextView.setGravity(Gravity.CENTER_HORIZONTAL);

                // Days
                TextView tempDaysTextView = new TextView(getActivity().getApplicationContext());
                tempDaysTextView.setText(tempDays);
                tempDaysTextView.setTextColor(Color.GRAY);
                tempDaysTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_small_size));
                tempDaysTextView.setGravity(Gravity.CENTER_HORIZONTAL);

                // Editar
                ImageButton tempEditImageButton = new ImageButton(getActivity().getApplicationContext());
                tempEditImageButton.setImageResource(R.drawable.ic_mode_edit_grey_600_18dp);
                tempEditImageButton.setBackgroundColor(Color.TRANSPARENT);
                tempEditImageButton.setPadding(5, 2, 5, 2);
                // The view id is the row's index into daysStart. PeriodEditClickListener reads it
                // back to find the dates to edit.
                tempEditImageButton.setId(i);

                // Puts the shared edit prompt back to the first-day text, so an edit opens on that
                // step even if an earlier edit was left after its first dialog.
                TextView dateStep3TextView = configStep3Layout.findViewById(R.id.textView2);
                dateStep3TextView.setText(R.string.change_period_first_day);
                // Each row gets its own listener over the same two lists, so every row indexes one
                // shared oldest-first pairing.
                tempEditImageButton.setOnClickListener(new PeriodEditClickListener(this, daysStart, daysEnd));

                // Create row
                TableRow tr = new TableRow(getActivity().getApplicationContext());
                TableLayout.LayoutParams trParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                trParams.setMargins(0, 20, 0, 20);
                tr.setMinimumHeight(40);
                tr.setLayoutParams(trParams);
                tr.addView(tempDateTextView);
                tr.addView(tempDaysTextView);
                tr.addView(tempEditImageButton);

                // Each row is inserted at position 1, right under the header, so the newest start
                // ends up on top even though the loop runs oldest first.
                historyTable.addView(tr, 1);
            }
        }
        if (numRows > 0) {
            TextView messageTV = rootLayoutHistory.findViewById(R.id.history_empty_text);
            messageTV.setVisibility(View.GONE);
        }
        // The query caps starts at five, so reaching the cap means more history may exist, and the
        // full history screen is offered.
        if (numRows > 4) {
            Button historyButton = rootScrollView.findViewById(R.id.historyButton);
            historyButton.setVisibility(View.VISIBLE);
            historyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.v("test", "ir a historial");
                    ((MainActivity) getActivity()).openHistory();
                }
            });
        }
    }

    /**
     * Draws one stacked bar per consecutive pair of starts, splitting each cycle into its length
     * and its period length. It uses the oldest six starts and oldest six ends on record.
     */
    private void drawRegularityChart() {
        BarChart chart = rootScrollView.findViewById(R.id.chart);

        Description description = new Description();
        description.setText("");
        chart.setDescription(description);
        chart.setNoDataText("");
        chart.setTouchEnabled(false);

        // enable scaling and dragging
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);

        Legend legend = chart.getLegend();
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        legend.setTextSize(10f);
        legend.setTextColor(Color.GRAY);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setTextSize(10f);
        leftAxis.setTextColor(Color.GRAY);
        leftAxis.setLabelCount(4, true);
        chart.getAxisRight().setEnabled(false);
        chart.getXAxis().setEnabled(false);

        List<BarEntry> entries = new ArrayList<>();
        List<Long> dateStart = new ArrayList<>();
        List<Long> dateEnd = new ArrayList<>();
        int dateStartRows = 0;
        int dateEndRows = 0;
        // Both queries sort ascending, so the chart covers the earliest recorded cycles and shows
        // at most five bars.
        String query = "SELECT date FROM Days WHERE type='lastDay' ORDER BY date ASC LIMIT 6";
        Cursor cursor = ((MainActivity) getActivity()).getDB().rawQuery(query, null);
        if (cursor.getCount() > 0) {
            dateEndRows = cursor.getCount();
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                dateEnd.add(cursor.getLong(0));
            }
        }
        cursor.close();
        query = "SELECT date FROM Days WHERE type='firstDay' ORDER BY date ASC LIMIT 6";
        cursor = ((MainActivity) getActivity()).getDB().rawQuery(query, null);
        if (cursor.getCount() > 0) {
            dateStartRows = cursor.getCount();
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                dateStart.add(cursor.getLong(0));
            }
        }
        cursor.close();
        int barCount = 0;
        // A bar needs two starts to measure a cycle and at least one end. Index i pairs start i
        // with end i in date order.
        if (dateStartRows > 1 && dateEndRows > 0) {
            for (int i = 0; i < (dateStart.size() - 1); i++) {
                // Example: starts at 0 and 2592000 seconds give a 30-day cycle. An end at 432000
                // gives 5 period days, so the entry at x=0 stacks 30 and 5.
                long diff = dateStart.get(i + 1) - dateStart.get(i);
                int daysCycle = (int) Math.round(diff / (3600 * 24.0));
                // Without a matching end day the period bar takes the cycle length
                try {
                    diff = dateEnd.get(i) - dateStart.get(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int daysPeriod = (int) Math.round(diff / (3600 * 24.0));
                entries.add(new BarEntry(i, new float[]{daysCycle, daysPeriod}));
                barCount++;
            }
        }
        // With no bars the empty-state text stays visible, and the chart gets an empty data set
        // with blank no-data text.
        if (barCount > 0) {
            TextView messageTV = rootScrollView.findViewById(R.id.regularity_empty_text);
            messageTV.setVisibility(View.GONE);
        }

        BarDataSet set = new BarDataSet(entries, "");
        set.setValueTextSize(9f);
        set.setValueTextColor(Color.DKGRAY);
        set.setValueFormatter(new IntegerValueFormatter(getString(R.string.days)));
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        // Stack labels and colors follow the order of each entry's values: cycle days in green,
        // then period days in red.
        set.setStackLabels(new String[]{getString(R.string.graph_legend_cycle_days), getString(R.string.graph_legend_period_days)});
        set.setBarBorderWidth(.1f);
        set.setColors(new int[]{ContextCompat.getColor(getActivity().getBaseContext(), R.color.secondaryGreen),
                ContextCompat.getColor(getActivity().getBaseContext(), R.color.calendarRed)});
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);
        BarData data = new BarData(dataSets);
        chart.setData(data);
        chart.invalidate();
    }

    /**
     * Estimates ovulation and pregnancy risk from the newest start and cycleLength. refresh loads
     * cycleLength in updatePeriodStatus before this runs.
     */
    private void updateOvulationText() {
        String query = "SELECT type, date FROM Days WHERE type='firstDay' ORDER BY date DESC";
        Cursor cursor = ((MainActivity) getActivity()).getDB().rawQuery(query, null);
        if (cursor.moveToFirst()) {
            Calendar cal = Calendar.getInstance();
            long date = cursor.getLong(1);
            // Whole days since the newest start: the millisecond difference is divided by 86400000
            // and truncated, so a start 30 hours ago counts as 1.
            int days = (int) ((cal.getTimeInMillis() - (date * 1000)) / (1000 * 60 * 60 * 24));
            TextView descText = rootScrollView.findViewById(R.id.nextOvulationText);
            TextView riskText = rootScrollView.findViewById(R.id.pregnancyRisk);
            // With cycleLength 28 the midpoint is 14. Days 0 to 5 read as low risk, days 9 to 19
            // as high, and days 6 to 8 or 20 onward as medium.
            if (days < 6) {
                riskText.setText(getString(R.string.risk_low));
                riskText.setTextColor(ContextCompat.getColor(getActivity().getBaseContext(), R.color.calendarGreen));
            } else if (Math.abs(days - cycleLength / 2) < 6) {
                riskText.setText(getString(R.string.risk_high));
                riskText.setTextColor(ContextCompat.getColor(getActivity().getBaseContext(), R.color.calendarRed));
            } else {
                riskText.setText(getString(R.string.risk_med));
                riskText.setTextColor(ContextCompat.getColor(getActivity().getBaseContext(), R.color.calendarYellow));
            }
            // Ovulation is placed at mid-cycle unless Params holds an ovulationDay, which then
            // replaces the midpoint. Either way it is counted from the newest start.
            int nextOvulation = cycleLength / 2 - days;
            String query1 = "SELECT value FROM Params WHERE key='ovulationDay' ";
            cursor.close();
            cursor = ((MainActivity) getActivity()).getDB().rawQuery(query1, null);
            if (cursor.moveToFirst()) {
                nextOvulation = cursor.getInt(0) - days;
            }
            cursor.close();
            // A negative count means the estimated day has passed; -3, for example, is shown as
            // three days since ovulation.
            if (nextOvulation < 0) {
                descText.setText(getString(R.string.days_passed_last_ovulation, Math.abs(nextOvulation)));
            } else {
                descText.setText(getString(R.string.days_until_next_ovulation, nextOvulation));
            }
        }
        cursor.close();
    }

    /**
     * Writes today's weekday and long date, and falls back to a shorter form when the long date is
     * too long.
     */
    private void updateDateText() {
        DateFormat df = android.text.format.DateFormat.getLongDateFormat(getActivity().getApplicationContext());

        Calendar c = Calendar.getInstance();
        Date currentTime = c.getTime();
        String day = c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        TextView dateTextView = rootScrollView.findViewById(R.id.dateTextView);
        String date = df.format(currentTime);
        // When the text contains de, it is lowercased and the word is removed. The loop repeats
        // until no match remains.
        while (date.toLowerCase().contains(" de ")) {
            date = date.toLowerCase().replace(" de ", " ");
        }
        dateTextView.setText(day + ", " + date);
        // The length test covers only the date part, not the weekday. Above 30 characters the text
        // is replaced by a short weekday followed by day, abbreviated month and year.
        if (date.length() > 30) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
            day = c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            String formattedDate = dateFormat.format(currentTime);
            dateTextView.setText(day + " " + formattedDate);
        }

    }

    /**
     * The two dialog layouts get the scroll view as parent only for layout parameters and are not
     * attached to it. Each is kept in a field and reused as dialog content.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootScrollView = (ScrollView) inflater.inflate(R.layout.fragment_dashboard, container, false);

        configStep3Layout = (LinearLayout) inflater.inflate(R.layout.config_step_3, rootScrollView, false);
        newPeriodLayout = (LinearLayout) inflater.inflate(R.layout.new_period_dialog, rootScrollView, false);

        return rootScrollView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // refresh looks up views inside rootScrollView, so it runs here, once the inflated view
        // exists.
        refresh();
    }

    /**
     * Loads the cycle length and the newest start and end, then decides whether a period is in
     * progress and writes the status text. It also wires the main button to a dialog that records
     * the next start or end.
     */
    void updatePeriodStatus() {
        TextView nextPeriodTextView = rootScrollView.findViewById(R.id.nextPeriodTextView);
        Button startButton = rootScrollView.findViewById(R.id.periodStartedButton);

        // Set cycle duration
        String query = "SELECT value FROM Params WHERE key='cycleDuration'";
        Cursor cursor = ((MainActivity) getActivity()).getDB().rawQuery(query, null);
        if (cursor.moveToFirst()) {
            cycleLength = cursor.getInt(0);
        }
        cursor.close();
        // Read period duration
        query = "SELECT value FROM Params WHERE key='periodDuration'";
        cursor = ((MainActivity) getActivity()).getDB().rawQuery(query, null);
        if (cursor.moveToFirst()) {
            cursor.getInt(0);
        }
        cursor.close();

        Calendar date = Calendar.getInstance();
        Date currentTime = date.getTime();
        // Current time in seconds, to match the stored dates.
        long now = currentTime.getTime() / 1000;

        // Calculate cycle stats
        query = "SELECT type, date FROM Days WHERE type='firstDay' ORDER BY date DESC";
        cursor = ((MainActivity) getActivity()).getDB().rawQuery(query, null);
        if (cursor.moveToFirst()) {
            lastPeriodStart = cursor.getLong(1);
        }
        cursor.close();
        query = "SELECT type, date FROM Days WHERE type='lastDay' ORDER BY date DESC";
        cursor = ((MainActivity) getActivity()).getDB().rawQuery(query, null);
        if (cursor.moveToFirst()) {
            lastPeriodEnd = cursor.getLong(1);
        }
        cursor.close();
        // A period is in progress when the newest start is later than the newest end, or when a
        // start exists with no end at all. With nothing recorded both values are 0, and the result
        // is false.
        if (lastPeriodEnd == 0 && lastPeriodStart != 0) {
            inPeriod = true;
        } else {
            inPeriod = lastPeriodStart > lastPeriodEnd;
        }
        if (inPeriod) {
            // Day of the period, counting the start day as day 1: a start 36 hours ago truncates
            // to 1 whole day and shows day 2.
            int day = (int) ((now - lastPeriodStart) / (3600 * 24)) + 1;
            nextPeriodTextView.setText(getString(R.string.days_passed_current_period, day));
            startButton.setText(getString(R.string.action_period_finished));

        } else {
            inPeriod = false;
            // Days left until the next expected start. With cycleLength 28 and a start 30 whole
            // days ago, diff is -2 and the text reports two days past.
            int diff = (int) (cycleLength - (now - lastPeriodStart) / (3600 * 24));
            if (lastPeriodStart == 0) {
                nextPeriodTextView.setText(getString(R.string.history_empty));
            } else if (diff == 0) {
                nextPeriodTextView.setText(getString(R.string.next_period_today));
            } else if (diff < 0) {
                nextPeriodTextView.setText(getString(R.string.days_passed_next_period, Math.abs(diff)));
            } else {
                nextPeriodTextView.setText(getString(R.string.days_until_next_period, diff));
            }
            startButton.setText(getString(R.string.action_period_started));
        }
        TextView dateStep3TextView = newPeriodLayout.findViewById(R.id.textView2);
        // Both actions use the same dialog layout, so its prompt is rewritten to match the current
        // state each time.
        dateStep3TextView.setText(getString(inPeriod ? R.string.choose_period_end_day : R.string.intro_fourth_description));

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((MainActivity) getActivity()).getDB() != null) {
                    final DatePicker picker = newPeriodLayout.findViewById(R.id.datepicker);
                    Calendar c = Calendar.getInstance();
                    Date currentTime = c.getTime();
                    // Dates after today cannot be picked.
                    picker.setMaxDate(currentTime.getTime());
                    // When recording an end, the earliest selectable date is the oldest recorded
                    // start; otherwise it is the oldest recorded end. With no such row, the picker
                    // keeps whatever minimum it already had.
                    if (inPeriod) {
                        String query = "SELECT date FROM Days WHERE type='firstDay' ORDER BY date ASC LIMIT 1";
                        Cursor cursor = ((MainActivity) getActivity()).getDB().rawQuery(query, null);
                        if (cursor.moveToFirst()) {
                            picker.setMinDate(cursor.getLong(0) * 1000);
                        }
                        cursor.close();
                    } else {
                        String query = "SELECT date FROM Days WHERE type='lastDay' ORDER BY date ASC LIMIT 1";
                        Cursor cursor = ((MainActivity) getActivity()).getDB().rawQuery(query, null);
                        if (cursor.moveToFirst()) {
                            picker.setMinDate(cursor.getLong(0) * 1000);
                        }
                        cursor.close();
                    }


                    // Closing the dialog by any route, whether saved or cancelled, asks the
                    // activity to refresh fragment 0.
                    new MaterialDialog.Builder(getActivity())
                            .title(inPeriod ? getString(R.string.intro_fifth_title) : getString(R.string.intro_fourth_title))
                            .customView(newPeriodLayout, true)

                            .cancelable(true)
                            .positiveText(getString(R.string.save))
                            .negativeText(getString(R.string.cancel))
                            .dismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    try {
                                        ((MainActivity) getActivity()).refreshFragment(0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {

                                    // Calendar.set keeps the current milliseconds and the division
                                    // by 1000 drops them, so the stored value is local midnight of
                                    // the picked day, in seconds.
                                    Calendar calDate = Calendar.getInstance();
                                    calDate.set(picker.getYear(),
                                            picker.getMonth(),
                                            picker.getDayOfMonth(),
                                            0,
                                            0,
                                            0);
                                    long selectedDate = calDate.getTimeInMillis() / 1000;

                                    try {

                                        // An end is saved only on or after the current start, and a
                                        // start only after the last recorded start; any other date
                                        // writes nothing.
                                        if (inPeriod && lastPeriodStart <= selectedDate) {

                                                // A lastDay row with the same second is not written
                                                // twice.
                                                String query = "SELECT date FROM Days WHERE date='" + selectedDate + "' AND type='lastDay'";
                                                Cursor cursor = ((MainActivity) getActivity()).getDB().rawQuery(query, null);

                                                if (!cursor.moveToFirst()) {
                                                    ((MainActivity) getActivity()).getDB().execSQL("INSERT INTO Days (date, type) VALUES ('" + selectedDate + "', 'lastDay')");
                                                }
                                            cursor.close();
                                            // Keeps the in-memory state in step with the row just
                                            // written.
                                            lastPeriodEnd = selectedDate;
                                            inPeriod = false;
                                        } else if ( !inPeriod && lastPeriodStart < selectedDate) {
                                            // With no start recorded yet, the new start is
                                            // inserted directly. Otherwise a start with the same
                                            // second is skipped.
                                            String query = "SELECT date FROM Days WHERE type='firstDay'";

                                            Cursor cursor = ((MainActivity) getActivity()).getDB().rawQuery(query, null);

                                            if (cursor.moveToFirst()) {
                                                query = "SELECT date FROM Days WHERE date='" + selectedDate + "' AND type='firstDay'";
                                                Cursor cursor1 = ((MainActivity) getActivity()).getDB().rawQuery(query, null);

                                                if (!cursor1.moveToFirst()) {
                                                    ((MainActivity) getActivity()).getDB().execSQL("INSERT INTO Days (date, type) VALUES ('" + selectedDate + "', 'firstDay')");
                                                }
                                                cursor1.close();
                                            } else {
                                                ((MainActivity) getActivity()).getDB().execSQL("INSERT INTO Days (date, type) VALUES ('" + selectedDate + "', 'firstDay')");
                                            }
                                            cursor.close();
                                            lastPeriodStart = selectedDate;
                                            inPeriod = true;
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).show();

                }
            }
        });
    }


    /**
     * Runs the dashboard steps in order: updatePeriodStatus must come before updateOvulationText,
     * which reads cycleLength, and the history table is rebuilt last. The inherited dirty flag is
     * then cleared.
     */
    @Override
    public void refresh() {
        updateDateText();
        updatePeriodStatus();
        updateOvulationText();
        drawRegularityChart();
        loadPeriodHistory();
        dirty = false;
    }
}
