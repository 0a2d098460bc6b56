package com.lorriro.bean;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.talrirel.R;

import java.util.Calendar;

/**
 * Picks a date and a time of day. Its buttons call their listeners without closing the dialog, so a
 * listener that finds nothing at the picked time leaves it open for another pick; listeners close it
 * with dismiss().
 */
public class DateTimePickerDialog extends AlertDialog {
	public interface OnDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, long date);
	}

	private final DatePicker datePicker;
	private final TimePicker timePicker;
	private OnDateTimeSetListener onDateTimeSetListener;
	private DialogInterface.OnClickListener positive;

	public DateTimePickerDialog(Context context, long millis) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.datetime_picker, null);
		datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		timePicker = (TimePicker) view.findViewById(R.id.timePicker);
		timePicker.setIs24HourView(true);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(c.get(Calendar.MINUTE));
		setView(view);
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
		onDateTimeSetListener = listener;
	}

	/** The picked date and time, to the minute. */
	public Calendar getTimeInMillis() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getHour(),
				timePicker.getMinute());
		return c;
	}

	@Override
	public void setButton(CharSequence text, DialogInterface.OnClickListener listener) {
		positive = listener;
		super.setButton(BUTTON_POSITIVE, text, listener);
	}

	@Override
	public void show() {
		super.show();
		getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onDateTimeSetListener != null) {
					onDateTimeSetListener.OnDateTimeSet(DateTimePickerDialog.this, getTimeInMillis().getTimeInMillis());
				}
				if (positive != null) {
					positive.onClick(DateTimePickerDialog.this, BUTTON_POSITIVE);
				}
			}
		});
	}
}
