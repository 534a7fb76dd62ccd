package PeldaLor.MCUComm.SiliconLabs.HIDDongle;

import static org.junit.jupiter.api.Assertions.*;

import PeldaLor.Common.Enums.eStatus;
import PeldaLor.Message.ParameterMessage;
import PeldaLor.Message.ValueMessage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

// Runs against the dongle stand-in that the client itself launches from data/HIDDongle/.
class HIDDongle_USBHIDTest {
    @Test
    @Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD) // an error dialog would block
    void dongleTraffic() {
        HIDDongle_USBHID hid = new HIDDongle_USBHID("data/HIDDongle/");
        try {
            assertTrue(hid.IsConnected());
            assertEquals(eStatus.SUCCESS, hid.Connect()); // already connected: PING/PONG

            // Levels for pins 0 to 7 of port 1; got starts as zeros, so the read must fill it for
            // the comparison to pass.
            byte[] levels = {1, 0, 1, 1, 0, 0, 0, 0}, got = new byte[8];
            assertEquals(eStatus.SUCCESS, hid.Write("GPIO", null, 1, -1, 0, 8, -1, levels));
            assertEquals(eStatus.SUCCESS, hid.Read("GPIO", null, 1, -1, 0, 8, -1, got));
            assertArrayEquals(levels, got);

            // a 12-bit field at bit 4 of 1-byte registers 0x10/0x11, then the two whole registers
            assertEquals(eStatus.SUCCESS, hid.Write("I2C", null, 0x50, 0x10, 4, 12, 1, new byte[]{0x34, 0x0A}));
            byte[] both = new byte[2];
            assertEquals(eStatus.SUCCESS, hid.Read("I2C", null, 0x50, 0x10, 0, 16, 1, both));
            // The field is the little-endian value 0xA34; moved up four bits it gives 0xA340,
            // stored as 0x40 at 0x10 and 0xA3 at 0x11, with bits 0 to 3 of 0x10 read as zero.
            assertArrayEquals(new byte[]{0x40, (byte)0xA3}, both);

            ParameterMessage freq = new ParameterMessage(HIDDongle_USBHID.Command.ParamMsg.I2C_FREQ, new ValueMessage(400, null), null);
            ParameterMessage start = new ParameterMessage(HIDDongle_USBHID.Command.ParamMsg.I2C_READ_START_TYPE, new ValueMessage(1, null), null);
            assertEquals(eStatus.SUCCESS, hid.Command(HIDDongle_USBHID.Command.SET_I2C_CONFIG, null, new ParameterMessage[]{freq, start}, null));
            ParameterMessage[] get = {new ParameterMessage(HIDDongle_USBHID.Command.ParamMsg.I2C_FREQ, null, null),
                    new ParameterMessage(HIDDongle_USBHID.Command.ParamMsg.I2C_READ_START_TYPE, null, null)};
            // The GET command fills in the Data of each message passed, which is then checked
            // against the values set above.
            assertEquals(eStatus.SUCCESS, hid.Command(HIDDongle_USBHID.Command.GET_I2C_CONFIG, null, get, null));
            assertEquals(400, get[0].Data.Value);
            assertEquals(1, get[1].Data.Value);

            assertFalse(((String) hid.Command(HIDDongle_USBHID.Command.GET_SERVER_INFO, null, null, null).GetResult()).isBlank());
        } finally {
            assertEquals(eStatus.SUCCESS, hid.Disconnect()); // the stand-in exits on "Exit"
        }
    }
}
