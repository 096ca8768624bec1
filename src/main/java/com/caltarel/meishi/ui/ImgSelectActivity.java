/*
 * Lets the user pick local images from the MediaStore, either from a recent list or folder by
 * folder, and returns the chosen paths to the caller. loadImages reads every image path on a
 * worker thread and streams the first 100 to the UI thread through handler. It then groups all
 * paths by folder and builds folderItems, whose first row stands for the recent list. ImageAdapter
 * shows the current path list in a three-column grid, and its CheckListener enforces the MaxCount
 * limit against the shared selectedImages list, whose size listener updates the done and preview
 * labels. The folder dialog swaps the grid's paths and records the choice in currentFolder, which
 * item clicks and folder rows also read.
 */
package com.caltarel.meishi.ui;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltarel.meishi.PicturePreviewDialog4;
import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.listeners.ImageBitmapCallback;
import com.caltarel.meishi.mode.FileTraversal;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageCacheHelper;
import com.caltarel.meishi.util.LocalImageLoader;
import com.caltarel.meishi.view.SelectionList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class ImgSelectActivity extends BaseActivity {

	/**
	 * 图片搜索正则表达式
	 */
	String imageRegex = ".+(.JPEG|.jpeg|.JPG|.jpg|.GIF|.gif|.BMP|.bmp|.PNG|.png)$";

	/**
	 * Matched against lower-cased paths in groupByFolder, so only the lower-case extensions can
	 * match there. find() with the trailing $ needs the extension at the very end: /dcim/a.jpg
	 * matches, /dcim/a.jpg.bak does not.
	 */
	Pattern imagePattern = Pattern.compile(imageRegex);

	private static final int MSG_ADD_IMAGE = 1;

	private static final int MSG_REFRESH = 2;

	private List<String> pathList = new ArrayList<>();

	/**
	 * Holds the recent list newest first; it is filled only by MSG_ADD_IMAGE on the UI thread.
	 */
	private List<String> recentPaths = new ArrayList<String>();

	SelectionList<String> selectedImages;
	
	/**
	 * picCount is how many images the caller already has and maxCount is the caller's limit on the
	 * total; both are 0 when the extras are missing.
	 */
	private int picCount;

	private int maxCount;
	
	private List<FileTraversal> folders;

	private GridView gridView;

	private ImageAdapter imageAdapter;

	/**
	 * Rows for the folder dialog, each a map with filename, imgpath and filecount keys.
	 * FolderAdapter holds this same list, so rows added later appear after notifyDataSetChanged.
	 */
	List<HashMap<String, String>> folderItems = new ArrayList<HashMap<String, String>>();

	private TextView doneView, previewView;
	
	private Dialog folderDialog;

	private FolderAdapter folderAdapter;

	private TextView folderNameView;

	/**
	 * Created on the main thread, so both message types run on the UI thread, where the grid and
	 * recentPaths may be touched. MSG_ADD_IMAGE appends to recentPaths and, separately, to the
	 * adapter's own copy of the paths.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_ADD_IMAGE:
				recentPaths.add((String) msg.obj);
				if (imageAdapter != null)
					imageAdapter.addPath((String) msg.obj);
				break;
			case MSG_REFRESH:
				if (imageAdapter != null)
					imageAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_select);
		
		picCount=getIntent().getIntExtra("PicCount", 0);
		maxCount=getIntent().getIntExtra("MaxCount", 0);
		initViews();
		loadImages();

	}

	private void initViews() {
		doneView = (TextView) findViewById(R.id.tv_title_right);
		
		// With a single-pick limit the count is left out of the label; the size listener below
		// follows the same rule.
		if (maxCount>1) {
			doneView.setText("完成["+picCount+"]");
		}else {
			doneView.setText("完成");
		}
		
		doneView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(ImgSelectActivity.this, "ImgSelect1", "ok_click");
				Intent intent=new Intent();
				ArrayList<String> logoUrls=new ArrayList<>();
				// Copied into an ArrayList so the selection travels as a list extra.
				logoUrls.addAll(selectedImages);
				intent.putExtra("fileInfo", logoUrls);
				intent.putExtra("isOK", true);
				intent.putExtra("isNO", false);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		
		findViewById(R.id.ll_title_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		previewView = (TextView) findViewById(R.id.tv_select_preview);
		previewView.setTextColor(Color.parseColor("#333333"));
		selectedImages = new SelectionList<String>();
		selectedImages
				.setOnSizeChangeListener(new SelectionList.OnSizeChangeListener() {

					@Override
					public void onSizeChanged(int sum) {
						if (maxCount > 1) {
							doneView.setText("完成[" + (picCount + sum) + "]");

							previewView.setText("预览[" + sum + "]");
						}
						if (sum > 0) {
							previewView.setTextColor(Color
									.parseColor("#FFFFFF"));
							previewView
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// 预览图片
											new PicturePreviewDialog4(ImgSelectActivity.this,
													selectedImages,picCount,maxCount,imageLoader,selectionListener)
													.show(selectedImages, 0);
										}
									});
						} else {
							previewView.setTextColor(Color
									.parseColor("#333333"));
							previewView.setOnClickListener(null);
						}
					}
				});

		folderNameView = (TextView) findViewById(R.id.tv_select_folder);
		folderNameView.setText("最近图片");
		folderNameView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showFolderDialog();

			}
		});
		gridView = (GridView) findViewById(R.id.gridView1);
		imageAdapter = new ImageAdapter(this, recentPaths, picCount,maxCount,gridView);
		gridView.setAdapter(imageAdapter);

	}

	private synchronized void loadImages() {
		new Thread() {

			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				Uri mImageUri = intent.getData();
				ArrayList<String> files = new ArrayList<String>();
				Cursor mcursor = getContentResolver().query(mImageUri,
						new String[] { MediaStore.Images.Media.DATA }, null,
						null, "date_added desc");// 设置按时间降序排列，最近的在前面
				while (mcursor.moveToNext()) {// 按时间顺序取出图片路径
					String file_name = mcursor.getString(0);
					files.add(new File(file_name).getAbsolutePath());
					// The size is checked after the add, so exactly the first 100 paths, the 100
					// newest, reach the recent list, while every path still goes into files for
					// grouping.
					if (files.size() <= 100) {
						Message msg = Message.obtain();
						msg.obj = file_name;
						msg.what = MSG_ADD_IMAGE;
						handler.sendMessage(msg);
					}
				}
				if (files != null) {
					final List<FileTraversal> groups = groupByFolder(files);
					// the lists are read on the UI thread, so they are filled there, after the images posted above
					handler.post(new Runnable() {

						@Override
						public void run() {
							folders = groups;
							if (folders != null) {
								// Each folder becomes one row whose thumbnail is its first image,
								// the newest, since files keep the query order. A folder with no
								// matching image gets no imgpath entry.
								for (int i = 0; i < folders.size(); i++) {
									HashMap<String, String> hashaMap = new HashMap<String, String>();
									hashaMap.put(
											"filecount",
											folders.get(i).filecontent.size() + "张");
									if (folders.get(i).filecontent.size() > 0) {
										hashaMap.put("imgpath", folders.get(i).filecontent
												.get(0) == null ? null : folders.get(i).filecontent
												.get(0));
									}
									hashaMap.put("filename", folders.get(i).filename);
									folderItems.add(hashaMap);
								}
							}

							// The recent row is inserted at index 0 after the folder rows, which
							// is why the dialog maps position p > 0 to folders.get(p - 1).
							if (recentPaths.size() > 0) {
								HashMap<String, String> hashaMap = new HashMap<String, String>();
								hashaMap.put("filecount", recentPaths.size() + "张");
								hashaMap.put(
										"imgpath",
										recentPaths.get(0) != null ? recentPaths.get(0)
												: null);
								hashaMap.put("filename", "最近图片");
								folderItems.add(0, hashaMap);
							}
							if (folderAdapter != null)
								folderAdapter.notifyDataSetChanged();
						}
					});
				}
			}

			// Collects the distinct folder names through a TreeSet, so folders come out sorted by
			// name with duplicates dropped. It then scans every path for every folder and keeps
			// those whose folder name matches and whose path passes imagePattern. For example,
			// /a/x.jpg, /b/y.png and /a/z.txt with folder names a and b give folder a holding only
			// x.jpg. The cost is folders times paths.
			public List<FileTraversal> groupByFolder(ArrayList<String> files) {
				List<FileTraversal> fileList = new ArrayList<FileTraversal>();
				List<String> filenameList = new ArrayList<String>();
				Set<String> set = new TreeSet<String>();
				for (int i = 0; i < files.size(); i++) {
					filenameList.add(LocalImageLoader.getFolderName(files.get(i)));
				}
				for (int i = 0; i < filenameList.size(); i++) {
					set.add(filenameList.get(i));
				}
				String[] sets = set.toArray(new String[0]);
				for (int j = 0; j < sets.length; j++) {
					String dir = sets[j];
					FileTraversal d = new FileTraversal();
					d.filename = dir;
					fileList.add(d);
				}

				for (int i = 0; i < fileList.size(); i++) {
					for (int j = 0; j < files.size(); j++) {
						if (fileList.get(i).filename
								.equals(LocalImageLoader.getFolderName(files.get(j)))) {
							if (imagePattern.matcher(files.get(j).toLowerCase())
									.find()) {
								fileList.get(i).filecontent.add(files.get(j));
							}
						}
					}
				}

				return fileList;
			}

		}.start();

	}
	
	/**
	 * Index into folderItems of the list the grid shows, where 0 is the recent list;
	 * ItemClickListener and FolderAdapter both read it.
	 */
	int currentFolder=0;

	/**
	 * The dialog is built once and reused; later calls only show it again.
	 */
	private synchronized void showFolderDialog() {
		if (folderDialog == null) {
			folderDialog = new Dialog(this, R.style.imgFolderStyle);
			folderDialog.show();
			Window window = folderDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			// Fills the width and all but 100dp of the screen height, anchored to the bottom.
			lp.height = displayHeight-DensityUtils.dip2px(this, 100);
			lp.gravity = Gravity.BOTTOM;
			folderDialog.setCanceledOnTouchOutside(true);

			window.setAttributes(lp);
			window.setContentView(R.layout.dialog_img_folder);
			window.setBackgroundDrawable(new ColorDrawable(0x00000000));
			ListView lv_folder = (ListView) window.findViewById(R.id.lv_folder);
			folderAdapter = new FolderAdapter(this, folderItems);
			lv_folder.setAdapter(folderAdapter);
			lv_folder
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Tapping the folder already shown only closes the dialog and leaves
							// the grid untouched.
							if (currentFolder==position) {
								folderDialog.dismiss();
							}else {
								currentFolder=position;
								if (position == 0) {
									imageAdapter.replacePaths(recentPaths);
									folderNameView.setText("最近图片");
								} else {
									FileTraversal fileTraversal = folders.get(position - 1);
									imageAdapter.replacePaths(fileTraversal.filecontent);
									folderNameView.setText(fileTraversal.filename);
								}
								folderDialog.dismiss();
							}
							
						}
					});
		}

		folderDialog.show();
	}

	/**
	 * The preview dialog shares selectedImages, so after a change there the grid is only redrawn
	 * to bring its checkboxes back in line.
	 */
	PicturePreviewDialog4.OnSelectionListener selectionListener=new PicturePreviewDialog4.OnSelectionListener() {
		
		@Override
		public void onSelectionChanged(boolean changed, int position) {
			imageAdapter.notifyDataSetChanged();
		}
	};
	
	
	/**
	 * The checkbox ticked last in single-pick mode, kept so the next pick can untick it.
	 */
	CheckBox lastChecked = null;

	public class ImageAdapter extends BaseAdapter {

		/**
		 * The adapter's own copy of the paths, so replacePaths can clear it without touching
		 * recentPaths or a folder's list.
		 */
		List<String> paths = new ArrayList<String>();

		BaseActivity activity;

		LocalImageLoader imageLoader;

		List<View> views;

		int maxCount = 0;
		
		int picCount=0;

		/**
		 * One listener per grid position, created on first display and reused afterwards.
		 */
		List<CheckListener> checkListeners = new ArrayList<ImgSelectActivity.ImageAdapter.CheckListener>();

		List<ItemClickListener> clickListeners = new ArrayList<ItemClickListener>();

		GridView gridView;

		public ImageAdapter(BaseActivity activity, List<String> files,
				int picCount,int maxCount,GridView gridView) {
			super();

			this.activity = activity;
			if (files != null) {
				paths.addAll(files);
			}

			this.picCount=picCount;
			imageLoader = new LocalImageLoader(activity);
			views = new ArrayList<View>();
			this.maxCount = maxCount;
			this.gridView = gridView;
		}

		public void addPaths(List<String> paths) {
			if (paths != null) {
				this.paths.addAll(paths);
			}

			notifyDataSetChanged();
		}

		public void addPath(String path) {
			if (path != null) {
				this.paths.add(path);
			}

			notifyDataSetChanged();
		}

		public void replacePaths(List<String> paths) {
			this.paths.clear();
			if (paths != null) {
				this.paths.addAll(paths);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {

			return paths.size();
		}

		@Override
		public Object getItem(int position) {

			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			String file = paths.get(position);
			ImageViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.imgsitem, null);
				// Three square cells per row after 40dp of spacing; for example, 1080px wide at
				// density 3 gives (1080 - 120) / 3 = 320px.
				int imgWidth = (activity.displayWidth
						- DensityUtils.dip2px(activity, 40)) / 3;
				convertView
						.setLayoutParams(new AbsListView.LayoutParams(imgWidth, imgWidth));
				holder = new ImageViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageView1);

				holder.imageView.getLayoutParams().width = imgWidth;
				holder.imageView.getLayoutParams().height = imgWidth;
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkBox1);

				convertView.setTag(holder);

			} else {
				holder = (ImageViewHolder) convertView.getTag();
			}
			// The listener is detached before setChecked, so restoring a recycled box's state does
			// not run the old CheckListener and change the selection.
			holder.checkBox.setOnCheckedChangeListener(null);
			if (selectedImages.contains(file)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}

			holder.checkBox.setTag(position + "");

			holder.position = position;

			// A cached CheckListener gets the current path each time, because switching folders
			// changes which file sits at a position.
			if (checkListeners.size() > position) {
				checkListeners.get(position).path = file;
				holder.checkBox
						.setOnCheckedChangeListener(checkListeners.get(position));
			} else {
				CheckListener checkListener = new CheckListener(position, file);
				checkListeners.add(checkListener);
				holder.checkBox.setOnCheckedChangeListener(checkListener);
			}

			// ItemClickListener keeps its first path, but onClick works from position and
			// currentFolder, so a reused listener still opens the right image.
			if (clickListeners.size() > position) {
				convertView
						.setOnClickListener(clickListeners.get(position));
			} else {
				ItemClickListener clickListener = new ItemClickListener(position, file);
				clickListeners.add(clickListener);
				convertView.setOnClickListener(clickListener);
			}

			// Loads through the activity's imageLoader rather than this adapter's own
			// LocalImageLoader field.
			this.activity.imageLoader.displayImage(file, holder.imageView,
					ImageCacheHelper.getAvatarOptions(R.drawable.imgbg));

			return convertView;
		}

		class ImageViewHolder {
			ImageView imageView;
			CheckBox checkBox;
			int position;
		}

		public class ItemClickListener implements View.OnClickListener {
			String path;
			int position;

			public ItemClickListener(int position, String path) {
				this.path = path;
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				ImageViewHolder holder = (ImageViewHolder) v.getTag();
				// 预览图片

				List<String> paths = currentFolder == 0 ? recentPaths
						: folders.get(currentFolder - 1).filecontent;
				// Previews the whole current list from the tapped position, with the same
				// selection and limits as the grid.
				new PicturePreviewDialog4(activity, selectedImages,ImgSelectActivity.this.picCount, ImgSelectActivity.this.maxCount,
						activity.imageLoader,selectionListener).show(
						paths, position);
			}

		}

		public class CheckListener implements CompoundButton.OnCheckedChangeListener {
			String path;
			int position;

			CheckListener(int position, String path) {
				this.position = position;
				this.path = path;
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				StatisticsHelper.logEvent(ImgSelectActivity.this, "ImgSelect1", "item_click");
				// Multi-pick: a tick is kept only when picCount plus the selection is below
				// maxCount and the path is new; otherwise the box is unticked. With picCount 2,
				// maxCount 5 and 3 selected, the total is 5, which is not below 5, so a new path
				// is unticked. Unticking removes the path.
				if (ImgSelectActivity.this.maxCount > 1) {

					if (isChecked) {
						if (ImgSelectActivity.this.picCount+selectedImages.size() < ImgSelectActivity.this.maxCount && !selectedImages.contains(path)) {
							selectedImages.add(path);
						} else if (ImgSelectActivity.this.picCount+selectedImages.size() > ImgSelectActivity.this.maxCount || !selectedImages.contains(path)) {
							buttonView.setChecked(false);
						}

					} else {
						selectedImages.remove(path);
					}

				} else if (ImgSelectActivity.this.maxCount == 1) {
					if (isChecked) {
						selectedImages.clear();
						selectedImages.add(path);
						if (lastChecked != null) {
							lastChecked.setChecked(false);
						}
						lastChecked = (CheckBox) buttonView;
					} else {
						if (selectedImages.contains(path)) {
							selectedImages.remove(path);
						}
						lastChecked = null;
					}
				}

			}

		}
	}

	/**
	 * Shows the folder dialog rows, each with a thumbnail, name, count and a mark on
	 * currentFolder.
	 */
	public class FolderAdapter extends BaseAdapter {
		BaseActivity activity;
		List<HashMap<String, String>> folderItems;

		/**
		 * Thumbnail cache indexed by row, sized from the rows present at construction and grown in
		 * getView as folderItems grows.
		 */
		Bitmap[] bitmaps;

		LocalImageLoader imageLoader;

		List<View> views;

		/**
		 * No code in this class changes it from -1.
		 */
		private int selectedPosition = -1;

		public FolderAdapter(BaseActivity activity,
				List<HashMap<String, String>> data) {
			super();
			this.activity = activity;
			this.folderItems = data;
			bitmaps = new Bitmap[data.size()];
			imageLoader = new LocalImageLoader(activity);
			views = new ArrayList<View>();
		}

		@Override
		public int getCount() {
			return folderItems.size();
		}

		@Override
		public Object getItem(int position) {
			return folderItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		String nameKey = "filename";
		String pathKey = "imgpath";
		String countKey = "filecount";

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final FolderViewHolder holder;
			if (bitmaps.length < folderItems.size()) {
				bitmaps = Arrays.copyOf(bitmaps, folderItems.size());
			}
			// With selectedPosition at -1 this holds for every position, so each call inflates a
			// new row and appends it to views instead of reusing convertView.
			if (position != selectedPosition && position > selectedPosition) {
				holder = new FolderViewHolder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.imgfileadapter, null);
				holder.photoView = (ImageView) convertView
						.findViewById(R.id.filephoto_imgview);
				holder.countView = (TextView) convertView
						.findViewById(R.id.filecount_textview);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.filename_textview);
				holder.selectMark = (ImageView) convertView
						.findViewById(R.id.folder_select);
				convertView.setTag(holder);
				views.add(convertView);
			} else {

				holder = (FolderViewHolder) views.get(position).getTag();
				convertView = views.get(position);
			}

			if (currentFolder == position) {
				holder.selectMark.setVisibility(View.VISIBLE);
			} else {
				holder.selectMark.setVisibility(View.GONE);
			}
			holder.nameView.setText(folderItems.get(position).get(
					nameKey));
			holder.countView.setText(folderItems.get(position).get(
					countKey));
			// The first display of a row loads its imgpath asynchronously. The callback stores the
			// bitmap at that row's index, so later calls set it directly.
			if (bitmaps[position] == null) {
				imageLoader.loadImageInto(holder.photoView,
						new ImageBitmapCallback() {

							@Override
							public void onBitmapLoaded(ImageView view,
									Bitmap bitmap) {
								bitmaps[position] = bitmap;
								view.setImageBitmap(bitmap);
							}
						}, folderItems.get(position).get(pathKey));
			} else {
				holder.photoView.setImageBitmap(bitmaps[position]);
			}

			return convertView;
		}

		class FolderViewHolder {
			public ImageView photoView;
			public TextView nameView;
			public TextView countView;
			public ImageView selectMark;
		}
	}
}
