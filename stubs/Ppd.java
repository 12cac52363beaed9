/*
 * Stand-in for ppd, the device's daemon that runs CABL, started by Init: a Unix socket server in
 * the temporary folder, a thread a connection, that keeps CABL's state and answers each command
 * line "success" or "failure"; an unknown command or level fails.
 */
import android.os.SystemProperties;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class Ppd {
    static final String VERSION = "1.0";
    static final List<String> LEVELS = List.of("Auto", "Low", "Medium", "High");
    static boolean on;
    static String level;
    private static ServerSocketChannel server;

    static synchronized void start() {
        if (server == null) {
            try {
                Path path = ShadowLocalSocket.path("ppd");
                Files.deleteIfExists(path);
                server = ServerSocketChannel.open(StandardProtocolFamily.UNIX).bind(UnixDomainSocketAddress.of(path));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            new Thread(Ppd::accept).start();
        }
    }

    private static void accept() {
        try {
            while (true) {
                SocketChannel client = server.accept();
                new Thread(() -> serve(client)).start();
            }
        } catch (IOException e) {
            System.err.println("ppd: " + e);
        }
    }

    private static void serve(SocketChannel client) {
        try (BufferedReader in = new BufferedReader(Channels.newReader(client, "UTF-8"));
                Writer out = Channels.newWriter(client, "UTF-8")) {
            for (String line; (line = in.readLine()) != null; out.flush()) {
                out.write((handle(line.split(" ")) ? "success" : "failure") + "\n");
            }
        } catch (IOException e) {
            System.err.println("ppd: " + e);
        }
    }

    private static synchronized boolean handle(String[] command) {
        switch (command[0]) {
            case "startCABL":
                boolean started = setLevel(SystemProperties.get("hw.cabl.level"));
                on = on || started;
                return started;
            case "stopCABL":
                on = false;
                return true;
            case "setCABLLevel":
                return command.length == 2 && setLevel(command[1]);
            default:
                return false;
        }
    }

    private static boolean setLevel(String wanted) {
        if (!LEVELS.contains(wanted)) {
            return false;
        }
        level = wanted;
        return true;
    }
}
