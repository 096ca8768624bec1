/*
 * Shows a user's posts in a list, in one of two row styles chosen once per adapter by the shandan
 * flag. In one style each post has up to four square thumbnails. In the other style each post has
 * an optional reply line. Because the mode never changes for an adapter, every recycled row's tag
 * is the holder type that matches the mode. Each thumbnail carries an ImageTag with its image
 * index and row position. ImageClickListener reads that tag to find the post and opens a preview
 * of all the post's large images, starting from the tapped one. addShows appends more posts and
 * redraws.
 */
package com.caltarel.meishi.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltarel.meishi.PicturePreviewDialog2;
import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.TopicImageModel;
import com.caltarel.meishi.mode.UserShowInfo;
import com.caltarel.meishi.ui.UserShowActivity;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class UserShowAdapter extends BaseAdapter {

	private LinearLayout.LayoutParams imageParams;

	private class ShowHolder {
		public TextView timeView;
		public TextView nameView;
		public TextView titleView;
		public ImageView avatarView;
		public ImageView topicImage1;
		public ImageView topicImage2;
		public ImageView topicImage3;
		public ImageView topicImage4;
		public LinearLayout imagesLayout;
	}

	private class QuestionHolder {
		public TextView timeView;
		public TextView nameView;
		public TextView replyView;
		public TextView titleView;
		public ImageView avatarView;
	}
	private ArrayList<UserShowInfo> shows = new ArrayList<UserShowInfo>();
	UserShowActivity activity;
	/**
	 * Chooses both the row layout and the holder type, and it is fixed for the adapter's lifetime.
	 */
	boolean shandanMode;
	private ImageLoaderHelper imageLoader;
	private int imageSize;

	public UserShowAdapter(UserShowActivity context, boolean shandan,
			ArrayList<UserShowInfo> shows, ImageLoaderHelper loader) {
		activity = context;
		shandanMode = shandan;
		this.shows.addAll(shows);
		imageLoader = loader;
		// Four thumbnails share the screen width left after 44dp of margins. For example, a 1080px
		// display at density 3 gives (1080 - 132) / 4 = 237px per side.
		int w = (context.displayWidth - DensityUtils.dip2px(context, 44.0F)) / 4;
		imageSize = w;
	}

	@Override
	public int getCount() {

		return shows == null ? 0 : shows.size();
	}

	public void addShows(ArrayList<UserShowInfo> shows2) {
		shows.addAll(shows2);
		notifyDataSetChanged();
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
		ShowHolder showHolder = null;
		QuestionHolder holder = null;

		UserShowInfo show = shows.get(position);

		if (shandanMode) {
			if (convertView == null) {
				showHolder = new ShowHolder();
				convertView = View.inflate(activity, R.layout.item_user_shandan, null);
				showHolder.avatarView = (ImageView) convertView
						.findViewById(R.id.iv_user_head);
				showHolder.nameView = (TextView) convertView
						.findViewById(R.id.tv_user_name);
				showHolder.titleView = (TextView) convertView
						.findViewById(R.id.tv_show_title);
				showHolder.topicImage1 = (ImageView) convertView
						.findViewById(R.id.iv_topic_image1);
				showHolder.topicImage2 = (ImageView) convertView
						.findViewById(R.id.iv_topic_image2);
				showHolder.topicImage3 = (ImageView) convertView
						.findViewById(R.id.iv_topic_image3);
				showHolder.topicImage4 = (ImageView) convertView
						.findViewById(R.id.iv_topic_image4);
				showHolder.imagesLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_topic_image);
				// The first thumbnail has no left margin. The other three share one params object
				// with a 4dp left margin, which makes up the gaps counted in the 44dp.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						imageSize, imageSize);
				showHolder.topicImage1.setLayoutParams(params);
				params = new LinearLayout.LayoutParams(imageSize, imageSize);
				params.leftMargin = DensityUtils.dip2px(activity, 4.0F);
				showHolder.topicImage2.setLayoutParams(params);
				showHolder.topicImage3.setLayoutParams(params);
				showHolder.topicImage4.setLayoutParams(params);
				showHolder.timeView = (TextView) convertView
						.findViewById(R.id.tv_time);
				convertView.setTag(showHolder);
			} else {
				showHolder = (ShowHolder) convertView.getTag();
			}
		} else {
			if (convertView == null) {
				holder = new QuestionHolder();
				convertView = View.inflate(activity, R.layout.item_user_question, null);
				holder.avatarView = (ImageView) convertView
						.findViewById(R.id.iv_user_head);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_user_name);
				holder.replyView = (TextView) convertView
						.findViewById(R.id.tv_reply);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.tv_question_title);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.tv_question_time);
				convertView.setTag(holder);
			} else {
				holder = (QuestionHolder) convertView.getTag();
			}
		}

		// Author fields are set only when user_info exists. Without it, a recycled row keeps the
		// previous author's avatar and name.
		if (shandanMode) {
			if (show != null) {
				if (show.user_info != null) {
					imageLoader
							.loadImage(show.user_info.avatar, showHolder.avatarView);
					BitmapUtils.setUserVerified(showHolder.avatarView,show.user_info);
					showHolder.nameView.setText(show.user_info.user_name);
				}
				showHolder.titleView.setText(show.summary);
				showHolder.timeView.setText(show.time);

				ArrayList<UserShowInfo.ShowImageInfo> images = show.imgs;
				// With at least one image the strip is shown and the first thumbnail is bound.
				// When there are no images, the check further down hides the whole strip instead.
				if (images.size() > 0) {
					showHolder.imagesLayout.setVisibility(View.VISIBLE);
					UserShowInfo.ShowImageInfo image = images.get(0);
					imageLoader.loadImage(image.small, showHolder.topicImage1);
					// The tag holds the image index and the row position. ImageClickListener later
					// uses them to look up this post and the starting image, e.g. (0, 5) for the
					// first thumbnail of row 5.
					showHolder.topicImage1.setTag(new ImageTag(0, position));
					showHolder.topicImage1.setOnClickListener(new ImageClickListener());
				}
				// Missing slots two to four become INVISIBLE rather than GONE, so the thumbnails
				// that remain keep their width and left alignment. For example, a post with two
				// images shows slots one and two and leaves three and four blank.
				if (images.size() > 1) {
					showHolder.topicImage2.setVisibility(View.VISIBLE);
					UserShowInfo.ShowImageInfo image = images.get(1);
					imageLoader.loadImage(image.small, showHolder.topicImage2);
					showHolder.topicImage2.setTag(new ImageTag(1, position));
					showHolder.topicImage2.setOnClickListener(new ImageClickListener());
				} else {
					showHolder.topicImage2.setVisibility(View.INVISIBLE);
				}
				if (images.size() > 2) {
					showHolder.topicImage3.setVisibility(View.VISIBLE);
					UserShowInfo.ShowImageInfo image = images.get(2);
					imageLoader.loadImage(image.small, showHolder.topicImage3);
					showHolder.topicImage3.setTag(new ImageTag(2, position));
					showHolder.topicImage3.setOnClickListener(new ImageClickListener());
				} else {
					showHolder.topicImage3.setVisibility(View.INVISIBLE);
				}
				if (images.size() > 3) {
					showHolder.topicImage4.setVisibility(View.VISIBLE);
					UserShowInfo.ShowImageInfo image = images.get(3);
					imageLoader.loadImage(image.small, showHolder.topicImage4);
					showHolder.topicImage4.setTag(new ImageTag(3, position));
					showHolder.topicImage4.setOnClickListener(new ImageClickListener());
				} else {
					showHolder.topicImage4.setVisibility(View.INVISIBLE);
				}
				if (images.size() == 0) {
					showHolder.imagesLayout.setVisibility(View.GONE);
				}
			}
		} else {
			if (show != null) {
				if (show.user_info != null) {
					imageLoader.loadImage(show.user_info.avatar, holder.avatarView);
					BitmapUtils.setUserVerified(holder.avatarView,show.user_info);
					holder.nameView.setText(show.user_info.user_name);
				}
				// The reply line shows the reply author's name and content after a fixed label.
				// When there is no reply_info it is removed with GONE, so the row collapses.
				if (show.reply_info != null) {
					holder.replyView.setVisibility(View.VISIBLE);
					holder.replyView.setText("回复 " + show.reply_info.user_name
							+ ":" + show.reply_info.content);
				} else {
					holder.replyView.setVisibility(View.GONE);
				}
				holder.titleView.setText(show.summary);
				holder.timeView.setText(show.time);
			}
		}

		return convertView;
	}

	/**
	 * Ties a thumbnail view to the post's position in shows and to the image's index in that
	 * post's imgs list.
	 */
	class ImageTag {
		public int imageIndex;
		public int position;

		public ImageTag(int imageIndex, int position) {
			this.imageIndex = imageIndex;
			this.position = position;
		}
	}

	class ImageClickListener implements View.OnClickListener {

		/**
		 * Builds the preview list from every image of the post using only the large URL, in imgs
		 * order. It then passes the tapped index, so the preview opens on the image that was
		 * tapped. For example, tapping the third thumbnail opens at index 2 of the full list.
		 */
		@Override
		public void onClick(View v) {

			ImageTag tag = (ImageTag) v.getTag();
			UserShowInfo show = shows.get(tag.position);

			ArrayList<TopicImageModel> images = new ArrayList<TopicImageModel>();
			UserShowInfo.ShowImageInfo item = null;
			TopicImageModel model = null;
			Iterator<UserShowInfo.ShowImageInfo> iterator = show.imgs.iterator();
			while (iterator.hasNext()) {
				item = iterator.next();
				model = new TopicImageModel();
				model.big = item.big;
				images.add(model);
			}
			if (show != null) {
				new PicturePreviewDialog2(activity, imageLoader).show2(
						images, tag.imageIndex);
			}
		}
	}

}
