/*
 * Shows a caption and a progress bar, starting at zero, in an untitled dialog with a transparent
 * background. updateSeek moves the bar and closes the dialog once the progress reaches 100 or
 * more.
 */
package com.garleren.music4uplayer.views.controls;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garleren.music4uplayer.R;
import com.garleren.music4uplayer.activity.BaseActivity;

public class DialogUpload extends Dialog {

    TextView txtCaption;
    SeekBar seekbar;
    public DialogUpload(Context context,String caption) {
        super(context);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_upload);

        txtCaption = (TextView) findViewById(R.id.dialog_upload_caption);
        txtCaption.setTypeface(BaseActivity.font);
        txtCaption.setText(caption);
        seekbar = (SeekBar) findViewById(R.id.dialog_upload_seekbar);
        seekbar.setProgress(0);

    }

    public void updateSeek(int p)
    {
        seekbar.setProgress(p);
        // A value of 100 or more counts as finished, so the dialog closes itself and callers need
        // not dismiss it.
        if(p>=100)
            dismiss();
    }

}
