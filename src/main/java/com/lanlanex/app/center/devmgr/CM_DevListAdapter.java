/*
 * Turns a list of device-tree nodes (groups, devices and channels, each a CM_DeviceInterface) into
 * list rows for an Android list view. getView inflates or reuses a row and keeps its child views
 * in a ViewHolder stored as the view tag. It picks the icon and status text from the node type,
 * the adapter-wide online flag and, for devices, their DEV_STATUS. The three-argument constructor
 * records the parent of the first item, which getParentDevice returns so callers can step back up
 * the tree. A caller-set selection index highlights the matching row, but getView applies it only
 * to channel rows.
 */
package com.lanlanex.app.center.devmgr;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.mivino.monitor.center.outlet.CM_Constants.DEV_STATUS;
import com.mivino.monitor.util.CM_Channel;
import com.mivino.monitor.util.CM_DeviceInterface;
import com.mivino.monitor.util.CM_DeviceInterface.DEVICE_NODE_TYPE;
import com.mivino.monitor.util.Device;
import com.mivino.monitor.util.Group;
import com.lanlanex.app.center.MyPlayerController;

import java.util.ArrayList;

// extend BaseAdapter
public class CM_DevListAdapter<T> extends BaseAdapter {
	private static final String TAG = "-->CM_DevListAdapter<--";
	private Context mContext;
	private LayoutInflater inflater;

	// data
	private ArrayList<T> data;
	/**
	 * Parent node of the listed items, taken from the first element in the constructor; it stays
	 * null for an empty list or a first node of any other type.
	 */
	private CM_DeviceInterface<?,?> parentDevice = null;

	// position of the selected item
	private int select_position = -1;
	/**
	 * Title colors for unselected and selected channel rows; the selected color is also applied to
	 * channel status text.
	 */
	private final int defaultTextColor = Color.BLACK;
	private final int selectTextColor = Color.WHITE;
	/**
	 * When false, group and device icons use their offline images and devices show the offline
	 * label whatever their own status; channel rows ignore this flag.
	 */
	private boolean isOnline = true;

	/**
	 * Layout inflated for each new row; it must contain ItemTitle, ItemImage, imageButton and
	 * devState views, since getView uses all four without null checks.
	 */
	private int resId = 0;

	/**
	 * Holder of the row most recently bound; each row's own holder lives in its tag.
	 */
	private ViewHolder m_holder = null;

	// default item background
	private int default_color = R.drawable.list_shape;

	/**
	 * Icon size in pixels; the three-argument constructor replaces these defaults from dimension
	 * resources, and setItemSize can change them later.
	 */
	private int item_height = 20, item_width = 20;
	private int item_text_color = android.R.color.black;

	/**
	 * Leaves data null, so getCount reports 0 items.
	 */
	public CM_DevListAdapter(Context context) {
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		
	}

	public CM_DevListAdapter(Context context, int resId, ArrayList<T> data) {
		mContext = context;
		// getDimension returns pixels for the current density as a float; it is truncated to int
		// for the layout params set in getView.
		item_width = (int) mContext.getResources().getDimension(R.dimen.dev_item_width);
		item_height = (int) mContext.getResources().getDimension(R.dimen.dev_item_height);
		
		inflater = (LayoutInflater) mContext
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.data = data;
		this.resId = resId;
		// Example: if the first item is a CHANNEL, its parent is a Device, so getParentDevice
		// returns that device; a GROUP or DEVICE first item yields its parent Group. Only the
		// first item is inspected, so a list with mixed parents reports the first item's parent.
		if (data.size() > 0) {
			CM_DeviceInterface cmdi = (CM_DeviceInterface) (data.get(0));
			if (cmdi.getNodeType() == DEVICE_NODE_TYPE.GROUP) {
				parentDevice = (Group) cmdi.getParentNode();
			} else if (cmdi.getNodeType() == DEVICE_NODE_TYPE.DEVICE) {
				parentDevice = (Group) cmdi.getParentNode();
			} else if (cmdi.getNodeType() == DEVICE_NODE_TYPE.CHANNEL) {
				parentDevice = (Device) cmdi.getParentNode();
			} else {
				parentDevice = null;
			}
		}
	}

	@Override
	public int getCount() {
		return this.data == null ? 0 : this.data.size();
	}

	@Override
	public T getItem(int position) {

		T ob = data.get(position);
		return ob;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		// convertView is a row the list view is reusing, or null when a new one is needed.
		View rowView = convertView;
		// rowView is null, not set
		if (rowView == null) {
			// Inflated without a parent, so layout params declared on the item layout's root are
			// not applied.
			rowView = inflater.inflate(resId, null);
			m_holder = new ViewHolder();
			m_holder.textView = (TextView) rowView.findViewById(R.id.ItemTitle);
			m_holder.imageview = (ImageView) rowView.findViewById(R.id.ItemImage);
			m_holder.imagebutton = (ImageButton) rowView
					.findViewById(R.id.imageButton);
			  m_holder.userState = (TextView)rowView.findViewById(R.id.devState);
			rowView.setTag(m_holder);
		// rowView is recycled, reuse its holder
		} else {
			m_holder = (ViewHolder) rowView.getTag();
		}
		
		//getView参数index，被点击item在当前适配器中的位置，此index赋值给m_holder.index表示
		m_holder.index = index;
		// Keeps the button from taking focus so taps on the row still reach the list's item click
		// handling.
		m_holder.imagebutton.setFocusable(false);
		// imagebutton displays the image
		m_holder.imagebutton.setImageResource(R.drawable.attrib_expander);
		m_holder.textView.setText(getItem(index).toString());

		// Icon size is reapplied on every bind, so a setItemSize call shows up on rows bound after
		// it.
		ViewGroup.LayoutParams params = m_holder.imageview.getLayoutParams();
		params.height = item_height;
		params.width = item_width;
		m_holder.imageview.setLayoutParams(params);

		// Every item must be a CM_DeviceInterface; any other T fails this cast with
		// ClassCastException.
		CM_DeviceInterface node = (CM_DeviceInterface) getItem(index);

		switch (node.getNodeType()) {

		// device grouping
		case GROUP:
			if (isOnline)
				m_holder.imageview
						.setBackgroundResource(R.drawable.group_online);
			else
				m_holder.imageview
						.setBackgroundResource(R.drawable.group_outline);
			m_holder.userState.setText("");
			m_holder.userState.setVisibility(View.INVISIBLE);
			break;

		// device
		case DEVICE:
			 Device dev=(Device)node;
			 // Example: with isOnline true and status DEV_OFFLINE, the icon is device_outline and
			 // the text is the dev_offline string.
			 m_holder.userState.setVisibility(View.VISIBLE);
			 if(isOnline){
				 m_holder.imageview.setBackgroundResource(getStatusImageRes(dev.getStatus()));
				 m_holder.userState.setText(getStatusString(dev.getStatus()));
			 } else {
			     m_holder.imageview.setBackgroundResource(R.drawable.device_client_outline);
			     m_holder.userState.setText(mContext.getResources().getString(R.string.device_client_outline));
			 }
			 
			break;

		// channel
		case CHANNEL:
			CM_Channel channel = (CM_Channel) (node);
			// The live-monitoring check runs only with an Activity context; otherwise the channel
			// icon is not set here.
			if (mContext instanceof Activity) {
				if(MyPlayerController.getMyPlayerController(mContext).getPlayerController().isRealMonitor(channel.getGlobalId())){
					m_holder.imageview.setBackgroundResource(R.drawable.channel_online);
				} else {
					m_holder.imageview.setBackgroundResource(R.drawable.channel_outline);
				}
			}
			// Selection highlighting applies only to channel rows; group and device rows do not
			// set the row background or title color.
			m_holder.userState.setTextColor(selectTextColor);
			if (index == select_position) {
				rowView.setBackgroundResource(R.drawable.listivew_selected_bg);
				m_holder.textView.setTextColor(selectTextColor);
			} else {
				rowView.setBackgroundResource(default_color);
				m_holder.textView.setTextColor(defaultTextColor);
				// Only unselected channel rows hide the status text.
				m_holder.userState.setVisibility(View.INVISIBLE);
			}

			break;

		default:
			m_holder.imageview.setBackgroundResource(R.drawable.group_outline);
			m_holder.userState.setText("default");
			break;
		}

		return rowView;
	}

	/**
	 * Cached child views of one row, stored as its tag so reused rows skip findViewById; index is
	 * the position last bound to it.
	 */
	public class ViewHolder {
		public TextView textView;
		public ImageView imageview;
		public ImageButton imagebutton;
		public TextView userState;
		public int index;
	}

	/**
	 * Stores the index only; nothing here redraws the list, so the highlight moves on the next
	 * getView pass.
	 */
	public void setSelect_Position(int seletc_Position) {
		this.select_position = seletc_Position;
	}

	public int getSelect_position() {
		return select_position;
	}

	/**
	 * Returns null when nothing valid is selected, e.g. the initial -1 or an index past the end
	 * after the list shrank.
	 */
	public DEVICE_NODE_TYPE getSelectNodeType() {
		if (select_position < 0 || select_position >= this.getCount()) {
			return null;
		}

		CM_DeviceInterface<?,?> node = (CM_DeviceInterface<?,?>) getItem(select_position);
		return node.getNodeType();
	}

	public CM_DeviceInterface<?,?> getParentDevice() {

		return parentDevice;
	}

	public void setItem(int index, Object data) {
		// The cast to T is unchecked, so the element's type is checked only when getView casts it
		// to CM_DeviceInterface.
		this.data.set(index, (T) data);
	}

	/**
	 * Maps a status to its localized label; null or any status other than the three listed gives
	 * an empty string.
	 */
	public CharSequence getStatusString(DEV_STATUS state) {
		String stateStr = "";
		if (state == null) {
			return "";
		}

		switch (state) {
		case DEV_NORMAL:
			stateStr = mContext.getResources()
					.getString(R.string.dev_normal);
			break;
		case DEV_ABNORMAL:
			stateStr = mContext.getResources()
					.getString(R.string.dev_abnormal);
			break;
		case DEV_OFFLINE:
			stateStr = mContext.getResources()
					.getString(R.string.dev_offline);
			break;
		default:
			break;
		
		}

		return stateStr;
	}
	
	// return status image resource id;
	public int getStatusImageRes(DEV_STATUS state) {
		int imageRes = 0;	
		if(state == null) {
			return imageRes;
		}
		
		 // Any non-null status other than DEV_NORMAL or DEV_OFFLINE keeps the abnormal icon; null
		 // returns 0, and setBackgroundResource(0) removes the background.
		 imageRes = R.drawable.device_abnormal;
		switch(state) {
		case DEV_NORMAL:
			imageRes = R.drawable.device_online;
		break;
		case DEV_OFFLINE:
			imageRes = R.drawable.device_outline;
		break;	
		default:
		break;
		}
		return imageRes;
	}
	

	public void setOnline(boolean online) {
		isOnline = online;
	}

	public void setItemSize(int width, int height) {
		item_width = width;
		item_height = height;
	}

	public void setItem_text_color(int item_text_color) {
		this.item_text_color = item_text_color;
	}
}
