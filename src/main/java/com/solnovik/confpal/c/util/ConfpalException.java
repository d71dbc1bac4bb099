package com.solnovik.confpal.c.util;

import java.io.IOException;

/**
 * A failed server request. It is an IOException so that ConfpalListenerWithMethod.onIOException
 * can pass it on to failure handlers that take a ConfpalException.
 */
public class ConfpalException extends IOException {
	private static final long serialVersionUID = 1L;

	public ConfpalException(String message) {
		super(message);
	}

	public ConfpalException(String message, Throwable cause) {
		super(message, cause);
	}
}
