package com.nornetor.android.facebook;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.engine.social.facebook.BaseUrlHandler;

public class FacebookUrlHandler extends BaseUrlHandler {

	private final Activity activity;

	public FacebookUrlHandler(GameEngine app, Activity activity) {
		super(app);
		this.activity = activity;
	}

	@Override
	protected String getLink(String url) {
		String fbUrl = buildFacebookUrl(url, activity);
		// A null from buildFacebookUrl (app missing or too old) falls back to the base class's
		// link for the same URL.
		return fbUrl != null ? fbUrl : super.getLink(url);
	}

	// Returns a link that opens in the Facebook app when a recent enough version is installed, else null
	public static String buildFacebookUrl(String url, Activity activity) {
		try {
			PackageManager pm = activity.getPackageManager();
			PackageInfo info = pm.getPackageInfo("com.facebook.katana", 0);
			// Installed versions below this version code fall through to the final return null, as
			// if the app were missing.
			if (info.versionCode >= 3002850)
				return "fb://facewebmodal/f?href=" + url;
		} catch (PackageManager.NameNotFoundException e) {
			// NameNotFoundException means the package is not installed on the device.
			return null;
		}
        return null;
	}
}
