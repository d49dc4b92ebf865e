// Stand-in for WifiUtils (see WifiUtils), which no registry serves.
package com.thanosfisherman.wifiutils.wifiConnect;

public interface ConnectionSuccessListener {

    void isSuccessful(boolean isSuccess);
}
