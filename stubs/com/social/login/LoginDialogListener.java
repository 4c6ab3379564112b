/*
 * Stand-in for the Facebook sign-in client's dialog listener (a sign-in service is not rebuilt here).
 * Only the callbacks the app implements.
 */
package com.social.login;

import android.os.Bundle;

public interface LoginDialogListener {
	void onComplete(Bundle values);

	void onServiceError(LoginServiceError error);

	void onDialogError(LoginDialogError error);

	void onCancel();

	void onClose();
}
