/*
 * Uncaught-exception handler that writes the throwable's full stack trace to the log at error
 * level, then passes the same thread and exception on to whichever default handler was set when
 * this instance was built.
 */
package com.ixvenor.wzb.log;

import android.app.Application;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * A runtime exception handler handles the uncaught exceptions.
 */
public class GlobalExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "GlobalExceptionHandler";

	private Application mApplication;
	// The handler in place before this one (Android's, which ends the process)
	private Thread.UncaughtExceptionHandler mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	public GlobalExceptionHandler(Application application) {
		mApplication = application;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// 将异常堆栈记录到日志
		ByteArrayOutputStream byteArrayOutputStream = null;
		PrintStream printStream = null;
		try {
			byteArrayOutputStream = new ByteArrayOutputStream();
			printStream = new PrintStream(byteArrayOutputStream);
			// Stack trace goes into an in-memory buffer so it can be logged as one string.
			ex.printStackTrace(printStream);
			byte[] data =byteArrayOutputStream.toByteArray();
			LogUtil.trace(Log.ERROR, TAG, new String(data));
		} catch (Exception e) {
			LogUtil.trace(Log.ERROR, TAG, e.getMessage());
		} finally {
			try {
				if (printStream != null){
					printStream.close();
				}
				if (byteArrayOutputStream != null){
					byteArrayOutputStream.close();
				}
			} catch (Exception e) {
				// 关闭流失败时忽略
			}
		}
		// Delegation runs even if logging failed; it is skipped only when no earlier default
		// handler existed.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
