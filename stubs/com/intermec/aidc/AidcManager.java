// Stand-in for the Intermec scanner's SDK (com.intermec.aidc), which no registry serves.
package com.intermec.aidc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AidcManager {

    private static IServiceListener listener;

    /** Like a bound service, reports the connection later on the main looper, unless disconnected first. */
    public static void connectService(Context context, final IServiceListener serviceListener) {
        listener = serviceListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == serviceListener) {
                serviceListener.onConnect();
            }
        });
    }

    public static void disconnectService() {
        listener = null;
    }

    public interface IServiceListener {
        void onConnect();

        void onDisconnect();
    }
}
