/*
 * Checked exception offering the four standard Exception constructors, carrying a message, a
 * cause, both or neither for callers.
 */
package com.zalrotia.sdk2.fragments.ui.videoplayer;

public class LibVlcException extends Exception {
	private static final long serialVersionUID = -1909522348226924189L;

	public LibVlcException() {
		super();
	}

	public LibVlcException(String message) {
		super(message);
	}

	public LibVlcException(Throwable throwable) {
		super(throwable);
	}

	public LibVlcException(String message, Throwable throwable) {
		super(message, throwable);
	}

}
