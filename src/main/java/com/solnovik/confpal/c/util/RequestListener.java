package com.solnovik.confpal.c.util;

import java.io.IOException;

/**
 * Callbacks of a request: the reply text, a network failure, or a server or Volley error.
 */
public interface RequestListener {

	public void onComplete(String response);

	public void onIOException(IOException e);

	public void onError(ConfpalException e);
}
