/*
 * Drives the scanning loop on the main thread. The constructor starts a decode thread, starts the
 * preview, and asks for one frame and one autofocus. The camera sends the frame to the decode
 * thread, which rotates and decodes it and replies decode_succeeded or decode_failed here. A
 * failure requests the next frame, and a success stops scanning and hands the Result to the
 * activity. quitSynchronously stops the preview and the thread and drops pending replies;
 * CameraManager must already be initialized and opened.
 */
package com.talrero.sao.zxing.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.obnemex.saoma.R;
import com.talrero.sao.MipcaActivityCapture;
import com.talrero.sao.zxing.camera.CameraManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 扫描页的消息处理：开预览、自动对焦，后台线程逐帧识别，识别成功交给扫描页
 */
public final class CaptureActivityHandler extends Handler {

	private final MipcaActivityCapture activity;
	private final DecodeThread decodeThread;
	/**
	 * Cleared on success or quit. Once false, late frame and focus messages no longer request
	 * more, which ends the loop.
	 */
	private boolean scanning;

	public CaptureActivityHandler(MipcaActivityCapture activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		this.activity = activity;
		// A null or empty format list falls back to all 1D, QR and Data Matrix formats.
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
			decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
			decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
		}
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		// The thread creates its handler asynchronously; getHandler blocks until it exists.
		decodeThread = new DecodeThread(hints);
		decodeThread.start();
		// Set before the first requests so that their replies continue the loop.
		scanning = true;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.auto_focus) {
			if (scanning) {
				CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			}
		} else if (message.what == R.id.decode_succeeded) {
			scanning = false;
			// Only the constructor sets scanning back to true, so after a success this handler
			// requests no further frames.
			activity.handleDecode((Result) message.obj, null);
		} else if (message.what == R.id.decode_failed) {
			if (scanning) {
				CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			}
		}
	}

	public void quitSynchronously() {
		scanning = false;
		CameraManager.get().stopPreview();
		// The quit message stops the decode thread's Looper, and join waits at most 500 ms for it
		// to end.
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// 继续退出
		}
		// Removes replies the decode thread may have posted before quitting, so none reach the
		// activity after shutdown.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
		removeMessages(R.id.auto_focus);
	}

	private void restartPreviewAndDecode() {
		// getHandler may block briefly here until the decode thread's Looper is ready.
		CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
		activity.drawViewfinder();
	}

	/** 识别线程：收到一帧就识别，结果发回 CaptureActivityHandler */
	private final class DecodeThread extends Thread {
		private final MultiFormatReader reader = new MultiFormatReader();
		private Handler handler;
		/**
		 * Guards publication of handler; getHandler waits on it and run notifies once the handler
		 * is set.
		 */
		private final Object lock = new Object();

		DecodeThread(Hashtable<DecodeHintType, Object> hints) {
			reader.setHints(hints);
		}

		Handler getHandler() {
			synchronized (lock) {
				while (handler == null) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						// If interrupted while waiting, getHandler returns null instead of a
						// handler.
						return null;
					}
				}
				return handler;
			}
		}

		@Override
		public void run() {
			// Looper.prepare must precede creating the Handler so that it binds to this thread's
			// message queue.
			Looper.prepare();
			synchronized (lock) {
				handler = new Handler() {
					@Override
					public void handleMessage(Message message) {
						if (message.what == R.id.decode) {
							decode((byte[]) message.obj, message.arg1, message.arg2);
						} else if (message.what == R.id.quit) {
							Looper.myLooper().quit();
						}
					}
				};
				lock.notifyAll();
			}
			Looper.loop();
		}

		private void decode(byte[] data, int width, int height) {
			// 相机帧是横的，竖屏时转 90 度
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Rotates the luminance plane 90 degrees clockwise: pixel (x, y) of the width
					// x height frame lands in row x, column height-1-y. For width 4 and height 3,
					// (0,0) goes to index 2, the end of the first new row.
					rotated[x * height + height - y - 1] = data[x + y * width];
				}
			}
			Result result = null;
			try {
				BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
						CameraManager.get().buildLuminanceSource(rotated, height, width)));
				result = reader.decodeWithState(bitmap);
			} catch (ReaderException e) {
				// 本帧没有识别到
			} catch (RuntimeException e) {
				// 帧数据不完整
			} finally {
				// reset in finally clears the state left by decodeWithState, whether decoding
				// succeeded or threw.
				reader.reset();
			}
			if (result != null) {
				Message.obtain(CaptureActivityHandler.this, R.id.decode_succeeded, result).sendToTarget();
			} else {
				// A miss is reported too, because that reply is what makes the main thread request
				// the next frame.
				Message.obtain(CaptureActivityHandler.this, R.id.decode_failed).sendToTarget();
			}
		}
	}
}
