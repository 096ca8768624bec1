/*
 * Reads image paths from the device's MediaStore and decodes images into reduced-size bitmaps.
 * getAllImagePaths lists every external image path newest first, and getImageFolders groups those
 * paths by parent folder name. decodeSampledBitmap decodes a URI in two passes so large images are
 * subsampled. loadImageInto runs that decoding in an AsyncTask and hands a non-null bitmap to the
 * callback on the main thread.
 */
package com.caltarel.meishi.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.listeners.ImageBitmapCallback;
import com.caltarel.meishi.mode.FileTraversal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class LocalImageLoader {

	Context context;
	String imageRegex = ".+(.JPEG|.jpeg|.JPG|.jpg|.GIF|.gif|.BMP|.bmp|.PNG|.png)$";
	
	Pattern imagePattern = Pattern.compile(imageRegex);
	
	public LocalImageLoader(Context context){
		this.context = context;
	}
	
	public ArrayList<String> getAllImagePaths(){
		// The ACTION_PICK intent is built only to carry the external images content URI, which is
		// then queried for the file path column sorted by date_added descending, newest first.
		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Uri uri = intent.getData();
		ArrayList<String> imagePaths = new ArrayList<String>();
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, "date_added desc"); 
		while (cursor.moveToNext()) {
			String value = cursor.getString(0);
			File individualFile = new File(value);
			imagePaths.add(individualFile.getAbsolutePath());
			
		}
		return imagePaths;
	}
	
	static public String getLatestImagePath(){
		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Uri uri = intent.getData();
		ArrayList<String> imagePaths = new ArrayList<String>();
		String[] projection = { MediaStore.Images.Media.DATA };
		// Same query as getAllImagePaths; returns the first row, the newest image, or null when
		// the cursor is null or empty.
		Cursor cursor = UILApplication.getInstance().getContentResolver().query(uri, projection, null, null, "date_added desc"); 
		if(cursor == null){
			return null;
		}
		if(cursor.moveToNext()) {
			return cursor.getString(0);
		}else return null;
	}
	
	public List<FileTraversal> getImageFolders(){
		List<FileTraversal> fileLists = new ArrayList<FileTraversal>();
		List<String> imagePaths = getAllImagePaths();
		List<String> folderNames = new ArrayList<String>();
		if(imagePaths == null){
			return fileLists;
		}
		// The TreeSet removes duplicate folder names and sorts them, so the returned list is in
		// ascending name order.
		Set<String> folderNameSet = new TreeSet<String>();
		
		int count = imagePaths.size();
	
		for (int i = 0; i < count; i++) {
			String name = getFolderName(imagePaths.get(i));
			folderNames.add(name);
		}
		// 筛分出不重复的目录名
		int size = folderNames.size();
		for(int i = 0; i < size; i++){			
			folderNameSet.add(folderNames.get(i));
		}
		
		String[] foldernamesSq = folderNameSet.toArray(new String[] {});
		int foldernamesSqSize = foldernamesSq.length;
		for(int i = 0 ; i < foldernamesSqSize; i++){
			String tempName = foldernamesSq[i];
			FileTraversal fileTraversal = new FileTraversal();
			fileTraversal.filename = tempName;
			fileLists.add(fileTraversal);
		}
		
		// Each folder scans every path again, keeping those with the same folder name that match
		// the image regex. Example: /sd/DCIM/a.jpg, /sd/Pics/b.PNG and /sd/DCIM/c.txt give DCIM
		// with a.jpg and Pics with b.PNG. Folders are matched by last name only, so same-named
		// folders under different parents merge.
		int ftSize = fileLists.size();
		for(int i = 0; i<ftSize; i++){
			int compareCount = imagePaths.size();
			for(int k=0; k<compareCount; k++){
				if(fileLists.get(i).filename.equals(getFolderName(imagePaths.get(k)))){
					if(imagePattern.matcher(imagePaths.get(k).toLowerCase()).find()){
						fileLists.get(i).filecontent.add(imagePaths.get(k));
					}
				}
			}
		}
		return fileLists;
	}

	/**
	 * 获取指定uri的图片的bitmap
	 * 
	 * @param uri
	 * @return
	 */
	public Bitmap decodeSampledBitmap(Uri uri, int IMAGE_MAX_SIZE, int IMAGE_MAX_SIZE1) throws FileNotFoundException {
		// Decode image size
		Bitmap bitMap = null;
		final BitmapFactory.Options opts = new BitmapFactory.Options();//保存bitmap省略各种参数的配置选项类
		// The first pass reads only outWidth and outHeight without allocating pixels.
		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		
		//InputStream是java中位流的超类
		InputStream stream = context.getContentResolver().openInputStream(uri);
		//将stream解析成bitmap 存入到opts中
		BitmapFactory.decodeStream(stream, null, opts);
		closeQuietly(stream);
		
		// Example: a 1000 x 600 image with limits 200 and 200 gives 5 and 3, so inSampleSize is 5;
		// a 1000 x 150 image gives 5 and 1 and is decoded at full size, because both ratios must
		// exceed 1.
		int scaleH = (int) Math.ceil(opts.outWidth/(float)IMAGE_MAX_SIZE);
		int scaleV = (int) Math.ceil(opts.outHeight/(float)IMAGE_MAX_SIZE1);
		if(scaleH > 1 && scaleV>1){
			if(scaleH>scaleV){
				opts.inSampleSize = scaleH;
			} else {
				opts.inSampleSize = scaleV;
			}
		}
		
		// Decode with inSampleSize
		opts.inJustDecodeBounds = false;
		// The stream is reopened because the first decode consumed it.
		stream = context.getContentResolver().openInputStream(uri);
		bitMap = BitmapFactory.decodeStream(stream, null, opts);
		closeQuietly(stream);
		return bitMap;
	}

	private static void closeQuietly(InputStream stream) {
		if (stream == null) {
			return;
		}
		try {
			stream.close();
		} catch (IOException e) {
		}
	}

	/**
	 * 获取本地图片的文件夹名字
	 * @param path
	 * @return
	 */
	public static String getFolderName(String path){
		String separator = "/";
		// Returns the second-to-last segment, the parent directory: /sd/DCIM/a.jpg splits into an
		// empty string, sd, DCIM and a.jpg, giving DCIM. A path without a slash has one segment,
		// so the index is -1 and an ArrayIndexOutOfBoundsException is thrown.
		String[] names = path.split(separator);
		String retName = null;
		if(names!=null){
			retName = names[names.length - 2];
		}
		return retName;
	}

	public void loadImageInto(ImageView target, ImageBitmapCallback callback, String ...params) {
		BitmapLoadTask task = new BitmapLoadTask(target, callback);
		task.execute(params);
	}
	
	
	public class BitmapLoadTask extends AsyncTask{
		
		
	    BitmapLoadTask(ImageView target, ImageBitmapCallback callback) {
			this.target = target;
			this.callback = callback;
		}
		ImageView target;
		ImageBitmapCallback callback;
		@Override
		protected Object doInBackground(Object... params) {
			// The varargs arrive as the String array given to execute and are decoded on the
			// background thread.
			Bitmap result = decodeInBackground((String[])params);
			return result;
		}
		@Override
		protected void onPostExecute(Object result) {
			onBitmapReady((Bitmap) result);
		}
		
		

		protected Bitmap decodeInBackground(String ...params) {
			Bitmap retBitmap = null;
			if(params != null){
				try {
					// Each path is decoded within 200 x 200 bounds, but only the last result is
					// kept; a missing file ends the loop and keeps the previous bitmap, or null.
					for (int i = 0; i < params.length; i++) {
						retBitmap = decodeSampledBitmap(Uri.fromFile(new File(
								params[i])), 200, 200);
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			try {
				// A 100 ms pause follows the decoding before the result is returned.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				
			}
            return retBitmap;
        }
		
		 protected void onBitmapReady(Bitmap bitmap) {
	            super.onPostExecute(bitmap);
	             // A null bitmap, from a failed decode or no params, never reaches the callback.
	             if (bitmap != null) {
	            	 callback.onBitmapLoaded(target, bitmap);
	             }
	        }
		
	}

}
