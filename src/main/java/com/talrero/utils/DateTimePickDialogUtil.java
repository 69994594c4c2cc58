/*
 * Shows a date-only picker dialog. The constructor keeps the activity and an initial date string.
 * dateTimePicKDialog inflates common_datetime, hides its time picker, and starts the date picker
 * at initDate, or at today when that does not parse. Pressing 确定 writes the picked date into the
 * given TextView. One SimpleDateFormat serves both parsing and output, so a value this dialog
 * writes can be passed back in as initDate.
 */
package com.talrero.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.obnemex.saoma.R;

/**
 * 日期选择对话框，日期格式"yyyy年MM月dd日"
 */
public class DateTimePickDialogUtil {

	private Activity activity;
	private String initDate;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");

	public DateTimePickDialogUtil(Activity activity, String initDate) {
		this.activity = activity;
		this.initDate = initDate;
	}

	/** 弹出日期选择框，确定后把日期写入inputDate */
	public AlertDialog dateTimePicKDialog(final TextView inputDate) {
		View view = activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		view.findViewById(R.id.timepicker).setVisibility(View.GONE);
		Calendar c = Calendar.getInstance();
		try {
			// Only ParseException is caught; in that case c keeps the current time.
			c.setTime(sdf.parse(initDate));
		} catch (ParseException e) {
			// 无法解析时用今天
		}
		// DatePicker and Calendar both number months from 0, so the values pass through unchanged.
		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
		// The title shows initDate exactly as given, even when it failed to parse.
		return new AlertDialog.Builder(activity).setTitle(initDate).setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Calendar cal = Calendar.getInstance();
						// Only year, month and day are set; the current time of day stays in cal
						// but the pattern drops it.
						cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
						inputDate.setText(sdf.format(cal.getTime()));
					}
				}).setNegativeButton("取消", null).show();
	}
}
