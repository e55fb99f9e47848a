/*
 * Lists the messages of one SMS entry, each row giving a date and a content text. The constructor
 * fetches them once by id through BusinessSmsData. getView binds recycled rows through a Holder in
 * the view tag.
 */
package com.renlaria.bthost.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlaria.bthost.R;
import com.renlaria.bthost.adapter.base.AdapterBase;
import com.renlaria.bthost.business.BusinessSmsData;
import com.renlaria.bthost.model.ModelSmsData;

import java.util.List;

public class AdapterSmsData extends AdapterBase
{
	
	public AdapterSmsData(Context pContext, Long pThreadId)
	{
		super(pContext, null);
		BusinessSmsData _BusinessSmsData = new BusinessSmsData(pContext);
		// GetSmsDataListBySmsID returns null instead of an empty list for a null or non-positive
		// id, or when nothing matches.
		List<ModelSmsData> _List = _BusinessSmsData.GetSmsDataListBySmsID(pThreadId);
		SetList(_List);
	}
	
	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		Holder _Holder = null;
		if (pConvertView == null) {
			pConvertView = GetLayoutInflater().inflate(
					R.layout.sms_data_list_item, null);
			_Holder = new Holder();
			_Holder.tvSmsDataDate = (TextView) pConvertView
					.findViewById(R.id.sms_data_date);
			_Holder.tvSmsDataContent = (TextView) pConvertView
					.findViewById(R.id.sms_data_content);
			pConvertView.setTag(_Holder);
		} else {
			// A reused row already carries its Holder, so no view lookups are repeated.
			_Holder = (Holder) pConvertView.getTag();
		}
		ModelSmsData _Info = (ModelSmsData) GetList().get(pPosition);
		_Holder.tvSmsDataDate.setText(_Info.getSmsDateTime());
		_Holder.tvSmsDataContent.setText(_Info.getSmsContent());
		return pConvertView;
	}
	
	private class Holder
	{
		TextView tvSmsDataDate;
		TextView tvSmsDataContent;
	}
	
}
