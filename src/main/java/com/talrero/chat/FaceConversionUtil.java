/*
 * Turns [name] tokens in chat text into inline drawable images, using the raw emoji table loaded
 * into emojiMap. getExpressionString loads the table on first use, then scans the text for
 * bracketed tokens. It puts an ImageSpan over each token that maps to an existing drawable;
 * unknown tokens stay as plain text. All callers share the single instance from getInstace.
 */
package com.talrero.chat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.obnemex.saoma.R;

/**
 * 表情：表情表（res/raw/emoji，每行"图片名,[表情名]"），把文字里的[表情名]换成图片
 */
public class FaceConversionUtil {
	private static FaceConversionUtil instance;
	/** 表情名 -> 图片名 */
	private final Map<String, String> emojiMap = new HashMap<String, String>();

	public static synchronized FaceConversionUtil getInstace() {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	/** 读取表情表 */
	public synchronized void getFileText(Context context) {
		// Loads only once; if the table ends up empty, each later call reads the file again.
		if (!emojiMap.isEmpty()) {
			return;
		}
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(R.raw.emoji), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				// Lines that do not split into exactly two comma parts are skipped; the key is the
				// bracketed name in the second part.
				String[] parts = line.trim().split(",");
				if (parts.length == 2) {
					emojiMap.put(parts[1], parts[0]);
				}
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 文字中的表情换成图片 */
	public SpannableString getExpressionString(Context context, String str) {
		getFileText(context);
		SpannableString spannable = new SpannableString(str);
		// Matches a bracket pair with no brackets inside: in "hi[smile]" the match spans 2 to 9.
		Matcher m = Pattern.compile("\\[[^\\[\\]]+\\]").matcher(str);
		while (m.find()) {
			String name;
			synchronized (this) {
				name = emojiMap.get(m.group());
			}
			// getIdentifier returns 0 when no drawable has that name, and such a token stays as
			// text.
			int resId = name == null ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			if (resId != 0) {
				Drawable d = context.getResources().getDrawable(resId);
				// A 20 dp square; at density 2 that is 40 pixels.
				int size = (int) (20 * context.getResources().getDisplayMetrics().density);
				d.setBounds(0, 0, size, size);
				spannable.setSpan(new ImageSpan(d), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
