/*
 * Builds a message dialog without a window title from the dialog_message layout. It fills the
 * title and text using the bold and regular fonts held statically on BaseActivity. Each of the two
 * buttons is shown or removed by its flag and, on a click, dismisses the dialog before calling its
 * ProcessDialogMessage method.
 */
package com.garleren.music4uplayer.views.controls;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garleren.music4uplayer.R;
import com.garleren.music4uplayer.activity.BaseActivity;

/**
 * A dialog with a title, a message and up to two buttons. Each button dismisses the dialog and
 * then calls its method on the ProcessDialogMessage.
 */
public class DialogMessage extends Dialog {

	/**
	 * Callback pair for the two buttons. Both methods must be implemented even when only one
	 * button is shown.
	 */
	public static abstract class ProcessDialogMessage {
		public abstract void click_Ok();

		public abstract void click_Cancel();
	}

	public DialogMessage(Context context, String title, String message, boolean showOk, boolean showCancel,
			String okText, String cancelText, final ProcessDialogMessage process) {
		super(context);
		// Must come before setContentView, because Android does not allow window features to be
		// requested once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_message);

		TextView txtTitle = (TextView) findViewById(R.id.dialog_message_title);
		txtTitle.setTypeface(BaseActivity.fontBold);
		txtTitle.setText(title);
		TextView txtMessage = (TextView) findViewById(R.id.dialog_message_content);
		txtMessage.setTypeface(BaseActivity.font);
		txtMessage.setText(message);

		TextView btnOk = (TextView) findViewById(R.id.dialog_message_btnOk);
		btnOk.setText(okText);
		// GONE rather than INVISIBLE, so a hidden button takes no layout space.
		btnOk.setVisibility(showOk ? View.VISIBLE : View.GONE);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// process is only used here, inside the click, so a null process fails on the
				// first click and not at construction.
				process.click_Ok();
			}
		});

		TextView btnCancel = (TextView) findViewById(R.id.dialog_message_btnCancel);
		btnCancel.setText(cancelText);
		btnCancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				process.click_Cancel();
			}
		});
	}
}
