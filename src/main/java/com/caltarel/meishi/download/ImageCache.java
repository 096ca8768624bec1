/*
 * Caches images from URLs as files in a directory, named by the last path segment with its
 * extension cut off. isCached, getCachePath, getCacheFile and loadBitmap all derive the same file
 * from the URL, and downloadImage fetches it over HTTP and writes it there. Each method reads
 * cacheDir when it is called, so setCacheDir affects later calls only.
 */
package com.caltarel.meishi.download;

import android.content.Context;
import android.graphics.Bitmap;

import com.caltarel.meishi.AppConstants;
import com.caltarel.meishi.util.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 *  图片缓存  
 *
 */ 
public class ImageCache { 
	String cacheDir = AppConstants.externalMeishijDir+"Temp/img/";
	Context context;

	public ImageCache(Context context){
		this.context = context;
	}

	/**设置缓存目录  */
	public void setCacheDir(String cacheDir){
		this.cacheDir = cacheDir;
	}

	/**  是否是有效的 URL  */
	public boolean isValidUrl(String imageUrl){
		try{
			// 验证
			imageUrl.substring(imageUrl.lastIndexOf("/")+1, imageUrl.lastIndexOf("."));
			return true;
		}catch (Exception e) {
			return false;
		}
	}

	/**  是否已经缓存
	 * @param imageUrl 网络图片地址
	 * @return 是否已经缓存
	 */
	public boolean isCached(String imageUrl){
		try {
			if(imageUrl==null||"".equals(imageUrl)){
				return false;
			}
			String fileName = imageUrl.substring(imageUrl.lastIndexOf("/")+1, imageUrl.lastIndexOf("."));
			File cacheFile = new File(cacheDir,fileName);
			return cacheFile.exists();
		} catch (Exception e) {
			return false;
		}
	}

	/**  获取缓存的本地图片 路径
	 * @param imageUrl 网络图片地址
	 * @return 本地图片 路径
	 */
	public String getCachePath(String imageUrl){
		try {
			String fileName = imageUrl.substring(imageUrl.lastIndexOf("/")+1, imageUrl.lastIndexOf("."));
			File cacheFile = new File(cacheDir,fileName);
			return cacheFile.getAbsolutePath();
		} catch (Exception e) {
			// An empty string signals a URL whose name can't be derived.
			return "";
		}
	}

	/**  获取缓存的本地图片
	 * @param imageUrl 网络图片地址
	 * @return 本地图片 文件
	 */
	public File getCacheFile(String imageUrl){
		File cacheFile;
		try {
			String fileName = imageUrl.substring(imageUrl.lastIndexOf("/")+1, imageUrl.lastIndexOf("."));
			cacheFile = new File(cacheDir,fileName);
			return cacheFile;
		} catch (Exception e) {
			// On failure the cache directory itself is returned instead of a file inside it.
			cacheFile = new File(cacheDir);
		}
		return cacheFile;
	}

	/**  从缓存目录中加载图片
	 * @param imageUrl 网络图片地址
	 * @return Bitmap 图片
	 */
	public Bitmap loadBitmap(String imageUrl){
		Bitmap bitmap=null;
		if(imageUrl==null||"".equals(imageUrl)){
			return null;
		}
		try {
			String fileName = imageUrl.substring(imageUrl.lastIndexOf("/")+1, imageUrl.lastIndexOf("."));
			File cacheFile = new File(cacheDir,fileName);
			// Any exception during decoding yields null, the same result as a missing file.
			bitmap = BitmapUtils.decodeFile(cacheFile);
		} catch (Exception e) {
			bitmap=null;
		}
		return bitmap;
	}

	/**
	 * 下载图片
	 * @param imageUrl 网络图片地址
	 * @return 下载是否成功
	 */
	public boolean downloadImage(final String imageUrl) {
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		// Rejecting null, empty or name-less URLs first lets getCacheFile below always resolve to
		// a file inside the cache directory.
		if(imageUrl==null||"".equals(imageUrl)||!isValidUrl(imageUrl)){
			return false;
		}
		File cacheFile = getCacheFile(imageUrl);
		try {
			URL url1 = new URL(imageUrl);
			conn = (HttpURLConnection) url1.openConnection();
			// Six seconds to connect and thirty per read.
			conn.setConnectTimeout(6 * 1000);//六秒
			conn.setReadTimeout(30 * 1000);//30秒
			int responseCode = conn.getResponseCode();	   		
			// Any status other than 200 returns false and leaves an existing cache file untouched.
			if(responseCode == HttpURLConnection.HTTP_OK){
				// 验证 是否存在目录
				if(!cacheFile.exists()){
					File parentFile = cacheFile.getParentFile();
					if(!parentFile.exists()){
						parentFile.mkdirs();
					}
					cacheFile.createNewFile();
				}
				is = conn.getInputStream();
				// Opening the stream truncates an older copy, so a failed transfer leaves a
				// partial file until the catch below deletes it.
				os = new FileOutputStream(cacheFile);

				byte[] buffer = new byte[512];
				int len = 0;
				while((len = is.read(buffer)) != -1){
					os.write(buffer, 0, len);
					os.flush();
				}
				return true;
			}
		} catch (MalformedURLException e) {
			// A failed transfer removes the partial file so isCached does not report it.
			if(cacheFile.exists()){
				cacheFile.delete();
			}
			e.printStackTrace();
		} catch (IOException e) {
			// 文件传输异常删除文件
			if(cacheFile.exists()){
				cacheFile.delete();
			}
			e.printStackTrace();
		} finally{
			if(os != null){
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(conn!=null){
				conn.disconnect();
			}		}
		return false;
	}
	
}
