/*
 * Stand-in for the two web services the golden hour screen calls (host side, not shipped with the
 * app): Google's time zone API and sunrise-sunset.org, which can't be reached here. One small HTTP
 * server on the loopback address works both answers out from the request, in the JSON the app
 * reads:
 *   /maps/api/timezone/json?location=LAT,LNG&timestamp=T  -> rawOffset, dstOffset (seconds)
 *   /json?lat=LAT&lng=LNG&formatted=0[&date=Y-M-D]       -> results.sunrise, results.sunset (UTC)
 * The zone of a place comes from timeshape, the offsets from java.time at that instant, sunrise and
 * sunset from commons-suncalc on the place's own day (today when no date is given).
 * Run: java stubs.SunTimesServer [port]; it prints "port N" and stops when its input closes.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.iakovlev.timeshape.TimeZoneEngine;

import org.shredzone.commons.suncalc.SunTimes;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

public class SunTimesServer {

    private static TimeZoneEngine zones;

    public static void main(String[] args) throws IOException {
        zones = TimeZoneEngine.initialize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                args.length > 0 ? Integer.parseInt(args[0]) : 0), 0);
        server.createContext("/maps/api/timezone/json", exchange -> {
            Map<String, String> query = query(exchange);
            String[] location = query.get("location").split(",");
            ZoneId zone = zoneOf(location[0], location[1]);
            Instant at = Instant.ofEpochSecond(Long.parseLong(query.get("timestamp")));
            reply(exchange, "{\"dstOffset\": " + zone.getRules().getDaylightSavings(at).getSeconds()
                    + ", \"rawOffset\": " + zone.getRules().getStandardOffset(at).getTotalSeconds()
                    + ", \"status\": \"OK\", \"timeZoneId\": \"" + zone.getId() + "\"}");
        });
        server.createContext("/json", exchange -> {
            Map<String, String> query = query(exchange);
            ZoneId zone = zoneOf(query.get("lat"), query.get("lng"));
            LocalDate day = query.containsKey("date") ? LocalDate.parse(query.get("date"),
                    DateTimeFormatter.ofPattern("y-M-d")) : LocalDate.now(zone);
            SunTimes times = SunTimes.compute().on(day.atStartOfDay(zone))
                    .at(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lng")))
                    .execute();
            reply(exchange, "{\"results\": {\"sunrise\": \"" + utc(times.getRise())
                    + "\", \"sunset\": \"" + utc(times.getSet()) + "\"}, \"status\": \"OK\"}");
        });
        server.start();
        System.out.println("port " + server.getAddress().getPort());
        while (System.in.read() != -1) {
            // runs until whoever started it goes away
        }
        System.exit(0);
    }

    private static ZoneId zoneOf(String latitude, String longitude) {
        return zones.query(Double.parseDouble(latitude), Double.parseDouble(longitude))
                .orElseThrow(() -> new IllegalArgumentException("no time zone at " + latitude + "," + longitude));
    }

    private static String utc(ZonedDateTime time) {
        // as the service gives it, e.g. 2026-12-18T06:34:00+00:00
        return time.withZoneSameInstant(ZoneId.of("UTC"))
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx"));
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        return query;
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
