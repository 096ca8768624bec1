/*
 * Installs itself as the process's default uncaught-exception handler. On a crash it builds a text
 * report of the app version, OS and the full cause chain, and logs it. Then, on a new thread, it
 * hands the report to statistics, writes it to external storage, closes all activities through
 * ActivityStack, flushes statistics and kills the process. init must be called with a context
 * first; until then handleException returns false and the previous default handler receives the
 * exception. A dialog that offers to email the report or quit is also defined.
 */
package com.caltarel.meishi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.caltarel.meishi.analytics.StatisticsHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;
	/** The default handle. */
	private Thread.UncaughtExceptionHandler defaultHandler;

	private Context context;

	AlertDialog dialog;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// The previous handler is kept so it can still run when this one declines.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		// Delegates only when handling was refused, because of a null throwable or a missing
		// context, and a previous handler exists.
		if (!handleException(ex) && defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 处理异常.
	 * 
	 * @return true 已经处理异常
	 */
	public boolean handleException(Throwable ex) {

		if (ex == null || context == null) {
			return false;
		}

		final String report = buildCrashReport(context, ex);
		Log.e("CrashHandler", report);

		// 在新线程中保存错误日志并结束进程
		new Thread() {
				@Override
				public void run() {
					try {
					Looper.prepare();
					// 保存错误日志
					StatisticsHelper.onPageEnd(context, report);
					saveCrashLog(report);
					ActivityStack.getInstance().finishAll();
					StatisticsHelper.flushStats(context);
					// The process ends here, so on the normal path Looper.loop below is not
					// reached.
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(10);
						Looper.loop();
					} 
					catch(Exception e) {
						e.printStackTrace();
					} 
					catch(OutOfMemoryError e) {
						e.printStackTrace();
						ActivityStack.getInstance().finishAll();
						StatisticsHelper.flushStats(context);
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(10);
					}
				}
			}
			.start();
		// Returns true as soon as the thread starts, so the previous handler is not called for a
		// crash handled here.
		return true;
	}

	/**
	 * 构建发生异常的错误报告.
	 * 
	 */
	private String buildCrashReport(Context context, Throwable ex) {
		// Never null: a missing package yields an empty PackageInfo, so the version fields can
		// print as null or 0.
		PackageInfo info = getPackageInfo2(context);
		StringBuffer data = new StringBuffer();
		data.append("sdk" + Build.VERSION.SDK_INT);
		data.append("Version: " + info.versionName + "(" + info.versionCode + ")\n");
		data.append("Android: " + Build.VERSION.RELEASE + "(" + Build.MODEL + ")\n");
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		ex.printStackTrace(printWriter);
		// Each cause's trace is appended after the top-level trace.
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		data.append("Exception: " + result.toString() + "\n");
		return data.toString();
	}

	private File saveCrashLog(String crash) {
		// The file name is "crash-" plus the current time in milliseconds, for example
		// crash-123.txt.
		final String fileName = "crash-" + System.currentTimeMillis() + ".txt";
		File logFile = null;
		String sdState = Environment.getExternalStorageState();
		// Writes only when external storage is mounted; otherwise the method returns null.
		if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
			try {
				File dir = new File(AppConstants.externalMeishijDir + "crash");
				if (!dir.exists()) {
					// mkdir creates only the last directory level, so the parent path from
					// AppConstants must already exist.
					dir.mkdir();
				}
				logFile = new File(dir, fileName);
				FileOutputStream fos = new FileOutputStream(logFile);
				fos.write(crash.toString().getBytes());
				fos.close();
				return logFile;
			} catch (FileNotFoundException e) {
				
				e.printStackTrace();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		}
		return null;
	}

	private void showCrashDialog(final Context context, final String report, final File logFile) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The inflated layout must contain btn_ok and btn_cancel.
		View view = View.inflate(this.context, R.layout.dialog_app_err, null);// 自定义的Dialog布局
		builder.setView(view);
		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					String[] tos = { "support@mail.example" };
					sendIntent.putExtra(Intent.EXTRA_EMAIL, tos);
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, "示例应用Android客户端 - 错误报告");
					// With a saved file the report is attached as a stream; without one it goes
					// inline in the body text.
					if (logFile != null) {
						sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(logFile));
						sendIntent.putExtra(Intent.EXTRA_TEXT, "请将此错误报告发送给我，以便我尽快修复此问题，不胜感激！\n");
					} else {
						sendIntent.putExtra(Intent.EXTRA_TEXT, "请将此错误报告发送给我，以便我尽快修复此问题，不胜感激！\n" + report);
					}
					
					sendIntent.setType("text/plain");
					sendIntent.setType("message/rfc882");
					Intent.createChooser(sendIntent, "Choose Email Client");
					context.startActivity(sendIntent);
				} catch (Exception e) {
					Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				} finally {
					ActivityStack.getInstance().finishAll();
					StatisticsHelper.flushStats(CrashHandler.this.context);
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(10);
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityStack.getInstance().finishAll();
				StatisticsHelper.flushStats(CrashHandler.this.context);
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(10);
			}
		});

		dialog = builder.create();
		// A system-alert window type lets the dialog appear without an activity window; the
		// platform gates this type behind the system-alert permission.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.getWindow().getAttributes().alpha = 0.75f;
		dialog.show();
	}

	/**
	 * 获取App安装包信息.
	 */
	private PackageInfo getPackageInfo2(Context context) {
		PackageInfo info = null;
		try {
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {

		}
		if (info == null)
			info = new PackageInfo();
		return info;
	}

}
