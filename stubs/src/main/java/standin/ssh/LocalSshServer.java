/*
 * Stand-in for the AIX host the monitoring engine reaches over SSH: an SSH server on this machine
 * (Apache MINA sshd) that accepts one user and password and runs each command through /bin/sh
 * with the stand-in scripts (stubs/bin: topas) first on the PATH.
 *
 *   java standin.ssh.LocalSshServer <port> <user> <password> <script-dir>
 */
package standin.ssh;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;

public class LocalSshServer {
    public static SshServer start(int port, String user, String password, Path scriptDir) throws IOException {
        String path = scriptDir.toAbsolutePath().toString();
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("localhost");
        sshd.setPort(port);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(Files.createTempDirectory("standin-ssh").resolve("hostkey")));
        sshd.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
        sshd.setCommandFactory((channel, command) -> new ProcessShellFactory(command,
                "/bin/sh", "-c", "PATH='" + path + "':$PATH; " + command).createShell(channel));
        sshd.start();
        return sshd;
    }

    public static void main(String[] args) throws Exception {
        SshServer sshd = start(Integer.parseInt(args[0]), args[1], args[2], Path.of(args[3]));
        System.out.println("SSH server on localhost:" + sshd.getPort() + " for user " + args[1]);
        Thread.currentThread().join();
    }
}
