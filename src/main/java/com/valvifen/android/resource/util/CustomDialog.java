/*
 * Passes the context and style resource straight to Dialog and adds no behaviour of its own.
 */
package com.valvifen.android.resource.util;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog drawn in the given style (cDialog: no title, transparent frame); callers set its layout.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}
}
