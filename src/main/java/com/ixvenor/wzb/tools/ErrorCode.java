package com.ixvenor.wzb.tools;

import android.app.Activity;
import android.widget.Toast;

import com.ixvenor.wzb.bean.ParseResultBean;
import com.ixvenor.wzb.util.T;

/**
 * Shows the error of the last answer: the server's "e" value, which errorTest keeps in
 * ParseResultBean.
 */
public class ErrorCode {
    public void ErrorHelp(Activity activity) {
        T.show(activity, ParseResultBean.getErrorCode(), Toast.LENGTH_SHORT);
    }
}
