/*
 * Process-wide singleton that owns the one Camera. init creates it once, and openDriver opens the
 * camera onto a surface in portrait with autofocus when supported. startPreview and stopPreview
 * keep a previewing flag that gates frame and focus requests. Each requestPreviewFrame or
 * requestAutoFocus stores one handler and message id, which its callback uses once and then
 * clears, so callers must ask again for every frame or focus cycle. The expected order is init,
 * openDriver, startPreview, requests, stopPreview, closeDriver.
 */
package com.talrero.sao.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * 相机管理：打开/关闭相机，预览，自动对焦，取预览帧
 */
public final class CameraManager {

	/**
	 * Null until init runs, so get returns null before that.
	 */
	private static CameraManager cameraManager;
	/** 当前打开的相机，扫描页用它开关闪光灯 */
	public static Camera camera;

	private final Context context;
	/**
	 * True only between startPreview and stopPreview or closeDriver; while false, frame and focus
	 * requests are ignored.
	 */
	private boolean previewing;
	private Rect framingRect;
	/**
	 * Handler and message id for the next frame; cleared once that frame is delivered.
	 */
	private Handler previewHandler;
	private int previewMessage;
	private Handler autoFocusHandler;
	private int autoFocusMessage;

	/**
	 * Only the first call creates the manager, and later calls with another context are ignored.
	 */
	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		this.context = context;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		// Does nothing when a camera is already open, so a repeated call does not reopen it.
		if (camera == null) {
			// Camera.open takes the first back-facing camera and returns null if there is none,
			// which becomes an IOException.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
			// 竖屏预览
			camera.setDisplayOrientation(90);
			Camera.Parameters parameters = camera.getParameters();
			// The focus mode changes only when the supported list exists and contains auto;
			// otherwise the camera's default stays.
			if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
					.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				camera.setParameters(parameters);
			}
		}
	}

	public void closeDriver() {
		if (camera != null) {
			// previewing is reset as well, so the next startPreview on a newly opened camera
			// really starts the preview.
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Clearing the one-shot callback and dropping both handlers keeps a late frame or
			// focus callback from posting to a handler that is shutting down.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewHandler = null;
			autoFocusHandler = null;
			previewing = false;
		}
	}

	/** 取下一帧预览，数据以 message(what, 宽, 高, byte[]) 发给 handler */
	public void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = message;
			// One-shot: only the next frame is delivered, so each decode result must request
			// another.
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	public void requestAutoFocus(Handler handler, int message) {
		if (camera != null && previewing) {
			autoFocusHandler = handler;
			autoFocusMessage = message;
			// autoFocus can throw RuntimeException on a camera without focus support; the request
			// is then dropped.
			try {
				camera.autoFocus(autoFocusCallback);
			} catch (RuntimeException e) {
				// 不支持对焦
			}
		}
	}

	/** 取景框：屏幕中间的正方形 */
	public Rect getFramingRect() {
		if (camera == null) {
			return null;
		}
		if (framingRect == null) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			Point screen = new Point(dm.widthPixels, dm.heightPixels);
			// The square's side is 3/4 of the shorter screen side, centered horizontally and one
			// third of the way down. For 1080x1920 that gives size 810, left 135, top 370. The
			// result is cached after the first call.
			int size = Math.min(screen.x, screen.y) * 3 / 4;
			int left = (screen.x - size) / 2;
			int top = (screen.y - size) / 3;
			framingRect = new Rect(left, top, left + size, top + size);
		}
		return framingRect;
	}

	/** 竖屏时已转好的一帧，取中间的正方形区域 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		// Crops a centered square whose side is 3/4 of the shorter side. A 480x640 frame gives
		// size 360, left 60 and top 140; the last argument false means no mirroring.
		int size = Math.min(width, height) * 3 / 4;
		return new PlanarYUVLuminanceSource(data, width, height, (width - size) / 2,
				(height - size) / 2, size, size, false);
	}

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera cam) {
			Camera.Size size = cam.getParameters().getPreviewSize();
			if (previewHandler != null) {
				// arg1 and arg2 carry the preview size as the camera reports it, before any
				// rotation; the decoder rotates the bytes itself.
				previewHandler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
				previewHandler = null;
			}
		}
	};

	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera cam) {
			if (autoFocusHandler != null) {
				// 1.5 秒后再对焦
				autoFocusHandler.sendMessageDelayed(autoFocusHandler.obtainMessage(autoFocusMessage), 1500L);
				autoFocusHandler = null;
			}
		}
	};
}
