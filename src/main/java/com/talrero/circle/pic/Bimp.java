/*
 * Shared picture selection state plus a loader that scales images down; drr is the list of chosen
 * paths that PublishedActivity shows and uploads.
 */
package com.talrero.circle.pic;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 选中图片的路径及图片压缩
 */
public class Bimp {

	/** 已选图片的路径 */
	public static List<String> drr = new ArrayList<String>();
	/** 已处理的图片数 */
	public static int max = 0;

	/** 按边长不超过1000像素缩小读入图片 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, so the file has to be opened again for the
		// real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;
		// Finds the smallest power of two that brings both sides to 1000 or less. For a 3000x2000
		// image, i becomes 2 and inSampleSize 4, giving about 750x500.
		while ((options.outWidth >> i) > 1000 || (options.outHeight >> i) > 1000) {
			i++;
		}
		in = new BufferedInputStream(new FileInputStream(new File(path)));
		options.inSampleSize = (int) Math.pow(2.0D, i);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		if (bitmap == null) {
			throw new IOException("不能读取图片: " + path);
		}
		return bitmap;
	}
}
