/*
 * Builds the settings screen. It reads cycle length, period length and ovulation day from the
 * Params table into a three-row list, and restores the sound, vibration and main notification
 * switches, the notification time and the rest-week checkbox, inserting a default Params row
 * wherever a switch, time or rest key is missing. Each listener writes its change straight to the
 * database through MainActivity's getDB() and then calls refreshNotificationSchedule, which either
 * schedules a notification at the next saved time or removes it. The dialog layouts are inflated
 * once in onCreateView and reused on every later click, so onCreateView must run before any
 * listener can fire.
 */
package com.braravia.calendariomenstrual.fragments;

import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braravia.calendariomenstrual.R;
import com.braravia.calendariomenstrual.activities.MainActivity;
import com.braravia.calendariomenstrual.adapterItems.ConfigItem;
import com.braravia.calendariomenstrual.adapters.ConfigItemAdapter;
import com.braravia.calendariomenstrual.manager.NotificationManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Settings page shown by MainActivity; refresh() rebuilds the list adapter and clears the dirty
 * flag.
 */
public class ConfigurationFragment extends BaseFragment {

	/**
	 * Always three rows: index 0 is cycle length, 1 is period length and 2 is ovulation day.
	 * ConfigItemClickListener switches on these same positions, so the order here and the cases
	 * there must stay in step.
	 */
	private ConfigItem[] configItems = new ConfigItem[3];
	/**
	 * Kept as a field so bindConfigList can swap in a new adapter after a value is saved.
	 */
	private ListView configList;

	// Layouts que uso para inflar dialogos
	private LinearLayout numberPickerLayout;
	/**
	 * restLayout holds the DatePicker for the rest dialog, and numberPickerLayout above serves all
	 * three list dialogs; each is a single view reused across openings, so pickers keep whatever
	 * value they last held.
	 */
	private LinearLayout restLayout;
	/**
	 * Holds the one TimePicker read both at startup, to seed a default time, and by the time
	 * dialog's save button.
	 */
	private LinearLayout timeLayout;

	/**
	 * Shows the saved notification time formatted with timeFormat and opens the time dialog when
	 * tapped.
	 */
	private TextView notificationTimeView;

	/**
	 * Pattern chosen in onCreateView from the device's 12/24-hour setting; used for every display
	 * of the notification time.
	 */
	private SimpleDateFormat timeFormat;


	/**
	 * Read by refreshNotificationSchedule: notificationSwitch decides between scheduling and
	 * removing, and the other two are passed along as flags.
	 */
	private SwitchCompat notificationSwitch, soundSwitch, vibrationSwitch;


	/**
	 * Inflates the views, loads each stored setting (inserting defaults for the switch, time and
	 * rest keys), sizes the list and wires every listener. Listeners are attached only after each
	 * widget's initial state is set, so restoring state writes nothing and schedules nothing.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {

		// Dependiendo del formato horario del dispositivo, inicializo el SDF de una forma u otra
		if (DateFormat.is24HourFormat(getActivity())) {
			// With this pattern 21:05 shows as "21:05"; the other shows "9:05 PM", with the marker
			// text taken from the default locale.
			timeFormat = new SimpleDateFormat("HH:mm");
		}
		else {
			// h gives hours 1–12, followed by the AM/PM marker.
			timeFormat = new SimpleDateFormat("h:mm a");
		}

		// The cast requires the root element of fragment_configuration to be a ScrollView.
		final ScrollView rootView = (ScrollView) inflater.inflate(R.layout.fragment_configuration, container, false);

		// Aca voy a mostrar y configurar el largo del ciclo, duracion de periodo
		// y cualquier otro dato que se quiera guardar sobre el ciclo de la usuaria


		// Inflo los layouts para los distintos dialogos
		numberPickerLayout = (LinearLayout) inflater.inflate(R.layout.config_step_1, container, false);
		// Inflated with attachToRoot false so each can later be handed to a MaterialDialog as its
		// custom view.
		restLayout = (LinearLayout) inflater.inflate(R.layout.config_rest_notification, container, false);
		timeLayout = (LinearLayout) inflater.inflate(R.layout.config_time_notification, container, false);

		// Reviso si ya tengo guardado el largo del ciclo y duracion de periodo
		int cycleDuration = 28;

		// cycleDuration keeps the stored value so the ovulation default further down can be
		// derived from it.
		Cursor cursor = ((MainActivity) getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE key='cycleDuration'", null);

		if (cursor.moveToFirst()) {
			cycleDuration = cursor.getInt(0);
			configItems[0] = new ConfigItem(getString(R.string.config_cycle_duration),
					Integer.toString(cursor.getInt(0)) + " " + getString(R.string.days));
		}
		else {
			// With no stored row the list just shows 28 days; nothing is written to Params here.
			configItems[0] = new ConfigItem(getString(R.string.config_cycle_duration),
					"28 " + getString(R.string.days));
		}
		cursor.close();

		cursor = ((MainActivity) getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE key='periodDuration'", null);

		if (cursor.moveToFirst()) {
			configItems[1] = new ConfigItem(getString(R.string.config_period_duration),
					Integer.toString(cursor.getInt(0)) + " " + getString(R.string.days));
		}
		else {
			// As with the cycle, the default of 4 days is only displayed, not stored.
			configItems[1] = new ConfigItem(getString(R.string.config_period_duration),
					"4 " + getString(R.string.days));
		}
		cursor.close();

		cursor = ((MainActivity) getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE key='ovulationDay'", null);

		if (cursor.moveToFirst()) {
			configItems[2] = new ConfigItem(getString(R.string.calendar_legend_ovulation),
					Integer.toString(cursor.getInt(0)) + " " + getString(R.string.days));
		}
		else {
			// Default ovulation day is half the cycle, by integer division: a stored cycle of 29
			// gives 14, and with no stored cycle 28 / 2 also gives 14.
			configItems[2] = new ConfigItem(getString(R.string.calendar_legend_ovulation),
					Integer.toString((cycleDuration / 2)) + " " + getString(R.string.days));
		}
		cursor.close();

		// Bindeo la lista

		ConfigItemAdapter adapter = new ConfigItemAdapter(getActivity(), R.layout.config_item_row, configItems);

		// Found inside rootView, the ScrollView inflated above.
		configList = rootView.findViewById(R.id.configList);

		configList.setAdapter(adapter);

		// Ajusto el alto de la lista a la suma de sus filas
		Adapter listAdapter = configList.getAdapter();
		if (listAdapter != null) {
			// Because the list sits inside a ScrollView it would otherwise be squeezed, so its
			// height is set to the sum of its rows plus the dividers between them.
			int totalHeight = 0;

			for (int i = 0; i < listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, configList);
				// measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
				// natural height.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = configList.getLayoutParams();
			// Dividers only sit between rows: three rows of 120 px with 2 px dividers give 360 + 2
			// * 2 = 364 px.
			params.height = totalHeight + (configList.getDividerHeight() * (listAdapter.getCount() - 1));
			configList.setLayoutParams(params);
			configList.requestLayout();
		}

		// Clicks open the number-picker dialog for the tapped row.
		configList.setOnItemClickListener(new ConfigItemClickListener());

		// Preparo el switch de las notificaciones
		soundSwitch = rootView.findViewById(R.id.soundNotificationsSwitch);
		// A missing key gets a '0' row inserted, so the listener's UPDATE statements always have a
		// row to change.
		cursor = ((MainActivity) getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE key='soundNotificationActive'", null);

		if (cursor.moveToFirst()) {
			if (cursor.getInt(0) == 1) {
				soundSwitch.setChecked(true);
			}
			else {
				soundSwitch.setChecked(false);
			}
		}
		else {
			((MainActivity) getActivity()).getDB().execSQL("INSERT INTO Params (value, key) VALUES ('0', 'soundNotificationActive')");
			soundSwitch.setChecked(false);
		}
		cursor.close();

		// Stores 1 or 0 and reschedules, so the pending notification picks up the new sound
		// setting.
		soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true) {
					((MainActivity) getActivity()).getDB().execSQL("UPDATE Params SET value='1' WHERE key='soundNotificationActive'");
				}
				else {
					((MainActivity) getActivity()).getDB().execSQL("UPDATE Params SET value='0' WHERE key='soundNotificationActive'");
				}

				refreshNotificationSchedule();
			}
		});

		// Vibration follows the same pattern: read, insert '0' if absent, then listen.
		vibrationSwitch = rootView.findViewById(R.id.vibrationNotificationsSwitch);
		cursor = ((MainActivity) getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE key='vibrationNotificationActive'", null);

		if (cursor.moveToFirst()) {
			if (cursor.getInt(0) == 1) {
				vibrationSwitch.setChecked(true);
			}
			else {
				vibrationSwitch.setChecked(false);
			}
		}
		else {
			((MainActivity) getActivity()).getDB().execSQL("INSERT INTO Params (value, key) VALUES ('0', 'vibrationNotificationActive')");
			vibrationSwitch.setChecked(false);
		}
		cursor.close();

		// Stores the vibration flag and reschedules so the notification uses it.
		vibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true) {
					((MainActivity) getActivity()).getDB().execSQL("UPDATE Params SET value='1' WHERE key='vibrationNotificationActive'");
				}
				else {
					((MainActivity) getActivity()).getDB().execSQL("UPDATE Params SET value='0' WHERE key='vibrationNotificationActive'");
				}

				refreshNotificationSchedule();
			}
		});

		// Main switch: its state decides whether refreshNotificationSchedule schedules or removes
		// the notification.
		notificationSwitch = rootView.findViewById(R.id.notificationsSwitch);
		cursor = ((MainActivity) getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE key='notificationActive'", null);

		if (cursor.moveToFirst()) {
			if (cursor.getInt(0) == 1) {
				notificationSwitch.setChecked(true);
			}
			else {
				notificationSwitch.setChecked(false);
			}
		}
		else {
			((MainActivity) getActivity()).getDB().execSQL("INSERT INTO Params (value, key) VALUES ('0', 'notificationActive')");
			notificationSwitch.setChecked(false);
		}
		cursor.close();

		// Turning it on schedules at the saved time; turning it off removes the notification.
		notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true) {
					((MainActivity) getActivity()).getDB().execSQL("UPDATE Params SET value='1' WHERE key='notificationActive'");
				}
				else {
					((MainActivity) getActivity()).getDB().execSQL("UPDATE Params SET value='0' WHERE key='notificationActive'");
				}

				refreshNotificationSchedule();
			}
		});

		// Ya que estoy obtengo el TextView donde se muestra la hora de la notificacion
		// Para no tener que hacer findViewById cada vez que lo necesite
		notificationTimeView = rootView.findViewById(R.id.configureNotificationTimeButton);

		// Reviso si tengo guardada una hora para la notificacion para cargar el TextView
		// Si aun no tengo guardada una hora, guardo la que muestra el TimePicker como default
		TimePicker timePicker = timeLayout.findViewById(R.id.timepicker);
		// Keeps the picker's display consistent with timeFormat.
		timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
		cursor = ((MainActivity) getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE key='notificationTime'", null);

		// notificationTime es un long en segundos que contiene la hora seleccionada;
		// para poder inicializar el TimePicker lo transformo a milisegundos y lo paso
		// como argumento al constructor de un Date que luego paso a un Calendar
		// para obtener la hora
		if (cursor.moveToFirst()) {
			// The stored value is seconds, so it is multiplied by 1000 for Date; only hour and
			// minute are used afterwards.
			Date date = new Date(cursor.getLong(0) * 1000);

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);

			// setHour and setMinute exist from API 23 (M); older devices use setCurrentHour and
			// setCurrentMinute.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
				timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
			}
			else {
				timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
				timePicker.setMinute(calendar.get(Calendar.MINUTE));
			}

			notificationTimeView.setText(timeFormat.format(calendar.getTime()));
		}
		else {
			Calendar calendar = Calendar.getInstance();

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				// The date part is fixed (year 1970, Calendar month index 1, day 1) so the stored
				// value varies only with the picked hour and minute, which is all that is read
				// back later.
				calendar.set(1970, 1, 1, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
			}
			else {
				calendar.set(1970, 1, 1, timePicker.getHour(), timePicker.getMinute());
			}

			// Guardo el momento en segundos
			long millis = calendar.getTimeInMillis() / 1000;

			((MainActivity) getActivity()).getDB().execSQL("INSERT INTO Params (value, key) VALUES ('" + millis + "', 'notificationTime')");

			// Displays the default time just saved.
			notificationTimeView.setText(timeFormat.format(calendar.getTime()));
		}
		cursor.close();

		// Tapping the time text opens a dialog around the shared timeLayout.
		notificationTimeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MaterialDialog.Builder(getActivity())
						.title(getString(R.string.notifications))
					.customView(timeLayout, true)
				.positiveText(getString(R.string.save))
				.negativeText(getString(R.string.cancel))

					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							// The picker is read only on save; cancelling leaves the stored time
							// unchanged, although the picker keeps the new value.
							TimePicker timePicker = timeLayout.findViewById(R.id.timepicker);
							timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));


							Calendar calendar = Calendar.getInstance();

							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
								calendar.set(1970, 1, 1, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
							}
							else {
								calendar.set(1970, 1, 1, timePicker.getHour(), timePicker.getMinute());
							}


							// Guardo el momento en segundos
							long millis = calendar.getTimeInMillis() / 1000;


							// Upsert: update the row if it exists, otherwise insert it.
							Cursor cursor = ((MainActivity) getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE key='notificationTime'", null);

							if (cursor.moveToFirst()) {
								((MainActivity) getActivity()).getDB().execSQL("UPDATE Params SET value='" + millis + "' WHERE key='notificationTime'");
							}
							else {
								((MainActivity) getActivity()).getDB().execSQL("INSERT INTO Params (value, key) VALUES ('" + millis + "', 'notificationTime')");
							}
							cursor.close();

							// Actualizo el valor en el TextView
							notificationTimeView.setText(timeFormat.format(calendar.getTime()));

							// Reschedules with the newly stored time.
							refreshNotificationSchedule();
						}
					}).show();
			}
		});

		// Dificil de explicar. Si esta checkeado, las notificaciones se activan todas las semanas
		// Si no esta checkeado, permito que el usuario seleccione la próxima fecha para saltearse
		final CheckBox restWeekCheckBox = rootView.findViewById(R.id.configureNotificationRestWeekButton);
		final DatePicker restDatePicker = restLayout.findViewById(R.id.datepicker);

		// The rest date is kept in Days as seconds under type notificationRestDay.
		cursor = ((MainActivity) getActivity()).getDB().rawQuery("SELECT date FROM Days WHERE type='notificationRestDay'", null);

		// Si ya tengo guardada una fecha, la tomo y la seteo como default en el DatePicker
		if (cursor.moveToFirst()) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(cursor.getLong(0) * 1000);

			// The null listener means init only sets the shown date; with no stored row the picker
			// keeps its own default date.
			restDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
		}

		cursor.close();

		cursor = ((MainActivity) getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE key='notificationRest'", null);

		// notificationRest '1' means no rest date is pending; a missing key is inserted as '1'
		// with the box checked.
		if (cursor.moveToFirst()) {
			if (cursor.getInt(0) == 1) {
				restWeekCheckBox.setChecked(true);
			}
			else {
				restWeekCheckBox.setChecked(false);
			}
		}
		else {
			((MainActivity) getActivity()).getDB().execSQL("INSERT INTO Params (value, key) VALUES ('1', 'notificationRest')");
			restWeekCheckBox.setChecked(true);
		}
		cursor.close();

		// A click listener, not a checked-change one, so the setChecked(true) in the cancel
		// callback does not re-run this code. By the time onClick runs, isChecked already holds
		// the new state.
		restWeekCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Si desmarca la casilla, abro un dialogo preguntando por la semana a saltear
				if (((CheckBox) v).isChecked() == false) {
					new MaterialDialog.Builder(getActivity())
							.title("Próximo descanso")
						.customView(restLayout , true)
					.positiveText(getString(R.string.save))
					.negativeText(getString(R.string.cancel))

						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which) {
								Calendar calendar = Calendar.getInstance();
								// DatePicker months are zero-based like Calendar's, so they pass
								// straight through; hour, minute and second are zeroed to get
								// midnight.
								calendar.set(restDatePicker.getYear(), restDatePicker.getMonth(), restDatePicker.getDayOfMonth(), 0, 0, 0);

								// El momento en que quiero desactivar las notificaciones se guarda
								// en segundos, a la medianoche de ese dia
								long restDate = calendar.getTimeInMillis() / 1000;

								Cursor cursor = ((MainActivity) getActivity()).getDB().rawQuery("SELECT date FROM Days WHERE type='notificationRestDay'", null);

								// Upsert of the single rest row; the update binds restDate as an
								// argument.
								if (cursor.moveToFirst()) {
									((MainActivity) getActivity()).getDB().execSQL("UPDATE Days SET date=? WHERE type='notificationRestDay'",
											new Long[]{restDate});
								}
								else {
									((MainActivity) getActivity()).getDB().execSQL("INSERT INTO Days (date, type) VALUES ('" + restDate + "', 'notificationRestDay')");
								}
								cursor.close();

								((MainActivity) getActivity()).getDB().execSQL("UPDATE Params SET value='0' WHERE key='notificationRest'");
								refreshNotificationSchedule();
							}
						})

						.onNegative(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which) {
								// Cancelling puts the box back to checked; Params and Days are
								// left as they were.
								restWeekCheckBox.setChecked(true);
							}
						}).show();
				}
				else {
					// Re-checking deletes any stored rest date.
					Cursor cursor = ((MainActivity) getActivity()).getDB().rawQuery("SELECT date FROM Days WHERE type='notificationRestDay'", null);
					if (cursor.moveToFirst()) {
						((MainActivity) getActivity()).getDB().execSQL("DELETE FROM Days WHERE type='notificationRestDay'");
					}
					cursor.close();

					// Activo las notificaciones ya que se elimino la condicion que las ponia en pausa
					((MainActivity) getActivity()).getDB().execSQL("UPDATE Params SET value='1' WHERE key='notificationRest'");
					refreshNotificationSchedule();
				}
			}
		});

		// Activo el boton de borrar todos los datos de la app para que muestre una advertencia al usuario
		// y de poder confirmar la eliminacion o cancelarla
		ImageButton deleteButton = rootView.findViewById(R.id.deleteDataButton);
		// Deleting asks for confirmation before anything is removed.
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MaterialDialog.Builder(getActivity())
						.title(getString(R.string.config_delete_all_data))
				.content(getString(R.string.config_delete_all_confirmation))
				.positiveText(getString(R.string.delete))
				.negativeText(getString(R.string.cancel))
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						// Removes the notification first, then deletes the database and sends the
						// user to the configuration wizard.
						NotificationManager.removeNotification(getContext(), false, false, 0);
						((MainActivity) getActivity()).deleteDB();
						Toast.makeText(getActivity(), getString(R.string.config_data_deleted), Toast.LENGTH_SHORT).show();
						((MainActivity) getActivity()).startConfigWizard();
					}
				}).show();
			}
		});

		return rootView;
	}

	/**
	 * Reuses numberPickerLayout for every row: it sets the range, current value and description
	 * for the tapped position, then on save writes Params, replaces that configItems entry and
	 * rebinds the list.
	 */
	private class ConfigItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView arg0, View arg1, int position, long arg3) {

			// Obtengo la referencia al NumberPicker
			NumberPicker numberPicker = numberPickerLayout.findViewById(R.id.numberPicker);
			TextView textView = numberPickerLayout.findViewById(R.id.textView2);

			// Default cycle length, used for row 0 and to derive the ovulation default.
			int defaultValue = 28;

			// Cakeo la posicion seleccionada porque debo manejar diferentes casos
			// a su vez, antes de mostrar el dialogo, obtengo el valor guardado y
			// calculo un valor default si no hay valor guardado (ya sea para la duracion del ciclo
			// o para la ovulacion

			switch (position) {
				case 0:

					// Cycle length: stored value or 28, picked between 20 and 45.
					Cursor cursor = ((MainActivity) getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE key='cycleDuration' ", null);
					int value;

					// Obtengo el valor guardado
					// Si no hay ninguno guardado, tomo 28 como valor default
					if (cursor.moveToFirst()) {
						value =  cursor.getInt(0);
					}
					else {
						value = defaultValue;
					}
					cursor.close();

					numberPicker.setMinValue(20);
					numberPicker.setMaxValue(45);
					// Without wrapping, scrolling stops at the range ends instead of jumping from
					// max to min.
					numberPicker.setWrapSelectorWheel(false);
					numberPicker.setValue(value);

					textView.setText(R.string.intro_second_description);

					// cancelable(false) means the dialog closes only through its buttons.
					new MaterialDialog.Builder(getActivity())
							.title(configItems[position].name)
						.customView(numberPickerLayout, true)
					.positiveText(getString(R.string.save))
					.negativeText(getString(R.string.cancel))
					.cancelable(false)
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which) {
								try {
									// Read at save time; this local value shadows the one used to
									// seed the picker.
									int value = numberPicker.getValue();

									try {
										((MainActivity) getActivity()).getDB().execSQL("UPDATE Params SET value='" + value + "' WHERE key='cycleDuration'");
									} catch (Exception e) {
										e.printStackTrace();
									}

									// Replacing the entry and calling bindConfigList is what makes
									// the row show the new value.
									configItems[position] = new ConfigItem(configItems[position].name,
											Integer.toString(value) + " " + getString(R.string.days));

									bindConfigList();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						})
					.onNeutral(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							try {
								((ViewGroup) numberPickerLayout.getParent()).removeView(numberPickerLayout);
								((MainActivity) getActivity()).refreshFragment(3);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).show();
					break;
				case 1:
					// Period length: stored value or 4, picked between 2 and 10.
					cursor = ((MainActivity) getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE key='periodDuration' ", null);

					// Obtengo el valor guardado
					// Si no hay ninguno guardado, tomo 4 como valor default
					if (cursor.moveToFirst()) {
						value =  cursor.getInt(0);
					}
					else {
						value = 4;
					}
					cursor.close();

					numberPicker.setMinValue(2);
					numberPicker.setMaxValue(10);
					numberPicker.setWrapSelectorWheel(false);
					numberPicker.setValue(value);

					textView.setText(R.string.intro_third_description);

					new MaterialDialog.Builder(getActivity())
							.title(configItems[position].name)
						.customView(numberPickerLayout, true)
					.positiveText(getString(R.string.save))
					.negativeText(getString(R.string.cancel))
					.cancelable(false)
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which) {
								try {
									int value = numberPicker.getValue();

									((MainActivity) getActivity()).getDB().execSQL("UPDATE Params SET value='" + value + "' WHERE key='periodDuration'");

									// Updates the row text; bindConfigList then rebuilds the
									// adapter.
									configItems[position] = new ConfigItem(configItems[position].name,
											value + " " + getString(R.string.days));

									bindConfigList();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						})
					.onNeutral(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							try {
								((ViewGroup) numberPickerLayout.getParent()).removeView(numberPickerLayout);
								((MainActivity) getActivity()).refreshFragment(3);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).show();

					break;
				case 2:
					// Ovulation day: a stored value, or half the cycle length.
					cursor = ((MainActivity) getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE key='ovulationDay' ", null);
					int clDur;

					// Obtengo el valor guardado
					// Si no hay ninguno guardado, tomo como el cycle_duration / 2
					if (cursor.moveToFirst()) {
						value =  cursor.getInt(0);
					}
					else {
						// With no ovulation row the default comes from the stored cycle, or 28 if
						// none: a 35-day cycle gives 35 / 2 = 17.
						Cursor clDurQuery = ((MainActivity) getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE key='cycleDuration' ", null);
						if (clDurQuery.moveToFirst()) {
							clDur = clDurQuery.getInt(0);
						}
						else {
							clDur = defaultValue;
						}
						clDurQuery.close();

						// The computed value is inserted at once so the save button's UPDATE has a
						// row to change.
						value = clDur / 2;

						((MainActivity) getActivity()).getDB().execSQL("INSERT INTO Params (value, key) VALUES ('" + value + "', 'ovulationDay')");
					}
					cursor.close();

					// Picked between 2 and 25.
					numberPicker.setMinValue(2);
					numberPicker.setMaxValue(25);
					numberPicker.setWrapSelectorWheel(false);
					numberPicker.setValue(value);

					textView.setText(R.string.choose_ovulation_day);

					new MaterialDialog.Builder(getActivity())
							.title(configItems[position].name)
						.customView(numberPickerLayout, true)
					.positiveText(getString(R.string.save))
					.negativeText(getString(R.string.cancel))
					.cancelable(false)
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which) {
								// Read at save time and written to the ovulationDay row inserted
								// earlier if it was absent.
								int value = numberPicker.getValue();
								try {
									((MainActivity) getActivity()).getDB().execSQL("UPDATE Params SET value='" + value + "' WHERE key='ovulationDay'");
								} catch (Exception e) {
									e.printStackTrace();
								}

								// Refreshes the ovulation row's text before the list is rebound.
								configItems[position] = new ConfigItem(configItems[position].name,
										Integer.toString(value) + " " + getString(R.string.days));

								bindConfigList();
							}
						})
					.onNeutral(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							try {
								((ViewGroup) numberPickerLayout.getParent()).removeView(numberPickerLayout);
								((MainActivity) getActivity()).refreshFragment(3);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).show();
					break;
			}
		}
	}

	// Inicializa el contenido de la lista
	private void bindConfigList() {

		// A new adapter over the same configItems array redraws every row with the current values.
		ConfigItemAdapter adapter = new ConfigItemAdapter(getActivity(), R.layout.config_item_row, configItems);

		configList.setAdapter(adapter);
	}

	// Crear y borrar notificación a medida que se editan los parámetros
	private void refreshNotificationSchedule() {
		// Works from the stored time of day and the switches, so it must run after the matching
		// database write.
		if (notificationSwitch.isChecked() == true) {
			// The time is the one saved in Params (seconds), not the picker's, which keeps what a
			// cancelled time dialog left in it.
			Cursor cursor = ((MainActivity) getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE key='notificationTime'", null);
			// If no time is stored, savedTime stays at now, so the next run is tomorrow at this
			// minute.
			Calendar savedTime = Calendar.getInstance();
			if (cursor.moveToFirst()) {
				savedTime.setTimeInMillis(cursor.getLong(0) * 1000);
			}
			cursor.close();

			int hour = savedTime.get(Calendar.HOUR_OF_DAY), minute = savedTime.get(Calendar.MINUTE);

			Calendar notificationTime = Calendar.getInstance();
			notificationTime.set(Calendar.HOUR_OF_DAY, hour);
			notificationTime.set(Calendar.MINUTE, minute);
			notificationTime.set(Calendar.SECOND, 0);
			notificationTime.set(Calendar.MILLISECOND, 0);
			// A time already passed today, or equal to now, moves to tomorrow: at 21:30 with 20:00
			// saved, the target is tomorrow 20:00.
			if (notificationTime.getTimeInMillis() <= System.currentTimeMillis()) {
				notificationTime.add(Calendar.DATE, 1);
			}

			// Delay in milliseconds until the target; in that example about 22.5 hours, 81,000,000
			// ms.
			long delay = notificationTime.getTimeInMillis() - System.currentTimeMillis();

			NotificationManager.scheduleNotification(getContext(), soundSwitch.isChecked(), vibrationSwitch.isChecked(), delay);
		}
		else {
			// With the main switch off, any scheduled notification is removed.
			NotificationManager.removeNotification(getContext(), soundSwitch.isChecked(), vibrationSwitch.isChecked(), 0);
		}
	}

	// Refresca la lista de configuracion
	@Override
	public void refresh() {
		// Logs the refresh under the "Pager" tag.
		Log.w("Pager", "Refrescar config");
		bindConfigList();
		// Marks the page as up to date after rebinding.
		dirty = false;
	}

}
