package com.nornetor.android.log;

import android.util.Log;

import com.nornetor.d.log.LogSink;

/**
 * Log sink that sends its output to the standard android log
 * controlled using the logcat tool.
 */
public class LogcatLogger extends LogSink
{
	@Override
	public void write(String s)
	{
		// Every line is written at debug level under one fixed tag.
		Log.d("LoggaAndroid", s);
	}
}
