/*
 * Shows a long recipe share image as a vertical list of screen-width tiles, and lets the user
 * share an image to one of four social targets or save the preview to the gallery. onCreate reads
 * the title and image keys from the intent and wires the buttons in initViews. loadShareImage then
 * gets the preview image into the ImageCache, fetching it off the UI thread if needed, and
 * loadLongPic scales it and cuts it into tile rectangles for TileAdapter. A SharedPreferences flag
 * keyed by each image key marks a download as finished, and a cached file without that flag is
 * deleted and fetched again. Share clicks go through shareLongPic, which makes sure the share
 * image is cached, and then dispatchShare, which builds the content for the chosen target.
 */
package com.caltarel.meishi.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.meishi.AppConstants;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Md5Utils;
import com.caltarel.meishi.download.ImageCache;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.NetStateCache;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state that all paths share: screenWidth set in onCreate, the downloader created by
 * each load or share, and tileRects filled during tiling.
 */
@SuppressLint("NewApi")
public class CookDetailSharePreview extends BaseActivity {

	private ListView listView;
	private ImageView imageView;
	private LinearLayout weixinLayout, weixinQuanLayout, sinaLayout, qqLayout,saveLongPicLayout;
	/**
	 * Image keys passed to ImageCache. shareLongImgPre is previewed and saved, shareLongImg is
	 * shared and names the saved file, and preTitle and newsPhoto are used only by the SINA
	 * target.
	 */
	private String preTitle,shareLongImg,shareLongImgPre,newsPhoto;
	/**
	 * Page name passed with every StatisticsHelper call from this screen.
	 */
	public String pageName = "CookDetailSharePreview";
	private Bitmap bitmap;
	ImageCache downloader;
	int screenWidth;
	int imageWidth;
	int imageHeight;
	BitmapRegionDecoder regionDecoder;
	/**
	 * Tile bounds within the scaled bitmap, from top to bottom, appended by loadLongPic and
	 * decodeTiles.
	 */
	List<Rect> tileRects = new ArrayList<>();
	TileAdapter adapter;
	float maxTileHeight = 3000;// 每项的最大高度
	/**
	 * Reference to this activity for use inside anonymous listeners, threads and the adapter.
	 */
	CookDetailSharePreview activity;
	/**
	 * Private "config" preferences that hold, for each image key, whether its download completed.
	 */
	private SharedPreferences preferences;
	

	/**
	 * 分享按监听 all click event
	 */
	View.OnClickListener shareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    shareLongPic(shareLongImg, v.getId());
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		setContentView(R.layout.activity_cook_detail_share_preview);

		preferences=getSharedPreferences("config", MODE_PRIVATE);
		activity = this;
		preTitle = getIntent().getStringExtra("pre_title");
		shareLongImg = getIntent().getStringExtra("share_long_img");
		shareLongImgPre=getIntent().getStringExtra("share_long_img_pre");
		newsPhoto=getIntent().getStringExtra("newsphoto");

		screenWidth = displayWidth;
		
		// Views must exist before loading starts, because loadLongPic sets the adapter on
		// listView.
		initViews();
		
		loadShareImage();
	}
	
	/**
	 * Reads only the bounds first, then scales the decoded image so its width equals screenWidth
	 * and its height grows by the same factor, and splits the result into rows no taller than
	 * maxTileHeight. Example: a 750x6000 image on a 1080 screen gives wScale 1.44, a height of
	 * 8640, and (int)(8640/3000)+1 = 3 tiles of 2880 rows each. It sets the adapter and closes the
	 * loading view, so it must run on the UI thread.
	 */
	private void loadLongPic(String path) {
		BitmapFactory.Options options=new BitmapFactory.Options();
		options.inJustDecodeBounds=true;
		BitmapFactory.decodeFile(path, options);
		imageWidth=options.outWidth;
		imageHeight=options.outHeight;
		
		// Both branches compute the same ratio, so a small image is enlarged and a large one
		// shrunk to screenWidth.
		float wScale;
		if(imageWidth > screenWidth) {
			wScale = (float)screenWidth / (float)imageWidth;
		}else {
			wScale = (float)screenWidth / (float)imageWidth;
		}
		int newImageHeight = (int) (imageHeight * wScale);
		// The factor is recomputed from the truncated height; for example, 6000 rows at 1.44 give
		// 8640, and hScale is 1.44.
		float hScale = (float) newImageHeight / imageHeight;
		
		Matrix matrix =new Matrix();
		matrix.postScale(wScale, hScale);
		Bitmap tempBitmap = BitmapUtils.decodeFile(new File(path));
		// The scaled copy is made from the full image so that the source can be recycled straight
		// after; only the scaled bitmap goes on to the adapter.
		Bitmap resultBitmap=Bitmap.createBitmap(tempBitmap, 0, 0, imageWidth, imageHeight,matrix,true);
		int newWidth = resultBitmap.getWidth();
		int newHeight = resultBitmap.getHeight();
		tempBitmap.recycle();
		
		// maxTileHeight is a float, so the division happens in floating point before truncation,
		// and an exact multiple still adds a row: 6000/3000 gives 3 tiles of 2000.
		int rows = (int) (newHeight/maxTileHeight) + 1;
		for (int i = 0; i < rows; i++) {
			// Integer bounds make each tile start where the last one ended and the final one end
			// at newHeight, with tile heights differing by at most one row.
			Rect rect = new Rect(0, i * newHeight / rows, newWidth, (i + 1) * newHeight / rows);
			tileRects.add(rect);
		}
		adapter = new TileAdapter(tileRects,resultBitmap);
		listView.setAdapter(adapter);
		closeLoading();
	}

	/**
	 * Repeats loadLongPic's scaling and tiling on the given file but returns the scaled bitmap
	 * instead of building an adapter; the save button uses it.
	 */
	private Bitmap decodeTiles(String imageSdcardPath) {
		BitmapFactory.Options options=new BitmapFactory.Options();
		options.inJustDecodeBounds=true;
		BitmapFactory.decodeFile(imageSdcardPath, options);
		imageWidth=options.outWidth;
		imageHeight=options.outHeight;
		
		float wScale;
		if(imageWidth > screenWidth) {
			wScale = (float)screenWidth / (float)imageWidth;
		}else {
			wScale = (float)screenWidth / (float)imageWidth;
		}
		int newImageHeight = (int) (imageHeight * wScale);
		float hScale = (float) newImageHeight / imageHeight;
		
		Matrix matrix =new Matrix();
		matrix.postScale(wScale, hScale);
		Bitmap tempBitmap = BitmapUtils.decodeFile(new File(imageSdcardPath));
		Bitmap resultBitmap=Bitmap.createBitmap(tempBitmap, 0, 0, imageWidth, imageHeight,matrix,true);
		int newWidth = resultBitmap.getWidth();
		int newHeight = resultBitmap.getHeight();
		tempBitmap.recycle();
		
		int rows = (int) (newHeight/maxTileHeight) + 1;
		for (int i = 0; i < rows; i++) {
			Rect rect = new Rect(0, i * newHeight / rows, newWidth, (i + 1) * newHeight / rows);
			tileRects.add(rect);
		}
		return resultBitmap;
	}

	@Override
	protected void onDestroy() {
		// Releases the field's pixels if it still holds any, and clears the reference.
		if (bitmap != null && (!bitmap.isRecycled())) {
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Shows the loading view, then either tiles the cached preview directly or downloads it on a
	 * new thread first.
	 */
	private void loadShareImage() {
		if(CommonUtils.isBlank(shareLongImgPre)) {
			Toast.makeText(activity, "数据出错",Toast.LENGTH_SHORT).show();
		}
		showLoading();
		downloader=new ImageCache(this);
		// Only a file whose key carries the completion flag counts as cached, and an unflagged
		// file on disk is removed so the download writes it fresh.
		boolean isLong=preferences.getBoolean(shareLongImgPre, false);
		final File cacheFile=downloader.getCacheFile(shareLongImgPre);
		if(isLong&&cacheFile.exists()) {
			loadLongPic(downloader.getCachePath(shareLongImgPre));
		} else {
			if((!isLong)&&cacheFile.exists()) {
				cacheFile.delete();
			}
			Thread thread=new Thread(){
				@Override
				public void run() {
					// downloadImage runs on this background thread, and its outcome is handled
					// back on the UI thread, where views and toasts may be touched.
					final boolean ret=downloader.downloadImage(shareLongImgPre);
					if(ret) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The flag is committed before tiling, so the next visit takes the
								// cached path.
								SharedPreferences.Editor editor=preferences.edit();
								editor.putBoolean(shareLongImgPre, true);
								editor.commit();
								loadLongPic(downloader.getCachePath(shareLongImgPre));
							}
						});
					}else{
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								closeLoading();
								// A failed download's file is removed, so an unflagged leftover is
								// not found later.
								if(cacheFile.exists())
									cacheFile.delete();
								Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			};
			thread.start();
		}
	}
	
	/**
	 * Binds the back button, the four share buttons and the save button.
	 */
	private void initViews() {
		
		findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(activity, pageName, "top_left_back");
				onBackPressed();
			}
		});
		
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setText(CommonUtils.getFourSpaces(getIntent()));
		
		weixinLayout = (LinearLayout) findViewById(R.id.ll_cook_share_weixin);
		weixinQuanLayout = (LinearLayout) findViewById(R.id.ll_cook_share_weixin_quan);
		sinaLayout = (LinearLayout) findViewById(R.id.ll_cook_share_xinalng);
		qqLayout = (LinearLayout) findViewById(R.id.ll_cook_share_qq);
		
		weixinLayout.setOnClickListener(shareClickListener);
		weixinQuanLayout.setOnClickListener(shareClickListener);
		sinaLayout.setOnClickListener(shareClickListener);
		qqLayout.setOnClickListener(shareClickListener);
		listView = (ListView) findViewById(R.id.lv_pic_content);
		
		saveLongPicLayout = (LinearLayout) findViewById(R.id.ll_cook_save_longpic);
		saveLongPicLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The save re-decodes the cached preview file instead of reading from the
					// adapter. Any exception on the way ends in the failure toast.
					Bitmap bmp=decodeTiles(downloader.getCachePath(shareLongImgPre));
					// The share image key serves as the title, which saveBitmapToGallery turns
					// into the file name.
					String savedPath = saveBitmapToGallery(activity, shareLongImg, bmp);
					if (!TextUtils.isEmpty(savedPath)) {
						Toast.makeText(activity, "已成功保存图片到相册," + savedPath, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, "保存图片失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(activity, "保存图片失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG, registers it with MediaStore and asks the media
	 * scanner to index it, then returns the written path. It returns null if the bitmap is null or
	 * recycled, or if a step throws. The file name is the MD5 hex of the title's UTF-8 bytes plus
	 * ".jpg", so saving the same title again overwrites the same file.
	 */
	private String saveBitmapToGallery(Context context, String title, Bitmap b) {
		FileOutputStream fOut = null;
		String outPutStr = null;
		try {
			// 保存到SDcard
			if (b != null && !b.isRecycled()) {
				File file = new File(AppConstants.externalMeishijDir);
				if (!file.exists()) {
					file.mkdir();
				}
				File cameraDir = new File(AppConstants.externalCameraDir);
				String fileName = Md5Utils.md5Hex(title.getBytes("utf-8")) + ".jpg";
				File saveFile;
				// The camera folder is used when it exists; otherwise the file goes into the app's
				// own folder.
				if (cameraDir.exists()) {
					saveFile = new File(cameraDir, fileName);
				} else {
					saveFile = new File(file, fileName);
				}
				fOut = new FileOutputStream(saveFile);
				b.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();
				fOut.close();
				// A FileNotFoundException from insertImage is only logged, so the path is still
				// returned.
				try {
					MediaStore.Images.Media.insertImage(context.getContentResolver(), saveFile.getAbsolutePath(),
							fileName, null);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				context.sendBroadcast(
						new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + saveFile.getAbsolutePath())));
				outPutStr = saveFile.getAbsolutePath();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return outPutStr;
	}

	/**
	 * BitmapRegionDecoder reads encoded image data rather than a Bitmap, so the bitmap is
	 * re-encoded as a JPEG held entirely in memory.
	 */
	private InputStream bitmapToStream(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		InputStream Is = new ByteArrayInputStream(baos.toByteArray());
		return Is;
	}

	/**
	 * Shows each rect as one ImageView, decoding that region on demand. Tiles are held only
	 * through weak references indexed by position, so a tile the garbage collector has taken is
	 * decoded again when its row comes back.
	 */
	public class TileAdapter extends BaseAdapter {
		BitmapRegionDecoder tileDecoder;
		List<Rect> rects = new ArrayList<>();
		List<WeakReference<Bitmap>> tileCache;
		
		public TileAdapter(List<Rect> rects,Bitmap bitmap){
			try {
				tileDecoder = BitmapRegionDecoder.newInstance(bitmapToStream(bitmap), false);
				if (rects!=null) {
					// The rects are copied into the adapter's own list, so later changes to the
					// caller's list do not reach it.
					this.rects.addAll(rects);
				}
				tileCache = new ArrayList<>();
			} catch (IOException e) {
			}
		}
		
		/**
		 * Replaces the rows; tiles already cached stay indexed by position and are not cleared
		 * here.
		 */
		public void setRects(List<Rect> rects) {
			this.rects.clear();
			if (rects!=null) {
				this.rects.addAll(rects);
			}
		}

		@Override
		public int getCount() {
			return rects.size();
		}

		@Override
		public Object getItem(int position) {
			return rects.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Rect rect = rects.get(position);
			Bitmap tileBitmap=null;
			// This position already has an entry, so its tile is reused unless it was collected.
			if(tileCache.size()>position){
				tileBitmap = tileCache.get(position).get();
				if(tileBitmap==null){
					tileBitmap=tileDecoder.decodeRegion(rect, null);
					// replace the cleared entry so later positions keep their index
					tileCache.set(position, new WeakReference<Bitmap>(tileBitmap));
				}
			}else{
				// Reached when position is at least the cache size; List.add(index, ...) accepts
				// only index <= size, so this appends when position equals the current size.
				tileBitmap=tileDecoder.decodeRegion(rect, null);
				tileCache.add(position, new WeakReference<Bitmap>(tileBitmap));
			}
			// Row height keeps the tile's aspect ratio at screenWidth; a 1080x2880 tile on a 1080
			// screen gives 2880.
			int height=screenWidth*(rect.height())/(rect.width());
			View view=null;
			// Recycled rows come from this adapter and are always ImageViews, so the cast below
			// holds.
			if(convertView==null){
				view=new ImageView(activity);
			}else{
				view=convertView;
			}
			// A new view has no layout params yet; a reused view keeps its width, and only its
			// height changes to fit this tile.
			if(view.getLayoutParams()==null){
				view.setLayoutParams(new AbsListView.LayoutParams(screenWidth, height));
			}else{
				view.getLayoutParams().height=height;
			}
			((ImageView)view).setImageBitmap(tileBitmap);

			return view;
		}

	}
	
	@Override
    public void finish() {
	    super.finish();
    }
	
	/**
	 * Passes the result on to the UMSsoHandler looked up for this request code, if the lookup
	 * returns one.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler wxCallbackManager = umSocialService.c().a(requestCode);
		if (wxCallbackManager != null) {
			wxCallbackManager.a(requestCode, resultCode, data);
		}
	}
	
	@Override
    protected void onResume() {
	    // Each resume records the page and logs page_show before the base class runs.
	    StatisticsHelper.recordEvent(pageName);
		StatisticsHelper.logEvent(this, pageName, "page_show");
	    super.onResume();
    }
	
	@Override
    protected void onPause() {
		// Each pause records a page view for this page.
		StatisticsHelper.recordPageView(pageName);
	    super.onPause();
    }
	
	/**
	 * Makes sure the share image is cached, then calls dispatchShare on the UI thread with the
	 * clicked view id. A cached and flagged file is dispatched at once; otherwise the image is
	 * downloaded on a new thread, the flag is set on success, and a failure toast is shown
	 * otherwise. The parameter hides the field of the same name.
	 */
	public void shareLongPic(final String shareLongImg,final int platform){
	    if(CommonUtils.isBlank(shareLongImg)) {
			Toast.makeText(activity, "数据出错",Toast.LENGTH_SHORT).show();
		}
	    showLoading();
		// The new ImageCache replaces the field, which dispatchShare and the save button then use.
		downloader=new ImageCache(this);
		boolean isLong=preferences.getBoolean(shareLongImg, false);
		final File cacheFile=downloader.getCacheFile(shareLongImg);
		if(isLong&&cacheFile.exists()){
			closeLoading();
			dispatchShare(shareLongImg, platform);
		} else {
			if((!isLong)&&cacheFile.exists()) {
				cacheFile.delete();
			}
			Thread thread=new Thread(){
				@Override
				public void run() {
					final boolean ret=downloader.downloadImage(shareLongImg);
					if(ret) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								closeLoading();
								SharedPreferences.Editor editor=preferences.edit();
								editor.putBoolean(shareLongImg, true);
								editor.commit();
								dispatchShare(shareLongImg, platform);
							}
						});
					}else{
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								closeLoading();
								if(cacheFile.exists())
									cacheFile.delete();
								Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			};
			thread.start();
		}
	}
	
	/**
	 * Builds the content for the target picked by view id and posts it only while the network is
	 * connected; otherwise it shows a try-later toast. The blank check reads the shareLongImg
	 * field. In each post listener a status code of 200 is logged and shown as success; other
	 * codes show nothing.
	 */
	public void dispatchShare(String shareLongImg,int platform){
		String imagePath=downloader.getCachePath(shareLongImg);
		if (CommonUtils.isBlank(this.shareLongImg)) {
			Toast.makeText(activity, "数据出错", Toast.LENGTH_SHORT).show();
			return;
		}
		// Ids other than the four share buttons match no case and do nothing.
		switch (platform) {
		case R.id.ll_cook_share_weixin:
			WeiXinShareContent weiXinShareContent = new WeiXinShareContent();
			weiXinShareContent.a((UMediaObject)new UMImage(activity, imagePath));
			StatisticsHelper.logEvent(activity, pageName, "weixin_share_longpic_click");
			umSocialService.a(weiXinShareContent);
			if(NetStateCache.isNetworkConnected(activity)) {
				umSocialService.b(activity, SHARE_MEDIA.WEIXIN, new SocializeListeners.SnsPostListener() {
					@Override
					public void a(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
						if (stCode == 200) {
							StatisticsHelper.logEvent(activity, pageName, "weixin_share_longpic_complete");
							Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void a() {
					}
				});
			}else{
				Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
			}
			break;
		// SINA gets preTitle and the share key joined by a space, and a UMImage of newsPhoto,
		// instead of the cached file.
		case R.id.ll_cook_share_xinalng:
			StatisticsHelper.logEvent(activity, pageName, "sina_share_longpic_click");
			SinaShareContent sinaShareContent = new SinaShareContent();
			sinaShareContent.d(preTitle + " " + this.shareLongImg);
			sinaShareContent.a(new UMImage(activity, newsPhoto));
			umSocialService.a(sinaShareContent);
			if(NetStateCache.isNetworkConnected(activity)) {
				umSocialService.b(activity, SHARE_MEDIA.SINA, new SocializeListeners.SnsPostListener() {
					@Override
					public void a(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
						if (stCode == 200) {
							StatisticsHelper.logEvent(activity, pageName, "sina_share_longpic_complete");
							Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void a() {
					}
				});
			}else{
				Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_cook_share_qq:
			QQShareContent qqShareContent = new QQShareContent();
			StatisticsHelper.logEvent(activity, pageName, "qq_share_longpic_click");
			
			// When UILApplication.isQqInstalled() is false, this returns before any content is set
			// or posted.
			if (!UILApplication.isQqInstalled()) {
				Toast.makeText(activity, "未检测到QQ客户端，请安装后再试", Toast.LENGTH_SHORT).show();
				return;
			}	
			
			qqShareContent.a(new UMImage(activity, imagePath));
			umSocialService.a(qqShareContent);
			if(NetStateCache.isNetworkConnected(activity)) {
				umSocialService.b(activity, SHARE_MEDIA.QQ, new SocializeListeners.SnsPostListener() {
					@Override
					public void a(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
						if (stCode == 200) {
							StatisticsHelper.logEvent(activity, pageName, "qq_share_longpic_Complete");
							Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void a() {
					}
				});
			}else{
				Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_cook_share_weixin_quan:
		    CircleShareContent circleShareContent = new CircleShareContent();
		    StatisticsHelper.logEvent(activity, pageName, "weixinquan_share_longpic_click");
		    // The circle content also receives the share key through b, along with the cached
		    // image.
		    circleShareContent.a(new UMImage(activity, imagePath));
		    circleShareContent.b(shareLongImg);
		    umSocialService.a(circleShareContent);
		    if(NetStateCache.isNetworkConnected(activity)) {
		    	umSocialService.b(activity, SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {
		    		@Override
		    		public void a(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
		    			if (stCode == 200) {
		    				StatisticsHelper.logEvent(activity, pageName, "weixinquan_share_longpic_complete");
		    				Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
		    			}
		    		}
		    		@Override
		    		public void a() {
		    		}
		    	});
		    }else{
				Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
