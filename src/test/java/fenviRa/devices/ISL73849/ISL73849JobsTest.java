/*
 * Runs the board's feature jobs by calling the command callbacks that its panel and Device menu
 * buttons run, with parameter messages shaped like the panel's. It checks both the simulated PMBus
 * registers and the values stored in the feature parameters. The board is selected once for the
 * whole class and shared by all tests, whose order is not fixed. Tests that change shared
 * registers such as OPERATION therefore write the state they need first or put it back afterwards.
 */
package fenviRa.devices.ISL73849;

import static fenviRa.GUI.GUITestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import PeldaLor.Message.ParameterMessage;
import PeldaLor.Message.ValueMessage;

import fenviRa.CommonDefs;
import fenviRa.GUI.NavigatorGUI;
import fenviRa.GUI.RegisterControlPanel;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.IFFeatureControl;
import fenviRa.devices.IFRegisterControl;
import fenviRa.devices.PinDef;


import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The ISL73849 jobs on its simulated board, picked in the program's own Device Select dialog and
 * run through the callbacks that its feature and Device menu buttons run.
 */
class ISL73849JobsTest {
    /**
     * Volatile because it is assigned during setup and read from the event thread inside
     * callbacks.
     */
    static volatile NavigatorGUI gui;
    static ISL73849Eval eval;
    /**
     * Command names used as keys into each feature's callback map.
     */
    static final String READ = GUICommonStrings.Feature_Command_Read, WRITE = GUICommonStrings.Feature_Command_Write,
            EXECUTE = GUICommonStrings.Feature_Command_Execute;

    @BeforeAll
    static void start() throws Exception {
        gui = startInSimulation(GUICommonStrings.ISL73849DevName);
        eval = (ISL73849Eval) gui.getGlobalSettings().getActiveEval();
    }

    @AfterAll
    static void stop() {
        gui.dispose();
    }

    static IFFeatureControl.IFParameterDef para(String f, String p) {
        return eval.getFeatureControlIF().getIFFeature(f).getParameterMap().get(p);
    }

    /**
     * Runs the callback on the event thread and returns its result as is: null, a RETURN_VALUE, a
     * number or a read value, depending on the command.
     */
    static Object press(String f, String c, ParameterMessage... msgs) throws Exception {
        return onEdt(() -> eval.getFeatureControlIF().getIFFeature(f).getCommandCallbacks().get(c).getCommandCallback().runCallback(msgs));
    }

    /** A message as the feature panel sends it: value and, for a parameter with units, the unit. */
    static ParameterMessage msg(String name, Object value, String... unit) {
        // A read request passes a null value, and omitting the unit leaves the unit message null.
        return new ParameterMessage(name, new ValueMessage(value, null), unit.length == 0 ? null : new ValueMessage(unit[0], null));
    }

    /**
     * Direct access to the simulated PMBus registers, bypassing the features, to set up state and
     * inspect what a command wrote.
     */
    static IFRegisterControl.IFDeviceDef.RegAccess regs() {
        return eval.getRegisterControlIF().getIFDevice(ISL73849RegisterCtrlIF.STR_PMBUS).getRegAccess();
    }

    @Test
    void vOutConfigWritesReadsBackAndRestoresOperation() throws Exception {
        String f = GUICommonStrings.ISL73849_VOut_Config;
        // Units are mixed on purpose: VOUT Min is given as 500 mVolts while the others are in
        // Volts or without units. A successful write returns null.
        assertNull(press(f, WRITE, msg("VOUT Command", 1.0, "Volts"), msg("VOUT Max", 0.8, "Volts"), msg("VOUT Min", 500.0, "mVolts"),
                msg("VOUT OV Limit", 115.0), msg("VOUT UV Limit", 87.5), msg("VOUT Trans Rate", 400.0)));
        assertEquals(125L, regs().read_register_single("VOUT_COMMAND"));
        assertEquals(100L, regs().read_register_single("VOUT_MAX"));
        assertEquals(4L, regs().read_register_single("VOUT_OV_LIMIT"));
        // After the write OPERATION holds 2, the state the next test relies on.
        assertEquals(2L, regs().read_register_single("OPERATION"));
        // Set before the read so the VRefStable parameter reads "Changing".
        regs().write_register_single("VREF_STABLE", 1);
        // The values are cleared first, so the checks below can only pass if Read refills them
        // from the registers.
        for (String p : new String[]{"VOUT Command", "VOUT Max", "VOUT Min", "VOUT OV Limit", "VOUT Trans Rate"}) para(f, p).setValue(null);
        press(f, READ, msg("VOUT Command", null, "Volts"), msg("VOUT Max", null, "Volts"), msg("VOUT Min", null, "Volts"),
                msg("VOUT OV Limit", null), msg("VOUT Trans Rate", null), msg("VRefStable", null));
        assertEquals(1.0, para(f, "VOUT Command").getValue());
        assertEquals(0.8, para(f, "VOUT Max").getValue());
        // The 500 mV written reads back as exactly 0.496 V, so the check uses the read-back value
        // and not the input.
        assertEquals(0.496, (Double) para(f, "VOUT Min").getValue(), 1e-9);
        assertEquals(115.0, para(f, "VOUT OV Limit").getValue());
        assertEquals(400.0, para(f, "VOUT Trans Rate").getValue());
        assertEquals("Changing", para(f, "VRefStable").getValue());
    }

    @Test
    void vOutLimitIsRefusedUnlessTheOutputCanBeTurnedOff() throws Exception {
        String f = GUICommonStrings.ISL73849_VOut_Config;
        // The UV limit write must be refused both at the current OPERATION value and with
        // OPERATION set to 1, leaving the limit register as it was.
        long before = regs().read_register_single("VOUT_UV_LIMIT");
        assertEquals(CommonDefs.RETURN_VALUE.EXCEPTION, press(f, WRITE, msg("VOUT UV Limit", 91.0)));
        regs().write_register_single("OPERATION", 1);
        assertEquals(CommonDefs.RETURN_VALUE.EXCEPTION, press(f, WRITE, msg("VOUT UV Limit", 95.0)));
        assertEquals(before, regs().read_register_single("VOUT_UV_LIMIT"));
        // A refused write leaves OPERATION at 1, so the test sets it back to 2 for the other
        // tests.
        assertEquals(1L, regs().read_register_single("OPERATION"));
        regs().write_register_single("OPERATION", 2);
    }

    @Test
    void adcConfigWritesTheValueReadBefore() throws Exception {
        String f = GUICommonStrings.ISL73849_ADC_Config;
        // Written as an Integer, the value reads back as a Long, and writing that Long form again
        // must also succeed.
        press(f, WRITE, msg("ADC ACQ Time", 100));
        press(f, READ, msg("ADC ACQ Time", null));
        assertEquals(100L, para(f, "ADC ACQ Time").getValue());
        assertEquals(CommonDefs.RETURN_VALUE.NORMAL, press(f, WRITE, msg("ADC ACQ Time", 77L)));
        assertEquals(77L, regs().read_register_single("READ_ACQTIME"));
    }

    @Test
    void pwmConfigWritesAndReadsBack() throws Exception {
        String f = GUICommonStrings.ISL73849_PWM_Config;
        // Writing the PWM choices sets both the enable register and the soft-start code, with
        // OPERATION at 2.
        press(f, WRITE, msg("PWM Enable", "Both ON"), msg("Soft Start Rate", 16));
        assertEquals(3L, regs().read_register_single("EN_PWM_PH"));
        assertEquals(4L, regs().read_register_single("SS_CONFIG"));
        assertEquals(2L, regs().read_register_single("OPERATION"));
        press(f, READ, msg("PWM Enable", null), msg("Soft Start Rate", null));
        assertEquals("Both ON", para(f, "PWM Enable").getValue());
        // The soft-start rate reads back as the Integer 16, not as its register code.
        assertEquals(16, para(f, "Soft Start Rate").getValue());
    }

    @Test
    void faultResponseAndMaskSetTheirBits() throws Exception {
        // The register is cleared first, so only bits from this write remain. Three Latch-off
        // choices yield two set bits (0x102), and CML reads back as Hiccup.
        regs().write_register_single("FAULT_RESPONSE", 0);
        press(GUICommonStrings.ISL73849_Fault_Response, WRITE, msg("ON Fault", "Latch-off"), msg("VOut undervoltage", "Latch-off"), msg("CML", "Latch-off"));
        assertEquals(0x102L, regs().read_register_single("FAULT_RESPONSE"));
        assertEquals("Hiccup", para(GUICommonStrings.ISL73849_Fault_Response, "CML").getValue());
        regs().write_register_single("FAULT_MASK", 0);
        press(GUICommonStrings.ISL73849_Fault_Mask, WRITE, msg("FLTb", "Masked"), msg("VOut undervoltage", "Masked"), msg("ON Fault", "Unmasked"));
        // Two Masked choices yield two set bits (0x21), and the Unmasked one adds none.
        assertEquals(0x21L, regs().read_register_single("FAULT_MASK"));
    }

    @Test
    void faultStatusReadsEachBitAndClears() throws Exception {
        String f = GUICommonStrings.ISL73849_Fault_Status;
        // 0x104 sets two status bits. The checks compare against FLTb's option list, so index 1
        // marks a reported fault and index 0 a clear one, with no labels hard-coded.
        regs().write_register_single("FAULT_STATUS", 0x104);
        press(f, READ, msg("Phase 1 negative overcurrent", null), msg("Phase 2 negative overcurrent", null), msg("VOut undervoltage", null), msg("SAlert", null));
        Object[] options = para(f, "FLTb").getValueOptions();
        assertEquals(options[1], para(f, "Phase 1 negative overcurrent").getValue());
        assertEquals(options[0], para(f, "Phase 2 negative overcurrent").getValue());
        assertEquals(options[1], para(f, "VOut undervoltage").getValue());
        assertEquals(PinDef.Pin_State.Low, para(f, "SAlert").getValue());
        // Clear All needs no parameter messages and reports NORMAL.
        assertEquals(CommonDefs.RETURN_VALUE.NORMAL, press(f, GUICommonStrings.Feature_Command_ClearAll));
    }

    @Test
    void pwmStatusRequestsTelemetryAndScalesIt() throws Exception {
        // Writes 400 as two bytes at 0x88; the VIn read scales it to 2.5 V and leaves 4 in the
        // telemetry request register.
        regs().write_register_by_address(0x88, 400, 0, 16, 2);
        press(GUICommonStrings.ISL73849_PWM_Status, READ, msg("VIn", null, "Volts"));
        assertEquals(2.5, para(GUICommonStrings.ISL73849_PWM_Status, "VIn").getValue());
        assertEquals(4L, regs().read_register_single("TELEMETRY_REQ"));
    }

    @Test
    void ocProgHalvesOc1WithOc2AndReadsBack() throws Exception {
        String f = GUICommonStrings.ISL73849_OC_PROG;
        // valueActionPerformed mimics the user changing OC2 in the panel. With OC2 at 50, OC1 at
        // 42.5 writes code 6.
        onEdt(() -> para(f, "OC2").valueActionPerformed(50.0));
        press(f, WRITE, msg("OC1", 42.5), msg("OC2", 50.0));
        assertEquals(6L, regs().read_register_single("OC_PROG"));
        // Raising OC2 to 100 doubles the shown OC1 from 42.5 to 85, and a Read then restores both
        // values from the register.
        onEdt(() -> para(f, "OC2").valueActionPerformed(100.0));
        assertEquals(85.0, para(f, "OC1").getValue());
        press(f, READ);
        assertEquals(42.5, para(f, "OC1").getValue());
        assertEquals(50.0, para(f, "OC2").getValue());
        regs().write_register_single("OC_PROG", 1);
        // With the register at 1, writing OC2 alone reports NORMAL (compared as a number) and
        // leaves the register at 1.
        assertEquals(CommonDefs.RETURN_VALUE.NORMAL, ((Number) press(f, WRITE, msg("OC2", 100.0))).intValue());
        assertEquals(1L, regs().read_register_single("OC_PROG"));
    }

    @Test
    void deviceMenuCommandsReadWriteAndCompute() throws Exception {
        // The device ID word and a capability byte are set directly, so the info read reports ID
        // "8229", PEC support "Yes" and "1MHz".
        regs().write_register_by_address(0xAD, 0x8229, 0, 16, 2);
        regs().write_register_by_address(0x19, 0xD0, 0, 8, 1);
        press(GUICommonStrings.ISL73849_GetDevInfo, READ, msg("IC Device ID", null), msg("Packet Error Checking", null), msg("Max Bus Speed", null));
        assertEquals("8229", para(GUICommonStrings.ISL73849_GetDevInfo, "IC Device ID").getValue());
        assertEquals("Yes", para(GUICommonStrings.ISL73849_GetDevInfo, "Packet Error Checking").getValue());
        assertEquals("1MHz", para(GUICommonStrings.ISL73849_GetDevInfo, "Max Bus Speed").getValue());

        String dc = GUICommonStrings.ISL73849_DeviceConfig;
        // Execute disables the device and sets write protection; changing the stored protection
        // choice shows that the Read below takes it from the register.
        press(dc, EXECUTE, msg("Device Enable", "Disable"), msg("Dev Write Protection", "Enable WP/OP only"));
        assertEquals(0x40L, regs().read_register_single("WRITE_PROTECT"));
        para(dc, "Dev Write Protection").setValue("Enable all");
        press(dc, READ, msg("Device Enable", null), msg("Dev Write Protection", null));
        assertEquals("Disable", para(dc, "Device Enable").getValue());
        assertEquals("Enable WP/OP only", para(dc, "Dev Write Protection").getValue());
        // Re-enables the device so later tests run with it on.
        press(dc, EXECUTE, msg("Device Enable", "Enable"));

        regs().write_register_by_address(0x88, 0x190, 0, 16, 2);
        // The telemetry job returns 16 for code 4 and null for code 20, and the request register
        // holds 4 afterwards.
        assertEquals(16, press(GUICommonStrings.ISL73849_Telemetry, EXECUTE, msg("Code", 4)));
        assertNull(press(GUICommonStrings.ISL73849_Telemetry, EXECUTE, msg("Code", 20)));
        assertEquals(4L, regs().read_register_single("TELEMETRY_REQ"));
    }

    @Test
    void pecTestCalculatesReadsWritesAndSweeps() throws Exception {
        String f = "PEC Test";
        // PEC Calc over the hex byte "5A" stores 129 as the calculated value.
        press(f, "PEC Calc", msg("PEC to be Calculated", "5A"));
        assertEquals(129, para(f, "PEC Calculated").getValue());
        // A write then a read of register 0xD1 without PEC round-trips 3. Reading the unknown
        // address 0x42 returns null, and the simulation log text area ends with the
        // invalid-address message.
        press(f, WRITE, msg("I2C Reg Addr", 0xD1), msg("I2C PEC Enable", "Disabled"), msg("I2C Reg Value", 3L));
        assertEquals(3L, press(f, READ, msg("I2C Reg Addr", 0xD1), msg("I2C PEC Enable", "Disabled")));
        assertNull(press(f, READ, msg("I2C Reg Addr", 0x42), msg("I2C PEC Enable", "Disabled")));
        assertTrue(find(gui.getContentPane(), JTextArea.class, t -> t.getText().contains("simulation mode")).getText().endsWith("Address is invalid for selected device!"));
        // The read and write sweeps both report NORMAL and leave OPERATION at 2.
        assertEquals(CommonDefs.RETURN_VALUE.NORMAL, press(f, "Test Read", msg("I2C PEC Enable", "Disabled")));
        assertEquals(CommonDefs.RETURN_VALUE.NORMAL, press(f, "Test Write", msg("I2C PEC Enable", "Disabled")));
        assertEquals(2L, regs().read_register_single("OPERATION"));
    }

    @Test
    void registersTabReadsAndWritesByNameAndAddress() throws Exception {
        // The Registers tab panel is found in the window and driven on the event thread.
        RegisterControlPanel rp = find(gui.getContentPane(), RegisterControlPanel.class, p -> true);
        onEdt(() -> rp.write_register_single("VOUT_TRANSRATE", 6));
        assertEquals(6L, onEdt(() -> rp.read_register_single("VOUT_TRANSRATE")));
        // All 16 bits are written at 0xD2, but the named FAULT_MASK read gives only the low nine
        // bits (0x1FF), while the address read returns the full word.
        onEdt(() -> rp.write_register_by_address(0xD2, 0xFFFF, 0, 16));
        assertEquals(0x1FFL, onEdt(() -> rp.read_register_single("FAULT_MASK")));
        assertEquals(0xFFFFL, onEdt(() -> rp.read_register_by_address(0xD2, 0, 16)));
    }
}
