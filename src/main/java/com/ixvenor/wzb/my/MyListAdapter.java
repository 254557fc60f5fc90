/*
 * Binds a list of maps to rows that show a text label and a drawable, both read from each map. The
 * caller sets the rows with setData; until then the adapter reports zero rows.
 */
package com.ixvenor.wzb.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvenor.wzb.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
	Context  context;
    ArrayList<HashMap<String, Object>> list;

	public MyListAdapter(Context context) {
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
     	}


	public void setData(ArrayList<HashMap<String, Object>> list) {
		this.list = list;
	}

	
	@Override
	public int getCount() {
		// A null list counts as empty, so the view can be attached before setData is called.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
 		HashMap<String, Object> obj = list.get(position);
		new ViewHolder();

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.act_my_list_item, null);
		 }

		TextView shopTv = (TextView) convertView.findViewById(R.id.item_name);
		ImageView shopImage = (ImageView) convertView.findViewById(R.id.item_icon);

		// The label comes from "name". The icon is looked up by resource name at runtime, and
		// getIdentifier returns 0 when no drawable of that name exists in this package.
		shopTv.setText(""+obj.get("name").toString());
		// "icon" holds the name of a drawable resource
        shopImage.setImageResource(context.getResources().getIdentifier(obj.get("icon").toString(), "drawable",context.getPackageName()));

		// The tag holds the position and is rewritten on each bind, since recycled views carry an
		// old one.
		convertView.setTag(position);
		return convertView;

	}	
	
	private class ViewHolder {
		ImageView imageBg;

	}
	
}
