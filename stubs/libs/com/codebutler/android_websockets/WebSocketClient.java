// Stand-in for codebutler android-websockets' WebSocketClient; hands on to org.java-websocket's client.
package com.codebutler.android_websockets;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A websocket client whose Listener callbacks arrive on the client's own read thread. A dropped
 * connection (no close frame) is reported as onDisconnect(0, ...); a connection that failed or broke
 * with an exception is reported once, through onError, and is not followed by onDisconnect.
 */
public class WebSocketClient {

    public interface Listener {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }

    private final Listener listener;
    private final org.java_websocket.client.WebSocketClient client;
    private volatile boolean errorReported;

    public WebSocketClient(URI uri, final Listener listener, List<BasicNameValuePair> extraHeaders) {
        this.listener = listener;
        Map<String, String> headers = new HashMap<>();
        if (extraHeaders != null) {
            for (BasicNameValuePair header : extraHeaders) {
                headers.put(header.getName(), header.getValue());
            }
        }
        client = new org.java_websocket.client.WebSocketClient(uri, headers) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                listener.onConnect();
            }

            @Override
            public void onMessage(String message) {
                listener.onMessage(message);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                listener.onMessage(data);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                if (!errorReported && code != CloseFrame.NEVER_CONNECTED) {
                    listener.onDisconnect(code == CloseFrame.ABNORMAL_CLOSE ? 0 : code, reason);
                }
            }

            @Override
            public void onError(Exception ex) {
                errorReported = true;
                listener.onError(ex);
            }
        };
    }

    /** Opens the connection on the client's own thread; the result arrives through the Listener. */
    public void connect() {
        client.connect();
    }

    public void disconnect() {
        client.close();
    }

    public void send(String message) {
        try {
            client.send(message);
        } catch (WebsocketNotConnectedException e) {
            listener.onError(e);
        }
    }
}
