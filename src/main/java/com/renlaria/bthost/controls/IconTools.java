/*
 * Maps a package name to a drawable bundled with this app whose name is the package with dots
 * turned into underscores, falling back to a default icon.
 */
package com.renlaria.bthost.controls;

import android.content.Context;
import android.content.res.Resources;

import com.renlaria.bthost.R;

public class IconTools {

	Context mContext;

	public IconTools(Context pContext) {
		this.mContext = pContext;
	}

	public int getAppIconId(String packageName) {
		Resources resources = mContext.getResources();
		String localPackageName = mContext.getPackageName();
		// For example, com.example.mail looks up the drawable com_example_mail.
		int iconResId = resources.getIdentifier(packageName.replace('.', '_'), "drawable",
				localPackageName);

		// getIdentifier returns 0 when no such drawable exists.
		if (iconResId <= 0) {
			iconResId = R.drawable.sym_def_app_icon;
		}

		return iconResId;
	}
}
