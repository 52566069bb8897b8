/*
 * Reports whether Wi-Fi, mobile data or the active network is connected, each time fetching the
 * ConnectivityManager system service and checking the NetworkInfo it returns.
 */
package common.core.net.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 네트워크 연결 상태 확인
 */
public class NetworkUtil {

    public static boolean isWifiConnected(Context context) {
        return isConnected(connectivity(context).getNetworkInfo(ConnectivityManager.TYPE_WIFI));
    }

    public static boolean isMobileConnected(Context context) {
        return isConnected(connectivity(context).getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
    }

    // 활성 네트워크가 연결되어 있는지
    public static boolean isNetworkConnected(Context context) {
        return isConnected(connectivity(context).getActiveNetworkInfo());
    }

    private static ConnectivityManager connectivity(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * A null NetworkInfo, as when no network of that type or no active network exists, counts as
     * not connected instead of throwing.
     */
    private static boolean isConnected(NetworkInfo info) {
        return info != null && info.isConnected();
    }
}
