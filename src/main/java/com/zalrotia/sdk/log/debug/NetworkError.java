/*
 * Lists the fake network failures that Debug can select, each with an HTTP status code, a response
 * body and a display label. Several constants share status 401 and differ only in their body, so
 * getErrorNumber does not identify a constant. Debug stores and restores constants by name(), so
 * the labels can change freely, but renaming a constant breaks a stored setting.
 */
package com.zalrotia.sdk.log.debug;

public enum NetworkError {
    BAD_REQUEST(400, "{\"error\":\"Bad Request\"}", "400 - Bad Request"),
    UNAUTHORIZED(401, "Intercepted --- 401", "401 - Unauthorized"),
    UNAUTHORIZED_QUERY(401, "{\"error\":\"Unauthorized query\"}", "401 - Unauthorized-Query"),
    UNAUTHORIZED_ACCOUNT_DISABLED(401, "{\"error\":\"Account disabled\"}", "401 - Unauthorized-Account-Disabled"),
    UNAUTHORIZED_WRONG_CREDENTIALS(401, "{\"error\":\"Wrong credentials\"}", "401 - Unauthorized-Wrong-Credentials"),
    UNAUTHORIZED_UNAUTHORIZED_USER(401, "{\"error\":\"Unauthorized user\"}", "401 - Unauthorized-User"),
    UNAUTHORIZED_UNAUTHORIZED_APPLICATION(401, "{\"error\":\"Unauthorized application\"}", "401 - Unauthorized-Application"),
    UNAUTHORIZED_UNAUTHORIZED_USAGE(401, "{\"error\":\"Unauthorized usage\"}", "401 - Unauthorized-Usage"),
    UNAUTHORIZED_AUTHENTICATION_EXPIRED(401, "{\"error\":\"Authentication expired\"}", "401 - Unauthorized-Authentication-Expired"),
    UNPROCESSABLE_ENTITY(422, "Intercepted --- 422", "422 - Unprocessable Entity"),
    UPGRADE_REQUIRED(426, "{\"error\":\"Update Required\", " +
            "\"error_details\":{ \"title\":\"Expired application\", \"message\":\"Expired application\" }" +
            "}",
            "426 - Upgrade Required"),
    INTERNAL_SERVER_ERROR(500, "Intercepted --- 500", "500 - Internal Server Error");

    private int errorNumber;
    private String errorMessage;
    private String errorName;

    NetworkError(int number, String errorMessage, String errorName) {
        this.errorNumber = number;
        this.errorMessage = errorMessage;
        this.errorName = errorName;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getErrorNumber() {
        return errorNumber;
    }

    /**
     * Returns the display label, such as "401 - Unauthorized-Query", not the constant name; use
     * name() wherever valueOf must read the value back.
     */
    @Override
    public String toString() {
        return errorName;
    }
}
