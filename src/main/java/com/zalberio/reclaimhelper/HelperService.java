/*
 * Runs a foreground service that, once started with a valid socket name and session token, listens
 * on a local socket and serves newline-delimited JSON commands to one client at a time on a
 * background thread. onStartCommand checks the extras, replaces any earlier server, then starts an
 * accept thread and an idle watcher. The threads share the serverSocket field: each loops only
 * while that field still holds the server it was given, so closeServer ends both by setting it to
 * null. Requests can read or import messages, contacts, calendar events, call log entries and
 * photos through helper objects, and binary payloads travel right after a JSON header line that
 * gives their length.
 */
package com.zalberio.reclaimhelper;

import app.cleanup.EventCounter;
import app.cleanup.MessageExporter;
import app.cleanup.PhoneDataStore;
import app.cleanup.PhotoReader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Pair;

/** Foreground service that answers Reclaim's requests over a local socket and stops when idle. */
public final class HelperService extends Service {

    public static final Companion Companion = new Companion();

    /** Closes the server if Reclaim stops responding for this long. */
    private static final long IDLE_LIMIT = 15 * 60 * 1000L;
    /** How often to check for the idle limit. */
    private static final long IDLE_POLL = 30 * 1000L;

    private static final String CONNECT_CHANNEL = "connection";
    private static final int NOTIFICATION_ID = 1;
    static final String ACTION_STOP = "com.zalberio.reclaimhelper.STOP";

    /**
     * The name must be "reclaim-" followed by 16 to 64 lowercase hex digits, so uppercase digits
     * or any extra character fail the match; closeServer later reuses the accepted name to connect
     * to the server.
     */
    private static final Pattern SOCKET_NAME_PATTERN = Pattern.compile("^reclaim-[a-f0-9]{16,64}$");

    /**
     * Volatile because the accept and idle threads read it while the main thread replaces or
     * clears it; null means no server is running, and threads compare it by identity, not by name.
     */
    private volatile LocalServerSocket serverSocket;
    /**
     * Kept next to serverSocket so closeServer can connect to the server by name and wake a
     * blocked accept().
     */
    private volatile String socketName;
    private Thread serviceThread;
    /**
     * Written by the connection thread on every request line and read by the idle thread; reset on
     * each successful start so the idle window counts from there.
     */
    private volatile long lastActivityMillis = System.currentTimeMillis();

    @Override public IBinder onBind(Intent intent) {
        return null;  // Communication happens over the Unix socket, never through Android binding.
    }

    /**
     * startForegroundNotification runs before any early return, so the stop path and a rejected
     * start also post the notification before the service stops itself.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotification();
        if (ACTION_STOP.equals(intent != null ? intent.getAction() : null)) {
            stopService();
            return START_NOT_STICKY;
        }

        final String socketExtra = intent != null ? intent.getStringExtra("socket") : null;
        final String name = socketExtra != null ? socketExtra : "";
        final String tokenExtra = intent != null ? intent.getStringExtra("token") : null;
        final String accessToken = tokenExtra != null ? tokenExtra : "";
        // A missing extra becomes "", which fails the pattern; the token needs at least 32 UTF-16
        // chars, so a 31-char token is refused.
        if (!SOCKET_NAME_PATTERN.matcher(name).matches() || accessToken.length() < 32) {
            Log.w("ReclaimHelper", "Ignored start without a valid socket name and token");
            stopService();
            return START_NOT_STICKY;
        }

        // Clearing the field first makes the accept and idle threads of a previous start leave
        // their loops, since those loops compare against the old server.
        closeServer(); // Starting the service again replaces any stale server.

        final LocalServerSocket server;
        try {
            server = new LocalServerSocket(name);
        } catch (IOException error) {
            // The IOException escapes unchecked; by now the previous server is already closed and
            // the fields still hold null.
            throw rethrow(error);
        }
        // The fields are set before the threads start, otherwise each loop's identity check would
        // fail at once and the thread would exit.
        serverSocket = server;
        socketName = name;
        lastActivityMillis = System.currentTimeMillis();

        // The token is encoded once here and compared as bytes against every request's token.
        serviceThread = new Thread(() -> acceptConnections(server, accessToken.getBytes(StandardCharsets.UTF_8)),
                "reclaim-helper");
        serviceThread.setDaemon(true);
        serviceThread.start();

        // Stop the whole helper if Reclaim disappears without sending a stop command.
        final Thread idleThread = new Thread(() -> watchIdle(server), "reclaim-idle");
        idleThread.setDaemon(true);
        idleThread.start();
        // START_NOT_STICKY keeps the system from restarting the service with no intent, which
        // would only fail the extras check.
        return START_NOT_STICKY;
    }

    @Override public void onDestroy() {
        closeServer();
        super.onDestroy();
    }

    /**
     * The helpers are built once per server and shared by every connection it accepts. A failing
     * accept(), including the one after close(), ends the thread. A connection that throws is
     * logged, and the next client is then accepted. The wake-up connection from closeServer is
     * accepted too, finds end of stream at once, and the loop then sees the cleared field and
     * exits.
     */
    private void acceptConnections(LocalServerSocket server, byte[] accessToken) {
        final MessageExporter messages = new MessageExporter(this);
        final PhoneDataStore phoneData = new PhoneDataStore(this);
        final PhotoReader photoReader = new PhotoReader(this);

        while (serverSocket == server) {
            final LocalSocket client;
            try {
                client = server.accept();
            } catch (Exception error) {
                return;
            }
            try (client) {
                handleConnection(client, messages, phoneData, photoReader, accessToken);
            } catch (Exception error) {
                Log.w("ReclaimHelper", "Connection ended: " + error.getMessage());
            }
        }
    }

    /** Handles newline-delimited JSON requests from one connection until it ends or is stopped. */
    private void handleConnection(
            LocalSocket client,
            MessageExporter messages,
            PhoneDataStore phoneData,
            PhotoReader photoReader,
            byte[] accessToken) throws IOException, JSONException {
        // A peer whose uid is at or above Process.FIRST_APPLICATION_UID and is not this app's uid
        // is dropped without any reply. Lower uids are let through.
        final int peerUid = client.getPeerCredentials().getUid();
        if (peerUid >= Process.FIRST_APPLICATION_UID && peerUid != Process.myUid()) return;

        final BufferedInputStream input = new BufferedInputStream(client.getInputStream());
        final BufferedOutputStream output = new BufferedOutputStream(client.getOutputStream());

        while (true) {
            final String line = readRequestLine(input);
            if (line == null) return;
            // Activity is recorded before parsing or the token check, so malformed or wrongly
            // signed lines also keep the service from going idle.
            lastActivityMillis = System.currentTimeMillis();
            final JSONObject request;
            try {
                request = new JSONObject(line);
            } catch (Exception error) {
                // A line that is not JSON gets an error, but the connection stays open for the
                // next line.
                writeJson(output, error("Malformed request"), true);
                continue;
            }
            // A missing token reads as "" and so never matches the at-least-32-char session token;
            // a mismatch gets a reply and then ends the connection.
            final byte[] requestToken = request.optString("token").getBytes(StandardCharsets.UTF_8);
            if (!MessageDigest.isEqual(requestToken, accessToken)) {
                writeJson(output, error("Wrong session token"), true);
                return;
            }

            try {
                switch (request.optString("cmd")) {
                    // Reports the protocol version and the permission and event-count state, so
                    // the client can decide which commands will work.
                    case "hello" -> writeJson(output, ok()
                            .put("version", 2)
                            .put("package", getPackageName())
                            .put("sdk", Build.VERSION.SDK_INT)
                            .put("isDefaultSms", messages.isDefaultSmsApp())
                            .put("canReadSms", messages.hasSmsPermission())
                            .put("canReadContacts", messages.hasContactsPermission())
                            .put("receivedDuringCleanup", EventCounter.INSTANCE.getReceived(this))
                            .put("missedPictureMessages", EventCounter.INSTANCE.getMissedMms(this))
                            .put("canReadCallLog", phoneData.hasReadCallLogPermission())
                            .put("canReadCalendar", phoneData.hasReadCalendarPermission())
                            .put("canWriteContacts", phoneData.hasWriteContactsPermission())
                            .put("canReadPhotos", photoReader.hasReadPermission()), true);
                    case "resetEvents" -> {
                        EventCounter.INSTANCE.clear(this);
                        writeJson(output, ok(), true);
                    }
                    case "threads" -> {
                        // When SMS permission is missing this throws SecurityException, which the
                        // catch below turns into a "permission: …" error reply.
                        requireReadAccess(messages);
                        writeJson(output, ok().put("threads", messages.getConversationSummaries()), true);
                    }
                    case "messages" -> {
                        requireReadAccess(messages);
                        writeJson(output, ok().put(
                                "messages", messages.getThreadMessages(request.getLong("threadId"))), true);
                    }
                    case "part" -> {
                        requireReadAccess(messages);
                        sendAttachment(output, messages, request.getLong("id"));
                    }
                    case "delete" -> {
                        // Deleting requires the default SMS role; the break leaves only the
                        // switch, so the connection goes on reading requests.
                        if (!messages.isDefaultSmsApp()) {
                            writeJson(output, error("not-default"), true);
                            break;
                        }
                        // The first array of the pair is sent as "deleted" and the second as
                        // "failed".
                        final Pair<JSONArray, JSONArray> results = messages.deleteMessages(
                                request.getJSONArray("items"));
                        writeJson(output, ok()
                                .put("deleted", results.component1())
                                .put("failed", results.component2()), true);
                    }
                    case "contacts" -> writeJson(
                            output, ok().put("contacts", phoneData.readContacts()), true);
                    case "events" -> writeJson(
                            output, ok().put("events", phoneData.readCalendarEvents()), true);
                    case "calls" -> writeJson(
                            output, ok().put("calls", phoneData.readCallLog()), true);
                    case "linkContacts" -> writeJson(output,
                            mergeInto(ok(), phoneData.linkContacts(request.getJSONArray("groups"))), true);
                    case "insertContacts" -> writeJson(output,
                            mergeInto(ok(), phoneData.importContacts(request.getJSONArray("items"))), true);
                    case "insertCalls" -> writeJson(output,
                            mergeInto(ok(), phoneData.importCallLog(request.getJSONArray("items"))), true);
                    // Offset is raised to at least 0 and limit is clamped to 1..1000 with 200 as
                    // default, so limit 5000 becomes 1000 and limit 0 becomes 1.
                    case "media" -> writeJson(output, mergeInto(
                            ok(),
                            photoReader.listPhotos(
                                    Math.max(request.optInt("offset", 0), 0),
                                    Math.min(Math.max(request.optInt("limit", 200), 1), 1000))), true);
                    case "thumb" -> {
                        final byte[] jpeg = photoReader.loadThumbnailJpeg(request.getLong("id"));
                        // The header is not flushed, so it leaves together with the JPEG bytes;
                        // the client reads the line, then exactly "length" raw bytes.
                        writeJson(output, ok().put("length", jpeg.length), false);
                        output.write(jpeg);
                        output.flush();
                    }
                    case "insertSms" -> {
                        if (!messages.isDefaultSmsApp()) {
                            writeJson(output, error("not-default"), true);
                            break;
                        }
                        writeJson(output,
                                mergeInto(ok(), phoneData.importSms(request.getJSONArray("items"))), true);
                    }
                    // MMS parts arrive on the same stream after the request line, and importMms
                    // reads them from input.
                    case "insertMms" -> {
                        if (!messages.isDefaultSmsApp()) {
                            // When the request is refused the parts are still consumed, otherwise
                            // the next readRequestLine would parse binary data as JSON.
                            skipParts(input, request);
                            writeJson(output, error("not-default"), true);
                            break;
                        }
                        writeJson(output, mergeInto(ok(), phoneData.importMms(request, input)), true);
                    }
                    // The reply is flushed before the server closes; returning ends this
                    // connection, and the accept loop then sees the cleared field.
                    case "stop" -> {
                        writeJson(output, ok(), true);
                        stopService();
                        return;
                    }
                    default -> writeJson(output, error("Unknown command"), true);
                }
            } catch (SecurityException error) {
                writeJson(output, error("permission: " + error.getMessage()), true);
            } catch (Exception error) {
                final String message = error.getMessage();
                // An exception with no message is reported by its simple class name, for example
                // "NullPointerException".
                writeJson(output, error(message != null ? message : error.getClass().getSimpleName()), true);
            }
        }
    }

    /**
     * Copies every top-level key of source into target and overwrites equal keys, so a source key
     * "ok" would replace the true set by ok().
     */
    private JSONObject mergeInto(JSONObject target, JSONObject source) throws JSONException {
        for (final Iterator<String> keys = source.keys(); keys.hasNext(); ) {
            final String key = keys.next();
            target.put(key, source.get(key));
        }
        return target;
    }

    /** Reads and discards the binary parts that follow a rejected request. */
    private void skipParts(InputStream input, JSONObject request) throws IOException, JSONException {
        final JSONArray parts = request.optJSONArray("parts");
        if (parts == null) return;
        final byte[] buffer = new byte[65536];
        for (int index = 0, count = parts.length(); index < count; index++) {
            // Each part length is clamped to 0..104857600 bytes; a length of 150000 is read as
            // 65536, 65536 and 18928 bytes.
            long remaining = Math.min(Math.max(parts.getJSONObject(index).optLong("length", 0L), 0L), 100L * 1024L * 1024L);
            while (remaining > 0L) {
                final int bytesRead = input.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                if (bytesRead < 0) return;
                remaining -= bytesRead;
            }
        }
    }

    /**
     * Returns the bytes before the next '\n' decoded as UTF-8, with the newline dropped and any
     * '\r' kept. It returns null only at end of stream with nothing read, and returns a final
     * unterminated line as is. Decoding after collecting all bytes keeps multibyte characters
     * whole.
     */
    private String readRequestLine(InputStream input) throws IOException {
        final java.io.ByteArrayOutputStream line = new java.io.ByteArrayOutputStream();
        while (true) {
            final int b = input.read();
            if (b < 0) return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8.name());
            if (b == '\n') return line.toString(StandardCharsets.UTF_8.name());
            line.write(b);
            // Past 4194304 bytes this throws outside handleConnection's command try, so the
            // connection is closed and logged.
            if (line.size() > 4 * 1024 * 1024) throw new IllegalStateException("Request too large");
        }
    }

    /**
     * JSONObject.toString emits one line with newlines inside strings escaped, so the added "\n"
     * is the only frame boundary; flush is false where raw bytes follow.
     */
    private void writeJson(OutputStream output, JSONObject response, boolean flush) throws IOException {
        output.write((response + "\n").getBytes(StandardCharsets.UTF_8));
        if (flush) output.flush();
    }

    private JSONObject ok() throws JSONException {
        return new JSONObject().put("ok", true);
    }

    private JSONObject error(String message) throws JSONException {
        return new JSONObject().put("ok", false).put("error", message);
    }

    /**
     * Turns a missing SMS permission into the SecurityException that handleConnection reports as a
     * permission error.
     */
    private void requireReadAccess(MessageExporter messages) {
        if (!messages.hasSmsPermission()) throw new SecurityException("Reading texts is not allowed yet");
    }

    /**
     * Buffers the whole part in memory to know its length and SHA-256 before writing. The header
     * line carries both, and the raw bytes follow it at once. A part over 209715200 bytes, or one
     * that cannot be found, gets only an error reply.
     */
    private void sendAttachment(
            OutputStream output, MessageExporter messages, long partId)
            throws IOException, IllegalAccessException, InvocationTargetException,
            NoSuchAlgorithmException, JSONException {
        try (InputStream part = messages.openPart(partId)) {
            if (part == null) {
                writeJson(output, error("Attachment not found"), true);
                return;
            }
            final java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            final byte[] buffer = new byte[65536];
            long total = 0L; int read;
            while ((read = part.read(buffer)) >= 0) {
                total += read;
                if (total > 200L * 1024L * 1024L) {
                    writeJson(output, error("Attachment is too large"), true);
                    return;
                }
                bytes.write(buffer, 0, read);
            }
            final byte[] data = bytes.toByteArray();
            final MessageDigest sha = MessageDigest.getInstance("SHA-256");
            final byte[] digest = sha.digest(data);
            final StringBuilder sum = new StringBuilder();
            for (final byte value : digest) {
                // A byte of -1 formats as "ff", so the digest becomes 64 lowercase hex chars.
                sum.append(String.format("%02x", value));
            }
            writeJson(output, ok().put("length", data.length).put("sha256", sum.toString()), false);
            output.write(data);
            output.flush();
        }
    }

    /**
     * Wakes every 30 s and stops the service once more than 900000 ms pass with no request. With
     * the last request at time 0, the stop comes at the first check after 900 s, at most about 30
     * s later. The thread also exits when the field no longer holds its server.
     */
    private void watchIdle(LocalServerSocket server) {
        try {
            while (serverSocket == server) {
                Thread.sleep(IDLE_POLL);
                if (serverSocket == server
                        && System.currentTimeMillis() - lastActivityMillis > IDLE_LIMIT) {
                    stopService();
                    return;
                }
            }
        } catch (InterruptedException error) {
            throw rethrow(error);
        }
    }

    /**
     * The server is closed first, so the accept and idle threads exit before the service stops.
     */
    private void stopService() {
        closeServer();
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    /**
     * The field is read once and cleared before the wake connection, so the accept thread that
     * returns from accept() sees the change and leaves its loop. A second call finds null and does
     * nothing, and failures while connecting or closing are ignored.
     */
    private void closeServer() {
        final LocalServerSocket server = serverSocket;
        if (server == null) return;
        final String name = socketName;
        serverSocket = null;
        // Connect once so a thread blocked in accept() wakes up.
        if (name != null) {
            try (LocalSocket wake = new LocalSocket()) {
                wake.connect(new LocalSocketAddress(name));
            } catch (Exception ignored) {
            }
        }
        try {
            server.close();
        } catch (Exception ignored) {
        }
    }

    private void startForegroundNotification() {
        final NotificationManager manager = getSystemService(NotificationManager.class);
        // Creating a channel with an existing id does not add another, so calling this on every
        // start does no harm.
        manager.createNotificationChannel(new NotificationChannel(CONNECT_CHANNEL, "Reclaim connection", NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CONNECT_CHANNEL)
                .setSmallIcon(android.R.drawable.sym_action_chat)
                .setContentTitle("Connected to Reclaim on your computer")
                .setContentText("Your computer is reading your texts. Nothing is deleted unless you choose it there.")
                .setOngoing(true)
                .build();
        startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the checked exception is thrown as is; the RuntimeException
        // return type only lets callers write "throw rethrow(e)".
        throw (T) thrown;
    }

    /**
     * Holds no state; the private constructor leaves the static Companion field as its only
     * instance.
     */
    public static final class Companion {
        private Companion() {}
    }
}
