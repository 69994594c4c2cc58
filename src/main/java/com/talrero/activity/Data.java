/*
 * A single static, mutable list of Activity instances, shared across the whole process.
 */
package com.talrero.activity;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

/**
 * 已打开的主界面，退出时一起关闭
 */
public class Data {

	public static List<Activity> activitys = new ArrayList<Activity>();
}
