// Stands in for the shop server: an HTTP proxy endpoint on 127.0.0.1 (absolute URLs and CONNECT+TLS) that serves the shop's actions.
package shopserver;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.net.ssl.*;

/**
 * ShopServer.start(0) binds 127.0.0.1 on a free port and returns it; stop() closes it.
 * System properties: shopserver.seed (default stubs/shopserver/seed.txt), shopserver.keystore
 * (default target/shop-stand-in.jks), shopserver.storepass (default shopstandin, also the key password).
 */
public class ShopServer {
    private static ServerSocket server;
    private static SSLContext tls;
    static Shop shop;

    public static synchronized int start(int port) throws IOException {
        shop = new Shop(new File(System.getProperty("shopserver.seed", "stubs/shopserver/seed.txt")));
        ServerSocket ss = server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    Thread w = new Thread(() -> serve(s));
                    w.setDaemon(true);
                    w.start();
                } catch (IOException e) { /* closed */ }
            }
        }, "shop-stand-in");
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    public static synchronized void stop() throws IOException {
        if (server != null) server.close();
        server = null;
    }

    /** The verification code last sent to a phone or email (the SMS/mail a user would read). */
    public static String code(String to) {
        return shop.codes.get(to);
    }

    private static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            char[] pw = System.getProperty("shopserver.storepass", "shopstandin").toCharArray();
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            try (InputStream in = new FileInputStream(System.getProperty("shopserver.keystore", "target/shop-stand-in.jks"))) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE"); // the JDK's, whatever providers a test installs
            kmf.init(ks, pw);
            tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(kmf.getKeyManagers(), null, null);
        }
        return tls;
    }

    private static void serve(Socket s) {
        try (Socket sock = s) {
            InputStream in = new BufferedInputStream(sock.getInputStream());
            String[] req = line(in).split(" ");
            int n = length(in);
            OutputStream out = sock.getOutputStream();
            if (req[0].equals("CONNECT")) {
                out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                String[] hp = req[1].split(":");
                SSLSocket ssl = (SSLSocket) tls().getSocketFactory().createSocket(sock, hp[0], Integer.parseInt(hp[1]), true);
                ssl.setUseClientMode(false);
                in = new BufferedInputStream(ssl.getInputStream());
                req = line(in).split(" ");
                n = length(in);
                out = ssl.getOutputStream();
            }
            byte[] body = in.readNBytes(n);
            String target = req[1].replaceFirst("^[a-zA-Z]+://[^/]*", ""), path = target.split("\\?", 2)[0].replaceAll("/+", "/");
            Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            form(target.contains("?") ? target.substring(target.indexOf('?') + 1) : "", p);
            form(new String(body, StandardCharsets.UTF_8), p);
            answer(out, path, path.toLowerCase(), p);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void answer(OutputStream out, String path, String lower, Map<String, String> p) throws IOException {
        String head = "200 OK\r\nContent-Type: application/json; charset=utf-8";
        byte[] body = new byte[0];
        if (lower.matches(".*\\.(png|jpe?g|gif)$")) {
            body = png(path);
            head = "200 OK\r\nContent-Type: image/png";
        } else if (lower.equals(Shop.APK_PATH.toLowerCase())) {
            body = apk(shop.set.get("AppTitle"), shop.set.get("AppVersion"));
            head = "200 OK\r\nContent-Type: application/vnd.android.package-archive";
        } else if (lower.matches("/appshop/appshophandler.ashx|/api/(trafficstatistics|sitehandler).ashx") || lower.equals(Shop.TOPIC_PATH.toLowerCase())) {
            String action = lower.startsWith("/api/traffic") ? "TrafficStatistics" : lower.startsWith("/storage/") ? "Topic" : p.get("action");
            synchronized (shop) {
                body = shop.handle(String.valueOf(action), p).getBytes(StandardCharsets.UTF_8);
            }
            if ("GetNearestStore".equalsIgnoreCase(action) && p.get("fromLatLng") != null)
                head += "\r\nSet-Cookie: UserCoordinate=" + p.get("fromLatLng").replace(" ", "") + "; path=/";
        } else head = "404 Not Found";
        out.write(("HTTP/1.1 " + head + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) >= 0 && c != '\n'; ) if (c != '\r') b.write(c);
        return b.toString(StandardCharsets.UTF_8);
    }

    /** Reads the header lines; returns the Content-Length. */
    private static int length(InputStream in) throws IOException {
        int n = 0;
        for (String l; !(l = line(in)).isEmpty(); )
            if (l.toLowerCase().startsWith("content-length:")) n = Integer.parseInt(l.substring(15).trim());
        return n;
    }

    private static void form(String s, Map<String, String> p) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            try {
                p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | UnsupportedEncodingException e) {
                p.put(k, v);
            }
        }
    }

    /** A 64x64 PNG of one colour, the colour derived from the picture's path. */
    static byte[] png(String path) throws IOException {
        int rgb = path.hashCode() & 0xffffff | 0x404040, w = 64;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < w; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    /** A small zip in place of the app package: one entry naming the app and the version the shop answers. */
    static byte[] apk(String title, String version) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("version.txt"));
            z.write((title + " " + version).getBytes(StandardCharsets.UTF_8));
        }
        return zip.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(png);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
