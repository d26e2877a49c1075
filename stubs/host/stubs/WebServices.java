/*
 * Host side of the web services' stand-in (stubs.SunTimesServer), for the tests and the start:
 * starts the server on the loopback address, unless the setting webservices.address (host:port)
 * already names one, and points the app's two hosts, maps.googleapis.com and
 * api.sunrise-sunset.org, at it. The app's URLs stay as written. This machine has no network, so
 * other hosts are refused.
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

public final class WebServices {

    private static final List<String> HOSTS = Arrays.asList("maps.googleapis.com", "api.sunrise-sunset.org");

    private WebServices() {
    }

    public static synchronized void start() throws IOException {
        // one JVM-wide routing, even across Robolectric's class loaders
        if (System.getProperties().containsKey("webservices.routed")) {
            return;
        }
        if (System.getProperty("webservices.address") == null) {
            Process server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", System.getProperty("java.class.path"), SunTimesServer.class.getName())
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            if (line == null || !line.startsWith("port ")) {
                throw new IOException("the web services' stand-in did not start");
            }
            System.setProperty("webservices.address", "127.0.0.1:" + line.substring(5));
        }
        URL.setURLStreamHandlerFactory(protocol -> protocol.startsWith("http") ? new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (!HOSTS.contains(url.getHost())) {
                    throw new UnknownHostException(url.getHost());
                }
                // read at each request, so a test can point the hosts elsewhere
                String[] address = System.getProperty("webservices.address").split(":");
                return new LoopbackConnection(url, address[0], Integer.parseInt(address[1]));
            }
        } : null);
        System.setProperty("webservices.routed", "true");
    }

    /** A plain HTTP/1.0 GET of the URL's path and query from the stand-in. */
    private static final class LoopbackConnection extends URLConnection {

        private final String host;
        private final int port;
        private InputStream body;

        LoopbackConnection(URL url, String host, int port) {
            super(url);
            this.host = host;
            this.port = port;
        }

        @Override
        public void connect() throws IOException {
            if (connected) {
                return;
            }
            Socket socket = new Socket(host, port);
            OutputStream out = socket.getOutputStream();
            out.write(("GET " + url.getFile() + " HTTP/1.0\r\nHost: " + url.getHost() + "\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            out.flush();
            body = socket.getInputStream();
            String status = readLine(body);
            if (!status.contains(" 200 ")) {
                socket.close();
                throw new IOException(url + ": " + status);
            }
            while (!readLine(body).isEmpty()) {
                // headers
            }
            connected = true;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            connect();
            return body;
        }

        private static String readLine(InputStream in) throws IOException {
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = in.read()) != -1 && c != '\n') {
                if (c != '\r') {
                    line.append((char) c);
                }
            }
            return line.toString();
        }
    }
}
