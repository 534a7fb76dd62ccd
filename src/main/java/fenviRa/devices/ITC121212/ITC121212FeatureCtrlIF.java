/*
 * Builds the ITC121212 feature set for the GUI: the constructor fills Feature_Map with a
 * non-TT-mode test, a TT-mode test, a power-supply configuration and a power-cycle feature, and
 * each one exposes parameter definitions and named commands. Commands reach the hardware through
 * outer-class helpers such as ProgramEEPROM, ICellMonitor, PORReset and the erase/program
 * sequences. These write the EE_TEST register over the register interface, drive the reset and
 * address pins, and set or measure bench instruments. The helpers look up the PSConfigure feature
 * in Feature_Map at call time to find their instrument and channel, so that feature must exist
 * before any erase, program or ICell call. Both test features share the outer testElements list,
 * and the non-TT background loops also set the isThreadDone flag that their stop handlers wait on.
 */
package fenviRa.devices.ITC121212;
import PeldaLor.Common.Enums;
import PeldaLor.Common.Files;
import PeldaLor.Common.GUIConfig;
import PeldaLor.Message.ParameterMessage;

import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.devices.Command;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.IFFeatureControl;
import fenviRa.devices.PinDef;

import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

import miderio.MideRioInstrument;

/*
 * Feature-control logic for the ITC121212 device: register name constants,
 * feature lookup, block diagram handling, and the EEPROM erase, program and
 * power-cycle sequences.
 */
public class ITC121212FeatureCtrlIF
        implements IFFeatureControl

{
	
	/**
	 * Suffixes appended to a signal name to form PSConfigure parameter keys; for example, a signal
	 * name plus " Instr" names its instrument entry. They must equal the literal suffixes the
	 * PSConfigure constructor uses when it fills its map. Otherwise the lookups in ICellMonitor,
	 * performPowerCycle and the erase/program methods get null back and fail on getValue().
	 */
	public final String str_sig_name = "Signal";
	public final String str_inst_name = " Instr";
	public final String str_chan_number = " Ch";
	public final String str_voltage_value = " Val";
	public final String str_current_value = " Amp";
	
	/**
	 * Names of the sixteen NVM data registers. Each one is both a parameter_map key and, through
	 * EEPROMRegData, the register name given to read_register_single and write_register_single.
	 * ProgramEEPROM writes them in four groups of four (NVM_DATA1-4, 5-8, 9-12, 13-16), and the
	 * grid layouts place the same groups in one column each.
	 */
	public String STR_REG_H80  = "NVM_DATA1";
	public String STR_REG_H81  = "NVM_DATA2";
	public String STR_REG_H82  = "NVM_DATA3";
	public String STR_REG_H83  = "NVM_DATA4";
	public String STR_REG_H84  = "NVM_DATA5";
	public String STR_REG_H85  = "NVM_DATA6";
	public String STR_REG_H86  = "NVM_DATA7";
	public String STR_REG_H87  = "NVM_DATA8";
	public String STR_REG_H88  = "NVM_DATA9";
	public String STR_REG_H89  = "NVM_DATA10";
	public String STR_REG_H8a  = "NVM_DATA11";
	public String STR_REG_H8b  = "NVM_DATA12";
	public String STR_REG_H8c  = "NVM_DATA13";
	public String STR_REG_H8d  = "NVM_DATA14";
	public String STR_REG_H8e  = "NVM_DATA15";
	public String STR_REG_H8f  = "NVM_DATA16";
	/**
	 * Golden and per-bank CRC register names, read through BankCRC in both test features; the load
	 * command and TT-mode Stop refresh them.
	 */
	public String STR_REG_CGld = "BANK_Gold_CRC";
	public String STR_REG_CB1  = "BANK_A1_CRC";
	public String STR_REG_CB2  = "BANK_B2_CRC";
	public String STR_REG_CB3  = "BANK_C3_CRC";
	/**
	 * Per-bank error-count register names; only TTModeTest maps them, through BankErrorCnt, and
	 * its Stop handler copies their values into the test record.
	 */
	public String STR_REG_EB1  = "BANK_A1_ERRORS";
	public String STR_REG_EB2  = "BANK_B2_ERRORS";
	public String STR_REG_EB3  = "BANK_C3_ERRORS";
	
	/**
	 * True while no non-TT background loop runs. Each SwingWorker loop sets it false when it
	 * starts and true when it leaves, including after an exception. The stop handlers poll it so
	 * the report is built only after the loop has stopped appending to testElements.
	 */
	boolean isThreadDone = true;
	/**
	 * Set once by the constructor; every helper and inner class uses it to reach the board, the
	 * pin and register interfaces, the GUI parameters and the instrument map.
	 */
	ITC121212Eval myEval;
	ITC121212PinCtrlIF myPinCtrl;

	String block_diagram_file = null;
	
	/**
	 * Built in the constructor; holds the feature names and command names handed to the GUI.
	 */
	IFFeatureControl.FeatureProperties ITC121212FeatureProperties = null;
	/**
	 * Feature definitions keyed by their GUICommonStrings names; the helpers fetch the PSConfigure
	 * entry from here on each call instead of caching it.
	 */
	Map<String, IFFeatureControl.IFFeatureDef> Feature_Map = null;

	@Override
	public IFFeatureControl.FeatureProperties getFeatureControlProperties() {
		return this.ITC121212FeatureProperties;
	}

	@Override
	public IFFeatureControl.IFFeatureDef getIFFeature(String IFName) {
		// Returns null both for an unknown name and when called before the constructor has built
		// the map.
		if (this.Feature_Map != null)
			return this.Feature_Map.get(IFName);
		else
			return null;
	}

	@Override
	public String getBlockDiagramFileName(Object fName) {
		// The argument is not consulted; the result is whatever block_diagram_file holds.
		return block_diagram_file;
	}

	@Override
	public Image processBlockDiagramImage(String fileName) {
		Image rm = null;
		// Any failure to read the image, including a missing file, is swallowed and null is
		// returned. ImageIO.read also returns null when no installed reader accepts the format, so
		// callers must handle null.
		try {
			rm = ImageIO.read(new File (fileName));
		}
		catch(Exception ex) {}
		return rm;
	}

	@Override
	public String getFeatureNameUsingRatios(double xRatio, double yRatio) {
		// Hit-tests a point, given as fractions of the diagram size, against each feature's
		// rectangle. Bounds are strict, so a point on an edge matches nothing: with an x range of
		// 0.2–0.4 and a y range of 0.1–0.3, (0.3, 0.2) matches but (0.4, 0.2) does not. Features
		// without a range are skipped. When rectangles overlap, the first match in the HashMap's
		// iteration order wins. Returns null when nothing matches or the map is absent.
		String fName = null;
		if (this.Feature_Map != null) {
			Iterator iterator = this.Feature_Map.keySet().iterator();  
			while (iterator.hasNext()) {  
				String feature = (String) iterator.next();
				IFFeatureControl.IFFeatureDef featureDef = this.Feature_Map.get(feature);
				IFFeatureControl.Feature_Range fRange = featureDef.getFeatureRangeInDiagram();
				if (fRange == null)
					continue;
				if ((xRatio > fRange.getXLowerBound()) && (xRatio < fRange.getXHigherBound())
						&&(yRatio > fRange.getYLowerBound()) && (yRatio < fRange.getYHigherBound())) {
					fName = feature;
					break;
				}
			}
		}
		return fName;
	}
	
	/**
	 * Measures cell and reference current for all 256 NVM bit positions, using the SMU configured
	 * under STR_SMU_VICELL in PSConfigure. For each (row, byte, bit) it writes a select value to
	 * EE_TEST, drives the SMU channel to 5.0 and reads the current into icellVals. It then writes
	 * a second select value, drives 0.0 and reads into irefVals. Returns {icellVals, irefVals} on
	 * success. Any register failure, missing reading or exception turns the channel output off and
	 * returns null, so a partial sweep is never returned.
	 */
	public Object[] ICellMonitor()
	{
		Object[] ro = null;
		String[] icellVals,irefVals;
		// 256 entries = 4 rows × 8 bytes × 8 bits, matching the loop bounds and the idx formula
		// below.
		icellVals = new String[256];
		irefVals = new String[256];			
		ITC121212RegisterCtrlIF regCtrl = (ITC121212RegisterCtrlIF) myEval.getRegisterControlIF();
		PSConfigure psConf = (PSConfigure) this.Feature_Map.get(GUICommonStrings.ITC121212_PSConfig);
		String idnStr = (String) psConf.getParameterMap()
				.get(ITC121212Eval.STR_SMU_VICELL+str_inst_name).getValue();
		MideRioInstrument inst = myEval.getGUIParameters().getPSInstrMap().get(idnStr);
		String ch = (String) psConf.getParameterMap()
				.get(ITC121212Eval.STR_SMU_VICELL+str_chan_number).getValue();
		
		// Stops before sending anything to the instrument when the configured instrument name is
		// not in the instrument map or no channel is set.
		if (inst == null || ch == null)
			return null;
		
		try 
		{
			int val;
			String icellVal, irefVal;
			// Range and output are set once before the sweep. Every exit path after this point
			// sends OUTP OFF for the same channel, so the SMU output is not left on.
			inst.write(String.format("SENS:CURR:RANG 1E-9, (@%s)", ch));
			inst.write(String.format("OUTP ON, (@%s)", ch));
			for (int row = 0; row < 4; row++) {
				for (int byte_pos = 0; byte_pos < 8; byte_pos++) {
					int idx;				
					for (int bit_pos = 0; bit_pos < 8; bit_pos++) {
						// idx packs the position as row*64 + byte*8 + bit, giving 0..255; for
						// example, row 1, byte 2, bit 3 gives 64+16+3 = 83. The report methods use
						// the same formula, so their row/byte/bit labels line up with these
						// entries.
						idx = (row << 6)+(byte_pos << 3) + bit_pos;
						// The select value ORs 0x400 with bit<<7, row<<3 and byte; for row 1, byte
						// 2, bit 3 that is 0x400|0x180|0x8|0x2 = 0x58A. byte occupies bits 0–2,
						// row bits 3–4 and bit bits 7–9, so the 256 positions give 256 distinct
						// values.
						val = 0x400|(bit_pos << 7) | (row << 3) | byte_pos;
						// A failed EE_TEST write aborts the whole sweep, and nothing measured so
						// far is returned.
						int rv =  regCtrl.getIFDevice("I2CBus:Commands").getRegAccess().write_register_single("EE_TEST", val);
						if ( rv != CommonDefs.RETURN_VALUE.NORMAL) {
							Util.errMsg("Something went wrong in ICELL Monitoring!\n");
							inst.write(String.format("OUTP OFF, (@%s)", ch));
							return null;
						}
						// The voltage is applied only after the select write has succeeded, and
						// the current is read afterwards, so each reading belongs to the position
						// just selected.
						Util.PSSetVoltage(inst, idnStr, "5.0", ch);
						icellVal = Util.SMUGetCurrent(inst, idnStr, ch);
						// A null reading from Util.SMUGetCurrent counts as a failure of the whole
						// sweep.
						if (icellVal != null)
						{
							icellVals[idx] = icellVal;		
							
							// Same position fields with 0x800 in place of 0x400; for row 1, byte
							// 2, bit 3 this gives 0x98A.
							val = 0x800|(bit_pos << 7) | (row << 3) | byte_pos;
							rv =  regCtrl.getIFDevice("I2CBus:Commands").getRegAccess().write_register_single("EE_TEST", val);
							if ( rv != CommonDefs.RETURN_VALUE.NORMAL) {
								Util.errMsg("Something went wrong in ICELL Monitoring!\n");
								inst.write(String.format("OUTP OFF, (@%s)", ch));
								return null;
							}
							Util.PSSetVoltage(inst, idnStr, "0.0", ch);
							irefVal = Util.SMUGetCurrent(inst, idnStr, ch);
							
							if (irefVal != null)
								irefVals[idx] = irefVal;	
							else
							{
								inst.write(String.format("OUTP OFF, (@%s)", ch));
								Util.errMsg("Failed in ICellMonitor()!\n");
								return null;
							}
							
						}
						else 
						{		
							inst.write(String.format("OUTP OFF, (@%s)", ch));
							Util.errMsg("Failed in ICellMonitor()!\n");
							return null;
						}
					}
				}
			}		
			// Element 0 holds the cell currents and element 1 the reference currents; the ICell
			// before/after callbacks cast them in this order.
			ro = new Object [2];
			ro[0] = icellVals;
			ro[1] = irefVals;
			inst.write(String.format("OUTP OFF, (@%s)", ch));
		} 
		catch(Exception ex) {
			// The inner catch keeps a failing OUTP OFF from replacing the original error; either
			// way the caller sees null.
			Util.errMsg("Exception in ICellMonitor!"+ex.toString());
			try { inst.write(String.format("OUTP OFF, (@%s)", ch)); } catch(Exception ex2) {}
			return null;
		}
		
		return ro;
	}
	

	
	/**
	 * Pulses the device reset pin: drives it High, pauses with Util.sleep(50), then drives it Low.
	 * If the High write fails, the Low write is skipped. Failures are only reported through
	 * Util.errMsg and no status is returned, so callers such as MassProgram, ProgramEEPROM, the
	 * read-only loop and the load command carry on regardless.
	 */
	public void PORReset()
	{
	
		ITC121212PinCtrlIF pinCtrl = (ITC121212PinCtrlIF) myEval.getPinControlIF();
		int rv =  pinCtrl.getIFDevice(GUICommonStrings.IC_ITC121212).getPinAccess().
				write_pin_state(pinCtrl.getPinNames().RESET_pin, PinDef.Pin_State.High);
		if (rv == CommonDefs.RETURN_VALUE.NORMAL)
		{
			Util.sleep(50);
			rv =  pinCtrl.getIFDevice(GUICommonStrings.IC_ITC121212).getPinAccess().
					write_pin_state(pinCtrl.getPinNames().RESET_pin, PinDef.Pin_State.Low);
		}
		
		if ( rv != CommonDefs.RETURN_VALUE.NORMAL) {
			Util.errMsg("Something went wrong in PORReset!\n");
		}
	}
	

	/**
	 * Removes and restores power. It turns off the outputs in the channel list given on the VP
	 * supply instrument and SMU channels 1 and 2, waits with Util.sleep(2000), then turns the
	 * supply outputs back on. The SMU outputs stay off afterwards. Any exception, such as a
	 * missing instrument entry, is reported and yields EXCEPTION; otherwise NORMAL goes back to
	 * the power-cycle command.
	 */
	public int performPowerCycle()
	{
		ITC121212RegisterCtrlIF regCtrl = (ITC121212RegisterCtrlIF) myEval.getRegisterControlIF();
		try {
			PSConfigure psConf = (PSConfigure) this.Feature_Map.get(GUICommonStrings.ITC121212_PSConfig);
			String idnStrPS = (String) psConf.getParameterMap()
					.get(ITC121212Eval.STR_PS_VP+str_inst_name).getValue();
			MideRioInstrument instPS = myEval.getGUIParameters().getPSInstrMap().get(idnStrPS);
			
			String idnStrSMU = (String) psConf.getParameterMap()
					.get(ITC121212Eval.STR_SMU_VICELL+str_inst_name).getValue();
			MideRioInstrument instSMU = myEval.getGUIParameters().getPSInstrMap().get(idnStrSMU);
			
			// Both instruments are switched off before the wait, but only the supply is switched
			// back on after it.
			instPS.write("OUTPUT:STATE OFF,(@1:2:3)");
			instSMU.write("OUTP OFF, (@1,2)");	
		    	
			Util.sleep(2000);
			instPS.write("OUTPUT:STATE ON,(@1:2:3)");

	    	Util.infoMsg("PowerCycle command is completed!\n");
	    	
		}catch(Exception ex)
		{
			Util.errMsg("Failed in PowerCycle command!\n"+ex.toString());
			return CommonDefs.RETURN_VALUE.EXCEPTION;
		}
		
		return CommonDefs.RETURN_VALUE.NORMAL;
		
	}
	
	/**
	 * Supply level that every erase/program sequence returns the VP channel to, both after success
	 * and on each early failure exit.
	 */
	String PSLowLevel = "5.0";
	
	/**
	 * Mass erase sequence on the VP supply channel configured in PSConfigure: set 18.5, write
	 * 0x7000 to EE_TEST, pause with Util.sleep(8), write 0, return the supply to PSLowLevel and
	 * pause with Util.sleep(3). OneRowErase, MassProgram and OneRowProgram follow the same steps
	 * with different command values and levels. No status is returned; a failed write is only
	 * reported.
	 */
	public void MassErase()
	{
		ITC121212RegisterCtrlIF regCtrl = (ITC121212RegisterCtrlIF) myEval.getRegisterControlIF();
		PSConfigure psConf = (PSConfigure) this.Feature_Map.get(GUICommonStrings.ITC121212_PSConfig);
		String idnStr = (String) psConf.getParameterMap()
				.get(ITC121212Eval.STR_PS_VP+str_inst_name).getValue();
		MideRioInstrument inst = myEval.getGUIParameters().getPSInstrMap().get(idnStr);
		String ch = (String) psConf.getParameterMap()
				.get(ITC121212Eval.STR_PS_VP+str_chan_number).getValue();
    	// The supply is raised before the EE_TEST command is written, so the command starts with
    	// the level already applied.
    	Util.PSSetVoltage(inst, idnStr, "18.5", ch);
		
		int val = 0x7000;
		// On a failed write the supply is still brought back to PSLowLevel before returning, so
		// the channel is not left at the raised level.
		int rv =  regCtrl.getIFDevice("I2CBus:Commands").getRegAccess().write_register_single("EE_TEST", val);
		if ( rv != CommonDefs.RETURN_VALUE.NORMAL) {
			Util.errMsg("Something went wrong in MassErase!\n");
			Util.PSSetVoltage(inst, idnStr, PSLowLevel, ch);
			return;
		}
		
		Util.sleep(8);
		// Writing 0 after the pause takes the command value back out of EE_TEST before the supply
		// is lowered.
		val=0;
		rv =  regCtrl.getIFDevice("I2CBus:Commands").getRegAccess().write_register_single("EE_TEST", val);
		if ( rv != CommonDefs.RETURN_VALUE.NORMAL) {
			Util.errMsg("Something went wrong in MassErase!\n");
			Util.PSSetVoltage(inst, idnStr, PSLowLevel, ch);
			return;
		}
	
		// Lowering happens only after EE_TEST is back at 0; the trailing pause lets the level
		// settle before the caller continues.
		Util.PSSetVoltage(inst, idnStr, PSLowLevel, ch);
		Util.sleep(3);
		
	}
	
	/**
	 * Same sequence as MassErase (18.5 on VP, pause, clear, back to PSLowLevel) but writes 0x4000.
	 * ProgramEEPROM calls it once per group of four data registers, each time immediately before
	 * OneRowProgram.
	 */
	public void OneRowErase()
	{
		ITC121212RegisterCtrlIF regCtrl = (ITC121212RegisterCtrlIF) myEval.getRegisterControlIF();
		PSConfigure psConf = (PSConfigure) this.Feature_Map.get(GUICommonStrings.ITC121212_PSConfig);
		String idnStr = (String) psConf.getParameterMap()
				.get(ITC121212Eval.STR_PS_VP+str_inst_name).getValue();
		MideRioInstrument inst = myEval.getGUIParameters().getPSInstrMap().get(idnStr);
		String ch = (String) psConf.getParameterMap()
				.get(ITC121212Eval.STR_PS_VP+str_chan_number).getValue();
    	Util.PSSetVoltage(inst, idnStr, "18.5", ch);
		
		int val = 0x4000;
		int rv =  regCtrl.getIFDevice("I2CBus:Commands").getRegAccess().write_register_single("EE_TEST", val);
		if ( rv != CommonDefs.RETURN_VALUE.NORMAL) {
			Util.errMsg("Something went wrong in MassErase!\n");
			Util.PSSetVoltage(inst, idnStr, PSLowLevel, ch);
			return;
		}
		
		Util.sleep(8);
		val=0;
		rv =  regCtrl.getIFDevice("I2CBus:Commands").getRegAccess().write_register_single("EE_TEST", val);
		if ( rv != CommonDefs.RETURN_VALUE.NORMAL) {
			Util.errMsg("Something went wrong in MassErase!\n");
			Util.PSSetVoltage(inst, idnStr, PSLowLevel, ch);
			return;
		}
	
		Util.PSSetVoltage(inst, idnStr, PSLowLevel, ch);
		Util.sleep(3);
		
	}
	
	/**
	 * Same step order as the erase sequences, but at 10.0 on VP with 0xB000 written to EE_TEST. It
	 * ends with PORReset after the supply has been lowered.
	 */
	public void MassProgram()
	{
		ITC121212RegisterCtrlIF regCtrl = (ITC121212RegisterCtrlIF) myEval.getRegisterControlIF();
		PSConfigure psConf = (PSConfigure) this.Feature_Map.get(GUICommonStrings.ITC121212_PSConfig);
		String idnStr = (String) psConf.getParameterMap()
				.get(ITC121212Eval.STR_PS_VP+str_inst_name).getValue();
		MideRioInstrument inst = myEval.getGUIParameters().getPSInstrMap().get(idnStr);
		String ch = (String) psConf.getParameterMap()
				.get(ITC121212Eval.STR_PS_VP+str_chan_number).getValue();
		
		Util.PSSetVoltage(inst, idnStr, "10.0", ch);
		
		int val = 0xB000;
		int rv =  regCtrl.getIFDevice("I2CBus:Commands").getRegAccess().write_register_single("EE_TEST", val);
		if ( rv != CommonDefs.RETURN_VALUE.NORMAL) {
			Util.errMsg("Something went wrong in MassProgram!\n");
			Util.PSSetVoltage(inst, idnStr, PSLowLevel, ch);
			return;
		}
		
		Util.sleep(8);
		val=0;
		rv =  regCtrl.getIFDevice("I2CBus:Commands").getRegAccess().write_register_single("EE_TEST", val);
		if ( rv != CommonDefs.RETURN_VALUE.NORMAL) {
			Util.errMsg("Something went wrong in MassProgram!\n");
			Util.PSSetVoltage(inst, idnStr, PSLowLevel, ch);
			return;
		}
	
		Util.PSSetVoltage(inst, idnStr, PSLowLevel, ch);
		Util.sleep(3);
		PORReset();
		
	}
	
	/**
	 * Programs with 0x8000 at 10.0 on VP. Unlike MassProgram it does not pulse reset, so
	 * ProgramEEPROM can run four erase/program pairs and reset once at the end.
	 */
	public void OneRowProgram()
	{
		ITC121212RegisterCtrlIF regCtrl = (ITC121212RegisterCtrlIF) myEval.getRegisterControlIF();
		PSConfigure psConf = (PSConfigure) this.Feature_Map.get(GUICommonStrings.ITC121212_PSConfig);
		String idnStr = (String) psConf.getParameterMap()
				.get(ITC121212Eval.STR_PS_VP+str_inst_name).getValue();
		MideRioInstrument inst = myEval.getGUIParameters().getPSInstrMap().get(idnStr);
		String ch = (String) psConf.getParameterMap()
				.get(ITC121212Eval.STR_PS_VP+str_chan_number).getValue();
		
		Util.PSSetVoltage(inst, idnStr, "10.0", ch);
		
		int val = 0x8000;
		int rv =  regCtrl.getIFDevice("I2CBus:Commands").getRegAccess().write_register_single("EE_TEST", val);
		if ( rv != CommonDefs.RETURN_VALUE.NORMAL) {
			Util.errMsg("Something went wrong in MassProgram!\n");
			Util.PSSetVoltage(inst, idnStr, PSLowLevel, ch);
			return;
		}
		
		Util.sleep(8);
		val=0;
		rv =  regCtrl.getIFDevice("I2CBus:Commands").getRegAccess().write_register_single("EE_TEST", val);
		if ( rv != CommonDefs.RETURN_VALUE.NORMAL) {
			Util.errMsg("Something went wrong in MassProgram!\n");
			Util.PSSetVoltage(inst, idnStr, PSLowLevel, ch);
			return;
		}
	
		Util.PSSetVoltage(inst, idnStr, PSLowLevel, ch);
		Util.sleep(3);
		
	}
	
	/**
	 * Writes all sixteen NVM data registers and commits them with four erase/program pairs. First,
	 * any incoming ParameterMessage whose parameter name contains one of the sixteen register
	 * names is written to its register. Then every register is written again from its cached
	 * value, four at a time, each group followed by OneRowErase, OneRowProgram and a pause, and a
	 * final PORReset. Always returns null. parameter_map must hold all sixteen register keys, or
	 * get(...).write_parameter throws.
	 */
	public Object ProgramEEPROM(Object obj, Map<String, IFFeatureControl.IFParameterDef> parameter_map)
	{	
		int iv;
		// In Debug3 run mode, time-stamped messages around each stage let the duration of the
		// writes and erase/program steps be read from the log.
		if (CommonDefs.runMode == GUIConfig.eRunningMode.Debug3)
			Util.dbgMsg("Program Command before 16 writes: " + Util.GetCurrentTimeStamp(false)+"\n");
		if (obj instanceof ParameterMessage [])
		{
			ParameterMessage []paraMsgs = (ParameterMessage[])obj;
			for(int ii=0; ii<paraMsgs.length; ii++)
			{	
				IFFeatureControl.IFParameterDef paraDef = parameter_map.get(paraMsgs[ii].Name);
				// contains() rather than equals() lets any name containing a register name pass; a
				// message for a non-register parameter such as Select Pattern does not.
				if(paraDef != null && (paraDef.getParamName().contains(STR_REG_H80) || paraDef.getParamName().contains(STR_REG_H81)
						|| paraDef.getParamName().contains(STR_REG_H82) || paraDef.getParamName().contains(STR_REG_H83)
						|| paraDef.getParamName().contains(STR_REG_H84) || paraDef.getParamName().contains(STR_REG_H85)
						|| paraDef.getParamName().contains(STR_REG_H86) || paraDef.getParamName().contains(STR_REG_H87)
						|| paraDef.getParamName().contains(STR_REG_H88) || paraDef.getParamName().contains(STR_REG_H89)
						|| paraDef.getParamName().contains(STR_REG_H8a) || paraDef.getParamName().contains(STR_REG_H8b)
						|| paraDef.getParamName().contains(STR_REG_H8c) || paraDef.getParamName().contains(STR_REG_H8d)
						|| paraDef.getParamName().contains(STR_REG_H8e) || paraDef.getParamName().contains(STR_REG_H8f))) {
					try {
						// The message payload must be an Integer. Any other type, or a failing
						// write, is reported and the loop moves on to the next message.
						iv = ((Integer)paraMsgs[ii].Data.getValue()).intValue();
						paraDef.write_parameter(iv, null);
					} 
					catch (Exception ex) {
						Util.errMsg("Illegal data in" + paraMsgs[ii].Name);
					}
				}
			}
		}
		if (CommonDefs.runMode == GUIConfig.eRunningMode.Debug3)
			Util.dbgMsg("Program Command after 16 writes: " + Util.GetCurrentTimeStamp(false)+"\n");
		//update the parameters!
		if (CommonDefs.runMode == GUIConfig.eRunningMode.Debug3)
			Util.dbgMsg("Program Command before 4 register write: " + Util.GetCurrentTimeStamp(false)+"\n");
		// Rewriting the cached value sends it to the device again. For EEPROMRegData the cache
		// holds the last successful write or read, and each write pauses with Util.sleep(20).
		parameter_map.get(STR_REG_H80).write_parameter(parameter_map.get(STR_REG_H80).getValue(), null);
		parameter_map.get(STR_REG_H81).write_parameter(parameter_map.get(STR_REG_H81).getValue(), null);
		parameter_map.get(STR_REG_H82).write_parameter(parameter_map.get(STR_REG_H82).getValue(), null);
		parameter_map.get(STR_REG_H83).write_parameter(parameter_map.get(STR_REG_H83).getValue(), null);
		if (CommonDefs.runMode == GUIConfig.eRunningMode.Debug3)
			Util.dbgMsg("Program Command after 4 register write: " + Util.GetCurrentTimeStamp(false)+"\n");
		//Erase and program the first row
		OneRowErase();
		if (CommonDefs.runMode == GUIConfig.eRunningMode.Debug3)
			Util.dbgMsg("Program Command after one row erase: " + Util.GetCurrentTimeStamp(false)+"\n");
		OneRowProgram();
		if (CommonDefs.runMode == GUIConfig.eRunningMode.Debug3)
			Util.dbgMsg("Program Command after one row program: " + Util.GetCurrentTimeStamp(false)+"\n");
		// Pause after each group before the next four registers are loaded.
		Util.sleep(5);
		parameter_map.get(STR_REG_H84).write_parameter(parameter_map.get(STR_REG_H84).getValue(), null);
		parameter_map.get(STR_REG_H85).write_parameter(parameter_map.get(STR_REG_H85).getValue(), null);
		parameter_map.get(STR_REG_H86).write_parameter(parameter_map.get(STR_REG_H86).getValue(), null);
		parameter_map.get(STR_REG_H87).write_parameter(parameter_map.get(STR_REG_H87).getValue(), null);
		OneRowErase();
		OneRowProgram();
		Util.sleep(5);
		
		//Erase and program the third row
		parameter_map.get(STR_REG_H88).write_parameter(parameter_map.get(STR_REG_H88).getValue(), null);
		parameter_map.get(STR_REG_H89).write_parameter(parameter_map.get(STR_REG_H89).getValue(), null);
		parameter_map.get(STR_REG_H8a).write_parameter(parameter_map.get(STR_REG_H8a).getValue(), null);
		parameter_map.get(STR_REG_H8b).write_parameter(parameter_map.get(STR_REG_H8b).getValue(), null);
		OneRowErase();
		OneRowProgram();
		Util.sleep(5);
		
		//Erase and program the fourth row
		parameter_map.get(STR_REG_H8c).write_parameter(parameter_map.get(STR_REG_H8c).getValue(), null);
		parameter_map.get(STR_REG_H8d).write_parameter(parameter_map.get(STR_REG_H8d).getValue(), null);
		parameter_map.get(STR_REG_H8e).write_parameter(parameter_map.get(STR_REG_H8e).getValue(), null);
		parameter_map.get(STR_REG_H8f).write_parameter(parameter_map.get(STR_REG_H8f).getValue(), null);
		OneRowErase();
		OneRowProgram();
		Util.sleep(5);
		// The reset pulse comes last, so a read that follows, as in the write-then-read loop,
		// happens after it.
		PORReset();
		if (CommonDefs.runMode == GUIConfig.eRunningMode.Debug3)
			Util.dbgMsg("Program Command after 16 row program: " + Util.GetCurrentTimeStamp(false)+"\n");
		return null;
	}
	
	/**
	 * Records shared by both test features. The non-TT background loops append one record per
	 * round, while the GUI thread reads or clears the list in the stop, save and preview handlers.
	 * TT-mode Stop replaces its content with the single elementTTMode record.
	 */
	ArrayList<TestElement> testElements= new ArrayList<TestElement>();
	
	
	/**
	 * Formats non-TT test records as CSV text. With just_report true, the text goes to the debug
	 * log and false is returned without writing a file; a null or empty list also returns false.
	 * Otherwise the user is offered a CSV file named from the first record's mode and start time,
	 * with '/', ':' and ' ' replaced by '_', and the result of Files.WriteFile is returned.
	 */
	public static boolean SaveNonTTModeTestElements(ArrayList<TestElement> elements, boolean just_report) {
		String text = "TestMode,Round #,DUT #,Start,End,RefPattern,ErrorCount,AccumulatedErrorCount\n";
		if (null != elements  &&  0 != elements.size()) {
			int round = 0;
			int accumulated_err = 0;
			for(TestElement element : elements) {
				text += element.getTestMode() + ",";
				// Round numbers start at 1 and follow list order.
				text += Integer.toString(++round) + ",";
				text += Byte.toString (element.getDUTNum()) + ",";
				text += element.getTSStart() + ",";
				text += element.getTSStop() + ",";
				// Hex without padding or upper case: 0x5555 prints as 0x5555 and 0x00ff as 0xff.
				text += "0x"+Integer.toString(element.getRefPattern(),16) + ",";
				text += Integer.toString(element.getErrCount()) + ",";
				byte[] errLocs = element.getErrLocs();
				// one register name and value pair per register that had a bit error
				for(int jj=0; jj<element.getErrLocCnt(); jj++) {
					// A name/value pair is added for each register in error, so rows vary in
					// length; for example, errLocs[0]=4 adds NVM5 followed by regValues[4] in hex.
					// The pairs sit between ErrorCount and the running total.
					final int loc = errLocs[jj];
					text += "NVM" + Integer.toString(1+loc) + ",";
					text += "0x" +Integer.toString(element.getNVMRegValues()[loc], 16) + ",";
				}
				// Running total over the rows so far: error counts 3 then 1 print as 3 and 4.
				accumulated_err += element.getErrCount();
				// A newline goes only between rows, so the text does not end with an empty line.
				text += Integer.toString(accumulated_err) + (round < elements.size() ? "\n" : "");
			}
		}
		if (just_report) {
			Util.dbgMsg("\n\n" + text +"\n\n");
			return false;
		}
		if (null == elements  ||  elements.isEmpty()) {
			return false;
		}
		String defaultFileName = elements.get(0).getTestMode()+elements.get(0).getTSStart();
		defaultFileName = defaultFileName.replace("/", "_");
		defaultFileName = defaultFileName.replace(":", "_");
		defaultFileName = defaultFileName.replace(" ", "_");
		return Files.WriteFile(true, new FileNameExtensionFilter("CSV file (.csv)", "csv"), defaultFileName, ".csv", false, text);
	}

	/**
	 * TT-mode CSV: optional IRef/ICell "before" tables from the first record, then the per-record
	 * results table, then optional "after" tables from the last record. Each table is emitted only
	 * when its array exists with exactly 256 entries, so a skipped or failed ICell measurement
	 * just drops that table. just_report, the empty-list case and file naming behave as in
	 * SaveNonTTModeTestElements.
	 */
	public boolean SaveTTModeTestElements(ArrayList<TestElement> elements, boolean just_report) {
		String text = "";
		
		String[] irefValsBefore = null, irefValsAfter = null, icellValsBefore= null, icellValsAfter = null;
		
		if (null != elements  &&  0 != elements.size()) {
			
			int round = 0;
			
			irefValsBefore = elements.get(0).getIRefBefore();
			icellValsBefore= elements.get(0).getICellBefore();
			
			if (null != irefValsBefore  &&  256 == irefValsBefore.length) {
				
				text += "\nrow, byte, bit, IRef Before Val\n";
			    for (int row =0; row < 4;row++) {
			        for (int bytePos = 0; bytePos < 8; bytePos++) {
			            for (int bitPos = 0; bitPos < 8; bitPos++) {
			                // Same packing as ICellMonitor: row 2, byte 0, bit 5 reads entry
			                // 128+0+5 = 133.
			                int idx = ((row<<6)+(bytePos<<3)+bitPos);
			                text += String.format("%d,%d,%d,%s\n", row, bytePos, bitPos,irefValsBefore[idx]);
			            }
			        }
			    }

			}
			if (null != icellValsBefore  &&  256 == icellValsBefore.length) {
				
				text += "\nrow, byte, bit, ICell Before Val\n";
			    for (int row =0; row < 4;row++) {
			        for (int bytePos = 0; bytePos < 8; bytePos++) {
			            for (int bitPos = 0; bitPos < 8; bitPos++) {
			                int idx = ((row<<6)+(bytePos<<3)+bitPos);
			                text += String.format("%d,%d,%d,%s\n", row, bytePos, bitPos,icellValsBefore[idx]);
			            }
			        }
			    }

			}
			
			text += "\nTestMode,Round #,DUT #,Bank Select,Start,End,RefPattern,Bank1ErrorCount,Bank2ErrorCount,Bank3ErrorCount\n";
			for(TestElement element : elements) {
				text += element.getTestMode() + ",";
				text += Integer.toString(++round) + ",";
				text += Byte.toString (element.getDUTNum()) + ",";
				text += element.getBankTTMode() + ",";
				text += element.getTSStart() + ",";
				text += element.getTSStop() + ",";
				text += "0x"+Integer.toString(element.getRefPattern(),16) + ",";
				// Each record's bank error array must exist with at least three entries; TT-mode
				// Stop sets it.
				text += Integer.toString(element.getBankErrCounts()[0]) + ",";
				text += Integer.toString(element.getBankErrCounts()[1]) + ",";
				text += Integer.toString(element.getBankErrCounts()[2]) + (round < elements.size() ? "\n" : "");
			}
			
			// TT-mode Stop leaves a single record, so the first and last record are normally the
			// same element.
			irefValsAfter = elements.get(elements.size()-1).getIRefAfter();
			icellValsAfter = elements.get(elements.size()-1).getICellAfter();

			if (null != irefValsAfter  &&  256 == irefValsAfter.length) {
				
				text += "\nrow, byte, bit, IRef After Val\n";
			    for (int row =0; row < 4;row++) {
			        for (int bytePos = 0; bytePos < 8; bytePos++) {
			            for (int bitPos = 0; bitPos < 8; bitPos++) {
			                int idx = ((row<<6)+(bytePos<<3)+bitPos);
			                text += String.format("%d,%d,%d,%s\n", row, bytePos, bitPos,irefValsAfter[idx]);
			            }
			        }
			    }

			}
			if (null != icellValsAfter  &&  256 == icellValsAfter.length) {
				
				text += "\nrow, byte, bit, ICell After Val\n";
			    for (int row =0; row < 4;row++) {
			        for (int bytePos = 0; bytePos < 8; bytePos++) {
			            for (int bitPos = 0; bitPos < 8; bitPos++) {
			                int idx = ((row<<6)+(bytePos<<3)+bitPos);
			                text += String.format("%d,%d,%d,%s\n", row, bytePos, bitPos,icellValsAfter[idx]);
			            }
			        }
			    }

			}

		}
		if (just_report) {
			Util.dbgMsg("\n\n" + text +"\n\n");
			return false;
		}
		if (null == elements  ||  elements.isEmpty()) {
			return false;
		}
		String defaultFileName = elements.get(0).getTestMode()+elements.get(0).getTSStart();
		defaultFileName = defaultFileName.replace("/", "_");
		defaultFileName = defaultFileName.replace(":", "_");
		defaultFileName = defaultFileName.replace(" ", "_");
		return Files.WriteFile(true, new FileNameExtensionFilter("CSV file (.csv)", "csv"), defaultFileName, ".csv", false, text);
	}
	
	/**
	 * Logs only the results table of the TT records as an info message; TT-mode Stop calls it
	 * right after building the record.
	 */
	public void ReportTTModeTestElements(ArrayList<TestElement> elements) {
		String text = "";
		if (null != elements  &&  0 != elements.size()) {
			int round = 0;
			text += "\nTestMode,Round #,DUT #,Bank Select,Start,End,RefPattern,Bank1ErrorCount,Bank2ErrorCount,Bank3ErrorCount\n";
			for(TestElement element : elements) {
				text += element.getTestMode() + ",";
				text += Integer.toString(++round) + ",";
				text += Byte.toString (element.getDUTNum()) + ",";
				text += element.getBankTTMode() + ",";
				text += element.getTSStart() + ",";
				text += element.getTSStop() + ",";
				text += "0x"+Integer.toString(element.getRefPattern(),16) + ",";
				text += Integer.toString(element.getBankErrCounts()[0]) + ",";
				text += Integer.toString(element.getBankErrCounts()[1]) + ",";
				text += Integer.toString(element.getBankErrCounts()[2]) + (round < elements.size() ? "\n" : "");
			}
		}
		Util.infoMsg("\n\n" + text +"\n\n");
	}

	/**
	 * Logs the IRef and ICell "before" tables of one record as an info message, each only when its
	 * array has 256 entries; a null record logs an empty message.
	 */
	public void ReportTTModeICellBefore(TestElement element) {
		String text = "";
		String[] irefValsBefore = null, icellValsBefore= null;
		if (null != element) {
			irefValsBefore = element.getIRefBefore();
			icellValsBefore= element.getICellBefore();

			if (null != irefValsBefore  &&  256 == irefValsBefore.length) {
				
				text += "\nrow, byte, bit, IRef Before Val\n";
			    for (int row =0; row < 4;row++) {
			        for (int bytePos = 0; bytePos < 8; bytePos++) {
			            for (int bitPos = 0; bitPos < 8; bitPos++) {
			                int idx = ((row<<6)+(bytePos<<3)+bitPos);
			                text += String.format("%d,%d,%d,%s\n", row, bytePos, bitPos,irefValsBefore[idx]);
			            }
			        }
			    }

			}
			if (null != icellValsBefore  &&  256 == icellValsBefore.length) {
				
				text += "\nrow, byte, bit, ICell Before Val\n";
			    for (int row =0; row < 4;row++) {
			        for (int bytePos = 0; bytePos < 8; bytePos++) {
			            for (int bitPos = 0; bitPos < 8; bitPos++) {
			                int idx = ((row<<6)+(bytePos<<3)+bitPos);
			                text += String.format("%d,%d,%d,%s\n", row, bytePos, bitPos,icellValsBefore[idx]);
			            }
			        }
			    }

			}
		}
		Util.infoMsg("\n\n" + text +"\n\n");
	}

	/**
	 * Same as ReportTTModeICellBefore but for the "after" arrays.
	 */
	public void ReportTTModeICellAfter(TestElement element) {
		String text = "";
		String[] irefValsAfter = null, icellValsAfter= null;
		if (null != element) {
			irefValsAfter = element.getIRefAfter();
			icellValsAfter= element.getICellAfter();

			if (null != irefValsAfter  &&  256 == irefValsAfter.length) {
				
				text += "\nrow, byte, bit, IRef After Val\n";
			    for (int row =0; row < 4;row++) {
			        for (int bytePos = 0; bytePos < 8; bytePos++) {
			            for (int bitPos = 0; bitPos < 8; bitPos++) {
			                int idx = ((row<<6)+(bytePos<<3)+bitPos);
			                text += String.format("%d,%d,%d,%s\n", row, bytePos, bitPos,irefValsAfter[idx]);
			            }
			        }
			    }

			}
			if (null != icellValsAfter  &&  256 == icellValsAfter.length) {
				
				text += "\nrow, byte, bit, ICell After Val\n";
			    for (int row =0; row < 4;row++) {
			        for (int bytePos = 0; bytePos < 8; bytePos++) {
			            for (int bitPos = 0; bitPos < 8; bitPos++) {
			                int idx = ((row<<6)+(bytePos<<3)+bitPos);
			                text += String.format("%d,%d,%d,%s\n", row, bytePos, bitPos,icellValsAfter[idx]);
			            }
			        }
			    }

			}
		}
		Util.infoMsg("\n\n" + text +"\n\n");
	}

	/**
	 * One test round: mode, reference pattern, DUT number, timestamps, register values and error
	 * counts, plus the ICell/IRef arrays used in TT mode. The class is static, so it reaches
	 * registers only through the parameter map passed to ReadNVMRegData.
	 */
	public static class TestElement {
		
		String tsICellBefore, tsICellAfter;

		public enum Mode {
			NA,
			NON_TTMODE_READ_ONLY,
			NON_TTMODE_WRITE_THEN_READ,
			TTMODE;
		}

		String[] iCellB4Test = null;
		String[] iCellAfterTest = null;
		String[] iRefB4Test = null;
		String[] iRefAfterTest = null;
		String testMode = Mode.NA.toString();
		int[] regValues = null;
		Integer refPattern = null;
		String tsStart = null, tsStop  = null;
		int errCount = 0;
		int[] bankErrCount = null;
		
		// indices of the registers in which GetErrorCount() found at least one bit error
		byte[] errLocs = new byte[16];
		/**
		 * Number of valid entries in errLocs; GetErrorCount advances it.
		 */
		byte errLocIdx = 0;

		/**
		 * -1 until setDUTNum is called.
		 */
		byte DUTNum = -1;
		String bankTTMode = "";

		/**
		 * Clears the measured data so the record can be reused. Mode, reference pattern, DUT
		 * number, bank mode and the ICell timestamps are kept; errLocs is filled with -1 and its
		 * count reset.
		 */
		public void resetData() {
			iCellB4Test = null;
			iCellAfterTest = null;
			iRefB4Test = null;
			iRefAfterTest = null;
			regValues = null;
			tsStart = null;
			tsStop = null;
			errCount = 0;
			bankErrCount = null;
			Arrays.fill(errLocs, (byte)-1);
			errLocIdx = 0;
		}
		
		/**
		 * A mode name outside the accepted set leaves the mode at NA, because setTestMode ignores
		 * it.
		 */
		public TestElement(String test_mode, int ref_pattern) {
			setTestMode(test_mode);
			setRefPattern(ref_pattern);
		}

		public String[] getICellBefore() { return iCellB4Test; }
		public String[] getICellAfter() { return iCellAfterTest; }
		public String[] getIRefBefore() { return iRefB4Test; }
		public String[] getIRefAfter() { return iRefAfterTest; }

		public void setICellBefore(String[] d) { iCellB4Test = d; }
		public void setICellAfter(String[] d) { iCellAfterTest = d; }
		public void setIRefBefore(String[] d) { iRefB4Test = d; }
		public void setIRefAfter(String[] d) { iRefAfterTest = d; }

		public String getBankTTMode() { return bankTTMode; }
		public void setBankTTMode(String bm) { bankTTMode = bm; }
		
		public byte getDUTNum() { return DUTNum; }
		public void setDUTNum(byte dn) { DUTNum = dn; }
		
		public byte[] getErrLocs() { return errLocs; }
		public byte getErrLocCnt() { return errLocIdx; }
		
		public String getTestMode() { return testMode; }
		/**
		 * Only the three non-NA mode names are accepted; any other string, NA included, leaves the
		 * previous mode. A null argument throws NullPointerException at equals.
		 */
		public void setTestMode(String test_mode) {
			if (   test_mode.equals(Mode.NON_TTMODE_READ_ONLY.toString())
				|| test_mode.equals(Mode.NON_TTMODE_WRITE_THEN_READ.toString())
				|| test_mode.equals(Mode.TTMODE.toString())
				) {
				testMode = test_mode;
			}
		}
		
		public int[] getNVMRegValues() { return regValues; }
		public void setNVMRegValues(int[] reg_values) { regValues = reg_values; }
		
		/**
		 * Unboxes refPattern; the constructor always sets it, so it is not null.
		 */
		public int getRefPattern() { return refPattern; }
		public void setRefPattern(int ref_pattern) { refPattern = ref_pattern; }

		public String getTSICellBefore() { return tsICellBefore; }
		public void setTSICellBefore(String ts_start) { tsICellBefore = ts_start; }

		public String getTSICellAfter() { return tsICellAfter; }
		public void setTSICellAfter(String ts_start) { tsICellAfter = ts_start; }

		public String getTSStart() { return tsStart; }
		public void setTSStart(String ts_start) { tsStart = ts_start; }
		
		public String getTSStop() { return tsStop; }
		public void setTSStop(String ts_stop) { tsStop = ts_stop; }
		
		public int getErrCount() { return errCount; }
		public void setErrCount(int err_count) { errCount = err_count; }
		
		public int[] getBankErrCounts() { return bankErrCount; }
		public void setBankErrCounts(int[] bank_err_count) { bankErrCount = bank_err_count; }

		/**
		 * Refreshes and returns the sixteen NVM data registers, with index i holding
		 * NVM_DATA(i+1). All sixteen reads run before any value is collected. A failed read leaves
		 * that parameter's earlier cached value, which is then returned for that index. The
		 * literal names must match the outer STR_REG_H8x values, since a static class cannot see
		 * those instance fields.
		 */
		public static int[] ReadNVMRegData(Map<String, IFParameterDef> parameter_map) {
			int[] reg_values = new int[16];
			parameter_map.get("NVM_DATA1" ).read_parameter(null);
			parameter_map.get("NVM_DATA2" ).read_parameter(null);
			parameter_map.get("NVM_DATA3" ).read_parameter(null);
			parameter_map.get("NVM_DATA4" ).read_parameter(null);
			parameter_map.get("NVM_DATA5" ).read_parameter(null);
			parameter_map.get("NVM_DATA6" ).read_parameter(null);
			parameter_map.get("NVM_DATA7" ).read_parameter(null);
			parameter_map.get("NVM_DATA8" ).read_parameter(null);
			parameter_map.get("NVM_DATA9" ).read_parameter(null);
			parameter_map.get("NVM_DATA10").read_parameter(null);
			parameter_map.get("NVM_DATA11").read_parameter(null);
			parameter_map.get("NVM_DATA12").read_parameter(null);
			parameter_map.get("NVM_DATA13").read_parameter(null);
			parameter_map.get("NVM_DATA14").read_parameter(null);
			parameter_map.get("NVM_DATA15").read_parameter(null);
			parameter_map.get("NVM_DATA16").read_parameter(null);
			reg_values[0]  = (Integer) parameter_map.get("NVM_DATA1" ).getValue();
			reg_values[1]  = (Integer) parameter_map.get("NVM_DATA2" ).getValue();
			reg_values[2]  = (Integer) parameter_map.get("NVM_DATA3" ).getValue();
			reg_values[3]  = (Integer) parameter_map.get("NVM_DATA4" ).getValue();
			reg_values[4]  = (Integer) parameter_map.get("NVM_DATA5" ).getValue();
			reg_values[5]  = (Integer) parameter_map.get("NVM_DATA6" ).getValue();
			reg_values[6]  = (Integer) parameter_map.get("NVM_DATA7" ).getValue();
			reg_values[7]  = (Integer) parameter_map.get("NVM_DATA8" ).getValue();
			reg_values[8]  = (Integer) parameter_map.get("NVM_DATA9" ).getValue();
			reg_values[9]  = (Integer) parameter_map.get("NVM_DATA10").getValue();
			reg_values[10] = (Integer) parameter_map.get("NVM_DATA11").getValue();
			reg_values[11] = (Integer) parameter_map.get("NVM_DATA12").getValue();
			reg_values[12] = (Integer) parameter_map.get("NVM_DATA13").getValue();
			reg_values[13] = (Integer) parameter_map.get("NVM_DATA14").getValue();
			reg_values[14] = (Integer) parameter_map.get("NVM_DATA15").getValue();
			reg_values[15] = (Integer) parameter_map.get("NVM_DATA16").getValue();
			return reg_values;
		}

		/**
		 * Counts the bits that differ from ref_pattern in the low bit_width bits of each value,
		 * and records in errLocs, in order, the index of each value with at least one difference.
		 * With width 16, 0x5554 against 0x5555 gives 1 and 0xAAAA against 0x5555 gives 16. errLocs
		 * holds 16 entries, one per register of ReadNVMRegData's array.
		 */
		public int GetErrorCount(int ref_pattern, int[] reg_values, int bit_width) {
			int err_count = 0, mask = 0;
			// Previous locations are cleared first, so the record reflects only the latest
			// comparison.
			Arrays.fill(errLocs, (byte)-1);
			errLocIdx = 0;
			for(byte ii=0; ii<reg_values.length; ii++){
				boolean errFound = false;
				for(int bit=0; bit<bit_width; bit++){
					 mask = (1 << bit);
					if ((ref_pattern & mask) != (reg_values[ii] & mask)) {
						err_count++;
						errFound = true;
					}
				}
				if (errFound) {
					errLocs[errLocIdx++] = ii;
				}
			}
			return err_count;
		}

	}
	
	/**
	 * Non-TT test feature with pattern select, part select, the sixteen data registers and four
	 * CRCs. Its commands run a read-only or write-then-read loop in the background, load, write
	 * and save. Each loop command toggles between start and stop by its widget text. The loop
	 * itself, the other loop command and Save all read the running state back from that text.
	 */
	public class NonTTModeTest extends IFFeatureDef {
		/**
		 * The stop texts here must match the literal widget texts the loop commands set, because
		 * SaveCallback detects a running test by searching for them.
		 */
		public String                       STR_Select_Part = "Select Part"; 
		public String                    STR_Select_Pattern = "Select Pattern";
		public String                       STR_Select_Bank = "Select Bank";
		public final String               STR_Command_Save = "Save";
		public final String               STR_Command_Write = "Write Reg. and EEPROM";
		public final String                STR_Command_Load = "Load EEPROM and Reg.";
		public final    String            STR_Pattern_55 = "0x5555";
		public final    String            STR_Pattern_AA = "0xaaaa";
		public final    String          STR_Pattern_AllOnes = "all ones";
		public final String               STR_Read_Only_Start = "Start Read Only Test";
		public final String               STR_Read_Only_Stop = "Stop Read Only Test";
		public final String          STR_Write_Then_Read_Start = "Start Write Then Read Test";
		public final String          STR_Write_Then_Read_Stop = "Stop Write Then Read Test";

		/**
		 * Field initializers run before the constructor body, so these command objects exist when
		 * the constructor puts them into commandCallback_map; parameter_map is read only when a
		 * callback runs.
		 */
		StartReadOnlyCommand startReadOnlyCommand = new StartReadOnlyCommand();

		StartWriteThenReadCommand startWriteThenReadCommand = new StartWriteThenReadCommand();

		/**
		 * Writes the register values to the device and commits them through ProgramEEPROM, using
		 * this feature's map.
		 */
		class WriteCommand extends Command {
			class WriteCallback implements CommandCallback {
				@Override public Object runCallback(Object obj) {
					return ProgramEEPROM(obj, parameter_map);
				}
			}
			public WriteCommand() {
				command_name = STR_Command_Write;
				command_callback = new WriteCallback();
			}
		}
		WriteCommand writeCommand = new WriteCommand();

		LoadCommand loadCommand = new LoadCommand();
		
		class SaveCommand extends Command {
			class SaveCallback implements CommandCallback {
				@Override public Object runCallback(Object obj) {
					// Refuses while either loop shows its stop text, returning obj unchanged; a
					// cancelled or failed file write also returns obj. The list is cleared only
					// after a successful write, which is signalled by returning null.
					if (startReadOnlyCommand.getWidgetText().contains(STR_Read_Only_Stop)
					 || startWriteThenReadCommand.getWidgetText().contains(STR_Write_Then_Read_Stop)
					 ) {
						return obj; // only save when no test is running
					}
					boolean success = SaveNonTTModeTestElements(testElements, false);
					if (!success) return obj;
					testElements.clear();
					return null;
				}
			}
			public SaveCommand() {
				command_name = STR_Command_Save;
				command_callback = new SaveCallback();
			}
		}
		SaveCommand saveCommand = new SaveCommand();

		/**
		 * For each incoming message that names one of this feature's parameters, re-reads that
		 * parameter, using the message's unit if one is present. Nothing is read until the board
		 * reports that it is initialised.
		 */
		@Override public Object updateState(Object obj) {
			if(obj instanceof ParameterMessage[]) {
				if (!myEval.getBoard().isInited()) return null;
				final ParameterMessage[] paraMsgs = (ParameterMessage[]) obj;
				for(int ii = 0; ii < paraMsgs.length; ii++) {
					final IFParameterDef paraDef = parameter_map.get(paraMsgs[ii].Name);
					if(paraDef != null){
	                    String unitValue = null;
	                    if (paraMsgs[ii].Unit != null)
	                        unitValue = (String)paraMsgs[ii].Unit.getValue();
						paraDef.read_parameter(unitValue);
					}
				}
			}
			return null;
		}

        /**
         * Toggle command for the read-only loop. The first press, unless the write-then-read loop
         * is running, switches the text to stop, clears the records, disables the other four
         * commands, refreshes the panel and starts a SwingWorker. A second press restores the text
         * and commands, waits for the worker to finish and logs the collected records without
         * writing a file.
         */
        class StartReadOnlyCommand extends Command{
            public StartReadOnlyCommand(){
                command_name="Start Read Only Test";
                this.setWidgetText("Start Read Only Test");
                command_callback=new StartReadOnlyCallback();
            }

            class StartReadOnlyCallback implements CommandCallback{
                @Override
                 public Object runCallback(final Object obj){
                    ITC121212RegisterCtrlIF regCtrl=(ITC121212RegisterCtrlIF)myEval.getRegisterControlIF();
                    if(StartReadOnlyCommand.this.getWidgetText().contains("Start Read Only Test")) {
                        if(startWriteThenReadCommand.getWidgetText().contains("Stop Write Then Read Test"))
                            return obj;
                        StartReadOnlyCommand.this.setWidgetText("Stop Read Only Test");
                        testElements.clear();
                        Util.dbgMsg("\n. ");
                        commandCallback_map.get("Start Write Then Read Test").setIsEnable(false);
                        commandCallback_map.get("Load EEPROM and Reg.").setIsEnable(false);
                        commandCallback_map.get("Write Reg. and EEPROM").setIsEnable(false);
                        commandCallback_map.get("Save").setIsEnable(false);
                        // The panel is rebuilt so the changed widget text and disabled commands
                        // show, unless the GUI itself is in the middle of an update.
                        if(myEval.getGlobalSettings().getNavigatorGUI()!=null && !currentFeature.getIsOnGUIUpdate()){
                            currentFeature.getMyPanel().makeCommandView();
                            currentFeature.getMyPanel().validate();
                            currentFeature.getMyPanel().repaint();
                        }

                        SwingWorker sw_ro=new SwingWorker<String, Object>(){
                            @Override
                            protected String doInBackground() {
                                try {
                                    testElements.clear();
                                    isThreadDone=false;
                                    // The loop runs as long as the widget text says stop; the
                                    // second press ends it by changing that text.
                                    while(StartReadOnlyCommand.this.getWidgetText().contains("Stop Read Only Test")){
                                        // Read again each round, so a pattern change during the
                                        // run applies from the next record on.
                                        String ref_pattern=(String)(parameter_map.get(STR_Select_Pattern).read_parameter(null));
                                        // Integer.valueOf with radix 16 rejects a "0x" prefix, so
                                        // "0xA5" becomes "A5" and then 165; "all ones" is 0xffff.
                                        ref_pattern=ref_pattern.replace("0x","").replace(STR_Pattern_AllOnes,"ffff");
                                        TestElement element=new TestElement(TestElement.Mode.NON_TTMODE_READ_ONLY.toString(),Integer.valueOf(ref_pattern,16));
                                        element.setTSStart(Util.GetCurrentTimeStamp(false));
                                        // Each round pulses reset, then reads all sixteen
                                        // registers and compares them with the pattern over 16
                                        // bits.
                                        PORReset();
                                        element.setNVMRegValues(TestElement.ReadNVMRegData(parameter_map));
                                        element.setTSStop(Util.GetCurrentTimeStamp(false));
                                        element.setErrCount(element.GetErrorCount(element.getRefPattern(),element.getNVMRegValues(),16));
                                        // The cached Select Part value, expected in 0..3, cast to
                                        // byte.
                                        byte dut=((byte)(int)(parameter_map.get(STR_Select_Part).getValue()));
                                        element.setDUTNum(dut);
                                        testElements.add(element);
                                        // Short pause between rounds.
                                        Util.sleep(30);
                                        Util.dbgMsg(". ");
                                    }
                                }catch(Exception e){
                                    // An exception ends the loop while the widget still shows
                                    // stop. isThreadDone is still set below, so the next press can
                                    // restore the text without waiting forever.
                                    Util.errMsg("Exception in doInBackGround\n");
                                }
                                isThreadDone=true;
                                return "Done";
                            }

                            // Nothing runs on the event thread when the worker finishes; the
                            // results stay in testElements.
                            @Override
                            protected void done() {
                                return;
                            }
                        };
                        sw_ro.execute();
                    }
                    else {
                        StartReadOnlyCommand.this.setWidgetText("Start Read Only Test");
                        commandCallback_map.get("Start Write Then Read Test").setIsEnable(true);
                        commandCallback_map.get("Load EEPROM and Reg.").setIsEnable(true);
                        commandCallback_map.get("Write Reg. and EEPROM").setIsEnable(true);
                        commandCallback_map.get("Save").setIsEnable(true);
                        // wait for the background test loop to finish before saving
                        while(!isThreadDone)Util.sleep(2);
                        // Only logs the records; they stay in testElements so Save can write them
                        // later.
                        SaveNonTTModeTestElements(testElements,true);
                        if(myEval.getGlobalSettings().getNavigatorGUI()!=null){
                            // Returns before the refresh while the GUI is in the middle of an
                            // update.
                            if(currentFeature.getIsOnGUIUpdate())return obj;
                            currentFeature.getMyPanel().makeCommandView();
                            currentFeature.getMyPanel().validate();
                            currentFeature.getMyPanel().repaint();
                        }

                    }
                    return obj;
                }
            }
        }
        /**
         * Toggle command for the write-then-read loop. It mirrors StartReadOnlyCommand, except
         * that each round runs ProgramEEPROM instead of a bare reset before reading.
         */
        class StartWriteThenReadCommand extends Command{
            public StartWriteThenReadCommand(){
                command_name="Start Write Then Read Test";
                this.setWidgetText("Start Write Then Read Test");
                command_callback=new StartWriteThenReadCallback();
            }

            class StartWriteThenReadCallback implements CommandCallback{
                @Override
                public Object runCallback(final Object obj){
                    ITC121212RegisterCtrlIF regCtrl=(ITC121212RegisterCtrlIF)myEval.getRegisterControlIF();
                    if(StartWriteThenReadCommand.this.getWidgetText().contains("Start Write Then Read Test")) {
                        if(startReadOnlyCommand.getWidgetText().contains("Stop Read Only Test"))
                            return obj;
                        StartWriteThenReadCommand.this.setWidgetText("Stop Write Then Read Test");
                        testElements.clear();
                        Util.dbgMsg("\n. ");
                        commandCallback_map.get("Start Read Only Test").setIsEnable(false);
                        commandCallback_map.get("Load EEPROM and Reg.").setIsEnable(false);
                        commandCallback_map.get("Write Reg. and EEPROM").setIsEnable(false);
                        commandCallback_map.get("Save").setIsEnable(false);
                        if(myEval.getGlobalSettings().getNavigatorGUI()!=null && !currentFeature.getIsOnGUIUpdate()){
                            currentFeature.getMyPanel().makeCommandView();
                            currentFeature.getMyPanel().validate();
                            currentFeature.getMyPanel().repaint();
                        }

                        SwingWorker sw_wtr=new SwingWorker<String, Object>(){
                            @Override
                            protected String doInBackground() {
                                try {
                                    testElements.clear();
                                    isThreadDone=false;
                                    while(StartWriteThenReadCommand.this.getWidgetText().contains("Stop Write Then Read Test")){
                                        String ref_pattern=(String)(parameter_map.get(STR_Select_Pattern).read_parameter(null));
                                        ref_pattern=ref_pattern.replace("0x","").replace(STR_Pattern_AllOnes,"ffff");
                                        TestElement element=new TestElement(TestElement.Mode.NON_TTMODE_WRITE_THEN_READ.toString(),Integer.valueOf(ref_pattern,16));
                                        element.setTSStart(Util.GetCurrentTimeStamp(false));
                                        // Writes back the cached register values, which
                                        // SelectPattern set to the chosen pattern when it was
                                        // selected, then commits and resets. The callback's obj is
                                        // passed on, so a ParameterMessage array given to the
                                        // start press is applied again in every round.
                                        ProgramEEPROM(obj,parameter_map);
                                        element.setNVMRegValues(TestElement.ReadNVMRegData(parameter_map));
                                        element.setTSStop(Util.GetCurrentTimeStamp(false));
                                        // Mismatches are counted against the selected pattern, so
                                        // they show the registers whose read value differs from
                                        // the pattern after programming.
                                        element.setErrCount(element.GetErrorCount(element.getRefPattern(),element.getNVMRegValues(),16));
                                        byte dut=((byte)(int)(parameter_map.get(STR_Select_Part).getValue()));
                                        element.setDUTNum(dut);
                                        testElements.add(element);
                                        Util.sleep(30);
                                        Util.dbgMsg(". ");
                                    }
                                }catch(Exception e){
                                    Util.errMsg("Exception in doInBackGround\n");
                                }
                                isThreadDone=true;
                                return "Done";
                            }

                            @Override
                            protected void done() {
                                return;
                            }
                        };
                        sw_wtr.execute();
                    }
                    else {
                        StartWriteThenReadCommand.this.setWidgetText("Start Write Then Read Test");
                        commandCallback_map.get("Start Read Only Test").setIsEnable(true);
                        commandCallback_map.get("Load EEPROM and Reg.").setIsEnable(true);
                        commandCallback_map.get("Write Reg. and EEPROM").setIsEnable(true);
                        commandCallback_map.get("Save").setIsEnable(true);
                        // wait for the background test loop to finish before saving
                        while(!isThreadDone)Util.sleep(2);
                        SaveNonTTModeTestElements(testElements,true);
                        if(myEval.getGlobalSettings().getNavigatorGUI()!=null){
                            if(currentFeature.getIsOnGUIUpdate())return obj;
                            currentFeature.getMyPanel().makeCommandView();
                            currentFeature.getMyPanel().validate();
                            currentFeature.getMyPanel().repaint();
                        }

                    }
                    return obj;
                }
            }
        }


        /**
         * Pulses reset, then reads the sixteen data registers and the four CRC registers into
         * their cached values. It refreshes the view unless the GUI is in the middle of an update.
         */
        class LoadCommand extends Command{
            public LoadCommand(){
                command_name="Load EEPROM and Reg.";
                command_callback=new LoadCallback();
            }

            class LoadCallback implements CommandCallback{

                @Override
                public Object runCallback(Object obj) {
                    PORReset();
                    parameter_map.get(STR_REG_H80).read_parameter(null);
                    parameter_map.get(STR_REG_H81).read_parameter(null);
                    parameter_map.get(STR_REG_H82).read_parameter(null);
                    parameter_map.get(STR_REG_H83).read_parameter(null);
                    parameter_map.get(STR_REG_H84).read_parameter(null);
                    parameter_map.get(STR_REG_H85).read_parameter(null);
                    parameter_map.get(STR_REG_H86).read_parameter(null);
                    parameter_map.get(STR_REG_H87).read_parameter(null);
                    parameter_map.get(STR_REG_H88).read_parameter(null);
                    parameter_map.get(STR_REG_H89).read_parameter(null);
                    parameter_map.get(STR_REG_H8a).read_parameter(null);
                    parameter_map.get(STR_REG_H8b).read_parameter(null);
                    parameter_map.get(STR_REG_H8c).read_parameter(null);
                    parameter_map.get(STR_REG_H8d).read_parameter(null);
                    parameter_map.get(STR_REG_H8e).read_parameter(null);
                    parameter_map.get(STR_REG_H8f).read_parameter(null);
                    parameter_map.get(STR_REG_CGld).read_parameter(null);
                    parameter_map.get(STR_REG_CB1).read_parameter(null);
                    parameter_map.get(STR_REG_CB2).read_parameter(null);
                    parameter_map.get(STR_REG_CB3).read_parameter(null);

                    if(myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel()!=null && !currentFeature.getIsOnGUIUpdate()){
                        myEval.getGlobalSettings().getNavigatorGUI().updateView();
                    }

                    return null;
                }
            }
        }

        /**
         * Display-format selector. Choosing one of the eNumberFormat names applies it to this
         * parameter, the sixteen data registers and the four CRCs. Reading returns the chosen
         * name; writing does nothing and reports NORMAL. Starts as hex.
         */
        class NumberFormat extends IFParameterDef {
            public NumberFormat(final String name) {
                parameter_name      = name;
                raw_code            = null;
                value_options       = CommonDefs.eNumberFormat.toStringArray();
                setNumberFormat(CommonDefs.eNumberFormat.hex);
                value               = getNumberFormat().toString();
                unit_options        = null;
                unit                = null;
                type                = Data_Type.RW;
                group               = Data_Group.Public;
                isMonitorEnabled    = false;
                isPlotEnabled       = false;
            }

            @Override
            public Object valueActionPerformed(Object v_option) {
                if (v_option instanceof String) {
                    // A string not in value_options gives a negative index and changes nothing.
                    int n = Util.findStringInArray((String) v_option, (String[]) value_options);
                    if (n >= 0 && n < value_options.length) {
                        this.value = value_options[n];
                        setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        // set the number format of the NVM data and bank CRC registers
                        parameter_map.get(STR_REG_H80).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        parameter_map.get(STR_REG_H81).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        parameter_map.get(STR_REG_H82).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        parameter_map.get(STR_REG_H83).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        parameter_map.get(STR_REG_H84).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        parameter_map.get(STR_REG_H85).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        parameter_map.get(STR_REG_H86).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        parameter_map.get(STR_REG_H87).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        parameter_map.get(STR_REG_H88).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        parameter_map.get(STR_REG_H89).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        parameter_map.get(STR_REG_H8a).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        parameter_map.get(STR_REG_H8b).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        parameter_map.get(STR_REG_H8c).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        parameter_map.get(STR_REG_H8d).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        parameter_map.get(STR_REG_H8e).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        parameter_map.get(STR_REG_H8f).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        parameter_map.get(STR_REG_CGld).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        parameter_map.get(STR_REG_CB1).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        parameter_map.get(STR_REG_CB2).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        parameter_map.get(STR_REG_CB3).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        if (myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null && !currentFeature.getIsOnGUIUpdate())
                            myEval.getGlobalSettings().getNavigatorGUI().updateView();
                    }
                }
                return null;
            }

            @Override
            public Object read_parameter(String rUnit) {
                return value;
            }

            @Override
            public int write_parameter(final Object value, String rUnit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public void command_read_all() {
            }

            @Override
            public void regOKActionPerformed() {
            }
        }

        /**
         * Part select driven by two address pins, A0 as the low bit and A1 as the high bit, for
         * parts 0 to 3.
         */
        class SelectPart extends IFParameterDef {
            public SelectPart(final String name) {
                parameter_name   = name;
                raw_code            = null;
                value_options       = new Integer[]{0,1,2,3};
                value               = value_options[0];
                unit_options        = null;
                unit                = null;
                type                = Data_Type.RW;
                group               = Data_Group.Public;
                isMonitorEnabled    = false;
                isPlotEnabled       = false;
            }

            @Override
            public Object valueActionPerformed(Object new_val) {
                if (new_val instanceof Integer) {
                    write_parameter(new_val, null);
                }
                return null;
            }

            @Override
            public Object read_parameter(String rUnit) {
                // Reads both pins and rebuilds the number: A1 High with A0 Low gives (1<<1)|0 = 2.
                // If either pin state cannot be read, null is returned and the cache is left
                // unchanged.
                ITC121212PinCtrlIF pinIF = (ITC121212PinCtrlIF)myEval.getPinControlIF();
                PinDef.Pin_State pA0 = pinIF.getIFDevice(GUICommonStrings.IC_ITC121212).getPinAccess().read_pin_state(pinIF.getPinNames().A0_pin);
                PinDef.Pin_State pA1 = pinIF.getIFDevice(GUICommonStrings.IC_ITC121212).getPinAccess().read_pin_state(pinIF.getPinNames().A1_pin);
                int bA0, bA1;
                if (pA0 == null || pA1 == null) {
                    return null;
                }
                bA0 = (pA0 == PinDef.Pin_State.High)?1:0;
                bA1 = (pA1 == PinDef.Pin_State.High)?1:0;
                value = (bA1<<1)|bA0;
                return value;
            }

            @Override
            public int write_parameter(final Object new_val, String wUnit) {
                // Splits the number into bits: 3 drives both pins High, and 2 drives A0 Low and A1
                // High. A0 is written first; if that fails, A1 is not touched. The cached value
                // changes only after both writes succeed. Only the low two bits reach the pins.
                int select = (int)new_val;
                int bA0 = (select)&1, bA1 = (select>>1)&1;
                int return_value;
                PinDef.Pin_State pA0 = (bA0==0)?PinDef.Pin_State.Low:PinDef.Pin_State.High;
                PinDef.Pin_State pA1 = (bA1==0)?PinDef.Pin_State.Low:PinDef.Pin_State.High;
                ITC121212PinCtrlIF pinIF = (ITC121212PinCtrlIF)myEval.getPinControlIF();
                return_value = pinIF.getIFDevice(GUICommonStrings.IC_ITC121212).getPinAccess().write_pin_state(pinIF.getPinNames().A0_pin, pA0); //LSB-A0
                if (return_value != CommonDefs.RETURN_VALUE.NORMAL)
                    return return_value;
                return_value = pinIF.getIFDevice(GUICommonStrings.IC_ITC121212).getPinAccess().write_pin_state(pinIF.getPinNames().A1_pin, pA1); //MSB-A1
                if (return_value != CommonDefs.RETURN_VALUE.NORMAL)
                    return return_value;
                value = select;
                return return_value;
            }

            @Override
            public void command_read_all() {
            }

            @Override
            public void regOKActionPerformed() {
            }
        }

        /**
         * Pattern selector. Selecting a pattern through the GUI loads it into all sixteen data
         * registers, which the write-then-read loop then programs; this happens only when the
         * block diagram panel exists and the GUI is not in the middle of an update. read_parameter
         * returns the selected string, which the test loops and TT Start parse.
         */
        class SelectPattern extends IFParameterDef {
            public SelectPattern(final String name) {
                parameter_name      = name;
                raw_code            = null;
                value_options       = new String[]{"0x5555","0xaaaa", "all ones"};
                value               = value_options[0];
                unit_options        = null;
                unit                = null;
                type                = Data_Type.RW;
                group               = Data_Group.Public;
                isMonitorEnabled    = false;
                isPlotEnabled       = false;
            }

            @Override
            public Object valueActionPerformed(Object new_val) {
                if (new_val instanceof String) {
                    if (myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null && !currentFeature.getIsOnGUIUpdate()) {
                        write_parameter(new_val,null);
                        myEval.getGlobalSettings().getNavigatorGUI().updateView();
                    }
                }
                return null;
            }

            @Override
            public Object read_parameter(String rUnit) {
                return value;
            }

            @Override
            public int write_parameter(final Object new_val, String wUnit) {
                int pattern;
                // An unknown string returns EXCEPTION before any register is written and keeps the
                // previous selection. Each register write pauses with Util.sleep(20), and the
                // selection is stored after all sixteen writes whatever they return.
                switch ((String) new_val) {
                    case "0x5555":
                        pattern = 0x5555;
                        break;
                    case "0xaaaa":
                        pattern = 0xaaaa;
                        break;
                    case "all ones":
                        pattern = 0xffff;
                        break;
                    default:
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }
                parameter_map.get(STR_REG_H80).write_parameter(pattern,null);
                parameter_map.get(STR_REG_H81).write_parameter(pattern,null);
                parameter_map.get(STR_REG_H82).write_parameter(pattern,null);
                parameter_map.get(STR_REG_H83).write_parameter(pattern,null);
                parameter_map.get(STR_REG_H84).write_parameter(pattern,null);
                parameter_map.get(STR_REG_H85).write_parameter(pattern,null);
                parameter_map.get(STR_REG_H86).write_parameter(pattern,null);
                parameter_map.get(STR_REG_H87).write_parameter(pattern,null);
                parameter_map.get(STR_REG_H88).write_parameter(pattern,null);
                parameter_map.get(STR_REG_H89).write_parameter(pattern,null);
                parameter_map.get(STR_REG_H8a).write_parameter(pattern,null);
                parameter_map.get(STR_REG_H8b).write_parameter(pattern,null);
                parameter_map.get(STR_REG_H8c).write_parameter(pattern,null);
                parameter_map.get(STR_REG_H8d).write_parameter(pattern,null);
                parameter_map.get(STR_REG_H8e).write_parameter(pattern,null);
                parameter_map.get(STR_REG_H8f).write_parameter(pattern,null);
                value = new_val;
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public void command_read_all() {
            }

            @Override
            public void regOKActionPerformed() {
            }
        }

        /**
         * One NVM data register. valueActionPerformed changes only the cached value; the device is
         * written when write_parameter runs, as in ProgramEEPROM.
         */
        class EEPROMRegData extends IFParameterDef {
            public EEPROMRegData(final String name) {
                parameter_name   = name;
                raw_code            = null;
                value               = 0;
                value_options       = null;
                unit_options        = null;
                unit                = null;
                type                = Data_Type.RW;
                group               = Data_Group.Public;
                isMonitorEnabled    = false;
                isPlotEnabled       = false;
            }

            @Override
            public Object valueActionPerformed(Object new_val) {
                if (new_val instanceof Integer) {
                    value = new_val;
                }
                return null;
            }

            @Override
            public Object read_parameter(String rUnit) {
                ITC121212RegisterCtrlIF regIF = (ITC121212RegisterCtrlIF)myEval.getRegisterControlIF();
                // On a successful read, the register value truncated to int becomes the cache and
                // is returned; a null read returns null and keeps the old cache.
                Long rv = regIF.getIFDevice("I2CBus:Commands").getRegAccess().read_register_single(parameter_name);
                if (rv != null) {
                    value = (int)rv.longValue();
                    return value;
                }
                return null;
            }

            @Override
            public int write_parameter(final Object new_val, String rUnit) {
                // The value must be an Integer. The pause follows every write, whether or not it
                // succeeded, and the cache is updated only on NORMAL.
                int reg_data = (int)new_val;
                ITC121212RegisterCtrlIF regIF = (ITC121212RegisterCtrlIF)myEval.getRegisterControlIF();
                int return_value = regIF.getIFDevice("I2CBus:Commands").getRegAccess().write_register_single(parameter_name, reg_data);
                Util.sleep(20);
                if (return_value != CommonDefs.RETURN_VALUE.NORMAL)
                    return return_value;
                value = reg_data;
                return return_value;
            }

            @Override
            public void command_read_all() {
            }

            @Override
            public void regOKActionPerformed() {
            }
        }

        /**
         * Read-only CRC register: reads behave as in EEPROMRegData, and writes always return
         * EXCEPTION without touching the device.
         */
        class BankCRC extends IFParameterDef {
            public BankCRC(final String name) {
                parameter_name   = name;
                raw_code            = null;
                value               = 0;
                value_options       = null;
                unit_options        = null;
                unit                = null;
                type                = Data_Type.RO;
                group               = Data_Group.Public;
                isMonitorEnabled    = false;
                isPlotEnabled       = false;
            }

            @Override
            public Object read_parameter(String rUnit) {
                ITC121212RegisterCtrlIF regIF = (ITC121212RegisterCtrlIF)myEval.getRegisterControlIF();
                Long rv = regIF.getIFDevice("I2CBus:Commands").getRegAccess().read_register_single(parameter_name);
                if (rv != null) {
                    value = (int)rv.longValue();
                    return value;
                }
                return null;
            }

            @Override
            public int write_parameter(final Object new_val, String rUnit) {
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

            @Override
            public void command_read_all() {
            }

            @Override
            public void regOKActionPerformed() {
            }
        }

        /**
         * Builds the parameter map, places the parameters on a 4 by 11 grid and registers the five
         * commands. The command names appear as literals in command_list, in commandCallback_map
         * and in the callbacks that enable and disable each other, so all copies must change
         * together.
         */
        public NonTTModeTest(String name) {
            super(name);
            feature_type = Data_Type.RW;
            feature_group = Data_Group.Public;
            isMonitorSupported = false;
            isPlotSupported = false;

            // Double-brace initialization: the put calls run in the anonymous map's initializer
            // while this constructor executes.
            parameter_map = new HashMap<String, IFParameterDef>() {
                {
                    put(GUICommonStrings.Number_Format, new NumberFormat(GUICommonStrings.Number_Format));
                    put(STR_Select_Part, new SelectPart(STR_Select_Part));
                    put(STR_Select_Pattern, new SelectPattern(STR_Select_Pattern));
                    put(STR_REG_H80, new EEPROMRegData(STR_REG_H80));
                    put(STR_REG_H81, new EEPROMRegData(STR_REG_H81));
                    put(STR_REG_H82, new EEPROMRegData(STR_REG_H82));
                    put(STR_REG_H83, new EEPROMRegData(STR_REG_H83));
                    put(STR_REG_H84, new EEPROMRegData(STR_REG_H84));
                    put(STR_REG_H85, new EEPROMRegData(STR_REG_H85));
                    put(STR_REG_H86, new EEPROMRegData(STR_REG_H86));
                    put(STR_REG_H87, new EEPROMRegData(STR_REG_H87));
                    put(STR_REG_H88, new EEPROMRegData(STR_REG_H88));
                    put(STR_REG_H89, new EEPROMRegData(STR_REG_H89));
                    put(STR_REG_H8a, new EEPROMRegData(STR_REG_H8a));
                    put(STR_REG_H8b, new EEPROMRegData(STR_REG_H8b));
                    put(STR_REG_H8c, new EEPROMRegData(STR_REG_H8c));
                    put(STR_REG_H8d, new EEPROMRegData(STR_REG_H8d));
                    put(STR_REG_H8e, new EEPROMRegData(STR_REG_H8e));
                    put(STR_REG_H8f, new EEPROMRegData(STR_REG_H8f));
                    put(STR_REG_CGld, new BankCRC(STR_REG_CGld));
                    put(STR_REG_CB1, new BankCRC(STR_REG_CB1));
                    put(STR_REG_CB2, new BankCRC(STR_REG_CB2));
                    put(STR_REG_CB3, new BankCRC(STR_REG_CB3));
                }
            };

            setIsGridPosAvailable(true);
            // The data registers take positions 7 to 10 in the second grid coordinate, one group
            // of four each, mirroring ProgramEEPROM's groups; the CRCs share position 4.
            setGridDimension(4, 11);
            parameter_map.get(GUICommonStrings.Number_Format).setGridPosition(0, 0);
            parameter_map.get(STR_Select_Part).setGridPosition(0, 2);
            parameter_map.get(STR_Select_Pattern).setGridPosition(1, 2);
            parameter_map.get(STR_REG_CGld).setGridPosition(0, 4);
            parameter_map.get(STR_REG_CB1).setGridPosition(1, 4);
            parameter_map.get(STR_REG_CB2).setGridPosition(2, 4);
            parameter_map.get(STR_REG_CB3).setGridPosition(3, 4);
            parameter_map.get(STR_REG_H80).setGridPosition(0, 7);
            parameter_map.get(STR_REG_H81).setGridPosition(1, 7);
            parameter_map.get(STR_REG_H82).setGridPosition(2, 7);
            parameter_map.get(STR_REG_H83).setGridPosition(3, 7);
            parameter_map.get(STR_REG_H84).setGridPosition(0, 8);
            parameter_map.get(STR_REG_H85).setGridPosition(1, 8);
            parameter_map.get(STR_REG_H86).setGridPosition(2, 8);
            parameter_map.get(STR_REG_H87).setGridPosition(3, 8);
            parameter_map.get(STR_REG_H88).setGridPosition(0, 9);
            parameter_map.get(STR_REG_H89).setGridPosition(1, 9);
            parameter_map.get(STR_REG_H8a).setGridPosition(2, 9);
            parameter_map.get(STR_REG_H8b).setGridPosition(3, 9);
            parameter_map.get(STR_REG_H8c).setGridPosition(0, 10);
            parameter_map.get(STR_REG_H8d).setGridPosition(1, 10);
            parameter_map.get(STR_REG_H8e).setGridPosition(2, 10);
            parameter_map.get(STR_REG_H8f).setGridPosition(3, 10);

            command_list = new ArrayList<>();
            command_list.add("Start Read Only Test");
            command_list.add("Start Write Then Read Test");
            command_list.add("Load EEPROM and Reg.");
            command_list.add("Write Reg. and EEPROM");
            command_list.add("Save");

            commandCallback_map = new HashMap<>();
            commandCallback_map.put("Start Read Only Test", startReadOnlyCommand);
            commandCallback_map.put("Start Write Then Read Test", startWriteThenReadCommand);
            commandCallback_map.put("Load EEPROM and Reg.", loadCommand);
            commandCallback_map.put("Write Reg. and EEPROM", writeCommand);
            commandCallback_map.put("Save", saveCommand);
        }
    }

/******************************************************************************************
 *       IFFeatureDef - TT mode test
 ******************************************************************************************/
    public class TTModeTest extends IFFeatureDef {

        /**
         * The option texts below must equal the literal option strings in SelectPattern and
         * SelectBank, because StartCommand replaces STR_Pattern_AllOnes in the selected pattern
         * and takes the bank index from the option order.
         */
        public String STR_Select_Part = "Select Part";
        public String STR_Select_Pattern = "Select Pattern";
        public String STR_Select_Bank = "Select Bank";

        public final String STR_Command_Program = "Program NVM";
        public final String STR_Command_ICELL_Before = "ICell before test";
        public final String STR_Command_Start = "Start";
        public final String STR_Command_Stop = "Stop";
        public final String STR_Command_ICELL_After = "ICell after test";
        public final String STR_Command_Preview = "Preview results";
        public final String STR_Command_Save = "Save";
        public final String STR_Command_Clear = "Clear results";

        public final String STR_Pattern_55 = "0x5555";
        public final String STR_Pattern_AA = "0xaaaa";
        public final String STR_Pattern_AllOnes = "all ones";

        public final String STR_BankOnly_1 = "Bank1 only";
        public final String STR_BankOnly_2 = "Bank2 only";
        public final String STR_BankOnly_3 = "Bank3 only";
        public final String STR_BankAuto = "Round Robin";

        /**
         * Created before the constructor body runs, so they are ready when it fills
         * commandCallback_map.
         */
        ProgramCommand programCommand = new ProgramCommand();
        ICellBeforeCommand iCellBeforeCommand = new ICellBeforeCommand();
        StartCommand startCommand = new StartCommand();
        ICellAfterCommand iCellAfterCommand = new ICellAfterCommand();
        PreviewCommand previewCommand = new PreviewCommand();
        SaveCommand saveCommand = new SaveCommand();
        ClearCommand clearCommand = new ClearCommand();
        /**
         * The single TT record shared by Start/Stop, ICell before/after, Clear and Save; it starts
         * with reference pattern 0x5555 (21845). Stop puts this same object into testElements, so
         * a later Clear also resets the record Save would write.
         */
        TestElement elementTTMode = new TestElement(TestElement.Mode.TTMODE.toString(), Integer.valueOf("5555", 16));

        // Pushes the received parameter values into the matching parameter definitions.
        @Override
        public Object updateState(Object obj) {
            if (obj instanceof ParameterMessage[]) {
                // Nothing is read until the board reports that it is initialised.
                if (!myEval.getBoard().isInited()) {
                    return null;
                }
                ParameterMessage[] paraMsgs = (ParameterMessage[]) obj;
                for (int ii = 0; ii < paraMsgs.length; ii++) {
                    IFParameterDef paraDef = parameter_map.get(paraMsgs[ii].Name);
                    if (paraDef != null) {
                        String unitValue = null;
                        if (paraMsgs[ii].Unit != null)
                            unitValue = (String) paraMsgs[ii].Unit.getValue();
                        paraDef.read_parameter(unitValue);
                    }
                }
            }
            return null;
        }

        /**
         * Writes and commits the sixteen data registers through ProgramEEPROM, using this
         * feature's map.
         */
        class ProgramCommand extends Command {
            class ProgramCallback implements Command.CommandCallback {

                @Override
                public Object runCallback(Object obj) {
                    return ProgramEEPROM(obj, TTModeTest.this.parameter_map);
                }
            }

            public ProgramCommand() {
                command_name = STR_Command_Program;
                command_callback = new ProgramCallback();
            }
        }

        /**
         * Records the time, then runs the full 256-position ICell sweep. On failure it returns
         * EXCEPTION, with the timestamp already updated and the earlier arrays kept. On success it
         * stores both arrays in elementTTMode and logs them.
         */
        class ICellBeforeCommand extends Command {
            class ICellBeforeCallback implements Command.CommandCallback {

                @Override
                public Object runCallback(Object obj) {
                    elementTTMode.setTSICellBefore(Util.GetCurrentTimeStamp(false));

                    Object[] ro = ICellMonitor();
                    if(ro == null || ro.length <= 1)
                        return CommonDefs.RETURN_VALUE.EXCEPTION;

                    String[] icells = (String[])ro[0];
                    String[] irefs = (String[])ro[1];
                    elementTTMode.setICellBefore(icells);
                    elementTTMode.setIRefBefore(irefs);
                    ReportTTModeICellBefore(elementTTMode);
                    return CommonDefs.RETURN_VALUE.NORMAL;
                }
            }

            public ICellBeforeCommand() {
                command_name = STR_Command_ICELL_Before;
                command_callback = new ICellBeforeCallback();
            }
        }

        /**
         * Same as ICellBeforeCommand, but fills the "after" timestamp and arrays.
         */
        class ICellAfterCommand extends Command {
            class ICellAfterCallback implements Command.CommandCallback {

                @Override
                public Object runCallback(Object obj) {
                    elementTTMode.setTSICellAfter(Util.GetCurrentTimeStamp(false));
                    Object[] ro = ICellMonitor();
                    if(ro == null || ro.length <= 1)
                        return CommonDefs.RETURN_VALUE.EXCEPTION;

                    String[] icells = (String[])ro[0];
                    String[] irefs = (String[])ro[1];
                    elementTTMode.setICellAfter(icells);
                    elementTTMode.setIRefAfter(irefs);
                    ReportTTModeICellAfter(elementTTMode);
                    return CommonDefs.RETURN_VALUE.NORMAL;
                }
            }

            public ICellAfterCommand() {
                command_name = STR_Command_ICELL_After;
                command_callback = new ICellAfterCallback();
            }
        }

        /**
         * Logs the TT CSV text without writing a file; the records stay unchanged.
         */
        class PreviewCommand extends Command {
            class PreviewCallback implements Command.CommandCallback {

                @Override
                public Object runCallback(Object obj) {
                    SaveTTModeTestElements(testElements, true);
                    return null;
                }
            }

            public PreviewCommand() {
                command_name = STR_Command_Preview;
                command_callback = new PreviewCallback();
            }
        }

        /**
         * Resets only the measured data of elementTTMode; testElements keeps its reference to that
         * same object.
         */
        class ClearCommand extends Command {
            class ClearCallback implements Command.CommandCallback {

                @Override
                public Object runCallback(Object obj) {
                    elementTTMode.resetData();
                    return CommonDefs.RETURN_VALUE.NORMAL;
                }
            }

            public ClearCommand() {
                command_name = STR_Command_Clear;
                command_callback = new ClearCallback();
            }
        }

        class SaveCommand extends Command {
            class SaveCallback implements Command.CommandCallback {

                @Override
                public Object runCallback(Object obj) {
                    // Saving is refused while a test is still running.
                    if(startCommand.getWidgetText().contains("Stop"))
                        return obj;

                    // Success clears the records; a cancelled or failed write returns obj and
                    // keeps them.
                    if(!SaveTTModeTestElements(testElements, false))
                        return obj;

                    testElements.clear();
                    return null;
                }
            }

            public SaveCommand() {
                command_name = STR_Command_Save;
                command_callback = new SaveCallback();
            }
        }

		/**
		 * Same two-pin part select as in NonTTModeTest: A0 is the low bit, A1 the high bit, and
		 * the cache changes only after both writes succeed.
		 */
		class SelectPart extends IFParameterDef {
			public SelectPart(String name){			
				this.parameter_name = name;
				this.raw_code = null;
				Integer[] vOptions = {0, 1, 2, 3};
				this.value_options = vOptions;
				this.value = this.value_options[0];
				this.unit_options = null;
				this.unit = null;
				this.type = Data_Type.RW;
				this.group = Data_Group.Public;
				this.isMonitorEnabled = false;
				this.isPlotEnabled = false;
			}

			@Override
			public Object read_parameter(String cUnit) {
				ITC121212PinCtrlIF pinCtrl = (ITC121212PinCtrlIF)myEval.getPinControlIF();
				PinDef.Pin_State pA0 = pinCtrl.getIFDevice(GUICommonStrings.IC_ITC121212).getPinAccess().read_pin_state(pinCtrl.getPinNames().A0_pin);
				PinDef.Pin_State pA1 = pinCtrl.getIFDevice(GUICommonStrings.IC_ITC121212).getPinAccess().read_pin_state(pinCtrl.getPinNames().A1_pin);
				
				if(pA0 == null || pA1 == null)
					return null;
				
				int a0 = (pA0 == PinDef.Pin_State.High)? 1:0;
				int a1 = (pA1 == PinDef.Pin_State.High)? 1:0;
				
				this.value = (a1 << 1) | a0;
				return this.value;
			}

			@Override
			public int write_parameter(Object val, String rUnit) {
				// Requires an Integer; 1 drives A0 High and A1 Low.
				int sel = ((Integer)val).intValue();
				PinDef.Pin_State pA0 = ((sel & 1) == 0)?PinDef.Pin_State.Low:PinDef.Pin_State.High;
				PinDef.Pin_State pA1 = (((sel >> 1) & 1) == 0)?PinDef.Pin_State.Low:PinDef.Pin_State.High;
				
				int rv = CommonDefs.RETURN_VALUE.NORMAL;
				ITC121212PinCtrlIF pinCtrl = (ITC121212PinCtrlIF)myEval.getPinControlIF();
				rv = pinCtrl.getIFDevice(GUICommonStrings.IC_ITC121212).getPinAccess().write_pin_state(pinCtrl.getPinNames().A0_pin, pA0);
				if(rv != CommonDefs.RETURN_VALUE.NORMAL)
					return rv;
				rv = pinCtrl.getIFDevice(GUICommonStrings.IC_ITC121212).getPinAccess().write_pin_state(pinCtrl.getPinNames().A1_pin, pA1);
				if(rv != CommonDefs.RETURN_VALUE.NORMAL)
					return rv;
				
				this.value = sel;
				return rv;
			}

			@Override
			public void command_read_all() {
			}

			@Override
			public void regOKActionPerformed() {
			}

			@Override
			public Object valueActionPerformed(Object o) {
				if(o instanceof Integer)
					this.write_parameter(o,null);
				return null;
			}
		}		
				
		/**
		 * Same selector as in NonTTModeTest, but it also formats the three bank error-count
		 * registers, which only this feature maps.
		 */
		class NumberFormat extends IFParameterDef {
			public NumberFormat(String name) {
				this.parameter_name = name;
				this.raw_code = null;
				this.value_options = CommonDefs.eNumberFormat.toStringArray();
				this.setNumberFormat(CommonDefs.eNumberFormat.hex);
				this.value = this.getNumberFormat().toString();
				this.unit_options = null;
				this.unit = null;
				this.type = Data_Type.RW;
				this.group = Data_Group.Public;
				this.isMonitorEnabled = false;
				this.isPlotEnabled = false;
			}

			@Override
			public void command_read_all() {
			}

			@Override
			public Object read_parameter(String cUnit) {
				return this.value;
			}

			@Override
			public void regOKActionPerformed() {
			}

			@Override
			public int write_parameter(Object value, String unit) {
				return CommonDefs.RETURN_VALUE.NORMAL;
			}

			@Override
			public Object valueActionPerformed(Object o) {
				if(o instanceof String) {
					int idx = Util.findStringInArray((String)o, (String[])value_options);
					if(idx >= 0 && idx < value_options.length) {
						this.value = value_options[idx];
						this.setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						
						TTModeTest.this.parameter_map.get(STR_REG_H80).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						TTModeTest.this.parameter_map.get(STR_REG_H81).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						TTModeTest.this.parameter_map.get(STR_REG_H82).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						TTModeTest.this.parameter_map.get(STR_REG_H83).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						TTModeTest.this.parameter_map.get(STR_REG_H84).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						TTModeTest.this.parameter_map.get(STR_REG_H85).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						TTModeTest.this.parameter_map.get(STR_REG_H86).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						TTModeTest.this.parameter_map.get(STR_REG_H87).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						TTModeTest.this.parameter_map.get(STR_REG_H88).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						TTModeTest.this.parameter_map.get(STR_REG_H89).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						TTModeTest.this.parameter_map.get(STR_REG_H8a).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						TTModeTest.this.parameter_map.get(STR_REG_H8b).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						TTModeTest.this.parameter_map.get(STR_REG_H8c).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						TTModeTest.this.parameter_map.get(STR_REG_H8d).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						TTModeTest.this.parameter_map.get(STR_REG_H8e).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						TTModeTest.this.parameter_map.get(STR_REG_H8f).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						TTModeTest.this.parameter_map.get(STR_REG_CGld).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						TTModeTest.this.parameter_map.get(STR_REG_CB1).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						TTModeTest.this.parameter_map.get(STR_REG_CB2).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						TTModeTest.this.parameter_map.get(STR_REG_CB3).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						TTModeTest.this.parameter_map.get(STR_REG_EB1).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						TTModeTest.this.parameter_map.get(STR_REG_EB2).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						TTModeTest.this.parameter_map.get(STR_REG_EB3).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						
						//Update view
						if(myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null) {
							if(!TTModeTest.this.currentFeature.getIsOnGUIUpdate()) myEval.getGlobalSettings().getNavigatorGUI().updateView();
						}
					}
				}
				return null;
			}		
		}
		
		
		/**
		 * Start/Stop toggle for a TT-mode run. Start disables Program NVM and Save, stamps the
		 * start time and enables the selected bank mode by writing a single set bit to TAMU_TEST.
		 * Stop writes 0 there, re-enables the commands, stamps the stop time, reads CRCs and error
		 * counts into elementTTMode, makes it the only record and logs it. Both branches refresh
		 * the panel unless the GUI is in the middle of an update.
		 */
		class StartCommand extends Command 
		{
			class StartCallback implements CommandCallback 
			{

				@Override
				public Object runCallback(Object obj) 
				{ 
					ITC121212RegisterCtrlIF regCtrl = (ITC121212RegisterCtrlIF)myEval.getRegisterControlIF();
							
					String ref_pattern = (String)TTModeTest.this.parameter_map.get(TTModeTest.this.STR_Select_Pattern).read_parameter(null);
					// The pattern is parsed as hex after dropping "0x"; "0xAA55" becomes 43605 and
					// "all ones" becomes 0xFFFF. It is set on both Start and Stop.
					ref_pattern = ref_pattern.replace("0x", "").replace(TTModeTest.this.STR_Pattern_AllOnes, "ffff");
					// The reference pattern is stored on both presses, so the value at Stop is the
					// one the report shows.
					elementTTMode.setRefPattern( Integer.valueOf(ref_pattern, 16).intValue());
					
					// On a failed register write the callback returns this code instead of obj.
					int rv = 0x00;
					
					// "Stop" does not contain "Start", so the text alone decides which branch
					// runs.
					if(getWidgetText().contains("Start")){
						setWidgetText("Stop");
						//Disable commands "Program NVM" and "Save".
						TTModeTest.this.commandCallback_map.get("Program NVM").setIsEnable(false);
						TTModeTest.this.commandCallback_map.get("Save").setIsEnable(false);
								
						//Record start time stamp.
						elementTTMode.setTSStart(Util.GetCurrentTimeStamp(false));
						
						//Configure device for TT Mode. Enable selected banks.
						Object ss = TTModeTest.this.parameter_map.get(STR_Select_Bank).read_parameter(null);
						// sel is the index of the chosen option in SelectBank's order: Round Robin
						// 0, Bank1 only 1, Bank2 only 2, Bank3 only 3. An unmatched value returns
						// null with the text already switched to Stop.
						int sel = Util.findObjectInArray(ss, TTModeTest.this.parameter_map.get(STR_Select_Bank).getValueOptions());
						if(sel < 0 || sel >= 4)
							return null;
						
						// One bit per option: Round Robin writes 0x1, Bank1 only 0x2, Bank2 only
						// 0x4 and Bank3 only 0x8.
						sel = 0x0001 << sel;
						rv = regCtrl.getIFDevice("I2CBus:Commands").getRegAccess().write_register_single("TAMU_TEST", sel);
						if(rv != CommonDefs.RETURN_VALUE.NORMAL)
							return rv;
					}				
					else {
						setWidgetText("Start");
						//Enable commands "Program NVM" and "Save".
						TTModeTest.this.commandCallback_map.get("Program NVM").setIsEnable(true);
						TTModeTest.this.commandCallback_map.get("Save").setIsEnable(true);
						
						//Record stop time stamp.
						elementTTMode.setTSStop(Util.GetCurrentTimeStamp(false));
						
						//Disable selected banks.
						rv = regCtrl.getIFDevice("I2CBus:Commands").getRegAccess().write_register_single("TAMU_TEST", 0L);
						// If clearing TAMU_TEST fails, the callback returns before reading CRCs or
						// counts, with the text already back at Start.
						if(rv != CommonDefs.RETURN_VALUE.NORMAL)
							return rv;
						
						//Read golden and bank CRC values.
						TTModeTest.this.parameter_map.get(STR_REG_CGld).read_parameter(null);
						TTModeTest.this.parameter_map.get(STR_REG_CB1).read_parameter(null);
						TTModeTest.this.parameter_map.get(STR_REG_CB2).read_parameter(null);
						TTModeTest.this.parameter_map.get(STR_REG_CB3).read_parameter(null);
						
						//Read error counts.
						TTModeTest.this.parameter_map.get(STR_REG_EB1).read_parameter(null);
						TTModeTest.this.parameter_map.get(STR_REG_EB2).read_parameter(null);
						TTModeTest.this.parameter_map.get(STR_REG_EB3).read_parameter(null);
						
						//Contruct test element.
						int bank_err_counts[] = new int[3];
						// Taken from the cached values just refreshed; a read that returned null
						// leaves the earlier count in place.
						bank_err_counts[0] = ((Integer)TTModeTest.this.parameter_map.get(STR_REG_EB1).getValue()).intValue();
						bank_err_counts[1] = ((Integer)TTModeTest.this.parameter_map.get(STR_REG_EB2).getValue()).intValue();
						bank_err_counts[2] = ((Integer)TTModeTest.this.parameter_map.get(STR_REG_EB3).getValue()).intValue();
						elementTTMode.setBankErrCounts(bank_err_counts);
						
						// The cached Select Part value, 0 to 3, cast to byte.
						byte dut = (byte)((Integer)TTModeTest.this.parameter_map.get(STR_Select_Part).getValue()).intValue();
						elementTTMode.setDUTNum(dut);
						
						String bankMode = (String)TTModeTest.this.parameter_map.get(STR_Select_Bank).getValue();
						elementTTMode.setBankTTMode(bankMode);
						
						//Report the element.
						testElements.clear();
						testElements.add(elementTTMode);
						ReportTTModeTestElements(testElements);
					}
					
					//Update view
					if(myEval.getGlobalSettings().getNavigatorGUI() != null)
					{
						if(!TTModeTest.this.currentFeature.getIsOnGUIUpdate())
						{
							TTModeTest.this.currentFeature.getMyPanel().makeCommandView();
							TTModeTest.this.currentFeature.getMyPanel().validate();
							TTModeTest.this.currentFeature.getMyPanel().repaint();
						}
					}
					
					return obj;
				}
				
			}
			
			public StartCommand()
			{
				command_name = "Start";
				setWidgetText("Start");
				command_callback = new StartCallback();				
			} 
		}

        /**
         * Same register parameter as in NonTTModeTest: valueActionPerformed edits only the cache,
         * reads refresh it, and writes pause with Util.sleep(20) and update the cache only on
         * NORMAL.
         */
        class EEPROMRegData extends IFParameterDef {
            public EEPROMRegData(String name)
            {
                parameter_name = name;
                raw_code = null;
                value = 0;
                value_options = null;
                unit_options = null;
                unit = null;
                type = Data_Type.RW;
                group = Data_Group.Public;
                isMonitorEnabled = false;		// monitor mode is disabled
                isPlotEnabled = false;			// plot mode is disabled
            }
            // implement api required by parameter def
            public Object valueActionPerformed(Object new_value)
            {
                if (new_value instanceof Integer)
                {
                    value = new_value;
                }

                return null;
            }
            public Object read_parameter(String Unit)
            {
                ITC121212RegisterCtrlIF regCtrl = (ITC121212RegisterCtrlIF) myEval.getRegisterControlIF();
                Long readValue = regCtrl.getIFDevice("I2CBus:Commands").getRegAccess().read_register_single(parameter_name);

                if (readValue != null)
                {
                    value = readValue.intValue();
                    return value;
                }
                else
                    return null;
            }
            public int write_parameter(Object _newValue, String _unit_name)
            {
                int selected = (Integer) _newValue;

                ITC121212RegisterCtrlIF regCtrl = (ITC121212RegisterCtrlIF) myEval.getRegisterControlIF();

                int result = regCtrl.getIFDevice("I2CBus:Commands").getRegAccess().write_register_single(parameter_name, selected);

                Util.sleep(20);

                if (result != CommonDefs.RETURN_VALUE.NORMAL)
                    return result;
                else
                {
                    value = selected;

                    return result;
                }
            }

            public void regOKActionPerformed() {}

            public void command_read_all() {}
        }

        /**
         * Read-only CRC register; writes always return EXCEPTION.
         */
        class BankCRC extends IFParameterDef {
            public BankCRC(String name)
            {
                parameter_name = name;
                raw_code = null;
                value = 0;
                value_options = null;
                unit_options = null;
                unit = null;
                type = Data_Type.RO;
                group = Data_Group.Public;
                isMonitorEnabled = false;		// monitor mode is disabled
                isPlotEnabled = false;			// plot mode is disabled
            }

            // implement 4 api required by parameter def
            public Object read_parameter(String Unit)
            {
                ITC121212RegisterCtrlIF regCtrl = (ITC121212RegisterCtrlIF) myEval.getRegisterControlIF();
                Long readValue = regCtrl.getIFDevice("I2CBus:Commands").getRegAccess().read_register_single(parameter_name);

                if (readValue != null)
                {
                    value = readValue.intValue();
                    return value;
                }
                else
                    return null;
            }

            public int write_parameter(Object _newValue, String _unit_name)
            {
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

            public void regOKActionPerformed() {}

            public void command_read_all() {}
        }

        /**
         * Read-only bank error counter; Stop reads it and copies the cached value into the record.
         * Writes always return EXCEPTION.
         */
        class BankErrorCnt extends IFParameterDef {
            public BankErrorCnt(String name)
            {
                parameter_name = name;
                raw_code = null;
                value = 0;
                value_options = null;
                unit_options = null;
                unit = null;
                type = Data_Type.RO;
                group = Data_Group.Public;
                isMonitorEnabled = false;		// monitor mode is disabled
                isPlotEnabled = false;			// plot mode is disabled
            }

            // implement 4 api required by parameter def
            public Object read_parameter(String Unit)
            {
                ITC121212RegisterCtrlIF regCtrl = (ITC121212RegisterCtrlIF) myEval.getRegisterControlIF();
                Long readValue = regCtrl.getIFDevice("I2CBus:Commands").getRegAccess().read_register_single(parameter_name);

                if (readValue != null)
                {
                    value = readValue.intValue();
                    return value;
                }
                else
                    return null;
            }

            public int write_parameter(Object _newValue, String _unit_name)
            {
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

            public void regOKActionPerformed() {}

            public void command_read_all() {}
        }

        /**
         * Same pattern selector as in NonTTModeTest; the decimal values here equal 0x5555, 0xaaaa
         * and 0xffff.
         */
        class SelectPattern extends IFParameterDef {
            public SelectPattern(String name)
            {
                parameter_name = name;
                raw_code = null;
                value_options = new String[] {"0x5555","0xaaaa","all ones"};
                value = value_options[0];
                unit_options = null;
                unit = null;
                type = IFFeatureControl.Data_Type.RW;
                group = Data_Group.Public;
                isMonitorEnabled = false;		// monitor mode is disabled
                isPlotEnabled = false;			// plot mode is disabled
            }
            // implement api required by parameter def
            public Object valueActionPerformed(Object newValue)
            {
                if (newValue instanceof String)
                {
                    if (myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null)      // GUI ready, parameter def ready
                    {
                        if (!TTModeTest.this.currentFeature.getIsOnGUIUpdate())
                        {
                            write_parameter(newValue, null);

                            myEval.getGlobalSettings().getNavigatorGUI().updateView();
                        }
                    }
                }

                return null;
            }
            public Object read_parameter(String cUnit)
            {
                return value;
            }

            public int write_parameter(Object newValue, String rUnit)
            {
                int regValue = 0;

                switch ((String)newValue)
                {
                    case "0x5555":
                        regValue = 21845;
                        break;
                    case "0xaaaa":
                        regValue = 43690;
                        break;
                    case "all ones":
                        regValue = 65535;
                        break;

                    default:
                        return CommonDefs.RETURN_VALUE.EXCEPTION;
                }

                // write seleted pattern to NVM space
                TTModeTest.this.parameter_map.get(STR_REG_H80).write_parameter(regValue, null);
                TTModeTest.this.parameter_map.get(STR_REG_H81).write_parameter(regValue, null);
                TTModeTest.this.parameter_map.get(STR_REG_H82).write_parameter(regValue, null);
                TTModeTest.this.parameter_map.get(STR_REG_H83).write_parameter(regValue, null);
                TTModeTest.this.parameter_map.get(STR_REG_H84).write_parameter(regValue, null);
                TTModeTest.this.parameter_map.get(STR_REG_H85).write_parameter(regValue, null);
                TTModeTest.this.parameter_map.get(STR_REG_H86).write_parameter(regValue, null);
                TTModeTest.this.parameter_map.get(STR_REG_H87).write_parameter(regValue, null);
                TTModeTest.this.parameter_map.get(STR_REG_H88).write_parameter(regValue, null);
                TTModeTest.this.parameter_map.get(STR_REG_H89).write_parameter(regValue, null);
                TTModeTest.this.parameter_map.get(STR_REG_H8a).write_parameter(regValue, null);
                TTModeTest.this.parameter_map.get(STR_REG_H8b).write_parameter(regValue, null);
                TTModeTest.this.parameter_map.get(STR_REG_H8c).write_parameter(regValue, null);
                TTModeTest.this.parameter_map.get(STR_REG_H8d).write_parameter(regValue, null);
                TTModeTest.this.parameter_map.get(STR_REG_H8e).write_parameter(regValue, null);
                TTModeTest.this.parameter_map.get(STR_REG_H8f).write_parameter(regValue, null);

                value = newValue;

                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            public void regOKActionPerformed() {}

            public void command_read_all() {}
        }

        /**
         * Bank-mode selector. It changes only the cached choice; the device sees it when
         * StartCommand turns the option index into a TAMU_TEST bit, so the order of value_options
         * decides the bits.
         */
        class SelectBank extends IFParameterDef {
            public SelectBank(String name)
            {
                parameter_name = name;
                raw_code = null;
                value_options = new String[] {"Round Robin", "Bank1 only", "Bank2 only", "Bank3 only"};
                value = value_options[0];
                unit_options = null;
                unit = null;
                type = IFFeatureControl.Data_Type.RW;
                group = Data_Group.Public;
                isMonitorEnabled = false;		// monitor mode is disabled
                isPlotEnabled = false;			// plot mode is disabled
            }
            // implement api required by parameter def
            public Object valueActionPerformed(Object newValue)
            {
                if (newValue instanceof String)
                {
                    int itemIndex = Util.findStringInArray((String) newValue, (String[]) value_options);

                    // The index bound of 4 equals the number of options; an unknown string leaves
                    // the choice unchanged.
                    if ((itemIndex < 0) || (itemIndex >= 4))       // invalid selection
                        return null;
                    else
                    {
                        value = newValue;
                    }
                }

                return null;
            }
            public Object read_parameter(String cUnit)
            {
                return value;
            }

            public int write_parameter(Object newValue, String rUnit)
            {
                int itemIndex = Util.findStringInArray((String) newValue, (String[]) value_options);

                if ((itemIndex < 0) || (itemIndex >= 4))  // invalid selection
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                else
                {
                    value = newValue;

                    return CommonDefs.RETURN_VALUE.NORMAL;
                }
            }

            public void regOKActionPerformed() {}

            public void command_read_all() {}
        }



        /**
         * Builds the TT map, which adds Select Bank and the three error counters to the non-TT
         * set. It lays the parameters out on a 4 by 11 grid and registers seven commands.
         */
        public TTModeTest(String name)
        {
            super(name);

            feature_type = Data_Type.RW;
            feature_group = Data_Group.Public;
            isMonitorSupported = false;
            isPlotSupported = false;

            parameter_map = new HashMap<String, IFParameterDef>()
            {
                {
                    put(GUICommonStrings.Number_Format, new NumberFormat(GUICommonStrings.Number_Format));

                    put(STR_Select_Part, new SelectPart(STR_Select_Part));
                    put(STR_Select_Pattern, new SelectPattern(STR_Select_Pattern));
                    put(STR_Select_Bank, new SelectBank(STR_Select_Bank));
                    // Bank CRC
                    put(STR_REG_CGld, new BankCRC(STR_REG_CGld));
                    put(STR_REG_CB1, new BankCRC(STR_REG_CB1));
                    put(STR_REG_CB2, new BankCRC(STR_REG_CB2));
                    put(STR_REG_CB3, new BankCRC(STR_REG_CB3));
                    // Bank Error Cnt
                    put(STR_REG_EB1, new BankErrorCnt(STR_REG_EB1));
                    put(STR_REG_EB2, new BankErrorCnt(STR_REG_EB2));
                    put(STR_REG_EB3, new BankErrorCnt(STR_REG_EB3));
                    // EEPROM register
                    put(STR_REG_H80, new EEPROMRegData(STR_REG_H80));
                    put(STR_REG_H81, new EEPROMRegData(STR_REG_H81));
                    put(STR_REG_H82, new EEPROMRegData(STR_REG_H82));
                    put(STR_REG_H83, new EEPROMRegData(STR_REG_H83));
                    put(STR_REG_H84, new EEPROMRegData(STR_REG_H84));
                    put(STR_REG_H85, new EEPROMRegData(STR_REG_H85));
                    put(STR_REG_H86, new EEPROMRegData(STR_REG_H86));
                    put(STR_REG_H87, new EEPROMRegData(STR_REG_H87));
                    put(STR_REG_H88, new EEPROMRegData(STR_REG_H88));
                    put(STR_REG_H89, new EEPROMRegData(STR_REG_H89));
                    put(STR_REG_H8a, new EEPROMRegData(STR_REG_H8a));
                    put(STR_REG_H8b, new EEPROMRegData(STR_REG_H8b));
                    put(STR_REG_H8c, new EEPROMRegData(STR_REG_H8c));
                    put(STR_REG_H8d, new EEPROMRegData(STR_REG_H8d));
                    put(STR_REG_H8e, new EEPROMRegData(STR_REG_H8e));
                    put(STR_REG_H8f, new EEPROMRegData(STR_REG_H8f));
                }
            };

            setIsGridPosAvailable(true);
            setGridDimension(4, 11);

            parameter_map.get(GUICommonStrings.Number_Format).setGridPosition(0,0);

            parameter_map.get(STR_Select_Part).setGridPosition(0, 2);
            parameter_map.get(STR_Select_Pattern).setGridPosition(1, 2);
            parameter_map.get(STR_Select_Bank).setGridPosition(2, 2);

            parameter_map.get(STR_REG_CGld).setGridPosition(0, 4); parameter_map.get(STR_REG_CB1).setGridPosition(1, 4); parameter_map.get(STR_REG_CB2).setGridPosition(2, 4); parameter_map.get(STR_REG_CB3).setGridPosition(3, 4);
            // The error counters sit at position 5, next to the CRCs at position 4.
            parameter_map.get(STR_REG_EB1).setGridPosition(0, 5); parameter_map.get(STR_REG_EB2).setGridPosition(1, 5); parameter_map.get(STR_REG_EB3).setGridPosition(2, 5);

            parameter_map.get(STR_REG_H80).setGridPosition(0, 7);parameter_map.get(STR_REG_H81).setGridPosition(1, 7);parameter_map.get(STR_REG_H82).setGridPosition(2, 7);parameter_map.get(STR_REG_H83).setGridPosition(3, 7);
            parameter_map.get(STR_REG_H84).setGridPosition(0, 8);parameter_map.get(STR_REG_H85).setGridPosition(1, 8);parameter_map.get(STR_REG_H86).setGridPosition(2, 8);parameter_map.get(STR_REG_H87).setGridPosition(3, 8);
            parameter_map.get(STR_REG_H88).setGridPosition(0, 9);parameter_map.get(STR_REG_H89).setGridPosition(1, 9);parameter_map.get(STR_REG_H8a).setGridPosition(2, 9);parameter_map.get(STR_REG_H8b).setGridPosition(3, 9);
            parameter_map.get(STR_REG_H8c).setGridPosition(0, 10);parameter_map.get(STR_REG_H8d).setGridPosition(1, 10);parameter_map.get(STR_REG_H8e).setGridPosition(2, 10);parameter_map.get(STR_REG_H8f).setGridPosition(3, 10);

            // StartCommand and SaveCallback also look up "Program NVM", "Save" and "Start" by
            // these literal texts.
            command_list = new ArrayList<String>();
            command_list.add("Program NVM");
            command_list.add("ICell before test");
            command_list.add("Start");
            command_list.add("ICell after test");
            command_list.add("Preview results");
            command_list.add("Save");
            command_list.add("Clear results");

            commandCallback_map = new HashMap<>();
            commandCallback_map.put("Program NVM", programCommand);
            commandCallback_map.put("ICell before test", iCellBeforeCommand);
            commandCallback_map.put("Start", startCommand);
            commandCallback_map.put("ICell after test", iCellAfterCommand);
            commandCallback_map.put("Preview results", previewCommand);
            commandCallback_map.put("Save", saveCommand);
            commandCallback_map.put("Clear results", clearCommand);
        }
    }
    
    
    /**
     * This is to define Power CycleBoard function
     */
    public class PowerCycle extends IFFeatureDef{
        
        /**
         * Key and label of the single note parameter.
         */
        String strNoteInfo = "NOTE:";
        /**
         * Read-only note row. read_parameter returns the NORMAL code, not the text; the text sits
         * in value and is shown because the row is always checked and not editable.
         */
        class NoteInfo extends IFParameterDef {
            @Override
            public Object read_parameter(String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }
            
            @Override
            public int write_parameter(Object value, String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }
            
            public NoteInfo(String name) {
                this.parameter_name = name;
                this.value = "This is to power cycle the RH EEPROM board!";
                this.value_options = null;
                this.unit_options = null;
                this.type = Data_Type.RO;
                this.group = Data_Group.Public;
                this.isMonitorEnabled = false;
                this.isPlotEnabled = false;
                this.isAlwaysChecked = true;
                this.isEditable = false;
            }
            
            @Override
            public void regOKActionPerformed() {}
            
            @Override
            public void command_read_all() {}
        }
        
        /**
         * A read-only feature whose only command, Execute, runs performPowerCycle.
         */
        public PowerCycle(String name) {
            super(name);
            
            feature_type = Data_Type.RO;
            feature_group = Data_Group.Public;
            
            isMonitorSupported = false;
            
            parameter_map = new HashMap<String, IFParameterDef>(){{
                put(strNoteInfo, new NoteInfo(strNoteInfo));
            }};
            
            command_list = new ArrayList<String>();
            command_list.add(GUICommonStrings.Feature_Command_Execute);
            
            commandCallback_map = new HashMap<String, Command>();
            commandCallback_map.put(GUICommonStrings.Feature_Command_Execute, executeCommand);
        }
        
        /**
         * Declared after the constructor in the source, but field initializers run before any
         * constructor body, so it is already set when the constructor registers it.
         */
        ExecuteCommand executeCommand = new ExecuteCommand();
        class ExecuteCommand extends Command{
            public ExecuteCommand() {
                command_name = GUICommonStrings.Feature_Command_Execute;
                command_callback = new ExecuteCallback();
            }
            
            class ExecuteCallback implements CommandCallback{
                @Override
                public Object runCallback(Object obj) {
                    // The NORMAL or EXCEPTION code from performPowerCycle is returned, boxed, as
                    // the command result.
                    return ITC121212FeatureCtrlIF.this.performPowerCycle();
                }
            }
        }
    }
    
    
    /**
     * Instrument settings per power-supply signal. Each signal gets a name row, an instrument row,
     * a channel row and a voltage row, except the last signal, which gets a current row instead.
     * Outer helpers read the instrument and channel entries of this map to find where to send
     * commands.
     */
    public class PSConfigure extends IFFeatureDef{
        public final String STR_FINDPS = "Find PS";
        
        String[] idn_list = null;
        Map<String, String> idn_resource_map = null;
        Map<String, MideRioInstrument> idn_instr_map = null;
        Map<String, CommonDefs.PowerSupplyParameters> ps_config_map = null;
        
        public CommonDefs.PowerSupplyParameters getPSParameters(String sigName){
            if(ps_config_map.containsKey(sigName)){
                return ps_config_map.get(sigName);
            }
            return null;
        }
        
        @Override
        public Object updateState(Object obj){
            // Same as in the test features: re-reads each named parameter, but only once the board
            // is initialised.
            if(obj instanceof ParameterMessage []){
                if(!myEval.getBoard().isInited()){
                    return null;
                }
                ParameterMessage[] paraMsgs = (ParameterMessage[])obj;
                for(int ii=0; ii<paraMsgs.length; ii++){
                    IFParameterDef paraDef = parameter_map.get(paraMsgs[ii].Name);
                    if(paraDef!=null)
                    {
                        String unitValue = null;
                        if(paraMsgs[ii].Unit!=null)
                            unitValue = (String)paraMsgs[ii].Unit.getValue();
                        paraDef.read_parameter( unitValue);
                    }
                }
            }
            return null;
        }
        
        
        FindPSCommand findPSCommand = new FindPSCommand();
        ReadCommand readCommand = new ReadCommand();
        WriteCommand writeCommand = new WriteCommand();
        
        class FindPSCommand extends Command{
            public FindPSCommand() {
                command_name = STR_FINDPS;
                command_callback = new FindPSCallback();
            }
            class FindPSCallback implements CommandCallback{
                @Override
                public Object runCallback(Object obj) {
                    
                    return null;
                }
            }
        }
        
        /**
         * Runs the inherited read handler, then refreshes the block diagram unless the GUI is in
         * the middle of an update.
         */
        class ReadCommand extends Command{
            public ReadCommand() {
                command_name = GUICommonStrings.Feature_Command_Read;
                command_callback = new ReadCallback();
            }
            class ReadCallback implements CommandCallback{
                @Override
                public Object runCallback(Object obj) {
                    Object ob = readRunCallback(obj);
                    if(myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel()!=null &&
                            !currentFeature.getIsOnGUIUpdate()){
                        myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();
                    }
                    return ob;
                }
            }
        }
        
        /**
         * Delegates to the inherited write handler.
         */
        class WriteCommand extends Command{
            public WriteCommand() {
                command_name = GUICommonStrings.Feature_Command_Write;
                command_callback = new WriteCallback();
            }
            class WriteCallback implements CommandCallback{
                @Override
                public Object runCallback(Object obj) {
                    return writeRunCallback(obj);
                }
            }
        }
        
        
        /**
         * Label row for a signal; its value stays null and writes are ignored.
         */
        class SigName extends IFParameterDef{
            public SigName(String name) {
                this.parameter_name = name;
                this.raw_code = null;
                this.value_options = null;
                this.value = null;
                this.unit_options = null;
                this.unit = null;
                this.type = Data_Type.RW;
                this.group = Data_Group.Public;
                this.isMonitorEnabled = false;
                this.isPlotEnabled = false;
            }
            @Override
            public void regOKActionPerformed() {
            }
            
            @Override
            public Object read_parameter(String cUnit) {
                return value;
            }
            
            @Override
            public int write_parameter(Object val, String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }
            
            @Override
            public void command_read_all() {
            }
        }
        
        class CHNumber extends IFParameterDef{
            public CHNumber(String name) {
                this.parameter_name = name;
                this.raw_code = null;
                // Names containing "SMU" get channels 1–2 and others 1–3, with the first option as
                // the default. The PSConfigure constructor later sets VP to 2 and VCAP to 3.
                if(name.contains("SMU")){
                    this.value_options = new String[]{"1", "2",};
                }
                else{
                    this.value_options = new String[]{"1", "2", "3",};
                }
                this.value = value_options[0];
                this.unit_options = null;
                this.unit = null;
                this.type = Data_Type.RW;
                this.group = Data_Group.Public;
                this.isMonitorEnabled = false;
                this.isPlotEnabled = false;
            }
            @Override
            public void regOKActionPerformed() {
            }
            
            @Override
            public Object valueActionPerformed(Object o) {
                if(o instanceof String){
                    int idx = Util.findStringInArray((String)o, (String[])this.value_options);
                    // Only option values are accepted from the GUI, while write_parameter stores
                    // whatever it is given.
                    if(idx>=0 && idx<this.value_options.length){
                        this.value = this.value_options[idx];
                    }
                }
                return null;
            }
            
            @Override
            public Object read_parameter(String cUnit) {
                return value;
            }
            
            @Override
            public int write_parameter(Object val, String cUnit) {
                value = val;
                return CommonDefs.RETURN_VALUE.NORMAL;
            }
            
            @Override
            public void command_read_all() {
            }
        }
        
        class INSTName extends IFParameterDef{
            public INSTName(String name) {
                this.parameter_name = name;
                this.raw_code = null;
                // Options come from the known instrument names. With none, the value is the empty
                // string. Otherwise the default comes from the SMU or PS additional setting,
                // chosen by whether the name contains "SMU".
                this.value_options = myEval.getGUIParameters().getPSNames();
                if(value_options==null || value_options.length <= 0){
                    this.value = "";
                }
                else{
                    if(name.contains("SMU")){
                        String sv = (String)myEval.getGUIParameters().getDeviceGUIParameters().getAdditionalSettings().get(ITC121212Eval.STR_SMU).Data.getValue();
                        this.value = sv;
                    }
                    else{
                        String sv = (String)myEval.getGUIParameters().getDeviceGUIParameters().getAdditionalSettings().get(ITC121212Eval.STR_PS).Data.getValue();
                        this.value = sv;
                    }
                }
                this.unit_options = null;
                this.unit = null;
                this.type = Data_Type.RW;
                this.group = Data_Group.Public;
                this.isMonitorEnabled = false;
                this.isPlotEnabled = false;
            }
            @Override
            public void regOKActionPerformed() {
            }
            
            @Override
            public Object valueActionPerformed(Object o) {
                if(o instanceof String){
                    int idx = Util.findStringInArray((String)o, (String[])this.value_options);
                    if(idx>=0 && idx<this.value_options.length){
                        this.value = this.value_options[idx];
                    }
                }
                return null;
            }
            
            @Override
            public Object read_parameter(String cUnit) {
                return value;
            }
            
            @Override
            public int write_parameter(Object val, String unit) {
                value = (String)val;
                return CommonDefs.RETURN_VALUE.NORMAL;
            }
            
            @Override
            public void command_read_all() {
            }
        }
        
        /**
         * Voltage of a signal on its configured instrument, cached in the current display unit
         * (Volts or mVolts).
         */
        class VoltageVal extends IFParameterDef{
            public VoltageVal(String name) {
                this.parameter_name = name;
                this.raw_code = null;
                this.value_options = null;
                this.value = 0.0;
                this.unit_options = Enums.eUnitVolt.ToStrings();
                this.unit = unit_options[0];
                this.type = Data_Type.RW;
                this.group = Data_Group.Public;
                this.isMonitorEnabled = false;
                this.isPlotEnabled = false;
            }
            @Override
            public void regOKActionPerformed() {
            }
            
            @Override
            public Object unitActionPerformed(Object oUnit) {
                if(oUnit instanceof String){
                    String cUnit = (String)oUnit;
                    // Converts the cached number when the unit changes: 2.5 Volts becomes 2500.0
                    // mVolts, and back again.
                    if(!cUnit.equals(unit)){
                        if(cUnit.equals(Enums.eUnitVolt.Volts.toString())){
                            value = (Double)value/1000.0;
                        }
                        else if(cUnit.equals(Enums.eUnitVolt.mVolts.toString())){
                            value = (Double)value*1000.0;
                        }
                        unit = cUnit;
                    }
                    return value;
                }
                return null;
            }
            
            @Override
            public Object read_parameter(String rUnit) {
                // The signal name is the part of the parameter name before " Val"; its instrument
                // and channel come from the sibling "Instr" and "Ch" entries.
                String[] s = this.parameter_name.split(" Val");
                if(s!=null && s.length>0){
                    String sigName = s[0];
                    String idn = ((String)parameter_map.get(sigName + " Instr").getValue());
                    MideRioInstrument inst = myEval.getGUIParameters().getPSInstrMap().get(idn);
                    String ch = (String)parameter_map.get(sigName + " Ch").getValue();
                    if(inst!=null){
                        String val = null;
                        try {
                            // For instruments whose identity contains the model text checked here,
                            // the output is turned on for the read and off afterwards; other
                            // instruments are read as they are.
                            if(idn.contains("B2902A")){
                                inst.write(String.format("OUTP ON, (@%s)", ch));
                                val = Util.PSGetVoltage(inst, idn, ch);
                                inst.write(String.format("OUTP OFF, (@%s)", ch));
                            }
                            else{
                                val = Util.PSGetVoltage(inst, idn, ch);
                            }
                            // The cache is kept in the display unit, while the returned number
                            // uses rUnit: a 1.2 reading with display unit mVolts caches 1200.0
                            // and, with rUnit Volts, returns 1.2. A parse failure is reported and
                            // null returned.
                            double vVolts = Double.valueOf(val);
                            if(unit.equals(Enums.eUnitVolt.Volts.toString())){
                                value = vVolts;
                            }
                            else if(unit.equals(Enums.eUnitVolt.mVolts.toString())){
                                value = vVolts*1000.0;
                            }
                            if(rUnit.equals(Enums.eUnitVolt.Volts.toString())){
                                return vVolts;
                            }
                            else if(rUnit.equals(Enums.eUnitVolt.mVolts.toString())){
                                return vVolts*1000.0;
                            }
                        } catch (Exception e) {
                            Util.errMsg("Illegal data in VoltageVal!\n");
                        }
                    }
                }
                return null;
            }
            
            @Override
            public int write_parameter(Object val, String rUnit) {
                String[] s = this.parameter_name.split(" Val");
                if(s!=null && s.length>0){
                    String sigName = s[0];
                    String idn = ((String)parameter_map.get(sigName + " Instr").getValue());
                    MideRioInstrument inst = myEval.getGUIParameters().getPSInstrMap().get(idn);
                    String ch = (String)parameter_map.get(sigName + " Ch").getValue();
                    if(inst!=null){
                        // The unit passed in becomes the display unit, and millivolts are
                        // converted before sending: 1500.0 mVolts is sent as "1.5".
                        unit = rUnit;
                        value = (Double)val;
                        Double tV = (Double)value;
                        if(unit.equals(Enums.eUnitVolt.mVolts.toString())){
                            tV = tV/1000.0;
                        }
                        try {
                            String sVal = Double.toString(tV);
                            if(idn.contains("B2902A")){
                                inst.write(String.format("OUTP ON, (@%s)", ch));
                                Util.PSSetVoltage(inst, idn, sVal, ch);
                                inst.write(String.format("OUTP OFF, (@%s)", ch));
                            }
                            else{
                                Util.PSSetVoltage(inst, idn, sVal, ch);
                            }
                            // The set level is read back and cached; an unrecognised rUnit returns
                            // EXCEPTION after the level has already been sent. If no instrument is
                            // mapped, nothing is sent and NORMAL is returned.
                            sVal = Util.PSGetVoltage(inst, idn, ch);
                            double vVolts = Double.valueOf(sVal);
                            if(rUnit.equals(Enums.eUnitVolt.Volts.toString())){
                                value = vVolts;
                            }
                            else if(rUnit.equals(Enums.eUnitVolt.mVolts.toString())){
                                value = vVolts*1000.0;
                            }
                            else{
                                return CommonDefs.RETURN_VALUE.EXCEPTION;
                            }
                        } catch (Exception e) {
                            Util.errMsg("Exception in writing voltage value! \n" + e.toString());
                            return CommonDefs.RETURN_VALUE.EXCEPTION;
                        }
                    }
                }
                return CommonDefs.RETURN_VALUE.NORMAL;
            }
            
            @Override
            public void command_read_all() {
            }
        }
        
        /**
         * Current on the signal's channel, read-only, cached in the display unit (Amps, mAmps,
         * uAmps or nAmps).
         */
        class CurrentVal extends IFParameterDef{
            public CurrentVal(String name) {
                this.parameter_name = name;
                this.raw_code = null;
                this.value_options = null;
                this.value = 0.0;
                this.unit_options = Enums.eUnitCurrent.ToStrings();
                this.unit = unit_options[0];
                this.type = Data_Type.RO;
                this.group = Data_Group.Public;
                this.isMonitorEnabled = false;
                this.isPlotEnabled = false;
            }
            @Override
            public void regOKActionPerformed() {
            }
            
            @Override
            public Object unitActionPerformed(Object oUnit) {
                if(oUnit instanceof String){
                    String cUnit = (String)oUnit;
                    if(!cUnit.equals(unit)){
                        // convert the shown value to amps, then to the new unit
                        double valInAmp = (Double)value;
                        // For example, 2.0 mAmps becomes 0.002 A and then 2000.0 uAmps.
                        if(Enums.eUnitCurrent.valueOf(unit) == Enums.eUnitCurrent.mAmps){
                            valInAmp /= 1000.0;
                        }
                        else if(Enums.eUnitCurrent.valueOf(unit) == Enums.eUnitCurrent.uAmps){
                            valInAmp /= 1e6;
                        }
                        else if(Enums.eUnitCurrent.valueOf(unit) == Enums.eUnitCurrent.nAmps){
                            valInAmp /= 1e9;
                        }
                        
                        if(Enums.eUnitCurrent.valueOf(cUnit) == Enums.eUnitCurrent.Amps){
                            value = valInAmp;
                        }
                        if(Enums.eUnitCurrent.valueOf(cUnit) == Enums.eUnitCurrent.mAmps){
                            value = valInAmp*1000.0;
                        }
                        if(Enums.eUnitCurrent.valueOf(cUnit) == Enums.eUnitCurrent.uAmps){
                            value = valInAmp*1e6;
                        }
                        if(Enums.eUnitCurrent.valueOf(cUnit) == Enums.eUnitCurrent.nAmps){
                            value = valInAmp*1e9;
                        }
                        unit = cUnit;
                    }
                    return value;
                }
                return null;
            }
            
            @Override
            public Object read_parameter(String rUnit) {
                String[] s = this.parameter_name.split(" Amp");
                if(s!=null && s.length>0){
                    String sigName = s[0];
                    String idn = ((String)parameter_map.get(sigName + " Instr").getValue());
                    MideRioInstrument inst = myEval.getGUIParameters().getPSInstrMap().get(idn);
                    String ch = (String)parameter_map.get(sigName + " Ch").getValue();
                    String val = null;
                    double vCurrent;
                    if(inst!=null){
                        // Only instruments whose identity contains the model text are read; others
                        // return null with the cache unchanged.
                        if(idn.contains("B2902A")){
                            try {
                                inst.write(String.format("OUTP ON, (@%s)", ch));
                                val = Util.SMUGetCurrent(inst, idn, ch);
                                inst.write(String.format("OUTP OFF, (@%s)", ch));
                                vCurrent = Double.valueOf(val);
                                // As in VoltageVal, the cache follows the display unit and the
                                // return value follows rUnit: 0.0005 A with display unit uAmps
                                // caches 500.0.
                                if(unit.equals(Enums.eUnitCurrent.Amps.toString())){
                                    value = vCurrent;
                                }
                                else if(unit.equals(Enums.eUnitCurrent.mAmps.toString())){
                                    value = vCurrent*1000.0;
                                }
                                else if(unit.equals(Enums.eUnitCurrent.uAmps.toString())){
                                    value = vCurrent*1e6;
                                }
                                else if(unit.equals(Enums.eUnitCurrent.nAmps.toString())){
                                    value = vCurrent*1e9;
                                }
                                
                                if(rUnit.equals(Enums.eUnitCurrent.Amps.toString())){
                                    return vCurrent;
                                }
                                else if(rUnit.equals(Enums.eUnitCurrent.mAmps.toString())){
                                    return vCurrent*1000.0;
                                }
                                else if(rUnit.equals(Enums.eUnitCurrent.uAmps.toString())){
                                    return vCurrent*1e6;
                                }
                                else if(rUnit.equals(Enums.eUnitCurrent.nAmps.toString())){
                                    return vCurrent*1e9;
                                }
                            } catch (Exception e) {
                                Util.errMsg("Illegal data in CurrentVal!\n");
                            }
                        }
                    }
                }
                return null;
            }
            
            @Override
            public int write_parameter(Object val, String rUnit) {
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }
            
            @Override
            public void command_read_all() {
            }
        }
        
        /**
         * Gives each signal from myEval.getPSSignals() one grid column. The loop builds voltage
         * rows for every signal but the last, which gets the current row. The VP and VCAP channel
         * defaults set afterwards require both signals to be present; otherwise the lookups return
         * null.
         */
        public PSConfigure(String name) {
            super(name);
            feature_type = Data_Type.RW;
            feature_group = Data_Group.Public;
            isMonitorSupported = false;
            isPlotSupported = false;
            String[] psSignals = myEval.getPSSignals();
            if(psSignals!=null && psSignals.length>0){
                setIsGridPosAvailable(true);
                // The grid is one wider than the number of signals.
                setGridDimension(4, psSignals.length+1);
                
                parameter_map = new HashMap<String, IFParameterDef>() {{
                    for(int ii=0; ii<psSignals.length-1; ii++){
                        String psSignal = psSignals[ii];
                        put(psSignal, new SigName(psSignal));
                        put(psSignal + " Instr", new INSTName(psSignal + " Instr"));
                        get(psSignal + " Instr").setDisplayName(" Instr");
                        put(psSignal + " Ch", new CHNumber(psSignal + " Ch"));
                        get(psSignal + " Ch").setDisplayName(" Ch");
                        put(psSignal + " Val", new VoltageVal(psSignal + " Val"));
                        get(psSignal + " Val").setDisplayName(" Val");
                        
                        get(psSignal).setGridPosition(0, ii);
                        get(psSignal + " Instr").setGridPosition(1, ii);
                        get(psSignal + " Ch").setGridPosition(2, ii);
                        get(psSignal + " Val").setGridPosition(3, ii);
                    }
                    // the last signal is read back as a current instead of a voltage
                    String psSignal = psSignals[psSignals.length-1];
                    put(psSignal, new SigName(psSignal));
                    put(psSignal + " Instr", new INSTName(psSignal + " Instr"));
                    get(psSignal + " Instr").setDisplayName(" Instr");
                    put(psSignal + " Ch", new CHNumber(psSignal + " Ch"));
                    get(psSignal + " Ch").setDisplayName(" Ch");
                    put(psSignal + " Amp", new CurrentVal(psSignal + " Amp"));
                    get(psSignal + " Amp").setDisplayName(" Amp");
                    
                    get(psSignal).setGridPosition(0, psSignals.length-1);
                    get(psSignal + " Instr").setGridPosition(1, psSignals.length-1);
                    get(psSignal + " Ch").setGridPosition(2, psSignals.length-1);
                    get(psSignal + " Amp").setGridPosition(3, psSignals.length-1);
                }};
            }
            
            ((CHNumber)parameter_map.get(ITC121212Eval.STR_PS_VP + " Ch")).setValue("2");
            
            ((CHNumber)parameter_map.get(ITC121212Eval.STR_PS_VCAP + " Ch")).setValue("3");
            
            command_list = new ArrayList<String>();
            command_list.add(GUICommonStrings.Feature_Command_Read);
            command_list.add(GUICommonStrings.Feature_Command_Write);
            
            commandCallback_map = new HashMap<String, Command>();
            commandCallback_map.put(GUICommonStrings.Feature_Command_Read, readCommand);
            commandCallback_map.put(GUICommonStrings.Feature_Command_Write, writeCommand);
        }
    }
    public void updateLicCode()
    {
        
    }
    /**
     * myEval is set first because the feature constructors below, PSConfigure and INSTName in
     * particular, call it while they build. PowerCycle sits in Feature_Map like the others, but
     * the GUI is given it as a command name rather than a feature name.
     */
    public ITC121212FeatureCtrlIF(ITC121212Eval cEval)
    {
        myEval = cEval;
        myPinCtrl = (ITC121212PinCtrlIF) myEval.getPinControlIF();
        Feature_Map = new HashMap<String, IFFeatureControl.IFFeatureDef>() {{
            put(GUICommonStrings.ITC121212_NonTTMode, new NonTTModeTest(GUICommonStrings.ITC121212_NonTTMode));
            put(GUICommonStrings.ITC121212_TTMode, new TTModeTest(GUICommonStrings.ITC121212_TTMode));
            put(GUICommonStrings.ITC121212_PSConfig, new PSConfigure(GUICommonStrings.ITC121212_PSConfig));
            put(GUICommonStrings.ITC121212_PowerCycle, new PowerCycle(GUICommonStrings.ITC121212_PowerCycle));
        }};
        ITC121212FeatureProperties = new IFFeatureControl.FeatureProperties() {{
            setFeatureNames(new String[]{GUICommonStrings.ITC121212_NonTTMode, GUICommonStrings.ITC121212_TTMode, GUICommonStrings.ITC121212_PSConfig});
            setCommandNames(new String[]{GUICommonStrings.ITC121212_PowerCycle});
        }};
    }
}
