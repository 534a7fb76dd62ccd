package fenviRa.devices.ITC121212;
import PeldaLor.Common.GUIConfig;
import PeldaLor.Message.ParameterMessage;

import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.IFFeatureControl;
import fenviRa.devices.PinDef;

import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

import miderio.MideRioInstrument;

/*
 * Feature-control logic for the ITC121212 device: register name constants,
 * feature lookup, block diagram handling, and the EEPROM erase, program and
 * power-cycle sequences.
 */
public class ITC121212FeatureCtrlIF
        implements IFFeatureControl

{
	
	public final String str_sig_name = "Signal";
	/**
	 * Suffixes appended to a signal name to build PSConfig parameter keys, for example
	 * STR_SMU_VICELL + " Instr". The leading space is part of the key.
	 */
	public final String str_inst_name = " Instr";
	public final String str_chan_number = " Ch";
	public final String str_voltage_value = " Val";
	public final String str_current_value = " Amp";
	
	/**
	 * Names of the sixteen data registers. ProgramEEPROM uses them as parameter_map keys and
	 * programs them in four rows of four: H80-H83, H84-H87, H88-H8b and H8c-H8f.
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
	public String STR_REG_CGld = "BANK_Gold_CRC";
	public String STR_REG_CB1  = "BANK_A1_CRC";
	public String STR_REG_CB2  = "BANK_B2_CRC";
	public String STR_REG_CB3  = "BANK_C3_CRC";
	public String STR_REG_EB1  = "BANK_A1_ERRORS";
	public String STR_REG_EB2  = "BANK_B2_ERRORS";
	public String STR_REG_EB3  = "BANK_C3_ERRORS";
	
	boolean isThreadDone = true;
	ITC121212Eval myEval;
	ITC121212PinCtrlIF myPinCtrl;

	String block_diagram_file = null;
	
	IFFeatureControl.FeatureProperties ITC121212FeatureProperties = null;
	Map<String, IFFeatureControl.IFFeatureDef> Feature_Map = null;

	@Override
	public IFFeatureControl.FeatureProperties getFeatureControlProperties() {
		return this.ITC121212FeatureProperties;
	}

	@Override
	public IFFeatureControl.IFFeatureDef getIFFeature(String IFName) {
		// Null when the map is not set or the name is unknown.
		if (this.Feature_Map != null)
			return this.Feature_Map.get(IFName);
		else
			return null;
	}

	@Override
	public String getBlockDiagramFileName(Object fName) {
		// The argument is ignored; always returns block_diagram_file.
		return block_diagram_file;
	}

	@Override
	public Image processBlockDiagramImage(String fileName) {
		Image rm = null;
		try {
			// ImageIO.read returns null for a format it has no reader for. Read errors are
			// swallowed as well, so callers must handle a null image.
			rm = ImageIO.read(new File (fileName));
		}
		catch(Exception ex) {}
		return rm;
	}

	@Override
	public String getFeatureNameUsingRatios(double xRatio, double yRatio) {
		// Stays null when the map is unset or no feature range contains the point.
		String fName = null;
		if (this.Feature_Map != null) {
			Iterator iterator = this.Feature_Map.keySet().iterator();  
			while (iterator.hasNext()) {  
				String feature = (String) iterator.next();
				IFFeatureControl.IFFeatureDef featureDef = this.Feature_Map.get(feature);
				IFFeatureControl.Feature_Range fRange = featureDef.getFeatureRangeInDiagram();
				// A feature with no diagram range can never be hit.
				if (fRange == null)
					continue;
				// The bounds are strict, so a point exactly on a range edge matches nothing. Where
				// ranges overlap, the first key in map iteration order wins.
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
	 * Scans all 256 cells and returns {icellVals, irefVals}, two String[256] arrays indexed by
	 * idx. Returns null if the SMU instrument or channel is not configured, or if any register
	 * write or current reading fails.
	 */
	public Object[] ICellMonitor()
	{
		Object[] ro = null;
		String[] icellVals,irefVals;
		icellVals = new String[256];
		irefVals = new String[256];			
		ITC121212RegisterCtrlIF regCtrl = (ITC121212RegisterCtrlIF) myEval.getRegisterControlIF();
		PSConfigure psConf = (PSConfigure) this.Feature_Map.get(GUICommonStrings.ITC121212_PSConfig);
		String idnStr = (String) ((IFFeatureControl.IFParameterDef)psConf.getParameterMap()
				.get(ITC121212Eval.STR_SMU_VICELL+str_inst_name)).getValue();
		MideRioInstrument inst = (MideRioInstrument) myEval.getGUIParameters().getPSInstrMap().get(idnStr);
		String ch = (String) ((IFFeatureControl.IFParameterDef)psConf.getParameterMap()
				.get(ITC121212Eval.STR_SMU_VICELL+str_chan_number)).getValue();
		
		if (inst == null || ch == null)
			return null;
		
		try 
		{
			int val;
			String icellVal, irefVal;
			// The current range and output are set once for the whole scan. Each failure exit
			// inside the loop writes OUTP OFF before returning null.
			inst.write(String.format("SENS:CURR:RANG 1E-9, (@%s)", ch));
			inst.write(String.format("OUTP ON, (@%s)", ch));
			for (int row = 0; row < 4; row++) {
				for (int byte_pos = 0; byte_pos < 8; byte_pos++) {
					int idx;				
					for (int bit_pos = 0; bit_pos < 8; bit_pos++) {
						// idx packs row, byte and bit into 0..255 as row*64 + byte*8 + bit. For
						// example, row 1, byte 2, bit 3 gives 83. The 4x8x8 loops fill each of the
						// 256 slots exactly once.
						idx = (row << 6)+(byte_pos << 3) + bit_pos;
						// The command word puts byte_pos in bits 0-2, row in bits 3-4 and bit_pos
						// in bits 7-9, ORed with 0x400. For row 1, byte 2, bit 3 this gives
						// 0x400|0x180|0x08|0x02 = 0x58A.
						val = 0x400|(bit_pos << 7) | (row << 3) | byte_pos;
						int rv =  regCtrl.getIFDevice("I2CBus:Commands").getRegAccess().write_register_single("EE_TEST", val);
						if ( rv != CommonDefs.RETURN_VALUE.NORMAL) {
							Util.errMsg("Something went wrong in ICELL Monitoring!\n");
							inst.write(String.format("OUTP OFF, (@%s)", ch));
							return null;
						}
						Util.PSSetVoltage(inst, idnStr, "5.0", ch);
						icellVal = Util.SMUGetCurrent(inst, idnStr, ch);
						if (icellVal != null)
						{
							icellVals[idx] = icellVal;		
							
							// Same cell address as the write above, but with 0x800 in place of
							// 0x400. The second reading, at 0.0 V, is for the same cell as the 5.0
							// V one.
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
			ro = new Object [2];
			ro[0] = icellVals;
			ro[1] = irefVals;
			inst.write(String.format("OUTP OFF, (@%s)", ch));
		} 
		catch(Exception ex) {
			Util.errMsg("Exception in ICellMonitor!"+ex.toString());
			return null;
		}
		
		return ro;
	}
	

	
	/**
	 * Drives RESET high for 50 ms, then low. The low write is skipped if the high write fails, and
	 * one error message covers both writes.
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
	 * Turns off supply channels 1-3 and SMU channels 1 and 2, waits 2 s, then turns only the
	 * supply back on, so the SMU outputs stay off. A missing instrument makes write() throw, which
	 * returns EXCEPTION.
	 */
	public int performPowerCycle()
	{
		ITC121212RegisterCtrlIF regCtrl = (ITC121212RegisterCtrlIF) myEval.getRegisterControlIF();
		try {
			PSConfigure psConf = (PSConfigure) this.Feature_Map.get(GUICommonStrings.ITC121212_PSConfig);
			String idnStrPS = (String) ((IFFeatureControl.IFParameterDef)psConf.getParameterMap()
					.get(ITC121212Eval.STR_PS_VP+str_inst_name)).getValue();
			MideRioInstrument instPS = (MideRioInstrument) myEval.getGUIParameters().getPSInstrMap().get(idnStrPS);
			
			String idnStrSMU = (String) ((IFFeatureControl.IFParameterDef)psConf.getParameterMap()
					.get(ITC121212Eval.STR_SMU_VICELL+str_inst_name)).getValue();
			MideRioInstrument instSMU = (MideRioInstrument) myEval.getGUIParameters().getPSInstrMap().get(idnStrSMU);
			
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
	 * Voltage that every erase and program sequence returns VP to when it finishes.
	 */
	String PSLowLevel = "5.0";
	
	/**
	 * Sequence shared by all four erase and program methods: raise VP, write the command word to
	 * EE_TEST, hold 8 ms, write 0 to end the command, drop VP to PSLowLevel and wait 3 ms. Erase
	 * runs at 18.5 V and program at 10.0 V.
	 */
	public void MassErase()
	{
		ITC121212RegisterCtrlIF regCtrl = (ITC121212RegisterCtrlIF) myEval.getRegisterControlIF();
		PSConfigure psConf = (PSConfigure) this.Feature_Map.get(GUICommonStrings.ITC121212_PSConfig);
		String idnStr = (String) ((IFFeatureControl.IFParameterDef)psConf.getParameterMap()
				.get(ITC121212Eval.STR_PS_VP+str_inst_name)).getValue();
		MideRioInstrument inst = (MideRioInstrument) myEval.getGUIParameters().getPSInstrMap().get(idnStr);
		String ch = (String) ((IFFeatureControl.IFParameterDef)psConf.getParameterMap()
				.get(ITC121212Eval.STR_PS_VP+str_chan_number)).getValue();
    	Util.PSSetVoltage(inst, idnStr, "18.5", ch);
		
		// Differs from OneRowErase only in this command word, 0x7000 against 0x4000.
		int val = 0x7000;
		int rv =  regCtrl.getIFDevice("I2CBus:Commands").getRegAccess().write_register_single("EE_TEST", val);
		if ( rv != CommonDefs.RETURN_VALUE.NORMAL) {
			Util.errMsg("Something went wrong in MassErase!\n");
			return;
		}
		
		Util.sleep(8);
		val=0;
		rv =  regCtrl.getIFDevice("I2CBus:Commands").getRegAccess().write_register_single("EE_TEST", val);
		if ( rv != CommonDefs.RETURN_VALUE.NORMAL) {
			Util.errMsg("Something went wrong in MassErase!\n");
			return;
		}
	
		Util.PSSetVoltage(inst, idnStr, PSLowLevel, ch);
		Util.sleep(3);
		
	}
	
	public void OneRowErase()
	{
		ITC121212RegisterCtrlIF regCtrl = (ITC121212RegisterCtrlIF) myEval.getRegisterControlIF();
		PSConfigure psConf = (PSConfigure) this.Feature_Map.get(GUICommonStrings.ITC121212_PSConfig);
		String idnStr = (String) ((IFFeatureControl.IFParameterDef)psConf.getParameterMap()
				.get(ITC121212Eval.STR_PS_VP+str_inst_name)).getValue();
		MideRioInstrument inst = (MideRioInstrument) myEval.getGUIParameters().getPSInstrMap().get(idnStr);
		String ch = (String) ((IFFeatureControl.IFParameterDef)psConf.getParameterMap()
				.get(ITC121212Eval.STR_PS_VP+str_chan_number)).getValue();
    	Util.PSSetVoltage(inst, idnStr, "18.5", ch);
		
		int val = 0x4000;
		int rv =  regCtrl.getIFDevice("I2CBus:Commands").getRegAccess().write_register_single("EE_TEST", val);
		if ( rv != CommonDefs.RETURN_VALUE.NORMAL) {
			Util.errMsg("Something went wrong in MassErase!\n");
			return;
		}
		
		Util.sleep(8);
		val=0;
		rv =  regCtrl.getIFDevice("I2CBus:Commands").getRegAccess().write_register_single("EE_TEST", val);
		if ( rv != CommonDefs.RETURN_VALUE.NORMAL) {
			Util.errMsg("Something went wrong in MassErase!\n");
			return;
		}
	
		Util.PSSetVoltage(inst, idnStr, PSLowLevel, ch);
		Util.sleep(3);
		
	}
	
	public void MassProgram()
	{
		ITC121212RegisterCtrlIF regCtrl = (ITC121212RegisterCtrlIF) myEval.getRegisterControlIF();
		PSConfigure psConf = (PSConfigure) this.Feature_Map.get(GUICommonStrings.ITC121212_PSConfig);
		String idnStr = (String) ((IFFeatureControl.IFParameterDef)psConf.getParameterMap()
				.get(ITC121212Eval.STR_PS_VP+str_inst_name)).getValue();
		MideRioInstrument inst = (MideRioInstrument) myEval.getGUIParameters().getPSInstrMap().get(idnStr);
		String ch = (String) ((IFFeatureControl.IFParameterDef)psConf.getParameterMap()
				.get(ITC121212Eval.STR_PS_VP+str_chan_number)).getValue();
		
		Util.PSSetVoltage(inst, idnStr, "10.0", ch);
		
		// 0xB000 here against 0x8000 in OneRowProgram. Of the two, only the mass variant ends with
		// a PORReset.
		int val = 0xB000;
		int rv =  regCtrl.getIFDevice("I2CBus:Commands").getRegAccess().write_register_single("EE_TEST", val);
		if ( rv != CommonDefs.RETURN_VALUE.NORMAL) {
			Util.errMsg("Something went wrong in MassProgram!\n");
			return;
		}
		
		Util.sleep(8);
		val=0;
		rv =  regCtrl.getIFDevice("I2CBus:Commands").getRegAccess().write_register_single("EE_TEST", val);
		if ( rv != CommonDefs.RETURN_VALUE.NORMAL) {
			Util.errMsg("Something went wrong in MassProgram!\n");
			return;
		}
	
		Util.PSSetVoltage(inst, idnStr, PSLowLevel, ch);
		Util.sleep(3);
		PORReset();
		
	}
	
	/**
	 * No reset here; ProgramEEPROM issues one PORReset after the last row.
	 */
	public void OneRowProgram()
	{
		ITC121212RegisterCtrlIF regCtrl = (ITC121212RegisterCtrlIF) myEval.getRegisterControlIF();
		PSConfigure psConf = (PSConfigure) this.Feature_Map.get(GUICommonStrings.ITC121212_PSConfig);
		String idnStr = (String) ((IFFeatureControl.IFParameterDef)psConf.getParameterMap()
				.get(ITC121212Eval.STR_PS_VP+str_inst_name)).getValue();
		MideRioInstrument inst = (MideRioInstrument) myEval.getGUIParameters().getPSInstrMap().get(idnStr);
		String ch = (String) ((IFFeatureControl.IFParameterDef)psConf.getParameterMap()
				.get(ITC121212Eval.STR_PS_VP+str_chan_number)).getValue();
		
		Util.PSSetVoltage(inst, idnStr, "10.0", ch);
		
		int val = 0x8000;
		int rv =  regCtrl.getIFDevice("I2CBus:Commands").getRegAccess().write_register_single("EE_TEST", val);
		if ( rv != CommonDefs.RETURN_VALUE.NORMAL) {
			Util.errMsg("Something went wrong in MassProgram!\n");
			return;
		}
		
		Util.sleep(8);
		val=0;
		rv =  regCtrl.getIFDevice("I2CBus:Commands").getRegAccess().write_register_single("EE_TEST", val);
		if ( rv != CommonDefs.RETURN_VALUE.NORMAL) {
			Util.errMsg("Something went wrong in MassProgram!\n");
			return;
		}
	
		Util.PSSetVoltage(inst, idnStr, PSLowLevel, ch);
		Util.sleep(3);
		
	}
	
	/**
	 * Writes the incoming NVM_DATA values, then erases and programs the EEPROM one row of four
	 * registers at a time, with a single PORReset at the end. parameter_map must hold all sixteen
	 * STR_REG_H80..H8f names as exact keys, or the row writes throw. Always returns null.
	 */
	public Object ProgramEEPROM(Object obj, Map<String, IFFeatureControl.IFParameterDef> parameter_map)
	{	
		int iv;
		if (CommonDefs.runMode == GUIConfig.eRunningMode.Debug3)
			Util.dbgMsg("Program Command before 16 writes: " + Util.GetCurrentTimeStamp(false)+"\n");
		if (obj instanceof ParameterMessage [])
		{
			ParameterMessage []paraMsgs = (ParameterMessage[])obj;
			for(int ii=0; ii<paraMsgs.length; ii++)
			{	
				IFFeatureControl.IFParameterDef paraDef = parameter_map.get(paraMsgs[ii].Name);
				// contains() is a substring test, so the NVM_DATA1 check also matches NVM_DATA10
				// to NVM_DATA16 and any longer name that holds one of these strings.
				if(paraDef != null && (paraDef.getParamName().contains(STR_REG_H80) || paraDef.getParamName().contains(STR_REG_H81)
						|| paraDef.getParamName().contains(STR_REG_H82) || paraDef.getParamName().contains(STR_REG_H83)
						|| paraDef.getParamName().contains(STR_REG_H84) || paraDef.getParamName().contains(STR_REG_H85)
						|| paraDef.getParamName().contains(STR_REG_H86) || paraDef.getParamName().contains(STR_REG_H87)
						|| paraDef.getParamName().contains(STR_REG_H88) || paraDef.getParamName().contains(STR_REG_H89)
						|| paraDef.getParamName().contains(STR_REG_H8a) || paraDef.getParamName().contains(STR_REG_H8b)
						|| paraDef.getParamName().contains(STR_REG_H8c) || paraDef.getParamName().contains(STR_REG_H8d)
						|| paraDef.getParamName().contains(STR_REG_H8e) || paraDef.getParamName().contains(STR_REG_H8f))) {
					try {
						// A value that is not an Integer is logged and skipped, and the loop goes
						// on with the next message.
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
		// Each row's four registers are rewritten with their current values just before that row's
		// erase and program. The row is programmed from whatever the registers hold at that
		// moment. This first row is H80 to H83.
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
		// 5 ms pause between rows before the next four registers are loaded.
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
		PORReset();
		if (CommonDefs.runMode == GUIConfig.eRunningMode.Debug3)
			Util.dbgMsg("Program Command after 16 row program: " + Util.GetCurrentTimeStamp(false)+"\n");
		return null;
	}
	
	ArrayList<TestElement> testElements= new ArrayList<TestElement>();
	
}
