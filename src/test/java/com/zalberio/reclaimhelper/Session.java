/*
 * Each Session starts its own HelperService with a fresh socket name and connects to the socket
 * file the service opens. It then exchanges newline-ended JSON requests, each followed optionally
 * by raw bytes. The token is shared by every session in the test run. Replies are read byte by
 * byte up to a newline, and raw payloads are read by exact length from the same buffered stream,
 * so the two kinds of read must follow the order the service writes.
 */
package com.zalberio.reclaimhelper;

import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import phone.ShadowLocalSocket;

/** Reclaim's side of a session: starts HelperService and talks to it over its socket file. */
final class Session implements Closeable {
    /**
     * One random token per test run, used by every session's start intent and requests.
     */
    static final String TOKEN = "session-token-" + UUID.randomUUID();
    /**
     * "reclaim-" followed by the 32 hex digits of a random UUID with its dashes removed, so each
     * session gets its own socket file.
     */
    final String socket = "reclaim-" + UUID.randomUUID().toString().replace("-", "");
    /**
     * Field initializers run before the constructor body, so the service has started, and has had
     * the chance to create its socket file, before the channel connects.
     */
    final ServiceController<HelperService> service = start(socket, TOKEN);
    private final SocketChannel channel;
    final InputStream input;
    final OutputStream output;

    Session() throws IOException {
        channel = SocketChannel.open(UnixDomainSocketAddress.of(path(socket)));
        input = new BufferedInputStream(Channels.newInputStream(channel));
        output = Channels.newOutputStream(channel);
    }

    static ServiceController<HelperService> start(String socket, String token) {
        Intent intent = new Intent().putExtra("socket", socket).putExtra("token", token);
        // The service is created and then given start id 1, with flags 0.
        return Robolectric.buildService(HelperService.class, intent).create().startCommand(0, 1);
    }

    static Path path(String socket) {
        return ShadowLocalSocket.path(socket);
    }

    /** Sends {"token", "cmd", and the other keys and values given} and reads the reply. */
    JSONObject call(String cmd, Object... keysAndValues) throws IOException, JSONException {
        JSONObject request = new JSONObject().put("token", TOKEN).put("cmd", cmd);
        // Arguments are taken in key, value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) request.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return send(request.toString());
    }

    JSONObject send(String line, byte[]... after) throws IOException, JSONException {
        // The request line and any payloads are written back to back with no separators. The
        // service must rely on the declared lengths to split them.
        output.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        for (byte[] bytes : after) output.write(bytes);
        String reply = readLine();
        // null means the service closed the connection without replying.
        return reply == null ? null : new JSONObject(reply);
    }

    String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        // The bytes are gathered before decoding, so multi-byte UTF-8 characters are not split.
        // The newline is not kept.
        for (int b; (b = input.read()) != '\n'; line.write(b)) {
            // At end of stream any partial line is returned, and null is returned only when
            // nothing at all was read.
            if (b < 0) return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    byte[] read(int length) throws IOException {
        // Fewer than length bytes come back only if the stream ends first.
        return input.readNBytes(length);
    }

    @Override
    public void close() throws IOException {
        // The channel is closed first, so the service sees the connection end before it is
        // destroyed.
        channel.close();
        service.destroy();
    }
}
