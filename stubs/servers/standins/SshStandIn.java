package standins;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;

/**
 * Stand-in for the SSH server at the far end of the tunnel, an outside server: Apache MINA SSHD on
 * 127.0.0.1 with a password check against the users it is given.
 * Start: mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=standins.SshStandIn -Dexec.args="PORT USER PASSWORD"
 */
public class SshStandIn implements Closeable {
    private final SshServer sshd = SshServer.setUpDefaultServer();

    public SshStandIn(int port, Map<String, String> users) throws IOException {
        sshd.setHost("127.0.0.1");
        sshd.setPort(port);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((user, password, session) -> password.equals(users.get(user)));
        sshd.start();
    }

    public int port() {
        return sshd.getPort();
    }

    /** The users of the sessions that are open and logged in now. */
    public List<String> loggedIn() {
        return sshd.getActiveSessions().stream().filter(s -> s.isAuthenticated() && s.isOpen())
            .map(s -> ((ServerSession) s).getUsername()).collect(Collectors.toList());
    }

    @Override
    public void close() throws IOException {
        sshd.stop(true);
    }

    public static void main(String[] args) throws Exception {
        SshStandIn server = new SshStandIn(Integer.parseInt(args[0]), Map.of(args[1], args[2]));
        System.out.println("SSH stand-in on 127.0.0.1:" + server.port());
        Thread.currentThread().join();
    }
}
