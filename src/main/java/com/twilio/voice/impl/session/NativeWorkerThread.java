/*
 * Names the calling thread uniquely with a random suffix, registers that name natively on
 * construction, and passes the native descriptor pointer to cleanup in destroy.
 */
package com.twilio.voice.impl.session;

import java.util.Random;

public class NativeWorkerThread {
  private static final Random random = new Random();
  private long threadDescPtr;
  private final String threadName;

  public NativeWorkerThread() throws SessionException {
    synchronized (random) {
      // The suffix lies in 0 to 999999999, so a thread named main might become main48213.
      threadName = Thread.currentThread().getName() + random.nextInt(1000000000);
    }
    initializeNative(threadName);
  }

  public void destroy() {
    finalizeNative(threadDescPtr);
  }

  private native void initializeNative(String threadName) throws SessionException;

  private native void finalizeNative(long threadDescPtr);
}
