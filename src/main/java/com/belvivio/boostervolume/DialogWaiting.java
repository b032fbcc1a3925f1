/*
 * Shows a dialog that cannot be cancelled, with a progress bar that climbs from 0 to 100 in steps
 * about 100 ms apart, so it takes roughly ten seconds. As it climbs, it changes the message from a
 * string array. showDialog shows the dialog, stores the callback and posts the runnable. The
 * runnable then reposts itself on the shared handler until progress reaches maxProgress. At that
 * point it calls the callback, stops posting and dismisses the dialog.
 */
package com.belvivio.boostervolume;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DialogWaiting {

    TextView messageTextView;

    ProgressBar progressBar;

    AlertDialog alertDialog;

    Handler handler = new Handler();

    Activity activity;

    OnFinish onFinish;

    String[] listMessage;

    public static final int maxProgress = 100;

    int currentProgress = 0;

    int currentText = 0;

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (currentProgress < maxProgress) {
                // The text changes at progress 0, 30, 60 and 90, so at most the first four
                // messages appear; the length check covers a shorter array.
                if (currentProgress % 30 == 0 && currentText < listMessage.length)
                    messageTextView.setText(listMessage[currentText++]);

                currentProgress++;
                progressBar.setProgress(currentProgress);

                handler.postDelayed(this,100);
            } else {

                // onFinish must already be set here, which showDialog does before posting the
                // runnable.
                onFinish.finish();
                handler.removeCallbacks(this);
                alertDialog.dismiss();
            }
        }
    };

    public DialogWaiting(Activity activity) {
        this.activity = activity;

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_loading,null);

        messageTextView = view.findViewById(R.id.tv_message);

        progressBar = view.findViewById(R.id.progress);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        builder.setCancelable(false);

        alertDialog = builder.create();

        listMessage = activity.getResources().getStringArray(R.array.list_message);
    }

    public void showDialog(OnFinish onFinish) {
        alertDialog.show();
        this.onFinish = onFinish;
        handler.postAtTime(runnable,100);

    }

    interface OnFinish {
        void finish();
    }
}
