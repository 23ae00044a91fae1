/*
 * Events a floating text editor reports: attachment, submitted text, cancellation.
 */
package com.lorrorix.kingsuper.view.floatingeditor;

import android.view.ViewGroup;

public interface EditorCallback {

	public void onAttached(ViewGroup viewgroup);

	public void onSubmit(String txt);

	public void onCancel();
}
