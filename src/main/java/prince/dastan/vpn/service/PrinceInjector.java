/*
 * Runs an SSH session as a started service. A start intent with the expected action spawns a
 * thread that builds a JSch session from the saved credentials and host settings, then connects it
 * through PayloadProxy. PayloadProxy opens a plain socket to the server host and proxy port. It
 * may first send the HTTP payload and skip the reply head, and it may wrap the socket in TLS with
 * the SNI as server name. On success isRunning is set and the listener is called on the main
 * thread. On any failure the session is torn down and the service stops itself.
 */
package prince.dastan.vpn.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Proxy;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SocketFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import java.util.Collections;

import unnamed.AppPreferences;
import unnamed.StringDecoder;

/**
 * The tunnel: an SSH session to the saved SSH host, carried over a connection to the saved server
 * host and proxy port that first sends the HTTP payload and, with an SNI, is wrapped in TLS. Once
 * it is up, the listener hands over to the VPN.
 */
public class PrinceInjector extends Service {
    /**
     * Static, so it reflects the last tunnel of this process. It is set true only after connect
     * succeeds, and false in stopTunnel.
     */
    public static boolean isRunning;
    /**
     * Set by a bound client and read on the main thread once the tunnel is up.
     */
    public Listener listener;
    private Session session;

    public interface Listener {
        void launchGrantPermissions();
    }

    /**
     * Gives a client in the same process direct access to this service instance.
     */
    public class LocalBinder extends Binder {
        public final PrinceInjector injector = PrinceInjector.this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any other action, or a null intent, starts nothing.
        if (intent != null && StringDecoder.decode(-36215580721887L).equals(intent.getAction())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the main thread because the JSch connect blocks for up to its
                    // timeout.
                    startTunnel();
                }
            }).start();
        }
        // With START_NOT_STICKY, a killed process does not bring the tunnel back by itself.
        return START_NOT_STICKY;
    }

    private void startTunnel() {
        AppPreferences appPreferences = AppPreferences.get(this);
        SharedPreferences prefs = appPreferences.prefs;
        try {
            Session newSession = new JSch().getSession(appPreferences.getUsername(),
                prefs.getString("SSH_HOST", ""), Integer.parseInt(prefs.getString("SSH_PORT", "22")));
            newSession.setPassword(appPreferences.getPassword());
            newSession.setConfig("StrictHostKeyChecking", "no");
            // PROXY_PORT has an empty default, so an unset port fails parseInt and the attempt
            // ends in the catch.
            newSession.setProxy(new PayloadProxy(appPreferences.getServerHost(),
                Integer.parseInt(prefs.getString("PROXY_PORT", "")), prefs.getString("HTTP_PAYLOAD", ""),
                prefs.getString("SNI", "")));
            // Stored before connect so that stopTunnel, called during the connect, can still
            // disconnect it.
            session = newSession;
            // Waits up to 15000 ms. JSch hands this timeout to PayloadProxy.connect.
            newSession.connect(15000);
            isRunning = true;
            // Posted so the listener runs on the UI thread. The null check happens when the post
            // runs, not now.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.launchGrantPermissions();
                    }
                }
            });
        } catch (Exception e) {
            // Any failure, including bad port settings, clears the session and the flag before the
            // service stops.
            stopTunnel();
            stopSelf();
        }
    }

    public void stopTunnel() {
        // A second call finds the session null and only clears the flag.
        if (session != null) {
            session.disconnect();
            session = null;
        }
        isRunning = false;
    }

    /** The connection the SSH session runs over. */
    static class PayloadProxy implements Proxy {
        private final String host;
        private final int port;
        private final String payload;
        private final String sni;
        /**
         * Replaced by the TLS socket when an SNI is set, so the streams below always come from the
         * current socket.
         */
        private Socket socket;

        PayloadProxy(String host, int port, String payload, String sni) {
            this.host = host;
            this.port = port;
            this.payload = payload;
            this.sni = sni;
        }

        /**
         * Ignores the sshHost and sshPort that JSch passes in: the SSH stream always goes to the
         * configured host and port.
         */
        @Override
        public void connect(SocketFactory factory, String sshHost, int sshPort, int timeout) throws Exception {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), timeout);
            // The timeout also bounds each read during the payload reply and the TLS handshake. It
            // is cleared at the end so an idle session is not cut by read timeouts.
            socket.setSoTimeout(timeout);
            // With an empty payload, nothing is sent and no reply is read.
            if (!payload.isEmpty()) {
                socket.getOutputStream().write(payload.getBytes(StandardCharsets.UTF_8));
                socket.getOutputStream().flush();
                // The reply head is consumed here so JSch's first read starts after the blank
                // line.
                readReply(socket.getInputStream());
            }
            if (!sni.isEmpty()) {
                // createSocket layers TLS over the connected socket, using the sni as the peer
                // host. true means closing the TLS socket also closes the raw one.
                SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(socket, sni, port, true);
                SSLParameters parameters = tls.getSSLParameters();
                parameters.setServerNames(Collections.singletonList(new SNIHostName(sni)));
                tls.setSSLParameters(parameters);
                // The handshake runs inside connect, so a TLS failure fails the whole connect.
                tls.startHandshake();
                socket = tls;
            }
            socket.setSoTimeout(0);
        }

        /** Reads the proxy's reply head, up to and with its blank line. */
        private static void readReply(InputStream in) throws Exception {
            // Counts consecutive bytes matched so far against CR LF CR LF.
            int matched = 0;
            while (matched < 4) {
                int b = in.read();
                // End of stream before the blank line fails the connect.
                if (b < 0) {
                    throw new Exception("proxy closed the connection");
                }
                // On a mismatch, a CR restarts the count at 1 instead of 0. Trace for CR LF CR CR
                // LF CR LF: the counts go 1, 2, 3, then the second CR gives 1, then 2, 3, 4,
                // ending on the last LF.
                matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : (b == '\r' ? 1 : 0);
            }
        }

        @Override
        public InputStream getInputStream() {
            // Returns null if the socket cannot give its stream, for example after close.
            try {
                return socket.getInputStream();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public OutputStream getOutputStream() {
            try {
                return socket.getOutputStream();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public Socket getSocket() {
            return socket;
        }

        @Override
        public void close() {
            // Close errors are swallowed. With TLS this closes the TLS socket, and through
            // autoClose the raw one.
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }
}
