/*
 * Builds a non-cancelable alert showing message with a single OK button whose click goes to a
 * DialogCancelListener; the caller must still show it.
 */
package com.bravebex.boothcore.util;

import android.app.AlertDialog;
import android.content.Context;

public final class DialogHelper {

	public static AlertDialog createErrorDialog(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(context.getString(android.R.string.ok), new DialogCancelListener());
		return builder.create();
	}
}
