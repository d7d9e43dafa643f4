/*
 * Stand-in for the courier company's dispatch server, which can't be had here. It answers the
 * requests listed in shared/PROTOCOL.md (read off the app's callers) from its own state: drivers,
 * accessorial types and jobs loaded from stubs/dispatch-data.txt, changed in memory while it runs.
 * Plain JDK only: run it as `java stubs/DispatchServer.java <port>` from the project's root.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DispatchServer {
    /** Field separator of the app's job, grid and preference replies (U+00A1). */
    static final char SEP = '\u00a1';

    public static class Driver {
        public String id, password;
        public String[] prefs; // mp, nj1..nj8, gem, rt, fem, rng
        public String lastLocation = "";
    }

    public static class Accessorial {
        public String type, amount, explanation, approvedBy;
    }

    public static class Job {
        public String id, pickup, delivery, pickup2, delivery2, ready, due, description;
        public double pickupLat, pickupLong, deliveryLat, deliveryLong, price;
        public int pieces;
        public double weight;
        public boolean bol, large;
        public String driver = "", state = "open"; // open, progress, done
        public String arrivedPickup = "", departedPickup = "", arrivedDelivery = "", delivered = "";
        public String pod = "";
        public byte[] signature;
        public final Map<String, Double> bids = new LinkedHashMap<>();
        public final List<Accessorial> accessorials = new ArrayList<>();

        boolean multiStop() { return !pickup2.isEmpty(); }
    }

    public final Map<String, Driver> drivers = new LinkedHashMap<>();
    public final Map<String, String> accessorialTypes = new LinkedHashMap<>();
    public final Map<String, Job> jobs = new LinkedHashMap<>();
    private HttpServer http;

    public DispatchServer(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            if (f[0].equals("driver")) {
                Driver d = new Driver();
                d.id = f[1];
                d.password = f[2];
                d.prefs = java.util.Arrays.copyOfRange(f, 3, 16);
                drivers.put(d.id, d);
            } else if (f[0].equals("acctype")) {
                accessorialTypes.put(f[1], f[2]);
            } else if (f[0].equals("job")) {
                Job j = new Job();
                j.id = f[1];
                j.pickup = f[2];
                j.pickupLat = Double.parseDouble(f[3]);
                j.pickupLong = Double.parseDouble(f[4]);
                j.delivery = f[5];
                j.deliveryLat = Double.parseDouble(f[6]);
                j.deliveryLong = Double.parseDouble(f[7]);
                j.ready = f[8];
                j.due = f[9];
                j.pieces = Integer.parseInt(f[10]);
                j.weight = Double.parseDouble(f[11]);
                j.description = f[12];
                j.price = Double.parseDouble(f[13]);
                j.bol = f[14].equals("t");
                j.large = f[15].equals("t");
                j.pickup2 = f[16];
                j.delivery2 = f[17];
                j.driver = f[18];
                j.state = f[19];
                jobs.put(j.id, j);
            }
        }
    }

    /** Serves on 127.0.0.1:port (0 picks a free port) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String reply;
        synchronized (this) {
            reply = answer(q, body);
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The name=value pairs of a URL query or a form body. */
    static Map<String, String> params(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    /** The reply to one request: its query parameters and its body (the login form or the d12s signature). */
    public String answer(Map<String, String> q, byte[] body) {
        String id = q.getOrDefault("id", "");
        Driver d = drivers.get(q.getOrDefault("dr", ""));
        if (d == null) return "Error: Unknown driver\n";
        switch (id) {
            case "log":
                // The password comes in the POST body, never in the URL.
                return d.password.equals(params(new String(body, StandardCharsets.UTF_8)).get("chk")) ? "Login Ok, welcome " + d.id + "\n"
                        : "Error: Wrong user name or password\n";
            case "lou":
                return "Logout Ok, goodbye " + d.id + "\n";
            case "loc":
                d.lastLocation = q.containsKey("long") ? q.get("lat") + "," + q.get("long") + " " + q.get("spd") + " mph"
                        : q.getOrDefault("lat", "");
                return "Location recorded: " + d.lastLocation + "\n";
            case "gij": case "gcj": case "goj": case "gdj": case "grj": case "gtj": case "gll": case "gsl":
                return jobList(id, d, q);
            case "ggo": case "ggd": case "ggr":
                return grid(id, q);
            case "acl": {
                StringBuilder sb = new StringBuilder();
                accessorialTypes.forEach((code, label) -> sb.append(code).append(':').append(label).append(','));
                return sb.append('\n').toString();
            }
            case "ferp": {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 12; i++) sb.append(d.prefs[i]).append(SEP);
                return sb.append('\n').toString();
            }
            case "pref":
                return preferences(d, q);
            case "mjs":
                return multiSelect(d, q.getOrDefault("tk", ""));
        }
        Job j = jobs.get(q.getOrDefault("tk", ""));
        if (j == null) return "Error: Unknown job\n";
        boolean open = j.state.equals("open");
        boolean mine = j.driver.equals(d.id);
        switch (id) {
            case "jd2": case "jdt2":
                if (!open && !mine) return "Error: Job " + j.id + " is not available\n";
                if (id.equals("jdt2") && !j.multiStop()) return "Error: Job " + j.id + " is not a multi-stop job\n";
                return jobDetails(j, d, id.equals("jdt2"));
            case "bd": {
                if (!open) return "Error: Job " + j.id + " is no longer open\n";
                double amount;
                try {
                    amount = Double.parseDouble(q.getOrDefault("pc", ""));
                } catch (NumberFormatException e) {
                    return "Error: Bad bid amount\n";
                }
                if (amount <= 0 || amount >= 10000) return "Error: Bad bid amount\n";
                j.bids.put(d.id, amount);
                return "Bid of $" + money(amount) + " on job " + j.id + " recorded\n";
            }
            case "wid":
                if (j.bids.remove(d.id) == null) return "Error: You have no bid on job " + j.id + "\n";
                return "Your bid on job " + j.id + " is withdrawn\n";
            case "acc":
                if (!open) return "Error: Job " + j.id + " is no longer open\n";
                for (double bid : j.bids.values())
                    if (bid < j.price) return "Error: Low Bid of $" + money(bid) + " is in on job " + j.id + "\n";
                give(j, d);
                return "Job " + j.id + " accepted, it is yours\n";
        }
        if (!mine || open) return "Error: Job " + j.id + " is not yours\n";
        boolean inProgress = j.state.equals("progress");
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        switch (id) {
            case "p11": case "p12": case "d11":
                if (!inProgress) return "Error: Job " + j.id + " is already delivered\n";
                if (id.equals("p11")) j.arrivedPickup = now;
                else if (id.equals("p12")) j.departedPickup = now;
                else j.arrivedDelivery = now;
                return "Ok " + id + " " + j.id + " " + (id.equals("p12") ? now : now.substring(11)) + "\n";
            case "jc":
                if (!inProgress) return "Error: Job " + j.id + " is already delivered\n";
                try {
                    String pc = q.getOrDefault("pc", ""), wt = q.getOrDefault("wt", "");
                    int pieces = pc.isEmpty() ? j.pieces : Integer.parseInt(pc);
                    double weight = wt.isEmpty() ? j.weight : Double.parseDouble(wt);
                    if (pieces < 0 || weight < 0) return "Error: Pieces and weight cannot be negative\n";
                    j.pieces = pieces;
                    j.weight = weight;
                } catch (NumberFormatException e) {
                    return "Error: Pieces and weight must be numbers\n";
                }
                return "Job " + j.id + " changed: " + j.pieces + " pieces, " + number(j.weight) + " lbs\n";
            case "d12s":
                if (q.getOrDefault("pod", "").isBlank()) return "Error: The POD is missing\n";
                j.pod = q.get("pod");
                j.signature = body.length > 0 ? body : null;
                j.delivered = now;
                j.state = "done";
                return "Ok delivered " + j.id + " " + now + "\n";
            case "chg": {
                String label = accessorialTypes.get(q.getOrDefault("typ", ""));
                if (label == null) return "Error: Unknown accessorial type\n";
                double amount;
                try {
                    amount = Double.parseDouble(q.getOrDefault("amt", ""));
                } catch (NumberFormatException e) {
                    return "Error: Bad amount\n";
                }
                if (amount <= 0 || amount > 9999.99) return "Error: Bad amount\n";
                Accessorial a = new Accessorial();
                a.type = q.get("typ");
                a.amount = money(amount);
                a.explanation = q.getOrDefault("exp", "");
                a.approvedBy = q.getOrDefault("apv", "");
                j.accessorials.add(a);
                return label + " of $" + a.amount + " added to job " + j.id + "\n";
            }
            case "vac": {
                if (j.accessorials.isEmpty()) return "No Accessorials on job " + j.id + "\n";
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < j.accessorials.size(); i++) {
                    Accessorial a = j.accessorials.get(i);
                    sb.append(i + 1).append(':').append(accessorialTypes.get(a.type)).append(" $").append(a.amount).append(',');
                }
                return sb.append('\n').toString();
            }
            case "vad": {
                int n;
                try {
                    n = Integer.parseInt(q.getOrDefault("ac", ""));
                } catch (NumberFormatException e) {
                    n = 0;
                }
                if (n < 1 || n > j.accessorials.size()) return "Error: Unknown accessorial\n";
                Accessorial a = j.accessorials.get(n - 1);
                return "Job " + j.id + "\nType: " + accessorialTypes.get(a.type) + "\nAmount: $" + a.amount
                        + "\nExplanation: " + a.explanation + "\nApproved by: " + a.approvedBy + "\n";
            }
        }
        return "Error: Unknown request " + id + "\n";
    }

    private String preferences(Driver d, Map<String, String> q) {
        String[] keys = {"mp", "nj1", "nj2", "nj3", "nj4", "nj5", "nj6", "nj7", "nj8", "gem", "rt", "fem", "rng"};
        String[] p = new String[keys.length];
        try {
            for (int i = 0; i < keys.length; i++) {
                p[i] = q.getOrDefault(keys[i], "");
                if (i == 0) {
                    double mp = Double.parseDouble(p[0]);
                    if (mp < 0 || mp > 9999.99) return "Error: Bad minimum price\n";
                    p[0] = money(mp);
                } else if (i == 10 || i == 12) {
                    Integer.parseInt(p[i]);
                } else if (!p[i].equals("t") && !p[i].equals("f")) {
                    return "Error: Bad value for " + keys[i] + "\n";
                }
            }
        } catch (NumberFormatException e) {
            return "Error: Bad number in preferences\n";
        }
        d.prefs = p;
        return "Preferences saved for " + d.id + "\n";
    }

    /** An open job becomes the driver's, in progress, and its bids end. */
    private static void give(Job j, Driver d) {
        j.driver = d.id;
        j.state = "progress";
        j.bids.clear();
    }

    private String multiSelect(Driver d, String tk) {
        List<String> given = new ArrayList<>();
        for (String jobId : tk.split("x")) {
            Job j = jobs.get(jobId);
            if (j != null && j.state.equals("open")) {
                give(j, d);
                given.add(jobId);
            }
        }
        if (given.isEmpty()) return "Error: None of these jobs is open\n";
        return "Ok, jobs " + String.join(" ", given) + " are yours\n";
    }

    /** Miles from lat/long to the job's pickup, or -1 without a position. */
    private static double miles(Job j, Map<String, String> q) {
        if (!q.containsKey("lat") || !q.containsKey("long")) return -1;
        double lat1 = Math.toRadians(Double.parseDouble(q.get("lat"))), lat2 = Math.toRadians(j.pickupLat);
        double dLat = lat2 - lat1, dLong = Math.toRadians(j.pickupLong - Double.parseDouble(q.get("long")));
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLong / 2), 2);
        return 3958.8 * 2 * Math.asin(Math.sqrt(a));
    }

    /** The open jobs of a list or grid request; with rng > 0 only those within rng miles. */
    private List<Job> openJobs(Map<String, String> q) {
        // The stand-in has no road map: road distance (grj, ggr) is the straight distance.
        int range = Integer.parseInt(q.getOrDefault("rng", "0"));
        List<Job> list = new ArrayList<>();
        for (Job j : jobs.values()) {
            if (!j.state.equals("open")) continue;
            double mi = miles(j, q);
            if (range > 0 && (mi < 0 || mi > range)) continue;
            list.add(j);
        }
        return list;
    }

    private static String state(String address) {
        String[] w = address.trim().split(" ");
        return w.length > 1 ? w[w.length - 2] : "";
    }

    private String jobList(String id, Driver d, Map<String, String> q) {
        StringBuilder sb = new StringBuilder();
        if (id.equals("gij") || id.equals("gcj")) {
            String wanted = id.equals("gij") ? "progress" : "done";
            for (Job j : jobs.values()) {
                if (!j.driver.equals(d.id) || !j.state.equals(wanted)) continue;
                sb.append(j.id).append(' ').append(j.pickup).append(" to ").append(j.delivery);
                if (!j.arrivedPickup.isEmpty()) sb.append(" Arv P/U: ").append(j.arrivedPickup);
                if (!j.departedPickup.isEmpty()) sb.append(" Dpt P/U: ").append(j.departedPickup);
                if (!j.arrivedDelivery.isEmpty()) sb.append(" Arv Del: ").append(j.arrivedDelivery);
                if (!j.delivered.isEmpty()) sb.append(" Delivered: ").append(j.delivered).append(" POD: ").append(j.pod);
                sb.append(',');
            }
            return sb.append('\n').toString();
        }
        for (Job j : openJobs(q)) {
            if (id.equals("gtj") && !j.multiStop()) continue;
            if (id.equals("gll") && !j.large) continue;
            if (id.equals("gsl") && state(j.pickup).equals(state(j.delivery))) continue;
            double mi = miles(j, q);
            sb.append(j.id).append(' ').append(j.pickup).append(" to ").append(j.delivery)
                    .append(" Rdy ").append(j.ready).append(" Due ").append(j.due).append(" $").append(money(j.price));
            if (mi >= 0) sb.append(' ').append(number(mi)).append(" mi");
            sb.append(',');
        }
        if (sb.length() == 0) return "\n";
        return "From - To - Ready - Due - Price" + (q.containsKey("lat") ? " - Miles," : ",") + sb + "\n";
    }

    private String grid(String id, Map<String, String> q) {
        StringBuilder sb = new StringBuilder();
        for (Job j : openJobs(q)) {
            double mi = miles(j, q);
            for (String field : new String[] {j.id, j.pickup, j.delivery, j.ready, j.due, mi < 0 ? "" : number(mi), money(j.price)})
                sb.append(field).append(SEP);
            sb.append(SEP);
        }
        return sb.append('\n').toString();
    }

    private String jobDetails(Job j, Driver d, boolean multiStop) {
        StringBuilder sb = new StringBuilder("Job " + j.id + "\nPick up: " + j.pickup + "\nDeliver to: " + j.delivery);
        if (j.multiStop()) sb.append("\nPick up 2: ").append(j.pickup2).append("\nDeliver 2 to: ").append(j.delivery2);
        sb.append("\nReady: ").append(j.ready).append("\nDue: ").append(j.due).append("\nPieces: ").append(j.pieces)
                .append("  Weight: ").append(number(j.weight)).append(" lbs\nDescription: ").append(j.description);
        if (j.large) sb.append("\nLarger vehicle needed");
        if (j.bids.containsKey(d.id)) sb.append("\nYour bid: $").append(money(j.bids.get(d.id)));
        sb.append(SEP).append(money(j.price)).append(SEP).append(j.bol ? 't' : 'f').append(SEP).append(j.pickup).append(SEP);
        if (multiStop) sb.append(j.delivery).append(SEP).append(j.pickup2).append(SEP).append(j.delivery2);
        else sb.append(j.delivery);
        return sb.append('\n').toString();
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static String number(double v) {
        return String.format(Locale.US, "%.1f", v);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        DispatchServer server = new DispatchServer(Path.of("stubs", "dispatch-data.txt"));
        server.start(port);
        System.out.println("Dispatch server stand-in on http://127.0.0.1:" + port + "/cgi-bin/acCGI.exe");
    }
}
