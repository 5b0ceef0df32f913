/*
 * Holds a native transport's integer id, native pointer and type, and exposes closing and equality
 * over the id and pointer.
 */
package com.twilio.voice.impl.session;

public class Transport {
  private static final int INVALID_ID = -1;

  private long transportPtr;
  private Type type;
  private int transportId = INVALID_ID;

  private Transport() {
    // no-op
  }

  /**
   * Synchronized so the id and pointer passed to the native close are read under this instance's
   * lock.
   */
  public synchronized void close(boolean force) {
    close(force, this.transportId, this.transportPtr);
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof Transport)) {
      return false;
    }
    Transport transport = (Transport) other;
    // Transports match on an equal id only when it isn't -1, or on an equal pointer only when it's
    // nonzero; two unassigned transports are never equal.
    return ((this.transportId != Transport.INVALID_ID)
        && (transport.transportId == this.transportId))
        || ((this.transportPtr != 0) && (transport.transportPtr == this.transportPtr));
  }

  private native void close(boolean force, int transportId, long transportPtr);

  public enum Type {
    UNSPECIFIED,
    UDP,
    TCP,
    TLS,
    SCTP,
    LOOP,
    LOOP_DGRAM,
    START_OTHER,
    IPV6,
    UDP6,
    TCP6,
    TLS6
  }
}
