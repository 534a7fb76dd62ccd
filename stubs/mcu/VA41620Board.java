// Stand-in for the VA41620 MCU evaluation board (see the class comment).
package mcu;

import com.fazecast.jSerialComm.SerialPort;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the VA41620 MCU evaluation board (its firmware and XModem bootloader) that
 * PeldaLor's VA41620_UART drives over a serial line. It serves one end of a socat pty pair while
 * the program opens the other end ("COM3", or a /dev/ttyUSB* link for the GUI), and answers the
 * binary protocol: GPIO levels and I2C register memory are kept, StartCapture/GetSamples send
 * samples made as DeviceEvalSim makes them, GetFWVersion sends one line, and UpdateFirmware
 * receives an XModem (CRC) image and keeps it, so the version line shows the new image and when
 * it came.
 *
 * Start: java mcu.VA41620Board PATH_OF_ITS_PTY_END
 */
public class VA41620Board {
    static final int SOH = 0x01, EOT = 0x04, ACK = 0x06, NAK = 0x15, CAN = 0x18;
    static final int FIFO_ROUNDS = 256;

    static SerialPort port;
    static int pending = -1;
    static final Map<Integer, Byte> pins = new HashMap<>();   // port << 8 | pin
    static final Map<Integer, Byte> regs = new HashMap<>();   // device << 16 | register << 2 | byte
    static byte[] image = null;
    static String built = now();
    static boolean capturing = false;
    static long rate = 100, bits = 14, app_id = 0, last_ms;
    static final Random rand = new Random();

    public static void main(String[] args) {
        port = SerialPort.getCommPort(args[0]);
        if (!port.openPort()) {
            System.err.println("Cannot open " + args[0]);
            System.exit(1);
        }
        port.setComPortParameters(115200, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
        System.out.println("VA41620 board stand-in on " + args[0]);
        while (true) {
            byte[] h = new byte[8];
            for (int i = 0; i < h.length; i++)
                h[i] = (byte) next(0);
            serve(h);
        }
    }

    static void serve(byte[] h) {
        int id = h[0] & 0x3F, dev = h[2] & 0xFF, reg = h[3] & 0xFF;
        int off = h[4] & 0xFF, w = h[5] & 0xFF, rb = h[6] & 0xFF, len = h[7] & 0xFF;
        if ((h[0] & 0xC0) == 0x80) {
            command(id, len);
            return;
        }
        switch (h[0] & 0xFF) {
            case 0x00: { // GPIO write: port, first pin, count, then one level per pin
                byte[] d = read(len, 500);
                for (int i = 0; i < d.length; i++)
                    pins.put(dev << 8 | (reg + i), d[i]);
                System.out.println("GPIO write port " + dev + " pin " + reg + " <- " + Arrays.toString(d));
                break;
            }
            case 0x40: { // GPIO read of h[4] pins: byte j is the level of pin + j
                byte[] d = new byte[off];
                for (int j = 0; j < d.length; j++)
                    d[j] = pins.getOrDefault(dev << 8 | (reg + j), (byte) 0);
                port.writeBytes(d, d.length);
                System.out.println("GPIO read  port " + dev + " pin " + reg + " -> " + Arrays.toString(d));
                break;
            }
            case 0x01: { // I2C write: only the bits off..off+w-1 of the register bytes change
                byte[] d = read(len, 500);
                for (int k = off; k < off + w && k / 8 < d.length; k++) {
                    int key = key(dev, reg, rb, k / 8), bit = 1 << (k % 8);
                    int old = regs.getOrDefault(key, (byte) 0);
                    regs.put(key, (byte) ((d[k / 8] & bit) != 0 ? old | bit : old & ~bit));
                }
                System.out.println(String.format("I2C  write dev 0x%02X reg 0x%02X off %d width %d <- %s", dev, reg, off, w, hex(d)));
                break;
            }
            case 0x41: { // I2C read: the whole registers that hold off..off+w-1
                byte[] d = new byte[(off + w + 8 * rb - 1) / (8 * rb) * rb];
                for (int i = 0; i < d.length; i++)
                    d[i] = regs.getOrDefault(key(dev, reg, rb, i), (byte) 0);
                port.writeBytes(d, d.length);
                System.out.println(String.format("I2C  read  dev 0x%02X reg 0x%02X off %d width %d -> %s", dev, reg, off, w, hex(d)));
                break;
            }
            default:
                System.out.println("Ignored header " + hex(h));
                break;
        }
    }

    static void command(int id, int len) {
        switch (id) {
            case 0: { // StartCapture: "id 00 v0..v5" per parameter, 6-byte little-endian values
                byte[] p = read(len, 200);
                for (int i = 0; i + 8 <= p.length; i += 8) {
                    long v = 0;
                    for (int b = 7; b >= 2; b--)
                        v = v << 8 | (p[i + b] & 0xFF);
                    if (p[i] == 3) rate = v;
                    if (p[i] == 5) bits = v;
                    if (p[i] == 8) app_id = v;
                }
                capturing = true;
                last_ms = System.currentTimeMillis();
                System.out.println("StartCapture rate " + rate + " Hz, " + bits + " bits, application " + app_id);
                break;
            }
            case 1:
                capturing = false;
                System.out.println("StopCapture");
                break;
            case 2: { // GetSamples: one burst of the rounds due since the last call, channels interleaved
                if (!capturing)
                    break;
                long now = System.currentTimeMillis();
                long rounds = Math.max(1, Math.min(FIFO_ROUNDS, rate * (now - last_ms) / 1000));
                last_ms = now;
                int channels = app_id == 1 ? 17 : app_id == 2 ? 10 : 1;
                int bytes = (int) (bits + 7) / 8;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (long i = 0; i < rounds * channels; i++) {
                    int v = (1 << (bits - 1)) + rand.nextInt(512);
                    for (int j = 0; j < bytes; j++)
                        out.write(v >> (8 * j));
                }
                port.writeBytes(out.toByteArray(), out.size());
                System.out.println("GetSamples " + rounds + " x " + channels + " samples");
                break;
            }
            case 3:
                // "version-build time", as the GUI splits it at the first '-'
                line((image == null ? "VA41620 FW 1.0" : String.format("FW image %d bytes CRC %04X", image.length, crc16(image, 0, image.length))) + "-" + built);
                break;
            case 4:
                update();
                break;
            default:
                System.out.println("Ignored command " + id);
                break;
        }
    }

    // XModem receiver (CRC, 128-byte blocks); a header instead of a first block ends it quietly.
    static void update() {
        ByteArrayOutputStream img = new ByteArrayOutputStream();
        int expect = 1, errors = 0;
        write(new byte[] { 'C' });
        System.out.println("UpdateFirmware: waiting for XModem blocks");
        while (errors < 10) {
            int b = next(expect == 1 ? 0 : 10000);
            if (b == EOT) {
                write(new byte[] { ACK });
                byte[] d = img.toByteArray();
                int n = d.length;
                while (n > 0 && d[n - 1] == 0x1A)
                    n--;
                image = Arrays.copyOf(d, n);
                built = now();
                System.out.println("UpdateFirmware: image of " + n + " bytes kept");
                line("SUCCESS");
                return;
            }
            if (b == CAN || (expect == 1 && b != SOH)) {
                pending = (b == CAN) ? -1 : b;
                System.out.println("UpdateFirmware: no transfer");
                return;
            }
            byte[] blk = (b == SOH) ? read(132, 1000) : new byte[0];
            if (blk.length == 132 && (blk[0] & 0xFF) == (~blk[1] & 0xFF)
                    && crc16(blk, 2, 128) == ((blk[130] & 0xFF) << 8 | (blk[131] & 0xFF))) {
                if ((blk[0] & 0xFF) == (expect & 0xFF)) {
                    img.write(blk, 2, 128);
                    expect++;
                }
                write(new byte[] { ACK });
            } else {
                errors++;
                read(1024, 100);
                write(new byte[] { NAK });
            }
        }
        System.out.println("UpdateFirmware: too many errors");
    }

    static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    static int key(int dev, int reg, int rb, int i) {
        return dev << 16 | (reg + i / rb) << 2 | (i % rb);
    }

    static int crc16(byte[] d, int from, int n) {
        int crc = 0;
        for (int i = from; i < from + n; i++) {
            crc ^= (d[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++)
                crc = ((crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1) & 0xFFFF;
        }
        return crc;
    }

    // One byte, or -1 after timeout_ms (0 waits for ever).
    static int next(int timeout_ms) {
        if (pending >= 0) {
            int b = pending;
            pending = -1;
            return b;
        }
        byte[] b = read(1, timeout_ms);
        return b.length == 1 ? b[0] & 0xFF : -1;
    }

    static byte[] read(int n, int timeout_ms) {
        port.setComPortTimeouts(SerialPort.TIMEOUT_READ_BLOCKING, timeout_ms, 0);
        byte[] b = new byte[n];
        int got = port.readBytes(b, n);
        if (got < 0) {
            System.out.println("Link closed");
            System.exit(0);
        }
        return Arrays.copyOf(b, got);
    }

    static void write(byte[] b) {
        port.writeBytes(b, b.length);
    }

    static void line(String s) {
        write((s + "\n").getBytes());
        System.out.println("Sent line: " + s);
    }

    static String hex(byte[] d) {
        StringBuilder s = new StringBuilder();
        for (byte b : d)
            s.append(String.format("%02X ", b));
        return s.toString().trim();
    }
}
