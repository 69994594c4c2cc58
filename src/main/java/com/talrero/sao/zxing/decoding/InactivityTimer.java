/*
 * Finishes the given activity after five minutes with no call to onActivity. Each onActivity
 * cancels the pending task and schedules a fresh one on a single background thread. shutdown
 * cancels the task and stops that thread for good, after which onActivity schedules nothing.
 */
package com.talrero.sao.zxing.decoding;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** 扫描页闲置 5 分钟后自动关闭 */
public final class InactivityTimer {

	private static final int INACTIVITY_DELAY_SECONDS = 5 * 60;

	/**
	 * The scheduled finish call runs on this executor's thread.
	 */
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
	private final Activity activity;
	private ScheduledFuture<?> future;

	public InactivityTimer(Activity activity) {
		this.activity = activity;
		onActivity();
	}

	public synchronized void onActivity() {
		if (future != null) {
			future.cancel(true);
		}
		if (!timer.isShutdown()) {
			future = timer.schedule(new Runnable() {
				public void run() {
					activity.finish();
				}
			}, INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
		}
	}

	public synchronized void shutdown() {
		if (future != null) {
			future.cancel(true);
		}
		timer.shutdownNow();
	}
}
