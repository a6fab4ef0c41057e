/*
 * Checked exception tagged as a data or network failure. It can only be built through newException
 * because the constructor is private. toastErr shows the matching string resource as a toast.
 */
package com.weldarix.vshop.util.exception;

import com.weldarix.vshop.R;
import com.weldarix.vshop.util.MisiHelper;

public class AppException extends Exception {

	public enum ERR_TYPE {
		DATA, NET
	}

	private static final long serialVersionUID = 1L;
	public static final String TAG = AppException.class.getSimpleName();

	private ERR_TYPE err_type;

	private AppException(ERR_TYPE err_type, Exception e) {
		this.err_type = err_type;
	}

	public static AppException newException(ERR_TYPE err_type, Exception ex) {
		return new AppException(err_type, ex);
	}

	public void toastErr() {
		// Each enum value maps to exactly one message resource; the default branch only completes
		// the switch.
		switch (err_type) {
		case DATA:
			MisiHelper.toast(R.string.data_err);
			break;
		case NET:
			MisiHelper.toast(R.string.net_err);
			break;
		default:
			break;
		}
	}
}
