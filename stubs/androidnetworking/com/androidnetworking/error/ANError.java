// Stand-in for Fast Android Networking's ANError: a failed request, non-2xx answer or unparsable body.
package com.androidnetworking.error;

public class ANError extends Exception {
    public ANError(String message, Throwable cause) {
        super(message, cause);
    }
}
