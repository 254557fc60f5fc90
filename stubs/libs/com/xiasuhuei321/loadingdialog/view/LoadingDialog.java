// Stand-in for LoadingDialog: a plain dialog with a spinner and a loading text.
package com.xiasuhuei321.loadingdialog.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog extends Dialog {

    private final TextView text;

    public LoadingDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(40, 40, 40, 40);
        text = new TextView(context);
        text.setText("加载中...");
        layout.addView(new ProgressBar(context));
        layout.addView(text);
        setContentView(layout);
    }

    public LoadingDialog setTextSize(float size) {
        text.setTextSize(size);
        return this;
    }

    public void close() {
        dismiss();
    }
}
