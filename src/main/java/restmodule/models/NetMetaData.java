/*
 * Immutable value pairing an int request id with a hash-code string; the constructor sets both
 * once and the getters read them.
 */
package restmodule.models;

public class NetMetaData {
    private final int requestId;
    private final String hashCode;

    public NetMetaData(int requestId, String hashCode) {
        this.requestId = requestId;
        this.hashCode = hashCode;
    }

    public String getHashCode() {
        return hashCode;
    }

    public int getRequestId() {
        return requestId;
    }
}
