/*
 * Popup that offers take-photo and pick-photo choices. The constructor inflates the layout and
 * sends both choice buttons to the caller's listener. The cancel button only dismisses the popup.
 * Everything is wrapped in a focusable PopupWindow that callers show with showAtLocation and close
 * with dismiss.
 */
package com.talrero.sao;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.obnemex.saoma.R;

/**
 * 选择图片来源（拍照/相册）的弹出框。
 * 内含一个PopupWindow而不继承它：android-all里的showAtLocation(IBinder,...)会让
 * showAtLocation(findViewById(...),...)的调用有歧义。
 */
public class SelectPicPopupWindow {

	private PopupWindow window;

	public SelectPicPopupWindow(Activity context, OnClickListener itemsOnClick) {
		View view = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);
		// 拍照、相册交给调用者处理
		view.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		// Cancel closes the popup without notifying the caller's listener.
		view.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Width matches the parent and height wraps the content; the final true makes the window
		// focusable, so it receives key events such as back.
		window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		// Translucent black background, alpha 0xb0, that dims behind the buttons.
		window.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		window.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		window.dismiss();
	}
}
