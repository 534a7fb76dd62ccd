/*
 * Tests XModem.sendFile against a receiver, written here, that plays the bootloader on another
 * thread over a pair of pipes. receive checks each frame's block number, its complement and its
 * CRC or checksum, and collects the 128-byte payloads. An assertion failing inside it reaches the
 * test through FutureTask.get. The cases cover CRC mode with padding, checksum mode with one
 * resent block, and the error paths.
 */
package PeldaLor.Common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XModemTest {
    @TempDir Path dir;

    // Plays the bootloader: starts with 'C' or NAK, checks each block, NAKs the first one once if asked.
    static byte[] receive(InputStream in, OutputStream out, int start, boolean nak_first) throws IOException {
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        out.write(start);
        int expect = 1;
        // Frames begin with SOH (0x01); EOT (0x04) ends the loop and gets the final ACK below.
        for (int b; (b = in.read()) != 0x04; ) {
            assertEquals(0x01, b);
            // Block number, complement and 128 data bytes, then a two-byte CRC in 'C' mode or a
            // one-byte sum otherwise: 132 or 131 bytes.
            byte[] p = in.readNBytes(start == 'C' ? 132 : 131);
            assertEquals(expect, p[0] & 0xFF);
            assertEquals(0xFF - expect, p[1] & 0xFF);
            byte[] blk = Arrays.copyOfRange(p, 2, 130);
            int crc = 0, sum = 0;
            for (byte x : blk) {
                sum += x & 0xFF;
                crc ^= (x & 0xFF) << 8;
                // CRC-16 with polynomial 0x1021, initial value 0, most significant bit first, as
                // XModem-CRC defines it.
                for (int k = 0; k < 8; k++) crc = ((crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1) & 0xFFFF;
            }
            if (start == 'C') assertEquals(crc, (p[130] & 0xFF) << 8 | (p[131] & 0xFF));
            else assertEquals(sum & 0xFF, p[130] & 0xFF);
            // A NAK (0x15) without advancing expect requires the sender to resend the same block.
            if (nak_first) { nak_first = false; out.write(0x15); continue; }
            got.write(blk);
            expect++;
            out.write(0x06);
        }
        out.write(0x06);
        return got.toByteArray();
    }

    byte[] transfer(int start, boolean nak_first, byte[] data) throws Exception {
        PipedInputStream to_rx = new PipedInputStream(), to_tx = new PipedInputStream();
        OutputStream tx = new PipedOutputStream(to_rx), rx = new PipedOutputStream(to_tx);
        // The receiver gets its own thread because piped streams block until the other side reads
        // or writes.
        FutureTask<byte[]> task = new FutureTask<>(() -> receive(to_rx, rx, start, nak_first));
        new Thread(task).start();
        File f = dir.resolve("fw.bin").toFile();
        java.nio.file.Files.write(f.toPath(), data);
        new XModem(to_tx, tx).sendFile(f.toString());
        return task.get();
    }

    @Test
    void crcBlocksArePaddedAndEndWithEot() throws Exception {
        byte[] data = new byte[200];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        byte[] got = transfer('C', false, data);
        // 200 bytes need two 128-byte blocks, so the last 56 bytes must be the 0x1A padding.
        assertEquals(256, got.length);
        assertArrayEquals(data, Arrays.copyOf(got, 200));
        for (int i = 200; i < 256; i++) assertEquals(0x1A, got[i]);
    }

    @Test
    void checksumStartAndBlockSentAgainOnNak() throws Exception {
        byte[] data = "firmware".getBytes();
        assertArrayEquals(data, Arrays.copyOf(transfer(0x15, true, data), data.length));
    }

    @Test
    void cancelAndMissingFileThrow() throws Exception {
        assertThrows(IOException.class, () -> new XModem(null, null).sendFile(dir.resolve("none.bin").toString()));
        assertThrows(IOException.class, () -> new XModem(null, null).sendFile(null));
        File f = dir.resolve("a.bin").toFile();
        java.nio.file.Files.write(f.toPath(), new byte[10]);
        // 'C' followed by CAN (0x18) must make the sender abort with IOException.
        assertThrows(IOException.class, () -> new XModem(new ByteArrayInputStream(new byte[] {'C', 0x18}), new ByteArrayOutputStream()).sendFile(f.toString()));
    }
}
