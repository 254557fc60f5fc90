/*
 * Connectivity broadcast receiver that turns each change into a status code. Unless
 * UserHelper.hasdestoryApp is set, onReceive records the broadcast's no-connectivity flag in the
 * static noConnectivity field and calls setHandler with 3 when connectivity is lost or 4
 * otherwise. setHandler has an empty body here, so a subclass overrides it to act on the code;
 * showToast uses the context saved by the last onReceive.
 */
package com.ixvenor.wzb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.ixvenor.wzb.tools.ConnectionManager;
import com.ixvenor.wzb.tools.UserHelper;

public class NetworkReceiver extends BroadcastReceiver {
    private ConnectionManager connectionManager;
    protected Context mContext;
    /**
     * Static so other classes can read the last broadcast's state; false when the broadcast
     * carries no such extra.
     */
    public static boolean noConnectivity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing is read or stored once the app is marked destroyed.
        if( UserHelper.hasdestoryApp){
            return;
        }
        mContext=context;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        NetworkInfo mobNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean flag = mobNetInfo != null && mobNetInfo.isAvailable();
        NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean wifi = wifiNetInfo != null && wifiNetInfo.isAvailable();

        // 当前网络连接的详细信息
        NetworkInfo info =
                (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

        String reason = intent.getStringExtra(ConnectivityManager.EXTRA_EXTRA_INFO);
        Boolean isFailover =
                intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
        noConnectivity =
                intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

        if (noConnectivity&&!UserHelper.hasdestoryApp) {
            setHandler(3);

        } else  if(!UserHelper.hasdestoryApp){
            setHandler(4);
        }

// 获取其他连接信息
        NetworkInfo otherNetInfo =
                (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
        String mess = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);


    }
    public void showToast(String msg, Object info) {
        if (info == null) {
            return;
        }
        Toast.makeText(mContext, msg + " : " + info.toString(), Toast.LENGTH_SHORT)
                .show();
    }
    /**
     * Receives 3 for no connectivity and 4 for any other connectivity change.
     */
    public void setHandler(int i){

    }

}
