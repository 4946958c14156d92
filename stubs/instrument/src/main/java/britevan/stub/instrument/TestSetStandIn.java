package britevan.stub.instrument;

import britevan.measurement.Command;
import britevan.measurement.DefaultCommandProcessor;
import britevan.measurement.MeasurementFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Stand-in for the test set (the handheld instrument the GUI runs against) on machines that lack
 * one. It is no part of the product and measures nothing; it answers what the desktop launcher
 * (003_BritevanGuiSetup) and the GUI started without -Dstub ask of a test set:
 * <ul>
 * <li>its web server (port 80 unless -http gives another): version.htm, whose Version is read from
 * britevan/version.txt inside the egclient.jar served and whose Number is a model the launcher maps
 * to egclient.jar, and the files of a folder (-www, by default the folder www beside this program:
 * egclient.jar, JimiProClasses.zip);</li>
 * <li>its command channel on port 5028, see {@link CommandChannel}, with measurement data by UDP
 * from the GUI's own measurement generators, see {@link MeasurementSender};</li>
 * <li>what the test set sends by itself when it is remote-controlled or a fault occurs: the
 * commands typed on its console, see {@link #readConsole}.</li>
 * </ul>
 */
public class TestSetStandIn {

    public static final int DEFAULT_HTTP_PORT = 80;
    /** The model reported in version.htm; the launcher runs egclient.jar for it. */
    public static final String MODEL_NUMBER = MeasurementFactory.VALUE_MODEL_A;
    public static final String GUI_JAR = "egclient.jar";
    private static final String COMMAND_PREFIX = "cmd: ";

    private final File folder;
    private ServerSocket webServer;
    private CommandChannel commandChannel;

    public TestSetStandIn(File folder) {
        this.folder = folder;
    }

    /** The folder www beside the classes of this program (target/www after a build). */
    public static File defaultFolder() {
        try {
            File classes = new File(TestSetStandIn.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return new File(classes.getParentFile(), "www");
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A web server answering each GET with one write of the whole response: the launcher reads
     * version.htm only as far as it has arrived with the headers.
     */
    public void startWebServer(int port) throws IOException {
        webServer = new ServerSocket(port);
        Thread server = new Thread("test-set stand-in web server") {
            public void run() {
                while (!webServer.isClosed()) {
                    try (Socket socket = webServer.accept()) {
                        serve(socket);
                    } catch (IOException e) {
                        if (!webServer.isClosed()) {
                            System.err.println("Test-set stand-in: web server: " + e);
                        }
                    }
                }
            }
        };
        server.setDaemon(true);
        server.start();
        System.out.println("Test-set stand-in: web server on port " + port + ", serving " + folder.getAbsolutePath());
    }

    public void startCommandChannel() throws IOException {
        commandChannel = new CommandChannel(DefaultCommandProcessor.DEFAULT_PORT);
        commandChannel.start();
        System.out.println("Test-set stand-in: command channel on port " + DefaultCommandProcessor.DEFAULT_PORT);
    }

    public void stop() throws Exception {
        if (webServer != null) {
            webServer.close();
        }
        if (commandChannel != null) {
            commandChannel.stop();
        }
    }

    /**
     * Sends each command read from the console to the connected GUI, in the command channel's own
     * text form: a "cmd: NAME" line, a "key: value" line per property and an empty line to end
     * it. A malformed command, or one while no GUI is connected, is reported and not sent.
     */
    public void readConsole(BufferedReader console) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line = console.readLine(); line != null; line = console.readLine()) {
            if (line.trim().length() > 0) {
                lines.add(line.trim());
            } else if (!lines.isEmpty()) {
                Command command = toCommand(lines);
                lines.clear();
                if (command != null && !commandChannel.send(command)) {
                    System.out.println("Test-set stand-in: no GUI connected, " + command.getName() + " not sent");
                }
            }
        }
    }

    private static Command toCommand(List<String> lines) {
        if (!lines.get(0).startsWith(COMMAND_PREFIX)) {
            System.out.println("Test-set stand-in: a command begins with \"" + COMMAND_PREFIX + "NAME\"; not sent");
            return null;
        }
        Command command = new Command(lines.get(0).substring(COMMAND_PREFIX.length()).trim());
        for (String line : lines.subList(1, lines.size())) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                System.out.println("Test-set stand-in: no colon in \"" + line + "\"; " + command.getName() + " not sent");
                return null;
            }
            command.addProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
        return command;
    }

    private void serve(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
        String request = in.readLine();
        for (String line = request; line != null && line.length() > 0; line = in.readLine()) {
            // headers are of no interest
        }
        String name = request != null && request.startsWith("GET /") ? request.split(" ")[1].substring(1) : "";
        byte[] body = null;
        String type = "application/octet-stream";
        if (name.equals("version.htm")) {
            String version = guiVersion();
            if (version != null) {
                body = ("<html><head><title>Version</title></head><body>\n"
                        + "<p>Model Number: " + MODEL_NUMBER + "</p>\n"
                        + "<p>Version: " + version + "</p>\n"
                        + "</body></html>\n").getBytes("US-ASCII");
                type = "text/html";
            }
        } else if (name.length() > 0 && name.indexOf('/') < 0 && !name.startsWith(".")
                && new File(folder, name).isFile()) {
            body = Files.readAllBytes(new File(folder, name).toPath());
        }
        String status = body == null ? "404 Not Found" : "200 OK";
        byte[] content = body == null ? new byte[0] : body;
        byte[] head = ("HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: "
                + content.length + "\r\nConnection: close\r\n\r\n").getBytes("US-ASCII");
        byte[] response = new byte[head.length + content.length];
        System.arraycopy(head, 0, response, 0, head.length);
        System.arraycopy(content, 0, response, head.length, content.length);
        socket.getOutputStream().write(response);
        socket.getOutputStream().flush();
    }

    /** The first line of britevan/version.txt in the GUI jar served, null without one. */
    private String guiVersion() {
        File jar = new File(folder, GUI_JAR);
        if (!jar.isFile()) {
            return null;
        }
        try (JarFile jarFile = new JarFile(jar)) {
            JarEntry entry = jarFile.getJarEntry("britevan/version.txt");
            if (entry == null) {
                return null;
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(jarFile.getInputStream(entry), "US-ASCII"));
            return in.readLine().trim();
        } catch (IOException e) {
            System.err.println("Test-set stand-in: cannot read " + jar + ": " + e);
            return null;
        }
    }

    /**
     * java -jar instrument.jar [-http PORT] [-www FOLDER]
     */
    public static void main(String[] args) throws IOException {
        int httpPort = DEFAULT_HTTP_PORT;
        File folder = defaultFolder();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-http") && i + 1 < args.length) {
                httpPort = Integer.parseInt(args[++i]);
            } else if (args[i].equals("-www") && i + 1 < args.length) {
                folder = new File(args[++i]);
            } else {
                System.out.println("Usage: java -jar instrument.jar [-http PORT] [-www FOLDER]\n"
                        + "  -http PORT    port of the web server (default " + DEFAULT_HTTP_PORT + ")\n"
                        + "  -www FOLDER   folder of the files served (default " + defaultFolder() + ")\n"
                        + "The command channel is on port " + DefaultCommandProcessor.DEFAULT_PORT + ".\n"
                        + "Commands typed here (cmd: NAME, key: value lines, an empty line) go to the GUI.");
                System.exit(args[i].equals("-usage") ? 0 : 1);
            }
        }
        TestSetStandIn standIn = new TestSetStandIn(folder);
        standIn.startWebServer(httpPort);
        standIn.startCommandChannel();
        standIn.readConsole(new BufferedReader(new InputStreamReader(System.in)));
    }
}
