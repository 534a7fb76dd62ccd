package PeldaLor.Common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Paths;

/**
 * Sending side of XModem (128-byte blocks) that pushes a file to the MCU's bootloader.
 * The receiver picks the check: 'C' for CRC-16, NAK for the one-byte checksum.
 * Every wait has its own time limit, and any failure throws.
 */
public class XModem
{
    private static final byte SOH = 0x01;
    private static final byte EOT = 0x04;
    private static final byte ACK = 0x06;
    private static final byte NAK = 0x15;
    private static final byte CAN = 0x18;
    private static final byte CRC = 'C';
    private static final byte PAD = 0x1A;
    private static final int BLOCK_SIZE = 128;
    private static final int MAX_RETRIES = 10;
    private static final long START_TIMEOUT_MS = 60000;
    private static final long REPLY_TIMEOUT_MS = 10000;

    private final InputStream tIn;
    private final OutputStream tOut;

    public XModem(InputStream in, OutputStream out)
    {
        tIn = in;
        tOut = out;
    }

    public void sendFile(String path) throws IOException
    {
        if (path == null)
            throw new IOException("XModem: no file to send");
        byte[] data = java.nio.file.Files.readAllBytes(Paths.get(path));

        int start = ReadReply(START_TIMEOUT_MS, CRC, NAK);
        if (start < 0)
            throw new IOException("XModem: the receiver did not start");
        boolean use_crc = (start == CRC);
        int check_len = use_crc ? 2 : 1;

        for (int blk = 0; blk * BLOCK_SIZE < data.length; ++blk) {
            byte[] packet = new byte[3 + BLOCK_SIZE + check_len];
            packet[0] = SOH;
            packet[1] = (byte)(blk + 1);
            packet[2] = (byte)~(blk + 1);
            byte[] block = new byte[BLOCK_SIZE];
            java.util.Arrays.fill(block, PAD);
            System.arraycopy(data, blk * BLOCK_SIZE, block, 0, Math.min(BLOCK_SIZE, data.length - blk * BLOCK_SIZE));
            System.arraycopy(block, 0, packet, 3, BLOCK_SIZE);
            if (use_crc) {
                int crc = Utils.CalculateCRC16(block, 0);
                packet[3 + BLOCK_SIZE] = (byte)(crc >> 8);
                packet[4 + BLOCK_SIZE] = (byte)crc;
            } else {
                int sum = 0;
                for (byte b : block) sum += (b & 0xFF);
                packet[3 + BLOCK_SIZE] = (byte)sum;
            }
            SendUntilAck(packet, "block " + (blk + 1));
        }
        SendUntilAck(new byte[] { EOT }, "EOT");
    }

    // Sends the bytes again on NAK or silence, until the receiver ACKs them.
    private void SendUntilAck(byte[] packet, String what) throws IOException
    {
        for (int retry = 0; retry < MAX_RETRIES; ++retry) {
            tOut.write(packet);
            tOut.flush();
            if (ReadReply(REPLY_TIMEOUT_MS, ACK, NAK) == ACK)
                return;
        }
        throw new IOException("XModem: too many retries on " + what);
    }

    // Waits for one of the two expected bytes, skipping others, and returns -1 on timeout.
    // CAN from the receiver throws.
    private int ReadReply(long timeout_ms, byte first, byte second) throws IOException
    {
        long deadline = System.currentTimeMillis() + timeout_ms;
        while (System.currentTimeMillis() < deadline) {
            if (tIn.available() <= 0) {
                Utils.Wait(10);
                continue;
            }
            int b = tIn.read();
            if (b == CAN)
                throw new IOException("XModem: cancelled by the receiver");
            if (b == first || b == second)
                return b;
        }
        return -1;
    }
}
