/*
 * Shared integer constants: result markers -1 and 0, the HTTP 504 status, and request codes 1000
 * to 1002.
 */
package com.caltarel.meishi;

public final class ResultCodes {

    public static final int RESULT_NONE = -1;
    public static final int RESULT_OK = 0;
    /**
     * 504.
     */
    public static final int HTTP_GATEWAY_TIMEOUT = 504;
    /**
     * The request first.
     */
    public static final int REQUEST_FIRST = 1000;
    /**
     * The request second.
     */
    public static final int REQUEST_SECOND = 1001;
    /**
     * The request third.
     */
    public static final int REQUEST_THIRD = 1002;
}
