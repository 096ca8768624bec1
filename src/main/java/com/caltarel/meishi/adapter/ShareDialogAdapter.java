/*
 * Shows share targets as rows, one per ShareDialogItemInfo, each with its name and an icon chosen
 * from the item's type. The constructor copies the given items into the adapter's own list.
 * getView reuses rows through a holder stored in each view's tag.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.ShareDialogItemInfo;

import java.util.ArrayList;
import java.util.List;

public class ShareDialogAdapter extends BaseAdapter {

	public ArrayList<ShareDialogItemInfo> items = new ArrayList<ShareDialogItemInfo>();
	Context context;

	/**
	 * Copies the entries, so later changes to the caller's list do not reach the adapter; items
	 * must not be null, since addAll needs a collection.
	 */
	public ShareDialogAdapter(Context ctx, List<ShareDialogItemInfo> items) {
		this.context = ctx;
		this.items.addAll(items);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShareHolder holder = null;
		if (convertView == null) {
			holder = new ShareHolder();
			convertView = View.inflate(context, R.layout.item_dialog_share, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ShareHolder) convertView.getTag();
		}
		
		ShareDialogItemInfo obj = items.get(position);
		holder.name.setText(obj.name);
		
		// Types 1 to 10 each pick a fixed drawable. Any other type leaves the image the view
		// already had, which on a recycled row is the previous entry's icon.
		switch (obj.type) {
		case 1:
			holder.icon.setImageResource(R.drawable.weixin_icon136);
			break;
		case 2:
			holder.icon.setImageResource(R.drawable.pengyouquan_icon136);
			break;
		case 3:
			holder.icon.setImageResource(R.drawable.weibo_icon136);
			break;
		case 4:
			holder.icon.setImageResource(R.drawable.txweibo_icon136);
			break;
		case 5:
			holder.icon.setImageResource(R.drawable.douban_icon136);
			break;
		case 6:
			holder.icon.setImageResource(R.drawable.renren_icon136);
			break;
		case 7:
			holder.icon.setImageResource(R.drawable.qq_icon136);
			break;
		case 8:
			holder.icon.setImageResource(R.drawable.qzone_icon136);
			break;
		case 9:
			holder.icon.setImageResource(R.drawable.email_icon136);
			break;
		case 10:
			holder.icon.setImageResource(R.drawable.message_icon136);
			break;

		default:
			break;
		}
		
		return convertView;
	}

	
	/**
	 * Holds the row's icon and name views so rebinding skips findViewById.
	 */
	class ShareHolder {
		ImageView icon;
		TextView name;
	}
}
