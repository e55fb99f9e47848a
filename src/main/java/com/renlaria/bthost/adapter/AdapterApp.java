/*
 * Backs a list of stored apps. The constructor reads the app rows once through BusinessApp and
 * hands them to the base adapter. getView then binds each row's icon, label and unread badge from
 * that list. Inflated rows are reused through a Holder kept in the view's tag, so every bind must
 * reset each field.
 */
package com.renlaria.bthost.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaria.bthost.R;
import com.renlaria.bthost.activity.base.BadgeView;
import com.renlaria.bthost.adapter.base.AdapterBase;
import com.renlaria.bthost.business.BusinessApp;
import com.renlaria.bthost.controls.IconTools;
import com.renlaria.bthost.model.ModelApp;

import java.util.List;

public class AdapterApp extends AdapterBase {

	/**
	 * Maps an app package to a drawable resource id for the row icon.
	 */
	private IconTools iconTools;

	public AdapterApp(Context pContext) {
		super(pContext, null);
		List<ModelApp> _List = new BusinessApp(pContext).GetApp("");
		iconTools = new IconTools(pContext);
		SetList(_List);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder _Holder;
		if (convertView == null) {
			convertView = GetLayoutInflater().inflate(R.layout.app_list_item,
					null);
			_Holder = new Holder();
			_Holder.ivAppIcon = (ImageView) convertView
					.findViewById(R.id.ivAppIcon);
			_Holder.tvAppName = (TextView) convertView
					.findViewById(R.id.tvAppName);
			_Holder.tvAppCount = (BadgeView) convertView
					.findViewById(R.id.tvAppCount);
			convertView.setTag(_Holder);
		} else {
			_Holder = (Holder) convertView.getTag();
		}
		ModelApp _Info = (ModelApp) GetList().get(position);
		_Holder.ivAppIcon.setImageResource(iconTools.getAppIconId(_Info
				.getAppPackage()));
		String name = _Info.getAppName();
		// An app without a stored name is labelled by its package, so a row never shows an empty
		// title.
		if (name != null && !TextUtils.isEmpty(name)) {
			_Holder.tvAppName.setText(name);
		} else {
			_Holder.tvAppName.setText(_Info.getAppPackage());
		}
		int unReadCount = _Info.getUnreadCount();
		// Setting GONE matters because a recycled view may still show the previous row's badge.
		if (unReadCount > 0) {
			// Appending an empty string gives text, since setText with a bare int is read as a
			// string resource id.
			_Holder.tvAppCount.setText(unReadCount + "");
			_Holder.tvAppCount.setVisibility(View.VISIBLE);
		} else {
			_Holder.tvAppCount.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class Holder {
		ImageView ivAppIcon;
		TextView tvAppName;
		BadgeView tvAppCount;
	}

}
