/*
 * Static logging front end that formats messages as Class.method(): statement and writes them to
 * one shared LogSink. The static initializer sets that sink to a console sink, and setSink can
 * replace it. The throw helpers build exceptions with the same format and throw them. The assert
 * methods throw IllegalStateException when their condition is false.
 */
package com.nornetor.d.log;

import java.io.IOException;

public abstract class Logger {
	
	// region =============== static ===============
	
	private static LogSink		sink;
	
	/**
	 * Replaces the sink for every caller; with a null sink the next log call throws
	 * NullPointerException.
	 */
	public static void setSink (LogSink newSink) {
		sink = newSink;
	}
	
	/**
	 * For example, ("Foo","bar","x") gives "Foo.bar(): x", and a null statement gives just
	 * "Foo.bar()".
	 */
	public static String format (String className, String methodName, String statement) {
		String result = className + "." + methodName + "()";
		if (statement != null) {
			result += ": " + statement;
		}
		return result;
	}
	
	// endregion =======================================
	
	static {
		setSink(new ConsoleLogSink( ));
	}

	public static void log (	String className, String methodName, String statement)
	{
		sink.write(format(className, methodName, statement));
	}
	
	public static void logException (	String className, String methodName, Exception e, boolean printStackTrace)
	{
		// The logged message is the exception's toString(); when requested, the stack trace goes
		// to standard error through printStackTrace, not through the sink.
		log(className, methodName, e.toString( ));
		if (printStackTrace) {
			e.printStackTrace( );
		}
	}
	
	public static void logException (	String className, String methodName, Exception e)
	{
		logException(className, methodName, e, true);
	}
	
	// region convenience methods
	
	public static final void throwIOException (	String className, String methodName, String statement)
	throws IOException
	{
		// Always throws, but the compiler cannot see that, so a method that needs a return value
		// still needs a return or throw after calling it.
		throw new IOException(format(className, methodName, statement));
	}
	
	public static final void throwIllegalState (	String className, String methodName, String statement)
	throws IllegalStateException
	{
		throw new IllegalStateException(format(className, methodName, statement));
	}
	
	public static final void throwIllegalArgument (	String className, String methodName, String statement)
	throws IllegalArgumentException
	{
		throw new IllegalArgumentException(format(className, methodName, statement));
	}

	public static final void failIllegalState (	String className, String methodName, String statement)
	throws IllegalStateException
	{
		throw new IllegalStateException(format(className, methodName, statement));
	}
	
	/**
	 * Throws IllegalStateException with the text Class.method(): Unimplemented!
	 */
	public static final void unimplemented (	String className, String methodName)
	throws IllegalStateException
	{
		failIllegalState(className, methodName, "Unimplemented!");
	}
	
	// endregion
	
	public static void assertWithMessage (	String className, String methodName, String message, boolean condition)
	{
		// A null message becomes "Assertion failed!", and any other message is prefixed with
		// "Assertion failed: " before format adds the class and method.
		if (!condition) {
			if (message == null) {
				message = "Assertion failed!";
			} else {
				message = "Assertion failed: " + message;
			}
			throwIllegalState(className, methodName, message);
		}
	}
	
	public static void assertTrue (	String className, String methodName, boolean condition)
	{
		assertWithMessage(className, methodName, null, condition);
	}
}
