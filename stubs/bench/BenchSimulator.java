/*
 * Stand-in for the bench instruments that testautomation and fenviRa's ITC121212 code drive
 * over VISA (two E36312A supplies, SMA100A generators, the Keithley System 46 switch, the 34401A,
 * the K&L filter, the Temptronic, the B2902A SMU and the E3631A). It reads the bench file of the
 * miderio stand-in (stubs/miderio/MideRioResourceManager.java), listens on each resource's
 * loopback port and answers the SCPI lines it gets, keeping each instrument's settings while it
 * runs. Outputs drive a fixed resistive load (LOAD), so a measurement follows the settings.
 *
 * Start: java -cp target/classes bench.BenchSimulator [bench-file ...]
 * (no argument: the file the miderio stand-in reads, stubs/bench/bench.txt by default).
 */
package bench;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import miderio.MideRioResourceManager;

public class BenchSimulator {
    /** Headers each model accepts, in short form with optional nodes left out; all take SYST:ERR and SYST:VERS. */
    static final Map<String, String> COMMANDS = Map.of(
            "E36312A", "VOLT CURR OUTP MEAS:VOLT MEAS:CURR",
            "E3631A", "VOLT CURR OUTP INST MEAS:VOLT MEAS:CURR",
            "B2902A", "VOLT CURR OUTP SENS:CURR:RANG MEAS:VOLT MEAS:CURR",
            "SMA100A", "FREQ CSYN:FREQ POW OUTP CSYN",
            "MODEL SYSTEM 46", "ROUT:CLOS ROUT:OPEN ROUT:OPEN:ALL");
    static final Map<String, Integer> CHANNELS = Map.of("E36312A", 3, "E3631A", 3, "B2902A", 2, "MODEL SYSTEM 46", 24);
    /** Load on every output, in ohm. */
    static final Map<String, Double> LOAD = Map.of("E36312A", 1e3, "E3631A", 1e3, "B2902A", 1e10);
    static final Map<String, String> DEFAULTS = Map.of("CURR", "1", "FREQ", "1000000000", "CSYN:FREQ", "1000000", "POW", "-30", "INST", "P6V");
    static final List<String> OPTIONAL_NODES = List.of("SOUR", "IMM", "LEV", "AMPL", "STAT", "SEL");
    static final List<String> E3631A_OUTPUTS = List.of("P6V", "P25V", "N25V");
    static final Pattern CHANNEL = Pattern.compile("\\(@([^)]*)\\)|\\bCH(\\d+)");
    static final Pattern NUMBER = Pattern.compile("([-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:E[-+]?\\d+)?)(GHZ|MHZ|KHZ|HZ)?");
    static boolean verbose = false;

    /** One simulated instrument. */
    static class Instrument {
        final String idn, model;
        final Map<String, String> state = new HashMap<>();
        final ArrayDeque<String> errors = new ArrayDeque<>();

        Instrument(String idn) {
            this.idn = idn;
            String[] f = idn.split(",");
            model = f.length > 1 ? f[1].strip() : "";
        }

        /** Handles one line; returns the reply of a query, null for a command or a wrong line. */
        synchronized String handle(String line) {
            String s = line.strip().toUpperCase().replaceAll("\\s+\\?", "?");
            if (s.isEmpty()) return null;
            int sp = s.indexOf(' ');
            String head = sp < 0 ? s : s.substring(0, sp), args = sp < 0 ? "" : s.substring(sp + 1);
            boolean query = head.endsWith("?");
            head = head.replace("?", "");
            if (head.equals("*IDN")) return query ? idn : error("-113,\"Undefined header\"");
            if (head.equals("*CLS")) { errors.clear(); return null; }
            // Only *IDN?, *CLS and *OPC? of the IEEE 488.2 common commands are handled here. Any
            // other, such as *RST or *OPC without the query, falls through to the header check and
            // queues -113 Undefined header, where a real instrument accepts it.
            if (head.equals("*OPC") && query) return "1";

            List<Integer> chans = new ArrayList<>();
            Matcher m = CHANNEL.matcher(args);
            while (m.find()) {
                if (m.group(2) != null) chans.add(Integer.valueOf(m.group(2)));
                else for (String part : m.group(1).split(",")) {
                    String[] r = part.strip().split(":");
                    if (r.length == 2) for (int c = Integer.parseInt(r[0].strip()); c <= Integer.parseInt(r[1].strip()); c++) chans.add(c);
                    else for (String c : r) chans.add(Integer.valueOf(c.strip()));
                }
            }
            String value = m.replaceAll("").replace(",", " ").strip();
            StringBuilder key = new StringBuilder();
            for (String node : head.split(":")) {
                String word = node.replaceAll("\\d+$", "");
                if (!word.equals(node) && chans.isEmpty()) chans.add(Integer.valueOf(node.substring(word.length())));
                word = word.length() <= 4 ? word : word.substring(0, "AEIOU".indexOf(word.charAt(3)) >= 0 ? 3 : 4);
                if (!OPTIONAL_NODES.contains(word)) key.append(key.length() > 0 ? ":" : "").append(word);
            }
            String k = key.toString();
            if (k.equals("SYST:ERR") && query) return errors.isEmpty() ? "+0,\"No error\"" : errors.poll();
            if (k.equals("SYST:VERS") && query) return "1999.0";
            if (!(" " + COMMANDS.getOrDefault(model, "") + " ").contains(" " + k + " ")) return error("-113,\"Undefined header\"");
            int n = CHANNELS.getOrDefault(model, 1);
            if (chans.isEmpty()) chans.add(model.equals("E3631A") ? E3631A_OUTPUTS.indexOf(get("INST", 0)) + 1 : 1);
            for (int c : chans) if (c < 1 || c > n) return error("-222,\"Data out of range\"");

            if (query) {
                if (k.equals("INST")) return get(k, 0);
                StringBuilder reply = new StringBuilder();
                for (int c : chans) {
                    String v = k.startsWith("MEAS:") ? measure(k, c) : k.equals("ROUT:CLOS") ? (state.containsKey(k + "@" + c) ? "1" : "0") : get(k, c);
                    reply.append(reply.length() > 0 ? "," : "").append(v);
                }
                return reply.toString();
            }
            if (k.equals("ROUT:OPEN:ALL")) { state.keySet().removeIf(x -> x.startsWith("ROUT:CLOS@")); return null; }
            if (k.equals("INST")) {
                if (!E3631A_OUTPUTS.contains(value)) return error("-224,\"Illegal parameter value\"");
                state.put(k + "@0", value);
                return null;
            }
            if (k.startsWith("MEAS:")) return error("-113,\"Undefined header\"");
            Matcher num = NUMBER.matcher(value);
            String v;
            if (value.equals("ON") || value.equals("OFF")) v = value.equals("ON") ? "1" : "0";
            else if (num.matches()) {
                double scale = num.group(2) == null ? 1 : Math.pow(1000, List.of("HZ", "KHZ", "MHZ", "GHZ").indexOf(num.group(2)));
                v = plain(Double.parseDouble(num.group(1)) * scale);
            }
            else if (k.startsWith("ROUT:") && value.isEmpty()) v = "1";
            else return error("-104,\"Data type error\"");
            for (int c : chans) {
                if (k.equals("ROUT:OPEN")) state.remove("ROUT:CLOS@" + c);
                else state.put(k + "@" + c, v);
            }
            return null;
        }

        String get(String key, int ch) {
            return state.getOrDefault(key + "@" + ch, DEFAULTS.getOrDefault(key, "0"));
        }

        /** Output into the load: the set voltage, or the current limit times the load when that is lower. */
        String measure(String key, int ch) {
            double r = LOAD.get(model), v = "1".equals(get("OUTP", ch)) ? Double.parseDouble(get("VOLT", ch)) : 0;
            double i = Math.min(v / r, Double.parseDouble(get("CURR", ch)));
            return plain(key.equals("MEAS:VOLT") ? i * r : i);
        }

        String error(String e) {
            // This error queue has no size limit, whereas a SCPI instrument keeps a bounded queue
            // and reports -350 Queue overflow when it fills.
            errors.add(e);
            return null;
        }
    }

    static String plain(double d) {
        return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    /** Starts serving every resource of the bench file that has a port; returns the server sockets. */
    public static List<ServerSocket> serve(Path benchFile) throws IOException {
        List<ServerSocket> servers = new ArrayList<>();
        for (String line : Files.readAllLines(benchFile)) {
            String[] f = line.strip().split("\\s+", 4);
            if (f.length < 4 || f[0].startsWith("#") || f[1].equals("0")) continue;
            Instrument inst = new Instrument(f[3]);
            ServerSocket server = new ServerSocket(Integer.parseInt(f[1]), 50, InetAddress.getLoopbackAddress());
            servers.add(server);
            if (verbose) System.out.printf("%s on port %s: %s%n", f[2], f[1], f[3]);
            daemon(() -> {
                while (!server.isClosed()) {
                    try {
                        Socket client = server.accept();
                        daemon(() -> talk(client, inst, f[2]));
                    } catch (IOException ex) {
                        // closed
                    }
                }
            });
        }
        return servers;
    }

    static void talk(Socket client, Instrument inst, String name) {
        try (client;
             BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
             PrintWriter out = new PrintWriter(client.getOutputStream(), true, StandardCharsets.US_ASCII)) {
            for (String line; (line = in.readLine()) != null; ) {
                String reply = inst.handle(line);
                if (verbose && !line.equals("*OPC?")) System.out.printf("%s < %s%s%n", name, line, reply == null ? "" : "  > " + reply);
                if (reply != null) out.println(reply);
            }
        } catch (IOException ex) {
            // the program closed the link
        }
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        verbose = true;
        if (args.length == 0) serve(MideRioResourceManager.benchFile());
        for (String a : args) serve(Path.of(a));
        Thread.sleep(Long.MAX_VALUE);
    }
}
