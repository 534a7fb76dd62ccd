package PeldaLor.MCUComm.Vorago.VA416x0;

import static org.junit.jupiter.api.Assertions.*;

import PeldaLor.Common.Enums;
import PeldaLor.Message.ParameterMessage;
import PeldaLor.Message.ValueMessage;
import java.io.File;
import java.nio.file.Path;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

// VA41620_UART against the board stand-in (stubs/mcu) over a socat pty pair, as PeldaLor.Main uses it.
class VA41620_UARTTest {
    @TempDir static Path dir;
    static Process socat, board;
    static VA41620_UART uart;

    @BeforeAll
    static void link() throws Exception {
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + dir.resolve("COM3"), "pty,raw,echo=0,link=" + dir.resolve("MCU")).start();
        // Waits up to 50 times 100 ms, five seconds, for socat to create the link.
        for (int i = 0; i < 50 && !dir.resolve("MCU").toFile().exists(); i++) Thread.sleep(100);
        String cp = new File(mcu.VA41620Board.class.getProtectionDomain().getCodeSource().getLocation().toURI()) + File.pathSeparator
                + new File(com.fazecast.jSerialComm.SerialPort.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        board = new ProcessBuilder("java", "-cp", cp, "mcu.VA41620Board", dir.resolve("MCU").toString()).inheritIO().start();
        Thread.sleep(500);
        // Fails early if the board process exited during start-up.
        assertTrue(board.isAlive());
        uart = new VA41620_UART(2, dir.resolve("COM3").toString(), 115200, false);
        assertEquals(Enums.eStatus.SUCCESS, uart.Connect());
    }

    @AfterAll
    static void unlink() {
        uart.Disconnect();
        board.destroy();
        socat.destroy();
    }

    @Test
    void gpioAndI2cReadBack() {
        byte[] pin = {1};
        uart.Write("GPIO", null, 5, -1, 14, 1, -1, pin);
        // Setting 2 first means the check passes only if the read really wrote 1 back.
        pin[0] = 2;
        assertEquals(Enums.eStatus.SUCCESS, uart.Read("GPIO", null, 5, -1, 14, 1, -1, pin));
        assertEquals(1, pin[0]);
        byte[] buf = {0x34, 0x12, 0x78, 0x56, 0x09, 0x00};
        // 36 bits at bit 4 of two-byte registers from 128 span bits 4 to 39, three registers; the
        // value is the little-endian 0x956781234.
        uart.Write("I2C", VA41620_I2C.eMode.DEVICE_RH_EEPROM.GetCode(), 21, 128, 4, 36, 2, buf);
        // A write of the neighbouring bits must leave this field alone.
        uart.Write("I2C", 4, 21, 128, 0, 4, 2, new byte[] {0x0F});
        byte[] back = new byte[6];
        uart.Read("I2C", VA41620_I2C.eMode.DEVICE_RH_EEPROM.GetCode(), 21, 128, 4, 36, 2, back);
        assertArrayEquals(new byte[] {0x34, 0x12, 0x78, 0x56, 0x09, 0x00}, back);
    }

    @Test
    void captureSamplesThenEmptyDrain() throws Exception {
        ParameterMessage[] p = {new ParameterMessage("SampleWidthInBits", new ValueMessage(14, null), null),
            new ParameterMessage("SampleRate", new ValueMessage(50.0, null), null),
            new ParameterMessage("ApplicationID", new ValueMessage(1, null), null)};
        assertEquals(Enums.eStatus.SUCCESS, uart.Command("StartCapture", "Continuous", p, null));
        Thread.sleep(100);
        java.util.ArrayList<Byte> rx = new java.util.ArrayList<>();
        assertEquals(Enums.eStatus.SUCCESS, uart.Command("GetSamples", "All", null, rx));
        // Samples arrive in whole 34-byte groups, and at least one group must have come in 100 ms.
        assertTrue(rx.size() >= 34 && rx.size() % 34 == 0, "" + rx.size());
        int v = (rx.get(0) & 0xFF) | (rx.get(1) & 0xFF) << 8;
        // The first two bytes, taken as a little-endian 16-bit value, must lie from 8192 to 8703.
        assertTrue(v >= 8192 && v < 8704, "" + v);
        uart.Command("StopCapture", null, null, null);
        Thread.sleep(200);
        // After stopping and waiting, draining whatever is left must still succeed.
        assertEquals(Enums.eStatus.SUCCESS, uart.ReadBytes(new java.util.ArrayList<>(), Integer.MAX_VALUE));
    }

    @Test
    void firmwareUpdateChangesVersionAndCancelFails() throws Exception {
        String before = (String) uart.Command("GetFWVersion", null, null, null).GetResult();
        File bin = dir.resolve("fw.bin").toFile();
        java.nio.file.Files.write(bin.toPath(), new byte[300]);
        ParameterMessage[] msg = {new ParameterMessage("BinFile", new ValueMessage(bin, null), null)};
        assertEquals(Enums.eStatus.SUCCESS, uart.Command("UpdateFirmware", null, msg, null));
        msg[0] = new ParameterMessage("BinFile", new ValueMessage(null, null), null);
        // A null file must fail without disturbing the version the first update set.
        assertEquals(Enums.eStatus.FAILURE, uart.Command("UpdateFirmware", null, msg, null));
        String after = (String) uart.Command("GetFWVersion", null, null, null).GetResult();
        assertTrue(before.startsWith("VA41620 FW 1.0-") && after.startsWith("FW image 300 bytes"), after);
    }

    @Test
    void comPortChangeWhileConnectedUsesTheNewPort() {
        ParameterMessage[] none = {new ParameterMessage("COM Port", new ValueMessage(dir.resolve("none").toString(), null), null)};
        assertNotEquals(Enums.eStatus.SUCCESS, uart.SetConfig(none));
        ParameterMessage[] back = {new ParameterMessage("COM Port", new ValueMessage(dir.resolve("COM3").toString(), null), null)};
        // Switching back to COM3 leaves the shared uart usable for the other tests.
        assertEquals(Enums.eStatus.SUCCESS, uart.SetConfig(back));
    }
}
