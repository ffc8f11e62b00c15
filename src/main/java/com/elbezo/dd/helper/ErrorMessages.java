/*
 * Maps an error object to a message key string. Timeouts are checked first, then server and auth
 * failures, then network and connection failures. Anything else, including null or a non-Volley
 * object, gives generic_error.
 */
package com.elbezo.dd.helper;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class ErrorMessages {

    public static String getErrorMessage(Object error, Context context) {
        if (error instanceof TimeoutError) {
            return "generic_server_down";
        } else if (isServerError(error)) {
            return getServerErrorMessage(error, context);
        } else if (isNetworkError(error)) {
            return "no_internet";
        }
        return "generic_error";
    }


    private static boolean isNetworkError(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    private static boolean isServerError(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }


    private static String getServerErrorMessage(Object err, Context context) {
        // The cast holds because this method is reached only after isServerError matched a Volley
        // error subclass.
        VolleyError error = (VolleyError)err;
        String errMessage;
        NetworkResponse response = error.networkResponse;
        if (response != null) {
            // Every status code falls through to the default, so any server response maps to
            // generic_server_down; only a missing response gives generic_error.
            switch (response.statusCode) {
                case 404:
                case 422:
                case 401:
                default:
                    errMessage = "generic_server_down";
            }
        } else {
            errMessage = "generic_error";
        }

        return errMessage;
    }


}
