package com.google.firebase.storage.u0.l;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * The default implementation of a_2
 */
public class b_2 implements a_2 {
  /**
   * Returns an HttpURLConnection from a url
   *
   * @param url URL to create a connection to
   */
  @Override
  @Nullable
  public HttpURLConnection a(@NonNull URL url) throws IOException {
    URLConnection connection = url.openConnection();
    // The cast throws ClassCastException when the URL scheme yields a non-HTTP connection, such as
    // file or jar URLs; only http and https are expected here.
    return (HttpURLConnection) connection;
  }
}
