/*
 * An AlertDialog holding a date picker and a 24-hour time picker, both set from a millisecond
 * timestamp. The positive button rebuilds a timestamp from the two pickers and passes it to the
 * registered listener; the cancel button only closes the dialog. The listener is read when the
 * button is clicked, so it can be set at any time before that.
 */
package com.talrero.custom;

import java.util.Calendar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.obnemex.saoma.R;

/**
 * 日期时间选择对话框
 */
public class DateTimePickerDialog extends AlertDialog {

	private OnDateTimeSetListener listener;

	public DateTimePickerDialog(Context context, long date) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.common_datetime, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timepicker);
		Calendar c = Calendar.getInstance();
		// The fields are taken in the device time zone. DatePicker months are 0-based like
		// Calendar.MONTH, so the month passes through unchanged.
		c.setTimeInMillis(date);
		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
		setTitle("选择时间");
		setView(view);
		setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// With no listener set, the confirm button just closes the dialog.
				if (listener != null) {
					Calendar cal = Calendar.getInstance();
					// Seconds are set to 0, but the milliseconds of the current time are left in
					// place. The timestamp handed on can therefore carry up to 999 extra
					// milliseconds.
					cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
							timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
					listener.OnDateTimeSet(DateTimePickerDialog.this, cal.getTimeInMillis());
				}
			}
		});
		setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
		this.listener = listener;
	}

	public interface OnDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, long date);
	}
}
