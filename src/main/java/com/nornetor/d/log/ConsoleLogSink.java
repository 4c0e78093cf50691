/*
 * Log sink that prints each message as one line on standard output.
 */
package com.nornetor.d.log;

public class ConsoleLogSink extends LogSink {
	
	public ConsoleLogSink () {
	}

	public void write (String message) {
		System.out.println(message);
	}
}
