/*
 * Checked exception for deep-link failures, with a fixed message or a RequestError as cause.
 */
package com.zalrotia.sdk.exceptions;

import errors.RequestError;

public class LvgDeepLinkException extends Exception {
    public LvgDeepLinkException(){
        super("DeepLink error");
    }

    public LvgDeepLinkException(RequestError requestError) {
        super(requestError);
    }
}
