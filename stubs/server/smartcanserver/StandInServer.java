// Stand-in of the app's server and of WeChat's OAuth endpoints: an HTTP proxy on 127.0.0.1 that answers
// CONNECT with TLS (keytool-made certificate) and plain proxy requests, serving the API of Api (JDK only).
package smartcanserver;

import java.io.ByteArrayOutputStream;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class StandInServer {

    /** A request as Api sees it: host, path, query and form parameters, lower-case headers, body. */
    static class Request {
        String method, host, path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        byte[] body;
    }

    /** An answer: status, content type, body and an optional Set-Cookie value. */
    static class Response {
        final int status;
        final String type;
        final byte[] body;
        String cookie;

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** args: port keystore.p12 password [data.json] */
    public static void main(String[] args) throws Exception {
        char[] pwd = args[2].toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            ks.load(in, pwd);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pwd);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        Api api = new Api(Path.of(args.length > 3 ? args[3] : "stubs/server/data.json"));
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("stand-in server listening on port " + args[0]);
        while (true) {
            Socket s = server.accept();
            new Thread(() -> serve(s, ssl.getSocketFactory(), api)).start();
        }
    }

    private static void serve(Socket socket, SSLSocketFactory tls, Api api) {
        Socket s = socket;
        try {
            String tunnelHost = null;
            InputStream in = s.getInputStream();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                System.out.println((tunnelHost == null ? "" : "[" + tunnelHost + "] ") + line);
                String[] rl = line.split(" ");
                Request req = new Request();
                req.method = rl[0];
                for (String h; !(h = readLine(in)).isEmpty(); ) {
                    int c = h.indexOf(':');
                    req.headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
                }
                if (req.method.equals("CONNECT")) {
                    tunnelHost = rl[1].substring(0, rl[1].lastIndexOf(':'));
                    s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    SSLSocket ss = (SSLSocket) tls.createSocket(s, tunnelHost, s.getPort(), true);
                    ss.setUseClientMode(false);
                    s = ss;
                    in = new BufferedInputStream(s.getInputStream());
                    continue;
                }
                String target = rl[1];
                req.host = tunnelHost != null ? tunnelHost : req.headers.getOrDefault("host", "");
                if (target.startsWith("http://")) {
                    int p = target.indexOf('/', 7);
                    req.host = target.substring(7, p < 0 ? target.length() : p);
                    target = p < 0 ? "/" : target.substring(p);
                }
                req.host = req.host.replaceFirst(":\\d+$", "");
                int q = target.indexOf('?');
                req.path = q < 0 ? target : target.substring(0, q);
                parseForm(q < 0 ? null : target.substring(q + 1), req.params);
                req.body = readBody(in, req.headers);
                String type = req.headers.getOrDefault("content-type", "");
                if (type.startsWith("application/x-www-form-urlencoded")) {
                    parseForm(new String(req.body, StandardCharsets.ISO_8859_1), req.params);
                }
                Response r = api.handle(req);
                StringBuilder head = new StringBuilder("HTTP/1.1 " + r.status + (r.status == 200 ? " OK" : " Not Found"))
                        .append("\r\nContent-Type: ").append(r.type)
                        .append("\r\nContent-Length: ").append(r.body.length);
                if (r.cookie != null) head.append("\r\nSet-Cookie: ").append(r.cookie);
                OutputStream out = s.getOutputStream();
                out.write(head.append("\r\n\r\n").toString().getBytes(StandardCharsets.UTF_8));
                out.write(r.body);
                out.flush();
                if ("close".equalsIgnoreCase(req.headers.get("connection"))) break;
            }
        } catch (Exception e) {
            if (!(e instanceof IOException)) e.printStackTrace();
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) return b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
            if (c != '\r') b.write(c);
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                b.write(in.readNBytes(n));
            }
            while (!readLine(in).isEmpty()) {
                // trailers
            }
            return b.toByteArray();
        }
        return in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }
}
