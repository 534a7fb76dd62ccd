/*
 * Stand-in for the VISA wrapper's instrument session (package miderio). Instead of a VISA
 * session it holds a loopback TCP link to the bench simulator (stubs/bench/BenchSimulator.java):
 * write sends one line and *OPC?, sendAndReceiveString sends one line and reads the reply line.
 */
package miderio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class MideRioInstrument {
    /** VISA timeout of a query, in ms. */
    static final int TIMEOUT_MS = 5000;

    public final String RESOURCE_NAME;
    private final Socket socket;
    private final PrintWriter out;
    private final BufferedReader in;

    MideRioInstrument(String resourceName, int port) throws MideRioException {
        RESOURCE_NAME = resourceName;
        try {
            socket = new Socket("127.0.0.1", port);
            socket.setSoTimeout(TIMEOUT_MS);
            out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.US_ASCII);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
        } catch (IOException ex) {
            throw new MideRioException("Cannot open " + resourceName + " (port " + port + ")", ex);
        }
    }

    /** Sends the command, then waits for *OPC? so that the instrument has done it, as a VISA write does. */
    public void write(String cmd) throws MideRioException {
        sendAndReceiveString(cmd.strip() + "\n*OPC?");
    }

    public String sendAndReceiveString(String query) throws MideRioException {
        if (socket.isClosed()) throw new MideRioException(RESOURCE_NAME + " is closed");
        out.println(query.strip());
        try {
            String reply = in.readLine();
            if (reply == null) throw new MideRioException(RESOURCE_NAME + " closed the link");
            return reply;
        } catch (IOException ex) {
            throw new MideRioException("No reply from " + RESOURCE_NAME + " to " + query.strip(), ex);
        }
    }

    public void close() throws MideRioException {
        try {
            socket.close();
        } catch (IOException ex) {
            throw new MideRioException("Close of " + RESOURCE_NAME + " failed", ex);
        }
    }
}
