/*
 * Stand-in for the Umeng social SDK's sign-in service. Third-party sign-in is not rebuilt here:
 * doOauthVerify reports an error and getPlatformInfo gives no profile, unless a test has set a
 * platform's profile with setProfile.
 */
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

public class UMSocialService {

	private static final Map<SHARE_MEDIA, Bundle> auths = new HashMap<SHARE_MEDIA, Bundle>();
	private static final Map<SHARE_MEDIA, Map<String, Object>> infos = new HashMap<SHARE_MEDIA, Map<String, Object>>();
	private final SocializeConfig config = new SocializeConfig();

	/** For tests: the sign-in answer (uid, access_token) and profile a platform then gives; null clears it. */
	public static void setProfile(SHARE_MEDIA platform, Bundle auth, Map<String, Object> info) {
		auths.put(platform, auth);
		infos.put(platform, info);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		// Every callback runs before doOauthVerify returns and onCancel is never called, while the
		// Umeng SDK answers later, after the platform's sign-in screen.
		listener.onStart(platform);
		Bundle auth = auths.get(platform);
		if (auth == null) {
			listener.onError(new SocializeException("授权失败"), platform);
		} else {
			listener.onComplete(new Bundle(auth), platform);
		}
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
		listener.onStart();
		Map<String, Object> info = infos.get(platform);
		listener.onComplete(info == null ? 40000 : 200, info == null ? null : new HashMap<String, Object>(info));
	}
}
