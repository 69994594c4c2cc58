/*
 * A drop-down popup menu built from popupwindow_add with five rows. Four of the rows open their
 * screen only when MainActivity.userid is non-empty, otherwise they open LoginActivity, and either
 * way they dismiss the popup. The scan row always opens MipcaActivityCapture with location extras.
 * showPopupWindow toggles the popup against an anchor view.
 */
package com.talrero.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.talrero.activity.JccActivity;
import com.talrero.activity.MainActivity;
import com.talrero.activity.pub.MyAddrPublicActivity;
import com.talrero.circle.AddFriMainActivity;
import com.talrero.sao.MipcaActivityCapture;
import com.talrero.user.AddrActivity;
import com.talrero.user.LoginActivity;
import com.obnemex.saoma.R;

public class AddPopWindow extends PopupWindow{
	private View conentView;
	/**
	 * Kept as an Activity so the row listeners can call startActivity on it.
	 */
	private Activity mContext;
	@SuppressLint("InflateParams")
	public AddPopWindow(Activity context) {	
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.popupwindow_add,null);
		
		setContentView(conentView);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable plus outside-touchable, together with the background drawable set below, let a
		// tap outside or Back dismiss the popup.
		setFocusable(true);
		setOutsideTouchable(true);
		// 刷新状态
		update();
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
		setBackgroundDrawable(dw);
		// 设置popWindow弹出窗体动画效果
		setAnimationStyle(R.style.AnimationPreview);
		
		RelativeLayout re_addfriends = (RelativeLayout)conentView.findViewById(R.id.re_addfriends);
		RelativeLayout re_chatroom = (RelativeLayout)conentView.findViewById(R.id.re_chatroom);
		RelativeLayout re_public = (RelativeLayout)conentView.findViewById(R.id.re_public);
		RelativeLayout re_addr = (RelativeLayout)conentView.findViewById(R.id.re_addr);
		RelativeLayout re_sao = (RelativeLayout)conentView.findViewById(R.id.re_sao);
		
		re_addfriends.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Comparing with "" treats only an empty id as logged out; a null userid makes
				// this test true and would take the logged-in branch.
				if(!"".equals(MainActivity.userid)){
					Intent intent = new Intent(mContext, AddFriMainActivity.class);
					mContext.startActivity(intent);
					dismiss();
				}else{
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
					dismiss();
				}
			}
		});
		
		re_chatroom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!"".equals(MainActivity.userid)){
					Intent intent = new Intent(mContext, CreatChatRoomActivity.class);
					mContext.startActivity(intent);
					dismiss();
				}else{
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
					dismiss();
				}
			}
		});
		
		re_public.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!"".equals(MainActivity.userid)){
					Intent intent = new Intent(mContext, MyAddrPublicActivity.class);
					mContext.startActivity(intent);
					dismiss();
				}else{
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
					dismiss();
				}
			}
		});
		
		re_addr.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!"".equals(MainActivity.userid)){
					Intent intent = new Intent(mContext, AddrActivity.class);
					mContext.startActivity(intent);
					dismiss();
				}else{
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
					dismiss();
				}
			}
		});
	
		re_sao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every extra added here is read by MipcaActivityCapture, and "kind" is set to "1"
				// for this entry point.
				Intent intent = new Intent(mContext, MipcaActivityCapture.class);
				intent.putExtra("kind", "1");
				// The province-like value goes under "prince" and JccActivity.position goes under
				// the key "city".
				intent.putExtra("prince", JccActivity.prince);
				intent.putExtra("city", JccActivity.position);
				// The userid extra is added only when logged in, so the scanner sees it absent for
				// a logged-out user.
				if(!"".equals(MainActivity.userid)){
					intent.putExtra("userid", MainActivity.userid);
				}
				// Unlike the other rows, this one does not call dismiss, so the popup is still
				// showing when the scanner opens.
				mContext.startActivity(intent);
			}
		});
	}
	
	public void showPopupWindow(View parent) {
		// A second call while showing closes the popup, so one button can both open and close it.
		if (!this.isShowing()) {

			// Anchors the popup at the parent's bottom-left corner with no offset.
			this.showAsDropDown(parent, 0, 0);
		} else {
			this.dismiss();
		}
	}
}
