// Stands in for the APK download page /jsp/yzznzd/bbxf/downfile.jsp?type=<name> that
// HomeActivity.startDownFile fetches: it serves the file <name> from one folder.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DownloadServerStub {
    private static final String PATH = "/jsp/yzznzd/bbxf/downfile.jsp";

    private final File folder;
    private final HttpServer server;

    public DownloadServerStub(File folder) throws Exception {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }

    public String url(String name) {
        return "http://127.0.0.1:" + port() + PATH + "?type=" + URLEncoder.encode(name, StandardCharsets.UTF_8);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String name = null;
        if (uri.getPath().equals(PATH) && uri.getRawQuery() != null)
            for (String kv : uri.getRawQuery().split("&"))
                if (kv.startsWith("type=")) name = URLDecoder.decode(kv.substring(5), StandardCharsets.UTF_8);
        File file = name == null || name.contains("/") ? null : new File(folder, name);
        try (OutputStream os = ex.getResponseBody()) {
            if (file == null || !file.isFile()) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes = Files.readAllBytes(file.toPath());
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            os.write(bytes);
        }
    }
}
