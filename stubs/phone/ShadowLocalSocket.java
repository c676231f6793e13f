package phone;

import android.net.Credentials;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import jdk.net.ExtendedSocketOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Android's LocalSocket under Robolectric: one end of a real Unix-domain socket. A
 * socket name is a file in the sockets folder, the system property phone.sockets (by default
 * reclaim-phone in the temporary folder); the peer's credentials are the real peer's uid.
 */
@Implements(LocalSocket.class)
public class ShadowLocalSocket {
    SocketChannel channel;

    public static Path path(String name) {
        return Paths.get(System.getProperty("phone.sockets",
                Paths.get(System.getProperty("java.io.tmpdir"), "reclaim-phone").toString()), name);
    }

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        channel = SocketChannel.open(UnixDomainSocketAddress.of(path(endpoint.getName())));
    }

    @Implementation
    protected InputStream getInputStream() {
        return Channels.newInputStream(channel);
    }

    @Implementation
    protected OutputStream getOutputStream() {
        return Channels.newOutputStream(channel);
    }

    @Implementation
    protected Credentials getPeerCredentials() throws IOException {
        String user = channel.getOption(ExtendedSocketOptions.SO_PEERCRED).user().getName();
        // A uid without a user name is given as the number itself.
        if (user.matches("\\d+")) return new Credentials(0, Integer.parseInt(user), 0);
        for (String entry : Files.readAllLines(Paths.get("/etc/passwd"))) {
            String[] fields = entry.split(":");
            if (fields[0].equals(user)) return new Credentials(0, Integer.parseInt(fields[2]), 0);
        }
        throw new IOException("No uid for " + user);
    }

    @Implementation
    protected void close() throws IOException {
        if (channel != null) channel.close();
    }
}
