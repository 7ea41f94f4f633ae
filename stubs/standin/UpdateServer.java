package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the disc's update server, which cannot be had here. It offers the files of one
 * package folder as one package version: the BootLoader service answers with a status (100 when
 * the package is newer than the version posted) and one entry per file, which it then serves; it
 * also answers the connection check. It listens on the loopback address only; the Xlet reaches it
 * through the JVM's proxy settings. Each request is printed and kept.
 * Arguments: port, package folder, package version, and optionally the seconds to wait before
 * answering a check and the bytes per second at which files are sent.
 */
public class UpdateServer {

    private static final Pattern POSTED_VERSION = Pattern.compile("<update version=\"([^\"]*)\"");

    /** Each request: method and path, headers, body. */
    public final List<String[]> requests = new CopyOnWriteArrayList<String[]>();
    private final File folder;
    private final int version;
    private final int answerDelaySeconds;
    private final int bytesPerSecond;
    private final HttpServer server;

    public UpdateServer(int port, File folder, int version, int answerDelaySeconds, int bytesPerSecond) throws IOException {
        this.folder = folder;
        this.version = version;
        this.answerDelaySeconds = answerDelaySeconds;
        this.bytesPerSecond = bytesPerSecond;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
            String path = exchange.getRequestURI().getPath();
            StringBuilder headers = new StringBuilder();
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.append(header.getKey()).append(": ").append(String.join(", ", header.getValue())).append('\n');
            }
            requests.add(new String[] { exchange.getRequestMethod() + " " + path, headers.toString(), body });
            System.out.println("server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n" + headers + body);
            if (path.equals("/BDLiveServices/service.asmx/BootLoader")) {
                Thread.sleep(1000L * answerDelaySeconds);
                send(exchange, 200, bootLoaderAnswer(body, exchange.getRequestHeaders().getFirst("Host")).getBytes("UTF-8"), 0);
            } else if (path.equals("/u/CheckConnection/ccp1.txt")) {
                send(exchange, 200, "OK".getBytes("UTF-8"), 0);
            } else if (path.startsWith("/files/") && new File(folder, path.substring(7)).isFile()) {
                send(exchange, 200, readAll(new FileInputStream(new File(folder, path.substring(7)))), bytesPerSecond);
            } else {
                send(exchange, 404, "Not found".getBytes("UTF-8"), 0);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            exchange.close();
        }
    }

    /** The status, the package version and the package's files, as UpdateResponseHandler reads them. */
    private String bootLoaderAnswer(String body, String host) {
        Matcher posted = POSTED_VERSION.matcher(body);
        int postedVersion = posted.find() && posted.group(1).matches("\\d+") ? Integer.parseInt(posted.group(1)) : 0;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<response>\n");
        if (version > postedVersion) {
            xml.append("<statusCode id=\"100\" type=\"info\">Update available</statusCode>\n");
        } else {
            xml.append("<statusCode id=\"101\" type=\"info\">No update available</statusCode>\n");
        }
        xml.append("<update version=\"").append(version).append("\"/>\n");
        File[] files = folder.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            String element = file.getName().equals("boot.xml") ? "bumfFile" : file.getName().equals("boot.bin") ? "busfFile" : "resourceFile";
            xml.append('<').append(element).append(" uri=\"http://").append(host).append("/files/").append(file.getName())
                .append("\" fileSizeInBytes=\"").append(file.length())
                .append("\" localStorage=\"").append(file.getName()).append("\"/>\n");
        }
        return xml.append("</response>\n").toString();
    }

    /** Sends the answer, at most bytesPerSecond bytes a second when that is above 0. */
    private static void send(HttpExchange exchange, int status, byte[] content, int bytesPerSecond) throws IOException, InterruptedException {
        exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        OutputStream out = exchange.getResponseBody();
        int chunk = bytesPerSecond > 0 ? Math.max(1, bytesPerSecond / 10) : Math.max(1, content.length);
        for (int sent = 0; sent < content.length; sent += chunk) {
            out.write(content, sent, Math.min(chunk, content.length - sent));
            out.flush();
            if (bytesPerSecond > 0) {
                Thread.sleep(100);
            }
        }
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[65536];
            for (int n; (n = in.read(buffer)) != -1;) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }

    public static void main(String[] args) throws IOException {
        new UpdateServer(Integer.parseInt(args[0]), new File(args[1]), Integer.parseInt(args[2]),
            args.length > 3 ? Integer.parseInt(args[3]) : 0, args.length > 4 ? Integer.parseInt(args[4]) : 0);
        System.out.println("server: listening on port " + args[0]);
    }
}
