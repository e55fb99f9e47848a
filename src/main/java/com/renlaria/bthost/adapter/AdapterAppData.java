/*
 * Lists the stored data entries of one app, each row showing a date, a title and a text. The
 * constructor looks the entries up once by app id through BusinessAppData. getView fills recycled
 * rows through a Holder kept in the view tag.
 */
package com.renlaria.bthost.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlaria.bthost.R;
import com.renlaria.bthost.adapter.base.AdapterBase;
import com.renlaria.bthost.business.BusinessAppData;
import com.renlaria.bthost.model.ModelAppData;

import java.util.List;

public class AdapterAppData extends AdapterBase {

    public AdapterAppData(Context pContext,Long appId) {
        super(pContext, null);
        BusinessAppData _BusinessAppData = new BusinessAppData(pContext);
        // GetAppDataListByAppID returns null rather than an empty list when the id is null or not
        // positive, or when no rows match.
        List<ModelAppData> _List = _BusinessAppData.GetAppDataListByAppID(appId);
        SetList(_List);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder _Holder;
        // A new row is inflated and its three text views are found once; later binds read them
        // back from the tag instead of searching the view tree again.
        if (convertView == null) {
            convertView = GetLayoutInflater().inflate(R.layout.app_data_list_item, null);
            _Holder = new Holder();
            _Holder.tvAppDateTime = (TextView) convertView.findViewById(R.id.app_data_date);
            _Holder.tvAppContentTitle = (TextView) convertView.findViewById(R.id.app_content_title);
            _Holder.tvAppContentText = (TextView) convertView.findViewById(R.id.app_content_text);
            convertView.setTag(_Holder);
        } else {
            _Holder = (Holder) convertView.getTag();
        }
        ModelAppData _Info = (ModelAppData) GetList().get(position);
        _Holder.tvAppDateTime.setText(_Info.getDateTime());
        _Holder.tvAppContentTitle.setText(_Info.getContentTitle());
        _Holder.tvAppContentText.setText(_Info.getContentText());
        return convertView;
    }

    private class Holder {
        TextView tvAppContentText;
        TextView tvAppContentTitle;
        TextView tvAppDateTime;
    }

}
