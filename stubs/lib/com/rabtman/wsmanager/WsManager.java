// Stand-in for WsManager (com.rabtman.wsmanager), which no registry serves: only the members this
// project calls. One WebSocket through OkHttp; its callbacks go to the listener on the main thread,
// and a dropped connection is opened again after a pause unless stopConnect was called.
package com.rabtman.wsmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.rabtman.wsmanager.listener.WsStatusListener;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public class WsManager {
    /**
     * The pause before each new attempt is fixed at two seconds here, where WsManager waits longer
     * after each failed attempt, up to a cap.
     */
    private static final long RECONNECT_DELAY_MS = 2000;

    private final OkHttpClient client;
    private final String url;
    private final boolean needReconnect;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WsStatusListener listener;
    private WebSocket webSocket;
    private volatile boolean connected;
    private boolean stopped = true;

    private WsManager(Builder builder) {
        client = builder.client != null ? builder.client : new OkHttpClient();
        url = builder.url;
        needReconnect = builder.needReconnect;
    }

    public void setWsStatusListener(WsStatusListener listener) {
        this.listener = listener;
    }

    public boolean isWsConnected() {
        return connected;
    }

    public synchronized void startConnect() {
        stopped = false;
        connect();
    }

    public synchronized void stopConnect() {
        stopped = true;
        mainHandler.removeCallbacksAndMessages(null);
        if (webSocket != null) webSocket.close(1000, "normal close");
        webSocket = null;
        connected = false;
    }

    public boolean sendMessage(String message) {
        WebSocket socket = webSocket;
        return connected && socket != null && socket.send(message);
    }

    private synchronized void connect() {
        if (webSocket != null) webSocket.cancel();
        webSocket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override public void onOpen(WebSocket socket, Response response) {
                if (current(socket)) connected = true;
                deliver(socket, l -> l.onOpen(response));
            }

            @Override public void onMessage(WebSocket socket, String text) {
                deliver(socket, l -> l.onMessage(text));
            }

            @Override public void onMessage(WebSocket socket, ByteString bytes) {
                deliver(socket, l -> l.onMessage(bytes));
            }

            @Override public void onClosing(WebSocket socket, int code, String reason) {
                deliver(socket, l -> l.onClosing(code, reason));
            }

            @Override public void onClosed(WebSocket socket, int code, String reason) {
                if (current(socket)) connected = false;
                deliver(socket, l -> l.onClosed(code, reason));
            }

            @Override public void onFailure(WebSocket socket, Throwable t, Response response) {
                if (current(socket)) connected = false;
                deliver(socket, l -> l.onFailure(t, response));
                reconnectLater(socket);
            }
        });
    }

    private synchronized void reconnectLater(WebSocket failed) {
        if (stopped || !needReconnect || !current(failed)) return;
        mainHandler.postDelayed(() -> {
            synchronized (WsManager.this) {
                if (stopped) return;
                WsStatusListener l = listener;
                if (l != null) l.onReconnect();
                connect();
            }
        }, RECONNECT_DELAY_MS);
    }

    private interface Callback {
        void call(WsStatusListener listener);
    }

    /** Whether {@code socket} is the connection open now: a replaced or stopped one reports nothing more. */
    private synchronized boolean current(WebSocket socket) {
        return socket == webSocket;
    }

    private void deliver(WebSocket socket, Callback callback) {
        mainHandler.post(() -> {
            WsStatusListener l = listener;
            if (l != null && current(socket)) callback.call(l);
        });
    }

    public static class Builder {
        /**
         * The context is only stored here, whereas WsManager uses it to check that a network is
         * available before connecting; this stub connects and reconnects without that check.
         */
        private final Context context;
        private String url;
        private OkHttpClient client;
        private boolean needReconnect = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder wsUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder client(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public Builder needReconnect(boolean needReconnect) {
            this.needReconnect = needReconnect;
            return this;
        }

        public WsManager build() {
            return new WsManager(this);
        }
    }
}
