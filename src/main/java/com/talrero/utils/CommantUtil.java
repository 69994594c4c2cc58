/*
 * Sends params and files in one multipart POST. Text values become UTF-8 text parts and each file
 * becomes a binary part. The response body is read back as a UTF-8 string before the client is
 * shut down.
 */
package com.talrero.utils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 表单提交（含文件上传）
 */
public class CommantUtil {

	/**
	 * 以multipart方式提交参数和文件，返回服务器的结果字符串
	 * @param files 文件路径(String)或File
	 */
	public static String uploadSubmit(String url, Map<String, String> params, List<?> files) throws Exception {
		ContentType text = ContentType.create("text/plain", Charset.forName("UTF-8"));
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// Entries with a null value are skipped rather than sent as empty parts.
				if (e.getValue() != null) {
					builder.addTextBody(e.getKey(), e.getValue(), text);
				}
			}
		}
		if (files != null) {
			for (int i = 0; i < files.size(); i++) {
				Object o = files.get(i);
				// Anything that is not a File is turned into a path with String.valueOf. Part
				// names follow list order, so two paths give parts file0 and file1, each carrying
				// its own file name.
				File f = o instanceof File ? (File) o : new File(String.valueOf(o));
				builder.addBinaryBody("file" + i, f, ContentType.DEFAULT_BINARY, f.getName());
			}
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(builder.build());
		HttpClient hc = new DefaultHttpClient();
		try {
			HttpResponse response = hc.execute(post);
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			// Shutdown runs in finally, after the body has already been read into a String, so
			// connections are released whether execute succeeds or throws. The status code is not
			// checked, and an error page's body is returned like any other.
			hc.getConnectionManager().shutdown();
		}
	}
}
