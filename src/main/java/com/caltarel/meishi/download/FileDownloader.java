/*
 * Downloads one file over HTTP into a temporary directory, resuming from a byte offset saved in
 * shared preferences under the download URL. download() derives the local name from the URL,
 * checks the saved offset, starts a single DownloadThread on the executor and blocks on a
 * one-count latch until the thread stops, fails or finishes. The thread sends Range requests,
 * writes into a "_temp" file with RandomAccessFile, reports percentages and saves its position
 * after every buffer. After the latch opens, download() reads DownloadService.canceledMap and
 * DownloadService's stopped flag to decide whether to rename the temp file to its final name and
 * report 100.
 */
package com.caltarel.meishi.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.caltarel.meishi.AppConstants;
import com.caltarel.meishi.UILApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 *  断点续传下载  
 *
 */ 
public class FileDownloader { 
	private static final String TAG="Down";
	/**
	 * Maps each download URL to the byte offset written so far; it is read to resume, and removed
	 * when a new download starts or once the file has been moved into place.
	 */
	private SharedPreferences prefs;
	public String tempDir = AppConstants.externalMeishijDir+"Temp/down/";
	public String fileName = "test";

	public boolean paused;
	public boolean finished;
	public boolean stopped = false;	
	DownloadService service;

	String downloadUrl;
	long totalSize;//字节
	private long bytesDone = 0;// 已完成的下载文件大小字节
	private long downloadedBytes = 0;// 已完成的下载文件大小字节
	/**
	 * Seconds the thread sleeps after an IOException before it reopens the connection.
	 */
	public long retryDelay = 5;// 重试时延时多少秒

	private URL connectUrl = null;

	/**
	 * Runs the single DownloadThread; download() shuts it down once the latch has opened.
	 */
	private ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * 
	 * @param listener 用来报告下载进度或结果的监听器
	 */
	public String download(DownloadService service,final String downloadUrl,long totalSize,final DownloadListener2 listener) throws IOException
	{
		prefs= UILApplication.getInstance(). getSharedPreferences("Down_Size",Context.MODE_PRIVATE);
		
		this.service= service;
		this.downloadUrl=downloadUrl;
		this.totalSize=totalSize;
		this.stopped=false;
		// Saved offset for this URL, or 0 when none has been stored.
		long downloadedBytesTemp= prefs.getLong(downloadUrl, 0);

		// 创建缓存目录
		File tempDirTemp = new File(tempDir);
		if(!tempDirTemp.exists()){
			tempDirTemp.mkdirs();
		}
		
		this.fileName= downloadUrl.substring(downloadUrl.lastIndexOf("name=")+"name=".length());
		// An empty name skips this check and is replaced by a random UUID further down.
		if(this.fileName.length()>0 && !isDirectChild(tempDirTemp, this.fileName)){
			throw new IOException("Invalid file name: "+this.fileName);
		}
		File outFile = new File(tempDir+fileName);
		// An existing placeholder keeps the saved offset; a new one clears the preference so the
		// thread starts at byte 0.
		if(outFile.exists()){
			downloadedBytes = downloadedBytesTemp;
		}else{
			outFile.createNewFile();		
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove(downloadUrl);
			editor.commit();
			downloadedBytesTemp = 0;
		}
		
		// 同步计数器
		CountDownLatch latch = new CountDownLatch(1);// 计数信号量为1
		if("".equalsIgnoreCase(this.fileName)){
			this.fileName = UUID.randomUUID().toString();
		}

		// set the connect url
		connectUrl = new URL(downloadUrl);

		HttpURLConnection conn = (HttpURLConnection) connectUrl.openConnection();
		setRequestHeaders(conn);

		// create the download thread immediately, resuming from the saved position
		DownloadThread dt = new DownloadThread(this,latch, downloadedBytesTemp, totalSize,listener);
		// The thread counts the latch down on every exit path, and extra countDown calls have no
		// effect once the count is zero.
		executor.execute(dt);

		try {
			latch.await();// 阻塞，直到下载线程结束计数
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		executor.shutdown();
		
		// The file is moved only when the map holds false for this URL and the thread was not
		// stopped. A missing entry takes the cancel branch.
		Boolean canceled = DownloadService.canceledMap.get(downloadUrl);
		if (canceled!=null&&!canceled) {
			if(!stopped){
				moveTempFile(dt);
				prefs.edit().remove(downloadUrl).commit();
				listener.onResult(100,downloadUrl);
			}
		}else{
			// Keeps activeCount from going below zero when a cancelled download is cleaned up.
			if (DownloadService.activeCount-1>=0) {
				DownloadService.activeCount--;
			}
			DownloadService.currentUrl=null;
		}

		// The path is returned on the cancel path too, even though no rename happened there.
		return tempDir+fileName;
	}



	/**
	 * Canonical paths resolve ".." and separators, so "a.apk" passes while "../a.apk" or "x/a.apk"
	 * fail because their parent differs from the directory.
	 */
	private static boolean isDirectChild(File dir, String name) throws IOException {
		File target = new File(dir, name).getCanonicalFile();
		return dir.getCanonicalFile().equals(target.getParentFile());
	}

	/**
	 * Deletes the placeholder at the final name so the rename can take that name, then renames the
	 * "_temp" file onto it.
	 */
	private void moveTempFile(DownloadThread dt) {
		File tempFile;
		File rf = new File(tempDir,fileName);
		// 本地文件存在,删除
		if(rf.exists()){
			rf.delete();
		}
		// 临时文件为空时删除
		tempFile = dt.tempFile;
		// An empty temp file is deleted, so the rename below is skipped and no file remains at the
		// final name.
		if(tempFile.length() == 0){
			tempFile.delete();
		}
		// 临时文件存在时重命名为目标文件
		tempFile = dt.tempFile;
		if(tempFile.exists()){
			tempFile.renameTo(rf);			
		}
	}
 

	/**
	 * 检查已下载的部分文件，统计以 fileName_ 开头的临时文件的已下载大小
	 * 文件已完整时返回null，否则返回传入的startPositions
	 */
	private long[] checkPartialFiles(String fileName,String tempDir,long bytesPerThread,long[] startPositions){
		// Reads the fields this.tempDir and this.fileName, not the parameters with the same names;
		// a file at least bytesPerThread long counts as complete and yields null.
		File file = new File(this.tempDir+this.fileName);//保存的数据文件
		File[] listFiles = null;
		long currSize=file.length();
		if (file.exists()) {
			if (currSize<bytesPerThread) {
				listFiles = new File(this.tempDir).listFiles();
				downloadedBytes=0;
				//遍历临时目录的文件
				for (int currSizeTemp = 0;currSizeTemp<listFiles.length;currSizeTemp++) {
					File  listFile=listFiles[currSizeTemp];
					String currFileName = listFile.getName();
					if(currFileName != null && listFiles[currSizeTemp].length()>0 && currFileName.startsWith(this.fileName+"_")){
						// Parses the single character after the last underscore, so a name ending
						// in "_temp" yields "t" and parseInt throws NumberFormatException.
						String startIndexStr = currFileName.substring(currFileName.lastIndexOf("_")+1,currFileName.lastIndexOf("_")+2);
						int index = Integer.parseInt(startIndexStr);
						downloadedBytes += listFile.length();
					}
				}
				// The long division runs before widening to double, e.g. 250/100 gives 2.0.
				double loadedf=bytesPerThread/100;
				int loaded=(int)(downloadedBytes/loadedf);

				return startPositions;
			}else{
				downloadedBytes=currSize;

				return null;
			}
		}else {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return startPositions;
		}
	}

	/** 
	 * 设置HTTP请求头 
	 *  
	 * @param conn 
	 */ 
	private void setRequestHeaders(URLConnection conn){ 
		// A fixed desktop-browser header set is sent on every connection the thread opens.
		conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:7.0.1) Gecko/20100101 Firefox/7.0.1"); 
		conn.setRequestProperty("Accept-Encoding", "gzip, deflate"); 
		conn.setRequestProperty("Connection", "keep-alive"); 
		conn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8"); 
		
	} 

	/**
	 * 真正的下载线程类
	 */
	public class DownloadThread extends Thread { 
		public static final int STATE_INIT = 0; 
		public static final int STATE_DONE = 1; 
		public static final int STATE_ERROR = 2; 		//错误
		public static final int STATE_STOPPED = 3; 	//停止
		private FileDownloader owner;
		private final CountDownLatch latch;
		private DownloadListener2 listener; 
		private int index; 
		/**
		 * Offset of the next byte to write; it is also the value saved to preferences and the
		 * start of each Range request.
		 */
		private long position;
		/**
		 * Last byte position requested in the Range header; download() passes totalSize here.
		 */
		private long length; 
		private File tempFile = null; 
		
		//下载状态 ，初始化，下载完毕，出错，停止
		private int state = STATE_INIT;

		/**

		@param owner Downloader对象
		@param listener 接收下载进度的监听器
		@param start 下载文件开始位置
		@param length 下载的长度
		 */
		public DownloadThread(FileDownloader owner,CountDownLatch latch, long start, long length,DownloadListener2 listener){ 
			this.owner = owner;
			this.latch = latch;
			this.listener = listener; 
			
			// 自己的临时文件
			try{
				// The existing "_temp" file is kept, so bytes from an earlier run stay in place
				// for seek(position).
				tempFile = new File(this.owner.tempDir+this.owner.fileName+"_temp");
				
				if(!tempFile.exists()){
					tempFile.createNewFile();// 创建文件
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			this.position=start;// 开始位置加入当前位置
			this.length = length; 
		} 

		@Override
		public void run() { 
			RandomAccessFile raf = null;
			try{
				raf = new RandomAccessFile(tempFile, "rw");// 设置一个可读写的临时文件
			}catch(FileNotFoundException e){
				e.printStackTrace();
			}
			if(raf==null){
				// If the temp file can't be opened, the download is marked stopped and the latch
				// released, so download() returns without renaming.
				this.state=STATE_INIT;
				FileDownloader.this.stopped=true;
				latch.countDown();
				return;
			}

			HttpURLConnection conn = null;
			// 判断是否下载完毕,测试条件
		
		outer:
			while((this.state != FileDownloader.DownloadThread.STATE_ERROR) && (this.state != FileDownloader.DownloadThread.STATE_STOPPED)){
				InputStream input = null;
				try{
					conn =(HttpURLConnection) this.owner.connectUrl.openConnection();
					setRequestHeaders(conn);
					conn.setAllowUserInteraction(true);// 设置当前url可以与其他用户进行交互
					conn.setConnectTimeout(10000);//超时10秒
					conn.setReadTimeout(10000);
					
					if(position < length){
						// 设置线程从什么地方下载文件
						String msg = "bytes="+position+"-"+length;
						// E.g. position 1000 and length 5000 send "bytes=1000-5000".
						conn.setRequestProperty("Range",msg);
							
						// 每个线程从设置地方开始写入
						raf.seek(position);
						if((conn.getResponseCode() == HttpURLConnection.HTTP_OK) || (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL)){
							// A 200 response means the server ignored the Range, so writing
							// restarts at byte 0 over the old data.
							if(conn.getResponseCode() == HttpURLConnection.HTTP_OK && position > 0){
								position = 0;
								downloadedBytes = 0;
								raf.seek(0);
							}
							//读取下载的数据
							input = conn.getInputStream();
							int bytesRead;
							byte[] buffer = new byte[5120]; 
							
							while(!this.owner.stopped && (bytesRead = input.read(buffer)) != -1) {
								//写入输出流
								final boolean canceled = DownloadService.canceledMap.get(downloadUrl)==null?false:DownloadService.canceledMap.get(downloadUrl);
								if (canceled||DownloadService.stopped) {
									this.state=STATE_STOPPED;
									raf.close();
									input.close();
									owner.stopped=true;
									conn.disconnect();
									// 同步了，结束计数
									latch.countDown();
									executor.shutdown();
									break;
								}else if(!canceled&&!DownloadService.stopped){//不是暂停按钮
									raf.write(buffer, 0, bytesRead);
									position += bytesRead;// 保存当前的下载位置
									downloadedBytes+=  bytesRead;
									// Percent is downloadedBytes/totalSize, e.g. 2500 of 10000
									// gives 25; from totalSize on it stays at 99 until download()
									// reports 100 after the rename.
									if (downloadedBytes<totalSize) {
										listener.onResult((int)((downloadedBytes*1f /totalSize)*100),downloadUrl);
									}else{
										listener.onResult(99,downloadUrl);
									}
								}
								
								//保存下载的当前位置
								SharedPreferences.Editor editor = prefs.edit();
								// Saving after every buffer lets a later download() resume from
								// the last written byte; the cancel branch breaks before this
								// point.
								editor.putLong(downloadUrl,position);
								editor.commit();
							}
									
							if(position >= length){
								//下载成功
								this.state = DownloadThread.STATE_DONE;
							}
							
							raf.close();
							input.close();
							conn.disconnect();
						}else{
							this.state = STATE_ERROR;
							owner.stopped=true;
							raf.close();
							conn.disconnect();
							// 同步了，结束计数
							latch.countDown();
							break outer;
						}
					}else{
						this.state = DownloadThread.STATE_DONE;
						conn.disconnect();
					}
					// A stream that ended before reaching length, without a stop, is treated as an
					// error.
					if(this.state != DownloadThread.STATE_DONE && !owner.stopped){
						this.state = STATE_ERROR;
						owner.stopped = true;
					}
					// 同步了，结束计数
					latch.countDown();
					break outer;
				}catch(IOException e){
					Boolean canceledNow = DownloadService.canceledMap.get(downloadUrl);
					// Exceptions caused by a stop or cancel end the thread instead of being
					// retried.
					if(this.owner.stopped || DownloadService.stopped || (canceledNow!=null && canceledNow)){
						this.state = STATE_STOPPED;
						owner.stopped = true;
						latch.countDown();
						break outer;
					}
					try{
						// The retry reuses position, so the next Range request continues after the
						// last byte written.
						TimeUnit.SECONDS.sleep(FileDownloader.this.getRetryDelay());//休眠等待 
					}catch(InterruptedException ie){  
						ie.printStackTrace();  
					}  
				}
			}
			
			if(raf!=null){
				try {
					raf.close();
					conn.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}

	} 


/**
 * 获取重试延迟时间
 */
public long getRetryDelay() {
	return retryDelay;
}

/**
 * 设置重试延迟时间
 */
public void setRetryDelay(long retryDelay) {
	this.retryDelay = retryDelay;
}

}
