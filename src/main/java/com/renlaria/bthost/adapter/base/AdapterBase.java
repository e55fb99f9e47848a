/*
 * Keeps the rows and a LayoutInflater for subclasses. Count and items come from the list, and an
 * item's id is its position, so ids shift when rows move.
 */
package com.renlaria.bthost.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters: holds the rows, and the inflater for their views.
 */
public abstract class AdapterBase extends BaseAdapter {
	private List mList;
	private LayoutInflater mLayoutInflater;

	public AdapterBase(Context pContext, List pList) {
		mLayoutInflater = LayoutInflater.from(pContext);
		SetList(pList);
	}

	/**
	 * A null list means no rows.
	 */
	public void SetList(List pList) {
		// Stores the caller's list itself and does not call notifyDataSetChanged, so a caller
		// swapping rows on a shown list must make that call.
		mList = pList != null ? pList : new ArrayList();
	}

	public List GetList() {
		return mList;
	}

	public LayoutInflater GetLayoutInflater() {
		return mLayoutInflater;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
