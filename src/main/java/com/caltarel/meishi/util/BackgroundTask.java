/*
 * Runs doInBackground on a dedicated background-priority HandlerThread and passes progress and the
 * result to the main thread through two handlers of the same ResultHandler class, one bound to
 * each looper. execute calls onPreExecute on the caller's thread and queues MSG_START to the
 * worker. The worker runs doInBackground and queues MSG_FINISH, carrying the result, to the main
 * handler. The main handler records the end time, clears running, calls onPostExecute and quits
 * the worker. publishProgress, called from inside doInBackground, queues MSG_PROGRESS to the main
 * handler. Once the first result arrives the worker looper is quit, so a later execute has no
 * looper left to handle MSG_START.
 */
package com.caltarel.meishi.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

public abstract class BackgroundTask<Params, Progress, Result> {
	private static final int MSG_START = 0;		// 开始，保留为0
	private static final int MSG_FINISH = 1;	// 结束
	private static final int MSG_PROGRESS = 2;	// 进度更新
	
	private Params[] params;					// 参数
	private boolean running = true;				// 任务是否正在运行
	private long startTime;						// 任务开始时间
	private long endTime;						// 任务结束时间
	/**
	 * Created when the object is built and started in the constructor, so every instance owns a
	 * live thread from construction on.
	 */
	private HandlerThread workerThread = new HandlerThread("ThreadTask", Process.THREAD_PRIORITY_BACKGROUND);	// 新建工作线程
	private ResultHandler workerHandler;		// 工作线程对应的handler
	private ResultHandler mainHandler;			// 主线程 对应的handler
	
	/**
	 * getLooper waits until the started thread has prepared its looper, which is why start must
	 * come before workerHandler is created.
	 */
	public BackgroundTask() {
        // 启动工作线程
        workerThread.start();
        
        // 新建工作线程的handler
        workerHandler = new ResultHandler(workerThread.getLooper());
		// 新建主线程的handler，获取主线程looper
        mainHandler = new ResultHandler(Looper.getMainLooper());
	}
	
	/**
	 * 任务是否正在运行
	 * 
	 * @return
	 */
	public synchronized boolean isRunning() {
		return running;
	}

	/**
	 * 在子线程中执行，子类必须覆写
	 * 
	 * @param params
	 * @return
	 */
	protected abstract Result doInBackground(Params... params);

	/**
	 * 在调用execute的线程中执行，在任务启动之前执行（相当于初始化）
	 */
	protected void onPreExecute() {
	}

	/**
	 * 在主线程中执行，进度更新
	 * 
	 * @param values
	 */
	protected synchronized void onProgressUpdate(Progress... values) {
	}

	/**
	 * 在子线程中执行，更新进度方式。在doInBackground内部调用
	 * 
	 * @param values
	 */
    protected final void publishProgress(Progress... values) {
        mainHandler.obtainMessage(MSG_PROGRESS, values).sendToTarget();
    }

    /**
     * 在主线程中执行，doInBackground运行完成后被调用，用来完成收尾工作
     * 
     * @param result
     */
	protected synchronized void onPostExecute(Result result) {
	}
	
	/**
	 * 任务是否运行结束
	 * 
	 * @return
	 */
	public final boolean isFinished() {
		return !running;
	}
	
	/**
	 * 取消任务
	 */
	public void cancel() {
		// Clearing running and quitting the worker drops a MSG_START that is still queued, but it
		// does not interrupt a doInBackground already running. That run's MSG_FINISH still reaches
		// onPostExecute on the main looper.
		running = false;
		workerThread.quit();
	}
	
	/**
	 * 开始任务
	 * 
	 * @param params
	 */
    public void execute(Params... params) {
    	running = true;
    	this.params = params;
    	
    	// 回调预处理函数
    	onPreExecute();
    	// 启动任务
    	workerHandler.sendEmptyMessage(MSG_START);
    }
    
    /**
     * 获取任务总消耗时间
     * 
     * @return
     */
    public long getDuration() {
    	return endTime - startTime;
    }
	
	/**
	 * 任务处理结果的handler
	 */
	private class ResultHandler extends Handler {
		public ResultHandler(Looper looper) {
			super(looper);
		}

		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START:
				// 记录开始时间
				startTime = System.currentTimeMillis();
				// 放入主线程中进行的结束通知
				mainHandler.obtainMessage(MSG_FINISH, doInBackground(params)).sendToTarget();
				break;

			case MSG_FINISH:
				endTime = System.currentTimeMillis();
				running = false;
				onPostExecute((Result) msg.obj);
				try {
					workerThread.quit();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			case MSG_PROGRESS:
				onProgressUpdate((Progress[]) msg.obj);
				break;
			}
		}
	}
	
}
