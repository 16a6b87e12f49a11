/*
 * Stand-in for the app's push server (part of the backend stand-in, see StandInServer): TCP,
 * frames of a 4-byte big-endian length and UTF-8 JSON. REGISTER binds a connection to the uid of
 * its access token (or its clientId); PING is answered with PONG; push() sends a message to every
 * connection of a uid.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServer {
    private final ServerSocket socket;
    private final Store store;
    private final Map<Socket, String> bound = new ConcurrentHashMap<>();
    /** Every message a client sent, newest last (LOCATION reports among them). */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();

    PushServer(String host, int port, Store store) throws IOException {
        this.store = store;
        socket = new ServerSocket(port, 50, InetAddress.getByName(host));
        Thread accept = new Thread(this::acceptLoop, "stand-in push");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    void stop() {
        try {
            socket.close();
            for (Socket client : bound.keySet()) {
                client.close();
            }
        } catch (IOException ignored) {
        }
    }

    /** Whether a connection is bound to the uid. */
    public boolean isBound(String uid) {
        return bound.containsValue(uid);
    }

    /** Sends a message of the given type with the given fields to each connection of the uid. */
    public int push(String uid, String type, Map<String, ?> fields) {
        JSONObject message = new JSONObject(true);
        message.put("type", type);
        if (fields != null) {
            message.putAll(fields);
        }
        int sent = 0;
        for (Map.Entry<Socket, String> entry : bound.entrySet()) {
            if (entry.getValue().equals(uid) && write(entry.getKey(), message)) {
                sent++;
            }
        }
        return sent;
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread reader = new Thread(() -> readLoop(client), "stand-in push client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readLoop(Socket client) {
        try (DataInputStream in = new DataInputStream(client.getInputStream())) {
            bound.put(client, "");
            while (true) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                JSONObject message = JSON.parseObject(new String(frame, StandardCharsets.UTF_8));
                received.add(message);
                String type = message.getString("type");
                if ("REGISTER".equals(type)) {
                    String uid = store.uidOf(message.getString("accessToken"));
                    bound.put(client, uid != null ? uid : "");
                    System.out.println("[stand-in] push REGISTER " + (uid != null ? "uid " + uid : "logged out"));
                } else if ("PING".equals(type)) {
                    JSONObject pong = new JSONObject();
                    pong.put("type", "PONG");
                    write(client, pong);
                }
            }
        } catch (IOException | RuntimeException e) {
            bound.remove(client);
        }
    }

    private synchronized boolean write(Socket client, JSONObject message) {
        try {
            byte[] bytes = JSON.toJSONString(message).getBytes(StandardCharsets.UTF_8);
            DataOutputStream out = new DataOutputStream(client.getOutputStream());
            out.writeInt(bytes.length);
            out.write(bytes);
            out.flush();
            return true;
        } catch (IOException e) {
            bound.remove(client);
            return false;
        }
    }
}
