package standins;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the HTTP proxy that a tunnel's payload is sent to, an outside server. It listens
 * on 127.0.0.1, reads the payload's request head, connects to the host:port that the request
 * names, answers "200 Connection established" and relays bytes both ways.
 * Start: mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=standins.HttpProxyStandIn -Dexec.args=PORT
 */
public class HttpProxyStandIn implements Closeable {
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final ServerSocket server;

    public HttpProxyStandIn(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        start(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    start(() -> serve(client));
                } catch (IOException closed) {
                    return;
                }
            }
        });
    }

    public int port() {
        return server.getLocalPort();
    }

    private void serve(Socket client) {
        try {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int b = in.read();
                if (b < 0) {
                    throw new IOException("request ended early");
                }
                head.append((char) b);
            }
            requests.add(head.toString());
            String target = head.toString().split(" ")[1].replaceFirst("^[a-z]+://", "").replaceFirst("/.*", "");
            // A target with no port leaves colon at -1, so substring throws and the client is
            // closed, where an HTTP proxy would use the scheme's default port.
            int colon = target.lastIndexOf(':');
            Socket upstream = new Socket(target.substring(0, colon), Integer.parseInt(target.substring(colon + 1)));
            // Every method gets this 200 and the head is never sent upstream; an HTTP proxy
            // forwards requests other than CONNECT to the origin.
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            start(() -> relay(upstream.getInputStream(), client.getOutputStream(), client, upstream));
            relay(in, upstream.getOutputStream(), client, upstream);
        } catch (Exception e) {
            closeQuietly(client);
        }
    }

    private static void relay(InputStream from, OutputStream to, Socket a, Socket b) {
        try {
            from.transferTo(to);
        } catch (IOException ignored) {
        }
        closeQuietly(a);
        closeQuietly(b);
    }

    interface Task {
        void run() throws IOException;
    }

    private static void start(Task task) {
        Thread thread = new Thread(() -> {
            try {
                task.run();
            } catch (IOException ignored) {
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws Exception {
        System.out.println("HTTP proxy stand-in on 127.0.0.1:" + new HttpProxyStandIn(Integer.parseInt(args[0])).port());
        Thread.currentThread().join();
    }
}
