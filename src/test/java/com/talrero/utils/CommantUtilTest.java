/*
 * Checks two helpers: uploadSubmit against an echo route on StandIn.SERVER, whose JSON reply must
 * hold the sent name and both files, and NullFomat's two readers on null, "null", blank and plain
 * input.
 */
package com.talrero.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import com.talrero.StandIn;

import stubserver.AppServer;
import stubserver.Store;

public class CommantUtilTest {

	static final AppServer S = StandIn.SERVER;

	/** The multipart post every screen's upload rests on: fields (Chinese too) and files, by path or File. */
	@Test
	public void uploadSubmitSendsFieldsAndFilesAndReturnsTheAnswer() throws Exception {
		// The route answers with the name field as received and its uploaded files, which come
		// back as URLs the test opens.
		S.on("/test/echo", r -> Store.row("name", r.param("name"), "files", r.files));
		File a = File.createTempFile("upload", ".jpg");
		File b = File.createTempFile("upload", ".png");
		Files.write(a.toPath(), new byte[] { 1, 2, 3 });
		Files.write(b.toPath(), new byte[] { 4, 5 });
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("name", "扫码 生活&=");
		// A field with a null value rides along; the upload must still succeed with it.
		fields.put("skipped", null);
		// A path string and a File share one list, covering both ways to pass a file.
		String answer = CommantUtil.uploadSubmit(S.url() + "/test/echo", fields, Arrays.asList(a.getPath(), b));
		net.sf.json.JSONObject json = new net.sf.json.JSONObject(answer);
		assertEquals("扫码 生活&=", json.getString("name"));
		assertEquals(2, json.getJSONArray("files").length());
		// Files keep their order: the second URL must serve b's two bytes exactly.
		try (InputStream in = new URL(json.getJSONArray("files").getString(1)).openStream()) {
			assertArrayEquals(new byte[] { 4, 5 }, in.readAllBytes());
		}
	}

	/** Display fields read "0" and tests read "" where the server sent nothing, null or "null". */
	@Test
	public void nullFomatReadsMissingValuesAsCallersExpect() {
		for (String none : new String[] { null, "null" }) {
			assertEquals("0", NullFomat.nullSafeString(none));
			assertEquals("", NullFomat.nullSafeString2(none));
		}
		assertEquals("0", NullFomat.nullSafeString(" "));
		assertEquals("12", NullFomat.nullSafeString("12"));
		assertEquals("x", NullFomat.nullSafeString2("x"));
	}
}
