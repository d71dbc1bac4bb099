package com.solnovik.confpal.c.util;

import java.io.IOException;

/**
 * Receives the outcome of an AsyncRunner request.
 */
public interface RequestListener {
	void onComplete(String response);

	void onIOException(IOException e);

	void onError(ConfpalException e);
}
