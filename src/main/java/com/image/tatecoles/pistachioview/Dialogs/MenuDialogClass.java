/*
 * Untitled dialog offering numbered choices: the flash layouts give three choice views and the
 * timer layouts four, each in a portrait or landscape version. Every choice view gets an
 * OKListener holding its index, 0 to 3. A click passes that index to the OnMyDialogResult
 * registered through setDialogResult, if any, and then dismisses the dialog.
 */
package com.image.tatecoles.pistachioview.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.image.tatecoles.pistachioview.R;

public class MenuDialogClass extends Dialog {

    Activity activity;
    TextView output1, output2, output3, output4;

    public MenuDialogClass(Activity activity, Boolean isFlash, Boolean isPortrait) {
        super(activity);

        // This must come before setContentView, as Android requires for window features; placing
        // it after the content is set would throw.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (isPortrait) {
            if (isFlash) {
                setContentView(R.layout.flash_dialog);
            } else {
                setContentView(R.layout.timer_dialog);
            }
        } else {
            if (isFlash) {
                setContentView(R.layout.flash_dialog_land);
            } else {
                setContentView(R.layout.timer_dialog_land);
            }
        }

        this.activity = activity;

        output1 = findViewById(R.id.output1);
        output2 = findViewById(R.id.output2);
        output3 = findViewById(R.id.output3);
        // output4 exists only in the timer layouts, so a flash dialog never reports index 3.
        if (!isFlash) {
            output4 = findViewById(R.id.output4);
            output4.setOnClickListener(new OKListener(3));
        }

        output1.setOnClickListener(new OKListener(0));
        output2.setOnClickListener(new OKListener(1));
        output3.setOnClickListener(new OKListener(2));

    }

    public interface OnMyDialogResult {
        void finish(int result);
    }

    /**
     * Null until setDialogResult runs; a click before then only dismisses the dialog.
     */
    OnMyDialogResult mDialogResult;

    public void setDialogResult(OnMyDialogResult dialogResult) {
        mDialogResult = dialogResult;
    }

    public class OKListener implements View.OnClickListener {

        int output;

        public OKListener(int output) {
            this.output = output;
        }

        @Override
        public void onClick(View v) {
            if (mDialogResult != null) {
                mDialogResult.finish(output);
            }
            dismiss();
        }
    }
}
