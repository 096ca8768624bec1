/*
 * Lists login platforms in a dialog. LoginPlatform maps each of three fixed type codes to a
 * display name and an icon resource, and the adapter renders a copied list of them with a cached
 * view holder per row. Construction fails at once for any other code, so every item the adapter
 * shows has both fields set.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.meishi.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginMoreAdapter extends BaseAdapter {

	Context context;

	public LoginMoreAdapter(Context context, List<LoginPlatform> items) {
		super();
		this.context = context;
		this.items.addAll(items);
	}

	public static class LoginPlatform {
		public static final int TYPE_WEIBO = 256;
		public static final int TYPE_RENREN = 257;
		public static final int TYPE_DOUBAN = 258;

		public int iconRes;
		public String name;
		public int type;

		/**
		 * Any type other than the three constants throws a RuntimeException; all three use the
		 * same icon resource.
		 */
		public LoginPlatform(int type) {
			super();
			this.type = type;
			if (type == TYPE_WEIBO) {
				this.name = "腾讯微博";
				this.iconRes = R.drawable.shape_login_weibo_bg;
			} else if (type == TYPE_RENREN) {
				this.name = "人人网";
				this.iconRes = R.drawable.shape_login_weibo_bg;
			} else if (type == TYPE_DOUBAN) {
				this.name = "豆瓣";
				this.iconRes = R.drawable.shape_login_weibo_bg;
			} else {
				throw new RuntimeException("args type not correct.");
			}
		}

		public static List<LoginPlatform> getAll() {
			// Arrays.asList returns a fixed-size list, but the adapter copies it into its own
			// ArrayList, where items can still be added or removed.
			return Arrays.asList(new LoginPlatform(TYPE_WEIBO), new LoginPlatform(TYPE_RENREN), new LoginPlatform(TYPE_DOUBAN));
		}
	}

	public ArrayList<LoginPlatform> items = new ArrayList<LoginPlatform>();

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// This method returns null and getItemId returns 0, so callers must read from items by
		// position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LoginMoreViewHolder holder;
		// Rows are inflated and their views looked up only once; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			holder = new LoginMoreViewHolder();
			convertView = View.inflate(context, R.layout.item_dialog_loginmore, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (LoginMoreViewHolder) convertView.getTag();
		}
		LoginPlatform item = items.get(position);
		holder.name.setText(item.name);
		holder.icon.setImageResource(item.iconRes);
		return convertView;
	}

	class LoginMoreViewHolder {
		ImageView icon;
		TextView name;
	}

}
