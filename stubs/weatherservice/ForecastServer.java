// Stand-in for the weather service's 5-day / 3-hour forecast (/data/2.5/forecast), which can't
// be reached here. JDK only: runs on its own with `java stubs/weatherservice/ForecastServer.java [port]`,
// or in-process through new ForecastServer(port). Each answer is computed from lat, lon and the
// clock: 40 entries 3 h apart from the next UTC 3-hour slot.
package weatherservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class ForecastServer {
    private static final long SLOT = 3 * 3600;
    private static final DateTimeFormatter DT_TXT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final HttpServer server;

    public ForecastServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/data/2.5/forecast", this::handle);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        int status = 200;
        String body;
        try {
            // appid and units are ignored, so any key gets an answer and temperatures are always
            // computed in Celsius; the real service refuses an invalid key with 401 and gives
            // Kelvin unless units is set.
            body = forecast(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")),
                    Instant.now().getEpochSecond());
        } catch (NullPointerException | NumberFormatException e) {
            status = 400;
            body = "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String forecast(double lat, double lon, long nowSeconds) {
        // The real answer also carries fields such as city, with the place's name and timezone;
        // this one has only cod, cnt and the list.
        StringBuilder json = new StringBuilder("{\"cod\":\"200\",\"cnt\":40,\"list\":[");
        long first = (nowSeconds / SLOT + 1) * SLOT;
        for (int i = 0; i < 40; i++) {
            long dt = first + i * SLOT;
            ZonedDateTime time = Instant.ofEpochSecond(dt).atZone(ZoneOffset.UTC);
            // Local solar hour: 15° of longitude per hour. Warmest at 15:00, cooler away from the equator.
            double solarHour = ((time.getHour() + lon / 15) % 24 + 24) % 24;
            double temp = 25 - 0.4 * Math.abs(lat) + 6 * Math.cos(2 * Math.PI * (solarHour - 15) / 24);
            String icon = solarHour >= 6 && solarHour < 18 ? "01d" : "01n";
            double speed = 3 + 2 * Math.sin(2 * Math.PI * solarHour / 24);
            int deg = (int) ((lon + 180 + 15 * i) % 360);
            json.append(i == 0 ? "" : ",").append(String.format(Locale.ROOT,
                    "{\"dt\":%d,\"main\":{\"temp\":%.2f},\"weather\":[{\"id\":800,\"main\":\"Clear\","
                            + "\"description\":\"clear sky\",\"icon\":\"%s\"}],\"wind\":{\"speed\":%.2f,"
                            + "\"deg\":%d,\"gust\":%.2f},\"dt_txt\":\"%s\"}",
                    dt, temp, icon, speed, deg, speed * 1.5, time.format(DT_TXT)));
        }
        return json.append("]}").toString();
    }

    public static void main(String[] args) throws IOException {
        ForecastServer server = new ForecastServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Forecast stand-in at " + server.url());
    }
}
