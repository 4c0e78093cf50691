/*
 * Destination for formatted log lines; each subclass decides where write sends them.
 */
package com.nornetor.d.log;

public abstract class LogSink {

	public abstract void write (String message);

}
