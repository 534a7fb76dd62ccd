/*
 * Runs the testautomation bench programs and the InstrumentControlParameter module against
 * BenchSimulator. The bench file is rewritten with free ports and served once. miderio.bench is
 * pointed at it before every test, because several tests serve and select bench files of their
 * own. The programs set instruments through static methods or main. The tests read the results
 * back through the programs' getters, SCPI queries on an opened instrument, captured standard
 * output or CONFIG_2's slot array.
 */
package testautomation.InstrumentControl;

import static org.junit.jupiter.api.Assertions.*;

import bench.BenchSimulator;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import miderio.MideRioInstrument;
import miderio.MideRioResourceManager;
import org.junit.jupiter.api.*;

// The bench programs and the instrument module against the bench simulator (stubs/bench), on
// free loopback ports, with the resources of stubs/bench/bench.txt.
class BenchProgramsTest {
    static Path bench;

    /** Serves the bench lines, each port replaced by a free one; returns the bench file. */
    static Path serve(List<String> lines) throws Exception {
        List<String> out = new ArrayList<>();
        for (String l : lines) {
            String[] f = l.split(" ", 3);
            // Comment lines and lines whose port is 0 keep their port; every other line gets a
            // free port, found by binding port 0 and closing the socket. BenchSimulator serves no
            // port-0 line, so such resources never answer.
            if (!l.startsWith("#") && !f[1].equals("0")) try (ServerSocket s = new ServerSocket(0)) { f[1] = "" + s.getLocalPort(); }
            out.add(String.join(" ", f));
        }
        Path p = Files.createTempFile("bench", ".txt");
        Files.write(p, out);
        // The file is served before it is returned, so a caller can set miderio.bench to it at
        // once.
        BenchSimulator.serve(p);
        return p;
    }

    @BeforeAll
    static void start() throws Exception {
        bench = serve(Files.readAllLines(Path.of("stubs/bench/bench.txt")));
    }

    @BeforeEach
    void use() {
        // Reset before each test, since tests that serve their own bench lines leave the property
        // on their file.
        System.setProperty("miderio.bench", bench.toString());
    }

    @Test
    void configFindsEachInstrumentInItsSlot() throws Exception {
        // Each slot holds model;serial from the resource's IDN, and the fourth slot is expected
        // empty.
        assertArrayEquals(new String[] {"E36312A;MY59004141", "SMA100A;1400.0000k02/100069", "E36312A;MY59003212", null,
                "SwitchBox;1151852", "FilterBox;?0125000", "34401A;0_11-5-2", "TP04310A;PG170031C"}, CONFIG_2.configfunct());
    }

    @Test
    void logicSupplyKeepsWhatAnotherProgramSet() throws Exception {
        PSINIT.main(null);
        PSLogic_ON.main(null);
        AVCC_ADJ.AVCC_SET("3.3");
        // AVCC set through AVCC_ADJ reads back as 3.3 V, while DVCC still reads 2.5 V.
        assertEquals(3.3, Double.parseDouble(AVCC_DVCC_Get.getLogic("AVCC", "Voltage")));
        assertEquals(2.5, Double.parseDouble(DVCC_GET.getValues()[0]));
        AVCC_DVCC_ONOFF.setLogic("AVCC", "OFF");
        // Once AVCC is off it measures 0, since the simulator measures 0 on an output that is off,
        // and its power status reads "0".
        assertEquals(0, Double.parseDouble(AVCC_GET.getValues()[0]));
        assertEquals("0", AVCC_DVCC_Get.getLogic("AVCC", "Power"));
    }

    @Test
    void railsMeasureTheirSettingsUntilSwitchedOff() throws Exception {
        PSINIT.main(null);
        PSRails_ON.main(null);
        String[] v = PSsMeasure.PSValues();
        // Index 4 of PSValues and the positive rail both read 10 V while the rails are on.
        assertEquals(10, Double.parseDouble(v[4]));
        assertEquals(10, Double.parseDouble(PSsMeasure.GetPosRailV()));
        PSs_OFF.main(null);
        // After PSs_OFF the negative rail measures 0.
        assertEquals(0, Double.parseDouble(PSsMeasure.GetNegRailV()));
    }

    @Test
    void statusProgramsReportEachSupplyUnderItsOwnLabel() throws Exception {
        PSINIT.main(null);
        PSRails_OFF.main(null);
        PrintStream o = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        System.setOut(new PrintStream(b));
        // Output is captured only for PSLogic_ON and PSStatus, and System.out is restored in
        // finally even if one throws.
        try { PSLogic_ON.main(null); PSStatus.main(null); } finally { System.setOut(o); }
        String s = b.toString();
        // split with limit -1 keeps trailing empty pieces, so pieces minus one counts every
        // occurrence, one at the very end included. Each label must appear twice: logic channel 2
        // on and rails channel 2 off.
        assertEquals(2, s.split("PSLogic CHN2 STATUS / 1", -1).length - 1, s);
        assertEquals(2, s.split("PSRails CHN2 STATUS / 0", -1).length - 1, s);
    }

    @Test
    void generatorClockAndRfAreSetApart() throws Exception {
        GEN_CLKADJ.setfrequency("25", "MHz");
        GEN_RFADJ.setfrequency("10.32", "kHz");
        GEN_RFAMPADJ.setAMP("-3");
        // 25 MHz reads back as 25e6 Hz and 10.32 kHz as 10320 Hz; parsing as doubles ignores the
        // reply's number format.
        assertEquals(25e6, Double.parseDouble(GEN_CLKGET.getclkFreq()));
        assertEquals(10320, Double.parseDouble(GEN_RFGET.getRFFreq()));
        assertEquals(-3, Double.parseDouble(GEN_RFAMPGET.getRFAmp()));
    }

    @Test
    void configKeepsSlotsWhenBenchHasMoreThanEightResources() throws Exception {
        List<String> lines = new ArrayList<>(Files.readAllLines(Path.of("stubs/bench/bench.txt")));
        // A ninth resource repeats the first supply's IDN on another GPIB address.
        lines.add("1 1 GPIB0::15::INSTR Keysight Technologies,E36312A,MY59004141,2.1-5.0-1.0");
        System.setProperty("miderio.bench", serve(lines).toString());
        // Only eight entries come back: the duplicate supply takes the fifth slot, the entries
        // after it move one along, and TP04310A no longer appears.
        assertArrayEquals(new String[] {"E36312A;MY59004141", "SMA100A;1400.0000k02/100069", "E36312A;MY59003212", null,
                "E36312A;MY59004141", "SwitchBox;1151852", "FilterBox;?0125000", "34401A;0_11-5-2"}, CONFIG_2.configfunct());
    }

    @Test
    void supplyAndClockAreSetPastAResourceThatDoesNotAnswer() throws Exception {
        DVCC_ADJ.Complete(); GEN_CLKADJ.Complete(); GEN_CLKGET.Complete();
        // The first resource has port 0, so nothing is served for ASRL9; the supply and generator
        // after it are served.
        System.setProperty("miderio.bench", serve(List.of("1 0 ASRL9::INSTR",
                "1 1 GPIB0::5::INSTR Keysight Technologies,E36312A,MY59004141,2.1-5.0-1.0",
                "1 1 GPIB0::28::INSTR Rohde&Schwarz,SMA100A,1400.0000k02/100069,3.1.19.15-3.20.390.24")).toString());
        DVCC_ADJ.DVCC_SET("2.5");
        GEN_CLKADJ.setfrequency("25", "MHz");
        assertEquals(25e6, Double.parseDouble(GEN_CLKGET.getclkFreq()));
        MideRioResourceManager rm = new MideRioResourceManager();
        // DVCC's 2.5 V is checked directly with a SCPI query on channel 3 of the GPIB0::5 supply.
        assertEquals(2.5, Double.parseDouble(rm.openInstrument("GPIB0::5::INSTR").sendAndReceiveString("VOLT? (@3)")));
        rm.close();
        DVCC_ADJ.Complete(); GEN_CLKADJ.Complete(); GEN_CLKGET.Complete();
    }

    @Test
    void switchClosesRelayAndClearOpensAll() throws Exception {
        MideRioResourceManager rm = new MideRioResourceManager();
        // The second resource of findResources2 is opened to query relay states directly.
        MideRioInstrument sw = rm.openInstrument(rm.findResources2()[1]);
        Auxrly_Set.setrly("B", 2);
        // Relay B 2 is channel 8, and Keithley_SW_Clear opens it again.
        assertEquals("1", sw.sendAndReceiveString("ROUT:CLOS? (@8)"));
        Keithley_SW_Clear.main(null);
        assertEquals("0", sw.sendAndReceiveString("ROUT:CLOS? (@8)"));
        sw.close();
    }

    @Test
    void moduleRunsFunctionsOfTheNamedInstrument() {
        InstrumentControlParameter module = new InstrumentControlParameter();
        // Each ID is model;serial;bus;address, with both supplies and both generators listed in
        // this order.
        List<String> ids = module.GetAvailableDevices(Boolean.TRUE);
        assertEquals(List.of("E36312A;MY59004141;GPIB0;5", "SMA100A;1400.0000k02/100069;GPIB0;28",
                "E36312A;MY59003212;GPIB0;6", "SMA100A;1400.0000k02/100113;GPIB0;29"), ids);
        // Index 2 is the second supply and index 3 the second generator.
        String ps = ids.get(2), gen = ids.get(3);
        String[] ch1 = {"1", "V"};
        // Setter callbacks return the read-back value: 1 for an output switched on, 4.5 for the
        // voltage; the extra arguments give channel 1 and unit V.
        assertEquals("1", module.GetFunctionContent(ps, "[Setter] SwitchOutput").getCallback().Run(ps, "ON", ch1));
        assertEquals("4.5", module.GetFunctionContent(ps, "[Setter] SetVoltage").getCallback().Run(ps, "4.5", ch1));
        module.GetFunctionContent(gen, "[Setter] SetFrequency").getCallback().Run(gen, "12", new String[] {"CLK", "MHz"});
        module.GetFunctionContent(gen, "[Setter] SetFrequency").getCallback().Run(gen, "3", new String[] {"RF", "KHz"});
        // CLK and RF frequencies are set separately and read back in Hz: 12 MHz as 12000000 and 3
        // kHz as 3000.
        assertEquals("12000000", module.GetFunctionContent(gen, "[Getter] GetFrequency").getCallback().Run(gen, null, new String[] {"CLK", "N/A"}));
        assertEquals("3000", module.GetFunctionContent(gen, "[Getter] GetFrequency").getCallback().Run(gen, null, new String[] {"RF", "N/A"}));
        // A function the model lacks and a device ID that is not listed both give null.
        assertNull(module.GetFunctionContent(ps, "[Getter] GetFrequency"));
        assertNull(module.GetFunctionContent("34401A;0", "[Setter] SetVoltage"));
    }

    @Test
    void moduleListsEachIdnOnceAndOfflineForMissingModels() throws Exception {
        String idn = " Keysight Technologies,E36312A,MY59004141,2.1-5.0-1.0";
        // Two resources share one IDN, and a third has port 0, which the simulator never serves.
        System.setProperty("miderio.bench", serve(List.of("1 1 GPIB0::5::INSTR" + idn, "1 1 USB0::7::INSTR" + idn, "2 0 ASRL1::INSTR")).toString());
        // The supply is listed once, and an SMA100A entry is listed as Offline since no SMA100A
        // answers.
        assertEquals(List.of("E36312A;MY59004141;GPIB0;5", "SMA100A; Offline"), new InstrumentControlParameter().GetAvailableDevices(Boolean.TRUE));
    }

    @Test
    void moduleRunContentBeforeAnyScanIsEmpty() {
        // Before any scan, the run-content callback returns an empty list even with all arguments
        // null.
        assertEquals(List.of(), new InstrumentControlParameter().GetModuleRunContent().getCallback().Run(null, null, null));
    }
}
