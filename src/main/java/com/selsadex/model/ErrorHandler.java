/*
 * Turns server error codes into user-facing messages, reading string resources through one shared
 * ErrorHandler instance. getErrorHandlerInstance must run before getMessage, because it sets the
 * static context that getMessage reads.
 */
package com.selsadex.model;

import android.content.Context;

import com.selsadex.R;

public class ErrorHandler {
	static Context context;
	private static ErrorHandler instance = null;

	private ErrorHandler() {

	}

	public static ErrorHandler getErrorHandlerInstance(Context ctx) {
		// The context is replaced on every call, so messages come from the context most recently
		// passed in, even though the instance is created only once.
		context = ctx;
		if (instance == null) {
			instance = new ErrorHandler();
		}
		return instance;
	}
	/**
	 * errorUID must not be null. Unknown codes get the generic try-again message. Code 1400
	 * returns an empty string, and 1111 returns fixed English text rather than a string
	 * resource.
	 */
	public String getMessage(String errorUID) {
		String errorMessage = "";
		// The generic message is loaded first so every code without a branch keeps it; for
		// instance "9999" yields the try-again text.
		errorMessage = context
				.getString(R.string.an_error_occured_please_try_again_in_a_while);
		// Codes are compared as exact strings, so "1401 " with a trailing space falls through to
		// the default.
		if (errorUID.equals("1406")) {
			errorMessage = context
					.getString(R.string.an_error_occured_please_try_again_in_a_while);
		}
		else if (errorUID.equals("1500")) {
			errorMessage = context
					.getString(R.string.an_error_occured_please_try_again_in_a_while);
		}
		else if (errorUID.equals("1418")) {
			errorMessage = context
					.getString(R.string.insufficent_data_);
		}
		else if (errorUID.equals("1400")) {
			errorMessage = "";
		}
		else if (errorUID.equals("1401")) {
			errorMessage = context.getString(R.string.please_enter_correct_password_);
		}
		else if (errorUID.equals("1716")) {
			errorMessage = context
					.getString(R.string.already_user_exist_);
		}
		else if (errorUID.equals("1418")) {
			errorMessage = context
					.getString(R.string.insufficent_data_);
		}
		else if (errorUID.equals("1402")) {
			errorMessage = context
					.getString(R.string.user_does_not_exist_);
		}
		else if (errorUID.equals("1702")) {
			errorMessage = context
					.getString(R.string.account_does_not_exist_);
		}
		else if (errorUID.equals("1204")) {
			errorMessage = context
					.getString(R.string.there_is_no_data_to_display_);
		}
		else if (errorUID.equals("1713")) {
			errorMessage = context
					.getString(R.string.already_logged_in_);
		}
		else if (errorUID.equals("1718")) {
			errorMessage = context
					.getString(R.string.user_name_already_exists_please_select_a_different_user_name_);
		}
		else if (errorUID.equals("1404")) {
			errorMessage = context
					.getString(R.string.method_not_found_);
		}
		else if (errorUID.equals("1730")) {
			errorMessage = context.getString(R.string.user_already_exist_);
		}
		else if (errorUID.equals("1403")) {
			errorMessage = context.getString(R.string.please_select_correct_user_to_import_this_information_);
		}else if (errorUID.equals("1111")) {
			errorMessage = "Record Already Exist.";
		}
		return errorMessage;
	}

}
