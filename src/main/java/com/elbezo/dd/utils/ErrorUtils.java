package com.elbezo.dd.utils;

import android.content.Context;

import com.elbezo.dd.helper.ErrorMessages;

/**
 * Maps a Volley error to a message key: "no_internet", "generic_server_down" or
 * "generic_error".
 */
public class ErrorUtils {

	public static String getErrorMessage(Object error, Context context) {
		return ErrorMessages.getErrorMessage(error, context);
	}
}
