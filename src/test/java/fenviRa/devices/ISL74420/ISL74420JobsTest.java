/*
 * Runs the board's feature jobs through the callbacks its panel buttons run, and checks the
 * simulated I2C registers, the OUTEN pin, the enable state of commands and the dialog text. Setup
 * selects the board once and registers a window-event listener that records and answers every
 * option pane owned by this window. The Init test has order 1 and runs first, leaving OUTEN high;
 * the unordered tests then share that state and the registers.
 */
package fenviRa.devices.ISL74420;

import static fenviRa.GUI.GUITestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import PeldaLor.Message.ParameterMessage;
import PeldaLor.Message.ValueMessage;

import fenviRa.CommonDefs;
import fenviRa.GUI.NavigatorGUI;
import fenviRa.GUI.RegisterControlPanel;
import fenviRa.devices.Command;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.IFFeatureControl;
import fenviRa.devices.IFRegisterControl;
import fenviRa.devices.PinDef;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The ISL74420 jobs on its simulated board, picked in the program's own Device Select dialog and
 * driven through the callbacks its buttons run. Every dialog is answered Yes/OK and its text kept.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ISL74420JobsTest {
    static volatile NavigatorGUI gui;
    static ISL74420Eval eval;
    /**
     * Synchronized because the listener appends on the event thread while tests read the newest
     * entry on their own thread.
     */
    static final List<String> dialogs = Collections.synchronizedList(new ArrayList<>());
    static final String READ = GUICommonStrings.Feature_Command_Read, WRITE = GUICommonStrings.Feature_Command_Write;

    @BeforeAll
    static void start() throws Exception {
        gui = startInSimulation(GUICommonStrings.ISL74420DevName);
        eval = (ISL74420Eval) gui.getGlobalSettings().getActiveEval();
        // Registered only after gui is set, because the listener compares each window's owner with
        // it.
        Toolkit.getDefaultToolkit().addAWTEventListener(answer, AWTEvent.WINDOW_EVENT_MASK);
    }

    /** Keeps the text of each dialog this window opens and answers it Yes/OK. */
    static final AWTEventListener answer = e -> {
        // The mask delivers every window event; only WINDOW_OPENED for windows owned by this gui
        // is handled.
        Window w = ((WindowEvent) e).getWindow();
        JOptionPane op = e.getID() == WindowEvent.WINDOW_OPENED && w.getOwner() == gui ? find(w, JOptionPane.class, o -> true) : null;
        if (op != null) {
            dialogs.add(op.getMessage().toString());
            // Deferred so the pane is answered after the open event finishes dispatching;
            // YES_OPTION and OK_OPTION are both 0, so this also closes OK-only panes.
            SwingUtilities.invokeLater(() -> op.setValue(JOptionPane.YES_OPTION));
        }
    };

    @AfterAll
    static void stop() {
        // Removed so the listener does not outlive this class's window.
        Toolkit.getDefaultToolkit().removeAWTEventListener(answer);
        gui.dispose();
    }

    static IFFeatureControl.IFFeatureDef feature(String name) {
        return eval.getFeatureControlIF().getIFFeature(name);
    }

    /**
     * Returns the Command itself, so tests can check whether its button is enabled.
     */
    static Command command(String f, String c) {
        return feature(f).getCommandCallbacks().get(c);
    }

    static Object press(String f, String c, ParameterMessage... msgs) throws Exception {
        return onEdt(() -> command(f, c).getCommandCallback().runCallback(msgs));
    }

    static ParameterMessage msg(String name, Object value) {
        return new ParameterMessage(name, new ValueMessage(value, null), null);
    }

    /**
     * Applies a value as a panel change does, which can show controls or enable and disable
     * commands.
     */
    static Object choose(String f, String para, Object value) throws Exception {
        return onEdt(() -> feature(f).getParameterMap().get(para).valueActionPerformed(value));
    }

    static IFRegisterControl.IFDeviceDef.RegAccess regs() {
        return eval.getRegisterControlIF().getIFDevice(ISL74420RegisterCtrlIF.STR_I2CBUS).getRegAccess();
    }

    /**
     * Reads the OUTEN pin through the pin control interface instead of a register.
     */
    static PinDef.Pin_State outen() {
        return eval.getPinControlIF().getIFDevice(GUICommonStrings.IC_ISL74420).getPinAccess()
                .read_pin_state(((ISL74420PinCtrlIF) eval.getPinControlIF()).getPinNames().OUTEN_pin);
    }

    @Test
    @Order(1)
    void initConfiguresChannelsChecksRulesAndCompletes() throws Exception {
        String init = GUICommonStrings.ISL74420_Init;
        // OUTEN starts low until Init succeeds.
        assertEquals(PinDef.Pin_State.Low, outen());
        choose(init, "Chan Select", "Chan 2");
        // Choosing Chan 2 must bring that channel's FREQ_OUT2 control on screen.
        assertNotNull(find(gui.getContentPane(), JCheckBox.class, b -> b.getText().equals("FREQ_OUT2") && b.isShowing()));
        choose(init, "FREQ_OUT2", 12000.0);
        choose(init, "PHASE_OUT2", 90);
        // A 12000 KHz, 90 phase write lands as code 2 in FREQ_OUT2 and code 1 in PHASE_OUT2.
        assertEquals(CommonDefs.RETURN_VALUE.NORMAL, press(init, WRITE, msg("FREQ_OUT2", 12000.0), msg("PHASE_OUT2", 90)));
        assertEquals(2L, regs().read_register_single("FREQ_OUT2"));
        assertEquals(1L, regs().read_register_single("PHASE_OUT2"));

        // Three channels at 48 MHz must be channels 0-2: Review warns, Update refuses and OUTEN stays off.
        press(init, "Review Settings");
        // Review marks the offending channel 2 frequency and phase in red in the dialog's HTML.
        assertTrue(dialogs.get(dialogs.size() - 1).contains("Ch2: FREQ(<font color='red'>12000.0</font>)KHz - PHASE(<font color='red'>90</font>)"));
        assertEquals(CommonDefs.RETURN_VALUE.EXCEPTION, press(init, "Update Config on IC"));
        assertTrue(dialogs.get(dialogs.size() - 1).contains("settings are not correct"));
        assertEquals(PinDef.Pin_State.Low, outen());

        // The same setting is also written on channel 3, and the phase is cleared in the model so
        // the Read must restore 90 from the register.
        choose(init, "Chan Select", "Chan 3");
        choose(init, "FREQ_OUT3", 12000.0);
        press(init, WRITE, msg("FREQ_OUT3", 12000.0), msg("PHASE_OUT3", 90));
        feature(init).getParameterMap().get("PHASE_OUT3").setValue(0);
        press(init, READ);
        assertEquals(90, feature(init).getParameterMap().get("PHASE_OUT3").getValue());
        assertEquals(CommonDefs.RETURN_VALUE.NORMAL, press(init, "Update Config on IC"));
        // The update now succeeds: the second-to-last dialog cites RULE 3, the last reports Init
        // Done, and OUTEN goes high.
        assertTrue(dialogs.get(dialogs.size() - 2).contains("RULE 3"));
        assertTrue(dialogs.get(dialogs.size() - 1).startsWith("Init Done"));
        assertEquals(PinDef.Pin_State.High, outen());
    }

    @Test
    void outControlDrivesOutenAndSw5GatesWrite() throws Exception {
        String oc = GUICommonStrings.ISL74420_Feature_OutControl;
        // Write of OUT_Enable drives OUTEN directly, e.g. Disable puts it low.
        press(oc, WRITE, msg("OUT_Enable", "Disable"));
        assertEquals(PinDef.Pin_State.Low, outen());
        press(oc, WRITE, msg("OUT_Enable", "Enable"));
        press(oc, READ, msg("OUT_READY", null), msg("OUT_Enable", null));
        assertEquals("Enable", feature(oc).getParameterMap().get("OUT_Enable").getValue());
        // With output enabled the read still reports OUT_READY as "No".
        assertEquals("No", feature(oc).getParameterMap().get("OUT_READY").getValue());
        // Closing SW5 disables the Write command, and opening it enables Write again.
        choose(oc, "SW5", "Close");
        assertFalse(command(oc, WRITE).getIsEnable());
        choose(oc, "SW5", "Open");
        assertTrue(command(oc, WRITE).getIsEnable());
    }

    @Test
    void outChanWritesFrequencyAndPhaseAndTogglesOuten() throws Exception {
        String ch = GUICommonStrings.ISL74420_Feature_OutChannel1;
        choose(ch, "FREQ_OUT1", 1000.0);
        // 1000 KHz with phase 30 write codes 5 and 2; updateParameters must refill PHASE_OUT1 as
        // 30 from them.
        press(ch, WRITE, msg("FREQ_OUT1", 1000.0), msg("PHASE_OUT1", 30));
        assertEquals(5L, regs().read_register_single("FREQ_OUT1"));
        assertEquals(2L, regs().read_register_single("PHASE_OUT1"));
        onEdt(() -> feature(ch).updateParameters());
        assertEquals(30, feature(ch).getParameterMap().get("PHASE_OUT1").getValue());
        PinDef.Pin_State before = outen();
        // Update Config toggles OUTEN, and Write is enabled only while OUTEN is low.
        press(ch, "Update Config on IC");
        assertNotEquals(before, outen());
        assertEquals(outen() == PinDef.Pin_State.Low, command(ch, WRITE).getIsEnable());
    }

    @Test
    void testModeEntersWritesReadsAndExits() throws Exception {
        String tm = GUICommonStrings.ISL74420_Feature_TestMode;
        // Write is disabled until test mode is entered.
        assertFalse(command(tm, WRITE).getIsEnable());
        // The first press writes 0x6D to TEST_ENTRY; the second press writes 0x47 and disables
        // Read again.
        press(tm, "Enter Test Mode");
        assertEquals(0x6DL, regs().read_register_single("TEST_ENTRY"));
        // Four choices spread over three test registers: 0xA4, 3 and 3.
        press(tm, WRITE, msg("OSC_VTST", 5), msg("msk_VccOK", "True"), msg("Analog_Test_Mode", "test_vbg"), msg("Digital_Test_Mode", "VCC_OK"));
        assertEquals(0xA4L, regs().read_register_single("TEST_CTRL0"));
        assertEquals(3L, regs().read_register_single("TEST_CTRL2"));
        assertEquals(3L, regs().read_register_single("TEST_DIGI_MODE"));
        // OSC_VTST is cleared in the model, so the read must restore 5 from the register.
        feature(tm).getParameterMap().get("OSC_VTST").setValue(0);
        press(tm, READ);
        assertEquals(5, feature(tm).getParameterMap().get("OSC_VTST").getValue());
        assertEquals("test_vbg", feature(tm).getParameterMap().get("Analog_Test_Mode").getValue());
        press(tm, "Enter Test Mode");
        assertEquals(0x47L, regs().read_register_single("TEST_ENTRY"));
        assertFalse(command(tm, READ).getIsEnable());
    }

    @Test
    void regStatusReadsTheRawRegisters() throws Exception {
        // The raw register value is stored unscaled as the Long 7.
        regs().write_register_single("PHASE_OUT0", 7);
        press(GUICommonStrings.ISL74420_Register_Status, READ, msg("OUT0PH_0xD2", null));
        assertEquals(7L, feature(GUICommonStrings.ISL74420_Register_Status).getParameterMap().get("OUT0PH_0xD2").getValue());
    }

    @Test
    void registersTabKeepsEachFieldOfSharedAddress() throws Exception {
        RegisterControlPanel rp = find(gui.getContentPane(), RegisterControlPanel.class, p -> true);
        // Two named fields share address 0xD9; the two writes are joined with + so they run in one
        // event-thread call.
        onEdt(() -> rp.write_register_single("Master/Slave mode", 1) + rp.write_register_single("PRESCL mode", 2));
        assertEquals(1L, onEdt(() -> rp.read_register_single("Master/Slave mode")));
        assertEquals(2L, onEdt(() -> rp.read_register_single("PRESCL mode")));
        // Reading the shared address as a whole gives 6, the combined bits of both fields.
        assertEquals(6L, onEdt(() -> rp.read_register_by_address(0xD9, 0, 8)));
        // Writing 0xFD at the address sets both fields at once, and each then reads 1.
        onEdt(() -> rp.write_register_by_address(0xD9, 0xFD, 0, 8));
        assertEquals(1L, onEdt(() -> rp.read_register_single("Master/Slave mode")));
        assertEquals(1L, onEdt(() -> rp.read_register_single("PRESCL mode")));
        // Only the field's own bits are kept, so writing 0x25 to FREQ_OUT0 reads back 5.
        onEdt(() -> rp.write_register_single("FREQ_OUT0", 0x25));
        assertEquals(5L, onEdt(() -> rp.read_register_single("FREQ_OUT0")));
        // An address the device lacks reads as null and shows the invalid-address dialog.
        assertNull(onEdt(() -> rp.read_register_by_address(0xAA, 0, 8)));
        assertEquals("Address is invalid for selected device!", dialogs.get(dialogs.size() - 1));
    }
}
