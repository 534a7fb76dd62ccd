/*
 * Stand-in for the VISA wrapper's resource manager (package miderio). Instead of the native VISA
 * library it reads the bench file, one resource a line: "list port resource-name IDN", where
 * list 1 is what findResources() returns, list 2 what findResources2() returns, and port is the
 * loopback TCP port the bench simulator (stubs/bench/BenchSimulator.java) answers on.
 * The file is the system property "miderio.bench", else the environment variable MIDERIO_BENCH,
 * else stubs/bench/bench.txt relative to the working directory (the repo root).
 */
package miderio;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class MideRioResourceManager {
    private final Map<String, Integer> ports = new LinkedHashMap<>();
    private final List<String> list1 = new ArrayList<>();
    private final List<String> list2 = new ArrayList<>();
    private final List<MideRioInstrument> opened = new ArrayList<>();

    public static Path benchFile() {
        String f = System.getProperty("miderio.bench", System.getenv("MIDERIO_BENCH"));
        return Path.of(f != null ? f : "stubs/bench/bench.txt");
    }

    public MideRioResourceManager() throws MideRioException {
        try {
            for (String line : Files.readAllLines(benchFile())) {
                String[] f = line.strip().split("\\s+", 4);
                if (f.length < 3 || f[0].startsWith("#")) continue;
                ports.put(f[2], Integer.valueOf(f[1]));
                if (f[0].equals("1")) list1.add(f[2]);
                if (f[0].equals("2")) list2.add(f[2]);
            }
        } catch (IOException | NumberFormatException ex) {
            throw new MideRioException("Cannot read the bench file " + benchFile(), ex);
        }
    }

    public String[] findResources() throws MideRioException {
        return list1.toArray(new String[0]);
    }

    public String[] findResources2() throws MideRioException {
        return list2.toArray(new String[0]);
    }

    /** VISA expression: '?' is any one character, '*' repeats the one before it 0 or more times. */
    public String[] FindResourcesOf(String visaExpr) throws MideRioException {
        StringBuilder re = new StringBuilder();
        for (char c : visaExpr.toCharArray()) {
            re.append(c == '?' ? "." : c == '*' ? "*" : Character.isLetterOrDigit(c) ? String.valueOf(c) : "\\" + c);
        }
        Pattern p = Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE);
        ArrayList<String> found = new ArrayList<>();
        for (String name : ports.keySet()) {
            if (p.matcher(name).matches()) found.add(name);
        }
        if (found.isEmpty()) throw new MideRioException("No resource matches " + visaExpr);
        return found.toArray(new String[0]);
    }

    public MideRioInstrument openInstrument(String resourceName) throws MideRioException {
        Integer port = ports.get(resourceName);
        if (port == null) throw new MideRioException("Unknown resource " + resourceName);
        MideRioInstrument inst = new MideRioInstrument(resourceName, port);
        opened.add(inst);
        return inst;
    }

    /** Closes the manager and, as in VISA, every instrument opened through it. */
    public void close() throws MideRioException {
        for (MideRioInstrument inst : opened) inst.close();
        opened.clear();
    }
}
