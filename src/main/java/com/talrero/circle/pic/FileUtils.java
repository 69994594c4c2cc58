/*
 * Writes compressed JPEGs into a temporary folder on external storage and later deletes them.
 */
package com.talrero.circle.pic;

import java.io.File;
import java.io.FileOutputStream;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

/**
 * 待上传图片的临时文件
 */
public class FileUtils {

	public static String SDPATH = Environment.getExternalStorageDirectory() + "/obnemex/temp/";

	/** 保存为 SDPATH + name + ".jpeg" */
	public static void saveBitmap(Bitmap bm, String name) {
		try {
			// Creates any missing parent folders; a failed write is only logged, so the caller
			// gets no error.
			new File(SDPATH).mkdirs();
			FileOutputStream out = new FileOutputStream(new File(SDPATH, name + ".jpeg"));
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			Log.e("FileUtils", "saveBitmap", e);
		}
	}

	/** 删除临时文件 */
	public static void deleteDir() {
		File[] files = new File(SDPATH).listFiles();
		if (files != null) {
			for (File f : files) {
				// Removes the entries directly inside SDPATH; the folder itself stays.
				f.delete();
			}
		}
	}
}
