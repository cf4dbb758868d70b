// Stand-in for the Cheshmak SDK's client id callback (me.cheshmak.android.sdk.core.network.CheshmakIDResponseListener).
package me.cheshmak.android.sdk.core.network;

public interface CheshmakIDResponseListener {
    void onCheshmakIdReceived(String cheshmakId);

    void onError(Throwable throwable);
}
