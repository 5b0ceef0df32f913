package com.zalrotia.sdk.services.exception;

/**
 * Thrown when the S3 client can't be built because the upload settings or credentials are missing.
 */
public class AwsClientNotReadyException extends Exception {

    /**
     * Checked, so every caller that builds the client has to handle uploads that cannot start yet.
     */
    public AwsClientNotReadyException() {
        super("AWS client is not ready");
    }
}
