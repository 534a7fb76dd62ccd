// Stand-in for the USB-HID dongle and its server program IsilHIDInterop.exe (see the class comment).
package hid;

import PeldaLor.MCUComm.SiliconLabs.HIDDongle.HIDDongle_USBHID.Shared.ePROTOCOL;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;

/**
 * Stand-in for the USB-HID dongle and its server program IsilHIDInterop.exe (no dongle here).
 * HIDDongle_USBHID launches it through data/HIDDongle/IsilHIDInterop.exe and talks to it on
 * 127.0.0.1:1234, one text line per message: the protocol elements in ePROTOCOL order (each echoed
 * back), an init line, then commands "cmd,count,mode,args..." in hex answered "cmd,status,values...".
 * The dongle's GPIO pin levels, its GPIO/I2C settings and the register memory of every I2C device
 * address are kept in memory while it runs. "Exit", or the end of a client's connection, stops it.
 */
public class IsilHIDInterop
{
    private static final String SEP = ",";
    private static final String DLL_VERSION = "none (stand-in)";
    private static final String SERVER_VERSION = "stand-in 1.0";

    private static final HashMap<Integer, Integer> vPinLevels = new HashMap<>();             // port<<8|pin -> level
    private static final HashMap<Integer, HashMap<Integer, Long>> vRegisters = new HashMap<>(); // 7-bit address -> register -> value
    private static final HashMap<Integer, Integer> vConfigs = new HashMap<>();               // parameter id -> value

    public static void main(String[] args) throws Exception
    {
        for (ePROTOCOL p : new ePROTOCOL[]{ePROTOCOL.ePARAM_GPIO_P1_CONF, ePROTOCOL.ePARAM_GPIO_P2_CONF, ePROTOCOL.ePARAM_GPIO_WEAK_PUDIS,
                ePROTOCOL.ePARAM_I2C_READ_START_TYPE, ePROTOCOL.ePARAM_I2C_PSEUDO_RANDOM_READ, ePROTOCOL.ePARAM_I2C_EXT_HOLD, ePROTOCOL.eSUB_PARAM_I2C_FREQ_MSB})
            vConfigs.put(p.ordinal(), 0);
        vConfigs.put(ePROTOCOL.eSUB_PARAM_I2C_FREQ_LSB.ordinal(), 100); // 100 kHz

        ServerSocket server = null;
        // An earlier server that was just told to exit may still hold the port for a moment
        for (int i = 0; server == null; i++)
        {
            try { server = new ServerSocket(1234, 5, InetAddress.getByName("127.0.0.1")); }
            catch (Exception e) { if (i >= 20) throw e; Thread.sleep(250); }
        }
        while (true)
        {
            Socket client = server.accept();
            new Thread(() -> serve(client)).start();
        }
    }

    private static void serve(Socket client)
    {
        try
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
            PrintWriter out = new PrintWriter(client.getOutputStream(), true);
            for (ePROTOCOL p : ePROTOCOL.values())
            {
                String element = element(p);
                out.println(element);
                String echo = in.readLine();
                if ("Exit".equals(echo)) System.exit(0);
                if (!element.equals(echo)) { client.close(); return; }
            }
            out.println(hex(ePROTOCOL.eMSG_INIT.ordinal()) + SEP + hex(ePROTOCOL.eSTATUS_HID_SUCCESS.ordinal()));

            for (String line; (line = in.readLine()) != null; )
            {
                if (line.equals("Exit")) break;
                out.println(line.equals(element(ePROTOCOL.eMSG_PING)) ? element(ePROTOCOL.eMSG_PONG) : reply(line));
            }
        }
        catch (Exception e)
        {
            // a broken connection ends the server as well
        }
        System.exit(0);
    }

    private static String element(ePROTOCOL p)
    {
        return (p == ePROTOCOL.eMSG_SEPARATOR) ? SEP : p.name();
    }

    private static String hex(int value)
    {
        return String.format("%02x", value & 0xFF);
    }

    private static synchronized String reply(String line)
    {
        String[] f = line.split(SEP);
        int[] a = new int[f.length - 1]; // a[0] count, a[1] mode, then the command's arguments
        for (int i = 0; i < a.length; i++) a[i] = Integer.parseInt(f[i + 1], 16);
        int cmd = Integer.parseInt(f[0], 16);
        ePROTOCOL command = (cmd < ePROTOCOL.values().length) ? ePROTOCOL.values()[cmd] : ePROTOCOL.eUNKNOWN;
        StringBuilder r = new StringBuilder(hex(cmd));

        switch (command)
        {
            case eCMD_GET_DLL_VERSION:
                return r.append(SEP).append(DLL_VERSION).toString();

            case eCMD_GET_SERVER_VERSION:
                return r.append(SEP).append(SERVER_VERSION).toString();

            case eCMD_GET_GPIO_CONFIG:
            case eCMD_GET_I2C_CONFIG:
                StringBuilder values = new StringBuilder();
                for (int i = 2; i < a.length; i++)
                {
                    if (!vConfigs.containsKey(a[i])) return status(r, ePROTOCOL.eSTATUS_API_ERROR).toString();
                    values.append(SEP).append(hex(vConfigs.get(a[i])));
                }
                return status(r, ePROTOCOL.eSTATUS_HID_SUCCESS).append(values).toString();

            case eCMD_SET_GPIO_CONFIG:
            case eCMD_SET_I2C_CONFIG:
                for (int i = 2; i + 1 < a.length; i += 2)
                    if (!vConfigs.containsKey(a[i])) return status(r, ePROTOCOL.eSTATUS_API_ERROR).toString();
                for (int i = 2; i + 1 < a.length; i += 2) vConfigs.put(a[i], a[i + 1]);
                return status(r, ePROTOCOL.eSTATUS_HID_SUCCESS).toString();

            case eCMD_READ_GPIO: // count, mode, port, first pin, pin count
                status(r, ePROTOCOL.eSTATUS_HID_SUCCESS);
                for (int i = 0; i < a[4]; i++) r.append(SEP).append(hex(vPinLevels.getOrDefault((a[2] << 8) | (a[3] + i), 1)));
                return r.toString();

            case eCMD_WRITE_GPIO: // count, mode, port, first pin, pin count, levels
                for (int i = 0; i < a[4] && 5 + i < a.length; i++) vPinLevels.put((a[2] << 8) | (a[3] + i), a[5 + i]);
                return status(r, ePROTOCOL.eSTATUS_HID_SUCCESS).toString();

            case eCMD_READ_I2C:  // count, mode, address+R, register, bit offset, bit width, register bytes
            case eCMD_WRITE_I2C: // ... and the field's bytes (little-endian)
                HashMap<Integer, Long> regs = vRegisters.computeIfAbsent(a[2] >> 1, k -> new HashMap<>());
                int reg_bits = 8 * Math.max(1, a[6]);
                byte[] field = new byte[(a[5] + 7) / 8];
                for (int b = 0; b < a[5]; b++)
                {
                    int reg = a[3] + (a[4] + b) / reg_bits;
                    int bit = (a[4] + b) % reg_bits;
                    long value = regs.getOrDefault(reg, 0L);
                    if (command == ePROTOCOL.eCMD_READ_I2C)
                        field[b / 8] |= (byte)(((value >> bit) & 1) << (b % 8));
                    else if (7 + b / 8 < a.length)
                        regs.put(reg, (value & ~(1L << bit)) | ((long)((a[7 + b / 8] >> (b % 8)) & 1) << bit));
                }
                status(r, ePROTOCOL.eSTATUS_HID_SUCCESS);
                if (command == ePROTOCOL.eCMD_READ_I2C) for (byte v : field) r.append(SEP).append(hex(v));
                return r.toString();

            default:
                return status(r, ePROTOCOL.eSTATUS_API_ERROR).toString();
        }
    }

    private static StringBuilder status(StringBuilder r, ePROTOCOL status)
    {
        return r.append(SEP).append(hex(status.ordinal()));
    }
}
