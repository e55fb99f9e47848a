/*
 * Feeds the home grid four fixed items from two parallel resource arrays, one icon and one title
 * per position. getView reuses rows through a holder kept in each view's tag. getCount and getItem
 * are overridden, so the base class's list stays empty and unused.
 */
package com.renlaria.bthost.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaria.bthost.R;
import com.renlaria.bthost.adapter.base.AdapterBase;

/**
 * The items of the home grid. getItem gives an item's title, which MainActivity matches.
 */
public class AdapterAppGrid extends AdapterBase {
	private Context mContext;

	/**
	 * Keep the same order and length as mTitleInteger: position i pairs icon i with title i, and
	 * getCount reads only the titles.
	 */
	private Integer[] mImageInteger = { R.drawable.menu_sms, R.drawable.menu_app,
			R.drawable.menu_remote_camera, R.drawable.menu_settings };

	private Integer[] mTitleInteger = { R.string.appGridMenuTextSms,
			R.string.appGridMenuTextOtherApp, R.string.appGridMenuTextCamera,
			R.string.appGridMenuTextSettings };

	public AdapterAppGrid(Context pContext) {
		super(pContext, null);
		mContext = pContext;
	}

	@Override
	public int getCount() {
		return mTitleInteger.length;
	}

	@Override
	public Object getItem(int position) {
		// Resolves the string resource, so the caller gets the shown title text, not its id.
		return mContext.getString(mTitleInteger[position]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder _Holder;
		if (convertView == null) {
			// A null root leaves the row unattached; the grid adds it itself.
			convertView = GetLayoutInflater().inflate(R.layout.main_body_item, null);
			_Holder = new Holder();
			_Holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			_Holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			convertView.setTag(_Holder);
		} else {
			_Holder = (Holder) convertView.getTag();
		}
		_Holder.ivIcon.setImageResource(mImageInteger[position]);
		_Holder.tvName.setText(mTitleInteger[position]);
		return convertView;
	}

	private class Holder {
		ImageView ivIcon;
		TextView tvName;
	}
}
