/*
 * Shows DialogBean entries as icon-and-label cells in a grid, inflating dialog_growth_gv_item and
 * reusing each cell through a holder kept in the view's tag. Both the icon and the text come from
 * resource ids on the bean, so binding is synchronous.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.DialogBean;
import com.draroren.app.util.ViewUtils;

import java.util.List;

public class DialogGridAdapter extends BaseAdapter {

	private Context context;

	private List<DialogBean> items;

	public DialogGridAdapter(Context context, List<DialogBean> list) {
		this.context = context;
		this.items = list;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DialogGridViewHolder holder = null;
		// Only a fresh view is inflated and has its children looked up. A recycled view takes its
		// holder from getTag.
		if (convertView == null) {
			holder = new DialogGridViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.dialog_growth_gv_item, parent, false);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (DialogGridViewHolder) convertView.getTag();
		}
		DialogBean item = items.get(position);
		// imageResId and textResId are resource ids, so setText below resolves the string resource
		// rather than showing the number.
		holder.iconView.setImageResource(item.imageResId);
		// The icon is resized on every bind, not only at creation, via ViewUtils with 0.08f for
		// both dimensions.
		ViewUtils.setViewSize(context, holder.iconView, 0.08f, 0.08f);
		holder.contentView.setText(item.textResId);
		return convertView;
	}

	private class DialogGridViewHolder {
		public ImageView iconView;
		public TextView contentView;
	}
}
