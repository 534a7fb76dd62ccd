/*
 * Checks the ITC121212 feature control in simulation mode. BenchSimulator serves the supply and
 * SMU, and the test's own memory answers every I2C transfer of the board's UART link. startBench
 * rewrites the bench file once with free ports and points miderio.bench at it. setUp then builds a
 * new evaluation board for each test and swaps in a UART interface whose I2C reads and writes go
 * to regs; each word written to register 0x97 is also logged in eeTest. Tests drive features by
 * writing parameters and invoking command callbacks through run, then inspect regs, eeTest and the
 * feature control's testElements.
 */
package fenviRa.devices.ITC121212;

import static org.junit.jupiter.api.Assertions.*;

import PeldaLor.Common.Enums;
import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.devices.Command;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.GlobalSettings;
import bench.BenchSimulator;
import fenviRa.devices.IFFeatureControl.IFFeatureDef;
import fenviRa.devices.IFFeatureControl.IFParameterDef;
import fenviRa.devices.IFRegisterControl;
import fenviRa.devices.ITC121212.ITC121212FeatureCtrlIF.TestElement;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// ITC121212 in its own simulation (GPIO), with the board's UART answering I2C from a register memory,
// and its supply and SMU on the bench simulator (stubs/bench/itc121212.txt on free ports).
class ITC121212FeatureCtrlIFTest {
    @BeforeAll
    static void startBench() throws Exception {
        List<String> out = new ArrayList<>();
        for (String l : Files.readAllLines(Path.of("stubs/bench/itc121212.txt"))) {
            String[] f = l.split(" ", 3);
            // Each non-comment line keeps its first field and its rest (split limit 3 leaves the
            // third field whole) but gets a free port. A ServerSocket bound to port 0 is opened
            // only to read the port the system picks, and try-with-resources closes it again so
            // the simulator can bind that port.
            if (!l.startsWith("#")) try (ServerSocket s = new ServerSocket(0)) { f[1] = "" + s.getLocalPort(); }
            out.add(String.join(" ", f));
        }
        // The rewritten file is served first and only then named in miderio.bench, so code reading
        // that property finds ports the simulator already listens on.
        Path bench = Files.write(Files.createTempFile("itc-bench", ".txt"), out);
        BenchSimulator.serve(bench);
        System.setProperty("miderio.bench", bench.toString());
    }

    ITC121212Eval eval;
    /**
     * I2C register memory keyed by device << 8 | register; for example, device 0x15, register 0x8F
     * gives key 0x158F. JUnit makes a new test instance per method, so this starts empty in every
     * test.
     */
    Map<Integer, byte[]> regs = new HashMap<>();
    /**
     * Each 16-bit word written to register 0x97, decoded little-endian: bytes {0x00, 0x40} give
     * 0x4000.
     */
    List<Integer> eeTest = new ArrayList<>();
    /**
     * When set, I2C reads still fill the buffer but report FAILURE.
     */
    boolean i2cFails = false;

    @BeforeEach
    void setUp() {
        eval = new ITC121212Eval(new GlobalSettings(null));
        eval.setIsSimMode(true);
        assertEquals(Enums.eStatus.SUCCESS, eval.initBoard());
        ITC121212MCUComm comm = (ITC121212MCUComm) eval.getBoard().getMCUComm();
        // Replaces the UART entry of the PC interface map with an anonymous subclass of the
        // simulated UART; transfers for any interface other than I2C go on to the inherited
        // methods.
        comm.getPCComms().put(Enums.ePCInterface.UART.toString(), comm.new IVoragoToPCUARTSim() {
            @Override public Enums.eStatus Read(String i, Object m, int dev, int reg, int off, int w, int rb, byte[] buf) {
                if (!i.equals("I2C")) return super.Read(i, m, dev, reg, off, w, rb, buf);
                // An unwritten register reads as rb zero bytes; the copy takes buf.length bytes,
                // so a stored array must be at least as long as the caller's buffer.
                System.arraycopy(regs.getOrDefault(dev << 8 | reg, new byte[rb]), 0, buf, 0, buf.length);
                return i2cFails ? Enums.eStatus.FAILURE : Enums.eStatus.SUCCESS;
            }
            @Override public Enums.eStatus Write(String i, Object m, int dev, int reg, int off, int w, int rb, byte[] buf) {
                if (!i.equals("I2C")) return super.Write(i, m, dev, reg, off, w, rb, buf);
                // Stores a copy so later changes to the caller's buffer don't alter the register.
                regs.put(dev << 8 | reg, buf.clone());
                if (reg == 0x97) eeTest.add((buf[0] & 0xFF) | (buf[1] & 0xFF) << 8);
                return Enums.eStatus.SUCCESS;
            }
        });
    }

    /**
     * Looks up the callback registered under the command name and invokes it with obj; an unknown
     * name makes get return null and the call throw NullPointerException.
     */
    Object run(IFFeatureDef f, String command, Object obj) {
        return f.getCommandCallbacks().get(command).getCommandCallback().runCallback(obj);
    }

    @Test
    void nonTTModeWriteThenReadOnlyTest() {
        ITC121212FeatureCtrlIF fc = (ITC121212FeatureCtrlIF) eval.getFeatureControlIF();
        ITC121212FeatureCtrlIF.NonTTModeTest f = (ITC121212FeatureCtrlIF.NonTTModeTest) fc.getIFFeature(GUICommonStrings.ITC121212_NonTTMode);
        assertEquals(CommonDefs.RETURN_VALUE.NORMAL, f.getParameterMap().get(f.STR_Select_Pattern).write_parameter(f.STR_Pattern_AllOnes, null));
        run(f, f.STR_Command_Write, null);
        // each row: erase (0x4000), end, program (0x8000), end
        assertEquals(List.of(0x4000, 0, 0x8000, 0, 0x4000, 0, 0x8000, 0, 0x4000, 0, 0x8000, 0, 0x4000, 0, 0x8000, 0), eeTest);
        assertArrayEquals(new byte[]{(byte) 0xff, (byte) 0xff}, regs.get(0x15 << 8 | 0x8F));

        // Starts the read-only run and gives it 300 ms before the same command stops it.
        run(f, f.STR_Read_Only_Start, null);
        Util.sleep(300);
        run(f, f.STR_Read_Only_Start, null); // same button, now labelled Stop
        // After stopping there is at least one test element, and each records the all-ones
        // reference with no errors.
        assertFalse(fc.testElements.isEmpty());
        for (TestElement e : fc.testElements) {
            assertEquals(0xffff, e.getRefPattern());
            assertEquals(0, e.getErrCount());
        }
    }

    @Test
    void ttModeStartStopReadsBankErrorCounts() {
        ITC121212FeatureCtrlIF fc = (ITC121212FeatureCtrlIF) eval.getFeatureControlIF();
        ITC121212FeatureCtrlIF.TTModeTest f = (ITC121212FeatureCtrlIF.TTModeTest) fc.getIFFeature(GUICommonStrings.ITC121212_TTMode);
        // Bank and pattern are set with setValue, whose result the test does not check.
        f.getParameterMap().get(f.STR_Select_Bank).setValue(f.STR_BankOnly_3);
        f.getParameterMap().get(f.STR_Select_Pattern).setValue(f.STR_Pattern_AllOnes);
        run(f, f.STR_Command_Start, null);
        assertArrayEquals(new byte[]{8, 0}, regs.get(0x15 << 8 | 0x98)); // TAMU_TEST: one bit per option, bank 3 is the fourth
        // Registers 0x94 and 0x96 of device 0x15 are preloaded before stopping; the little-endian
        // bytes {1, 1} read as 0x101, the third bank error count asserted after the stop.
        regs.put(0x15 << 8 | 0x94, new byte[]{3, 0});
        regs.put(0x15 << 8 | 0x96, new byte[]{1, 1});
        run(f, f.STR_Command_Start, null); // now labelled Stop
        // Stopping writes TAMU_TEST back to zero.
        assertArrayEquals(new byte[]{0, 0}, regs.get(0x15 << 8 | 0x98));
        assertArrayEquals(new int[]{3, 0, 0x101}, fc.testElements.get(0).getBankErrCounts());
        assertEquals(0xffff, f.elementTTMode.getRefPattern());
        // Clear runs last with no check on its result.
        run(f, f.STR_Command_Clear, null);
    }

    @Test
    void psConfigVoltageSurvivesPowerCycle() {
        ITC121212FeatureCtrlIF fc = (ITC121212FeatureCtrlIF) eval.getFeatureControlIF();
        // The parameter key is the AVCC label followed by " Val".
        IFParameterDef avcc = fc.getIFFeature(GUICommonStrings.ITC121212_PSConfig).getParameterMap().get(ITC121212Eval.STR_PS_AVCC + " Val");
        assertEquals(CommonDefs.RETURN_VALUE.NORMAL, avcc.write_parameter(3.3, "Volts"));
        assertEquals(CommonDefs.RETURN_VALUE.NORMAL, run(fc.getIFFeature(GUICommonStrings.ITC121212_PowerCycle), GUICommonStrings.Feature_Command_Execute, null));
        // The 3.3 V written before the power cycle must still read back in volts after it.
        assertEquals(3.3, avcc.read_parameter("Volts"));
    }

    @Test
    void iCellBeforeTestScansAllCellsWithTheSMU() {
        ITC121212FeatureCtrlIF fc = (ITC121212FeatureCtrlIF) eval.getFeatureControlIF();
        ITC121212FeatureCtrlIF.TTModeTest f = (ITC121212FeatureCtrlIF.TTModeTest) fc.getIFFeature(GUICommonStrings.ITC121212_TTMode);
        // The scan must return NORMAL and fill the before-test arrays up to at least cell index
        // 255.
        assertEquals(CommonDefs.RETURN_VALUE.NORMAL, run(f, f.STR_Command_ICELL_Before, null));
        assertEquals(5e-10, Double.parseDouble(f.elementTTMode.getICellBefore()[255]), 1e-12); // 5 V on the SMU's load
        // 5e-10 A on cell 255 is the SMU's 5 V across the simulator's 1e10 ohm B2902A load; the
        // reference current at index 0 reads 0.
        assertEquals(0, Double.parseDouble(f.elementTTMode.getIRefBefore()[0]));
        assertEquals(List.of(0x400, 0x800), eeTest.subList(0, 2)); // cell 0, then its reference
    }

    @Test
    void errorCountMarksEachFaultyRegisterOnce() {
        TestElement e = new TestElement(TestElement.Mode.NON_TTMODE_READ_ONLY.toString(), 0x5555);
        int[] v = new int[16];
        java.util.Arrays.fill(v, 0x5555);
        v[3] = 0x5556; // two bits off
        v[9] = 0x15555; // above the 16-bit width
        // All 16 readings match the 0x5555 reference except two. 0x5556 XOR 0x5555 is 0x0003, two
        // wrong bits. 0x15555 differs only in bit 16, outside the 16-bit width. So the count is 2,
        // and index 3 is the only faulty location recorded.
        assertEquals(2, e.GetErrorCount(0x5555, v, 16));
        assertEquals(1, e.getErrLocCnt());
        assertEquals(3, e.getErrLocs()[0]);
        // Saving an empty element list with false returns false.
        assertFalse(ITC121212FeatureCtrlIF.SaveNonTTModeTestElements(new ArrayList<>(), false));
    }

    @Test
    void registerWriteMasksAndFailuresKeepCache() {
        IFRegisterControl.IFDeviceDef dev = eval.getRegisterControlIF().getIFDevice("I2CBus:Commands");
        // 0x12345 goes to a 16-bit register: only 0x2345 reaches the device, as little-endian
        // bytes {0x45, 0x23}, and it reads back as the long 0x2345.
        assertEquals(CommonDefs.RETURN_VALUE.NORMAL, dev.getRegAccess().write_register_single("NVM_DATA1", 0x12345));
        assertArrayEquals(new byte[]{0x45, 0x23}, regs.get(0x15 << 8 | 0x80));
        assertEquals(0x2345L, dev.getRegAccess().read_register_single("NVM_DATA1"));
        // A name past the defined NVM_DATA registers gives EXCEPTION.
        assertEquals(CommonDefs.RETURN_VALUE.EXCEPTION, dev.getRegAccess().write_register_single("NVM_DATA17", 1));
        i2cFails = true;
        // Once I2C reads report failure, the read gives null while the command list keeps the last
        // good value 0x2345.
        assertNull(dev.getRegAccess().read_register_single("NVM_DATA1"));
        assertEquals(0x2345L, dev.getCommandList().get("NVM_DATA1").getValue());
    }

    @Test
    void smuCurrentReadsInMicroAndNanoAmps() {
        ITC121212FeatureCtrlIF fc = (ITC121212FeatureCtrlIF) eval.getFeatureControlIF();
        IFParameterDef amp = fc.getIFFeature(GUICommonStrings.ITC121212_PSConfig).getParameterMap().get(ITC121212Eval.STR_SMU_IICELL + " Amp");
        // The same current is read in three units; the uAmps and nAmps readings must equal the
        // amps reading scaled by 1e6 and 1e9.
        double a = (Double) amp.read_parameter("Amps");
        assertEquals(a * 1e6, (Double) amp.read_parameter("uAmps"), 1e-12);
        assertEquals(a * 1e9, (Double) amp.read_parameter("nAmps"), 1e-9);
    }

    @Test
    void hardwareModeAfterSimulationGetsTheBoardGpioBack(@org.junit.jupiter.api.io.TempDir Path dir) throws Exception {
        // socat joins two pseudo-terminals linked as USB and MCU in the temporary directory. The
        // test needs socat on the path and waits up to 50 × 100 ms for the MCU link to appear.
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + dir.resolve("USB"), "pty,raw,echo=0,link=" + dir.resolve("MCU")).start();
        for (int i = 0; i < 50 && !dir.resolve("MCU").toFile().exists(); i++) Thread.sleep(100);
        ITC121212MCUComm comm = (ITC121212MCUComm) eval.getBoard().getMCUComm();
        Map<String, PeldaLor.Message.ParameterMessage> p = Map.of(
                "COM Port", new PeldaLor.Message.ParameterMessage("COM Port", new PeldaLor.Message.ValueMessage(dir.resolve("USB").toString(), null), null),
                "BaudRate", new PeldaLor.Message.ParameterMessage("BaudRate", new PeldaLor.Message.ValueMessage(115200, null), null));
        // Leaving simulation (false) with the USB link as COM port at 115200 baud must return
        // NORMAL.
        assertEquals(CommonDefs.RETURN_VALUE.NORMAL, comm.setWorkMode(false, p));
        ((PeldaLor.PCInterface.IMCUToPC) comm.getPCComms().get(Enums.ePCInterface.UART.toString())).Disconnect();
        socat.destroy();
        socat.waitFor();
        // The UART is disconnected and socat stopped and awaited before the check; the GPIO device
        // interface must then be the board's VA41620_GPIO.
        assertTrue(comm.getDeviceComms().get(Enums.eDeviceInterface.GPIO.toString()) instanceof PeldaLor.MCUComm.Vorago.VA416x0.VA41620_GPIO);
    }
}
