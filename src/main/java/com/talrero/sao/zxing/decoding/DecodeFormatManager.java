/*
 * Fixed barcode format groups that CaptureActivityHandler combines into its default hints when the
 * caller passes no formats.
 */
package com.talrero.sao.zxing.decoding;

import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.Collection;
import java.util.Vector;

/** 各类可识别的码制 */
public final class DecodeFormatManager {

	/**
	 * Linear (1D) product and industrial formats.
	 */
	public static final Collection<BarcodeFormat> ONE_D_FORMATS = new Vector<BarcodeFormat>(Arrays.asList(
			BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
			BarcodeFormat.CODABAR, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
			BarcodeFormat.ITF));
	public static final Collection<BarcodeFormat> QR_CODE_FORMATS = new Vector<BarcodeFormat>(
			Arrays.asList(BarcodeFormat.QR_CODE));
	public static final Collection<BarcodeFormat> DATA_MATRIX_FORMATS = new Vector<BarcodeFormat>(
			Arrays.asList(BarcodeFormat.DATA_MATRIX));

	/**
	 * The private constructor prevents instances; only the static fields are used.
	 */
	private DecodeFormatManager() {
	}
}
