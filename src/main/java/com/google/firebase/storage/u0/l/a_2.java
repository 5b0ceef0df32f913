package com.google.firebase.storage.u0.l;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Factory to open instances of HttpURLConnection.
 */
public interface a_2 {

  /**
   * Opens an instance of HttpURLConnection given a url
   *
   * @param url URL to create a connection to
   */
  @Nullable
  HttpURLConnection a(@NonNull URL url) throws IOException;
}
