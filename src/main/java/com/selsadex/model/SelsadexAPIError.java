/*
 * Carries a server error code as a Volley error and turns it into text a user can read. The
 * constructor stores the code and getMessage returns it unchanged; getXtrMessage compares it
 * against a chain of fixed codes.
 */
package com.selsadex.model;

import android.text.TextUtils;

import com.android.volley.VolleyError;

public class SelsadexAPIError extends VolleyError {
	/**
	 * Overrides what getMessage returns, so callers see the code string given to the constructor.
	 */
	private String message;

	public SelsadexAPIError(String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public String getXtrMessage() {
		// Returned for a null or empty code and for any code that no branch matches.
		String message = "Error communicating with server.";
		if (!TextUtils.isEmpty(this.message)) {
			// Codes are matched by exact string equality in order, and the first match wins; "
			// 1401" with a space, for example, falls through to the default.
			if (this.message.equals("1406")) {
				message = "Error communicating with server.";
			} else if (this.message.equals("1500")) {
				message = "Error communicating with server.";
			} else if (this.message.equals("1418")) {
				// This code maps to the insufficient data text.
				message = "Insufficent data.";
			} else if (this.message.equals("1400")) {
				message = "Please enter valid data";
			} else if (this.message
					.equals("1401")) {
				// For example, a code of "1401" returns this text.
				message = "You are not authorized to perform this action";
			} else if (this.message.equals("1716")) {
				message = "Already user exist.";

			} else if (this.message.equals("1406")) {
				message = "Error in parsing data.";
			} else if (this.message.equals("1418")) {
				message = "Insufficent data.";

			} else if (this.message.equals("1402")) {
				message = "User does not exist.";
			} else if (this.message.equals("1702")) {
				message = "Account does not exist.";
			} else if (this.message.equals("1204")) {
				message = "There is no data to display.";
			} else if (this.message.equals("1713")) {
				message = "Already logged in.";
			} else if (this.message.equals("1718")) {
				message = "Email id is already registered with us, please use forgot password link to reset password.";
			} else if (this.message.equals("1404")) {
				message = "Method not found.";
			} else if (this.message.equals("1730")) {
				message = "User Already Exist.";
			} else if (this.message.equals("1403")) {
				message = "Please select correct user to import this ";
			} else if (this.message
					.equals("1719")) {
				message = "Username or password incorrect.";
			} else if (this.message.equals("1743")) {
				message = "Can not import health profile as patient's mobile number does not match with registered mobile in hospital";
			} else if (this.message.equals("1744")) {
				message = "Data already imported & updated in patient's profile";
			} else if (this.message
					.equals("1756")) {
				message = "We are processing your request, you will be notified when completed";
			} else if (this.message
					.equals("1757")) {
				message = "Import request limit exceeded";
			} else if (this.message.equals("1763")) {
				message = "Patient does not exist.";
			} else if (this.message
					.equals("1761")) {
				message = "Selected file type is not allowed.";
			} else if (this.message
					.equals("1762")) {
				message = "Selected file is too big.";
			} else if (this.message
					.equals("1771")) {
				// This code gives the same text as the default.
				message = "Error communicating with server.";
			}

		}
		return message;
	}

}
