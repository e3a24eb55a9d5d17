/*
 * Feeds a grid of comment images from a list of path strings and loads each one through Picasso.
 * Views are reused through a holder kept in the view's tag. On the ninth cell, index 8, an overlay
 * with the comment's total picture count appears unless picCount is -1 or 9.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CommentPicAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;

	private int picCount;// 该评论的全部图片数量
	private List<String> pics;// 评论时选择的图片地址集合

	/**
	 * 该适配器的构造方法
	 */
	public CommentPicAdapter(Context context, List<String> paths, int picCount) {
		this.context = context;
		this.pics = paths;
		this.picCount = picCount;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return pics.size();
	}

	@Override
	public Object getItem(int position) {
		return pics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentPicViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.comment_pic_item, parent,
					false);
			viewHolder = new CommentPicViewHolder();
			viewHolder.picView = (ImageView) convertView
					.findViewById(R.id.iv_pic);
			viewHolder.countView = (TextView) convertView
					.findViewById(R.id.tv_last);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CommentPicViewHolder) convertView.getTag();
		}
		// Hidden first so a reused view does not keep the overlay; only index 8 can show it again.
		viewHolder.countView.setVisibility(View.GONE);
		// For example, picCount 12 at position 8 shows "12张" over the ninth image, while picCount
		// 9 or -1 leaves it hidden.
		if (position == 8) {
			if (picCount != -1 && picCount != 9) {
				// 当前选中显示图片的最后一张,且该评论的全部图片的总数不等于9,显示最后一张图片的蒙版
				viewHolder.countView.setVisibility(View.VISIBLE);
			}
		}
		// The text is set on every row but stays invisible except where the overlay was made
		// visible above.
		viewHolder.countView.setText(picCount + "张");
		String path = pics.get(position);
		// Resizing to 200×200 in RGB_565 uses 2 bytes per pixel, about 80,000 bytes per bitmap,
		// instead of 160,000 at 4 bytes per pixel.
		Picasso.with(context).load(path).resize(200, 200).config(Bitmap.Config.RGB_565).centerCrop()
				.into(viewHolder.picView);
		return convertView;
	}

	private class CommentPicViewHolder {
		ImageView picView;
		TextView countView;
	}
}
