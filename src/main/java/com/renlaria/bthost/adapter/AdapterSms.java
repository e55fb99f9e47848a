/*
 * Shows one row per SMS sender, with the sender's label and an unread badge. The constructor loads
 * the sender rows once through BusinessSms, passing an empty condition string. getView binds each
 * recycled row through a Holder stored in the view tag.
 */
package com.renlaria.bthost.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlaria.bthost.R;
import com.renlaria.bthost.activity.base.BadgeView;
import com.renlaria.bthost.adapter.base.AdapterBase;
import com.renlaria.bthost.business.BusinessSms;
import com.renlaria.bthost.model.ModelSms;

import java.util.List;

public class AdapterSms extends AdapterBase {

    public AdapterSms(Context pContext) {
        super(pContext, null);
        List<ModelSms> _List = new BusinessSms(pContext).GetSms("");
        SetList(_List);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder _Holder;
        if (convertView == null) {
            convertView = GetLayoutInflater().inflate(R.layout.sms_list_item, null);
            _Holder = new Holder();
            _Holder.tvSenderName = (TextView) convertView.findViewById(R.id.tvSenderName);
            _Holder.tvSmsCount = (BadgeView) convertView.findViewById(R.id.tvSmsCount);
            convertView.setTag(_Holder);
        } else {
            _Holder = (Holder) convertView.getTag();
        }
        ModelSms _Info = (ModelSms) GetList().get(position);
        String name = _Info.getSenderName();
        // A sender with no stored name falls back to its number, so the row still identifies the
        // sender.
        if (name != null && !TextUtils.isEmpty(name)) {
            _Holder.tvSenderName.setText(name);
        } else {
            _Holder.tvSenderName.setText(_Info.getSenderNum());
        }
        int unReadCount = _Info.getUnreadCount();
        // Only a positive count shows the badge; the GONE branch clears a badge left on a reused
        // row.
        if (unReadCount > 0) {
            // Appending "" gives a String, since setText(int) would look up a resource id.
            _Holder.tvSmsCount.setText(unReadCount + "");
            _Holder.tvSmsCount.setVisibility(View.VISIBLE);
        } else {
            _Holder.tvSmsCount.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class Holder {
        TextView tvSenderName;
        BadgeView tvSmsCount;
    }

}
