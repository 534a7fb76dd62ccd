/*
 * Sets up one device in the evaluation framework. The constructor builds the GUI parameters, then
 * the register, pin and feature control interfaces, then a simulator over those interfaces, and
 * finally the menus. Building the GUI parameters calls findMatchingPS, which scans the instrument
 * bus and keeps open the matching supplies and source-measure unit; the first ID found becomes the
 * default supply choice and the last ID becomes the default SMU choice. initEval later copies
 * those two choices into the feature parameters whose names mark them as instrument selectors, and
 * initBoard creates the board object the first time it is needed. findE3631APS is a separate
 * static probe that identifies, powers and configures one serially attached supply.
 */
package fenviRa.devices.ITC121212;

import PeldaLor.Common.Enums;
import PeldaLor.Message.ParameterMessage;
import PeldaLor.Message.ValueMessage;

import fenviRa.CommonDefs;
import fenviRa.GUI.FeaturePanel;
import fenviRa.GUI.GUIParameters;
import fenviRa.GUI.MenuParameters;
import fenviRa.Util;
import fenviRa.devices.DeviceEval;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.GlobalSettings;
import fenviRa.devices.IFFeatureControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import miderio.MideRioException;
import miderio.MideRioInstrument;
import miderio.MideRioResourceManager;

public class ITC121212Eval extends DeviceEval {
	//**********************************************************************************************
	//* Start: Menu Parameters
	//**********************************************************************************************		
	public class ITC121212_MenuParameters extends MenuParameters {
		/**
		 * Builds a Device menu with one item for each command name that has a feature definition.
		 * No Device menu is added when the feature interface is null or it returns no names.
		 */
		void addDeviceCommands() {
			MenuContent mDevice = new MenuContent(new JMenu("Device"));
			if (devFeatureControlIF != null) {
				String[] comNames = devFeatureControlIF.getFeatureControlProperties().getCommandNames();
				if ((comNames != null) && (comNames.length > 0)) {
					for (String comName1 : comNames) {
						IFFeatureControl.IFFeatureDef featureDef = devFeatureControlIF.getIFFeature(comName1);
						if (featureDef != null) {
							JMenuItem mItem = new JMenuItem();
							mItem.setText(comName1);
							mItem.addActionListener(evt -> {
								// The command name is read back from the clicked item's text, and
								// the definition is looked up again at click time. A null result
								// opens nothing.
								String comName = (((JMenuItem) (evt.getSource())).getText());
								IFFeatureControl.IFFeatureDef fDef = devFeatureControlIF.getIFFeature(comName);
								if (fDef != null) {
									FeaturePanel featurePanel = new FeaturePanel(gS.getNavigatorGUI(), fDef);
									JFrame tFrame = Util.popupWinLookAndFeel(gS.getNavigatorGUI(), featurePanel,
											CommonDefs.RenesasLogoFileDir, comName, 400, 400);
									// The panel gets its parent frame only after the popup has
									// created that frame.
									featurePanel.setParentFrame(tFrame);
								}
							});
							mDevice.addMenuItem(mItem);
						}
					}
					// The menu is added when at least one name came back, even if every lookup
					// returned null and the menu has no items.
					addMenuContent(mDevice);
				}
			}
		}

		/**
		 * Builds a Config menu with a single Device Select item. Each click shows the navigator's
		 * device-select dialog in a 650 by 600 popup.
		 */
		void addDeviceConfig() {
			MenuContent mDevice = new MenuContent(new JMenu("Config"));
			JMenuItem mConfig = new JMenuItem();
			mConfig.setText("Device Select");
			mConfig.addActionListener(evt -> {
				JDialog jDDeviceSelect = gS.getNavigatorGUI().getDeviceSelect();
				Util.popupWinLookAndFeel(jDDeviceSelect, 
										CommonDefs.RenesasLogoFileDir, "Device Select",
										650, 600);
			});
			mDevice.addMenuItem(mConfig);

			addMenuContent(mDevice);
		}
		@Override
		public void updateLicCode() {
			// Clearing menuList first means a repeat call rebuilds the menus from an empty list.
			menuList.clear();
			addDeviceCommands();
			addDeviceConfig();
		}
		public ITC121212_MenuParameters (DeviceEval de)  {
			super(de);
			// menuList is given a fresh list before updateLicCode, because updateLicCode begins by
			// calling clear on it.
			menuList = new ArrayList<>();
			updateLicCode();
		}
	}
	/**
	 * Stays null until the outer constructor sets it, which happens after the control interfaces
	 * exist.
	 */
	ITC121212_MenuParameters MenuParameters = null;
	@Override
	public ITC121212_MenuParameters getMenuParameters() {
		return MenuParameters;
	}
	//**********************************************************************************************
	//* End: Menu Parameters
	//**********************************************************************************************
	public static String STR_COM_PORT_TO_MATCH = "FT232R USB";
	/**
	 * Key of the I2C address entry in the additional-settings map; getI2CAddr and getI2CAddrIdx
	 * read this entry.
	 */
	public static String STR_I2C_ADDR = "I2C Addr";
	/**
	 * Keys of the supply and SMU selection entries; initEval reads the values chosen under them.
	 */
	public static String STR_PS = "PS_V";
	public static String STR_SMU = "SMU_ICell";	
	public static String STR_PS_VP = "PS VP";
	public static String STR_PS_AVCC = "PS AVCC";
	public static String STR_PS_DVCC = "PS DVCC";
	public static String STR_PS_DIG_IO = "PS DIG_IO";
	public static String STR_PS_VCAP = "PS VCAP";
	public static String STR_SMU_VICELL = "SMU V ICELL";
	public static String STR_SMU_IICELL = "SMU I ICELL";

	/**
	 * Signal labels, returned in this order by getPSSignals.
	 */
	String[] PS_signals = { STR_PS_VP, STR_PS_AVCC, STR_PS_DVCC, STR_PS_DIG_IO, STR_PS_VCAP, STR_SMU_VICELL, STR_SMU_IICELL};
	public String[] getPSSignals() {
		return PS_signals;
	}
	//**************************************************************
	//* Start: Simulator
	//**************************************************************		
	ITC121212EvalSim evalSim = null;
	public ITC121212EvalSim getDeviceEvalSim() {
		return evalSim;
	}

	//**************************************************************
	//* End: Simulator
	//**************************************************************	
//**********************************************************************************************
//* Start: GUIParameters
//**********************************************************************************************		
	public class ITC121212_GUI_Parameters extends GUIParameters {
		/**
		 * setI2CAddr writes this field, while getI2CAddr and getI2CAddrIdx take their result from
		 * the settings map instead.
		 */
		int I2C_address = 0x15;
		/**
		 * The numeric list and the string list are parallel: index i of the string list names the
		 * address at index i of the numeric list, so the two lists must change together.
		 */
		int[] I2C_address_list = { 0x15 };
		String[] I2C_strAddr_list = { "0x15" };
		public int[] getI2CAddrList() {
			return I2C_address_list;
		}
		public String[] getStrI2CAddrList() {
			return I2C_strAddr_list;
		}
		public int getI2CAddrIdx() {
			// Looks up the currently selected address string in the string list; with the default
			// "0x15" the result is index 0.
			String I2CStrAddr = getDeviceGUIParameters().getAdditionalSettings().get(STR_I2C_ADDR).Data.getValue().toString();
			int idx = Util.findStringInArray(I2CStrAddr, I2C_strAddr_list);
			// The bound check uses the numeric list's length, so an index that exists only in a
			// longer string list is rejected.
			if ((idx >= 0) && (idx < I2C_address_list.length)) {return idx;}
			
			// A miss returns the EXCEPTION sentinel instead of throwing, so callers must check for
			// it.
			return CommonDefs.RETURN_VALUE.EXCEPTION;
		}
		public int getI2CAddr() {
			String I2CStrAddr = getDeviceGUIParameters().getAdditionalSettings().get(STR_I2C_ADDR).Data.getValue().toString();
			int idx = Util.findStringInArray(I2CStrAddr, I2C_strAddr_list);
			// With the default selection "0x15", idx is 0 and the result is 0x15 (21).
			if ((idx >= 0) && (idx < I2C_address_list.length)) {return I2C_address_list[idx];}
			
			return CommonDefs.RETURN_VALUE.EXCEPTION;
		}
		
		public void setI2CAddr(int ia) {
			I2C_address = ia;
		}
	
		String[]  PS_Names = null;
		Map<String, String> PS_resource_map = new HashMap<>();
		/**
		 * Closes the instrument handles, then drops the name list and replaces both maps with
		 * empty ones.
		 */
		public void resetPS() {
			if (PS_instr_map != null) {
				try {
					for (MideRioInstrument inst : PS_instr_map.values()) {
						inst.close();
					}
				} catch (Exception e) {
					Util.errMsg("Exception found in closing MideRioInstrument!");
				}
			}
			PS_Names = null;
			// New maps are assigned instead of clearing the old ones, so maps handed out earlier
			// by the getters keep their old contents.
			PS_resource_map = new HashMap<>();
			PS_instr_map = new HashMap<>();
		}
		
		public String[] getPSNames() {
			return PS_Names;
		}
		/**
		 * Maps each instrument ID string to its open handle; resetPS closes the handles held here.
		 */
		Map<String, MideRioInstrument> PS_instr_map = new HashMap<>();	
		public Map<String, String> getPSResourceMap() {
			return PS_resource_map;
		}
		public Map<String, MideRioInstrument> getPSInstrMap() {
			return PS_instr_map;
		}
		public void setPSNames(String[] pn) {
			PS_Names = pn;
		}
		public void setPSResourceMap(Map<String, String> pm) {
			PS_resource_map = pm;
		}
		public void setPSInstrMap(Map<String, MideRioInstrument> pm) {
			PS_instr_map = pm;
		}
		
		/**
		 * The constructor fills in the port choices; until then the value holder is null.
		 */
		ParameterMessage COM_Port = new ParameterMessage("COM Port", null, null);
		/**
		 * Offers 115200 as both the value and its only option, with the unit taken from the
		 * baud-rate enum.
		 */
		ParameterMessage COM_Baud_Rate = new ParameterMessage("BaudRate", 
				new ValueMessage(Integer.valueOf(115200), new Integer[] { Integer.valueOf(115200) }),
				new ValueMessage(Enums.eBaudRate.bps.toString(), Enums.eBaudRate.toStringArray()));
		public ITC121212_GUI_Parameters (DeviceEval devEval)  {
			super(devEval);
			// Update the COM_Port parameter (list of COM ports), and add it to the map
			Object[] ro = Util.findComPortNames();
			// findComPortNames returns three elements: the status at index 0, the selected port at
			// index 1 and the port options at index 2.
			Object[] value_options = (Object[]) ro[2];
			Object value = ro[1];
			Enums.eStatus es = (Enums.eStatus) ro[0];
			String rs = (String) es.GetResult();
			// The scan status is stored on the device parameters so that other code can read it.
			getDeviceGUIParameters().setPortStatus(es);
			COM_Port.Data = new ValueMessage(value, value_options);
	
			// Defaults to the first address string; getI2CAddr later maps that string back to a
			// number.
			ParameterMessage I2C_Addr = new ParameterMessage(STR_I2C_ADDR, 
					new ValueMessage(I2C_strAddr_list[0], I2C_strAddr_list),
					new ValueMessage(null, null));
	
			// The supply and SMU selections start empty; their options are filled in after the
			// instrument scan below.
			ParameterMessage PS_Inst1 = new ParameterMessage(STR_PS, 
					new ValueMessage("", null),
					new ValueMessage(null, null));
			ParameterMessage SMU_Inst1 = new ParameterMessage(STR_SMU, 
					new ValueMessage("", null),
					new ValueMessage(null, null));		
	
			// The ParameterMessage objects placed here are the same ones passed to
			// setAdditionalSettings, and the scan results below are written into them through this
			// local map.
			Map<String, ParameterMessage> DevExtraParameters = new HashMap<String, ParameterMessage>() {{
				put(STR_I2C_ADDR, I2C_Addr);				
				put("COM Port",COM_Port);
				put("BaudRate",COM_Baud_Rate);				
				put(STR_PS, PS_Inst1);	
				put(STR_SMU, SMU_Inst1);				
			}};
			this.getDeviceGUIParameters().setAdditionalSettings(DevExtraParameters);
			
			// findMatchingPS returns either null or {ID array, ID-to-resource map, ID-to-handle
			// map}. Only a three-element result replaces the empty defaults, and the casts depend
			// on that element order.
			Object[] rS = findMatchingPS();
			if ((rS != null) && (rS.length == 3)) {
				PS_Names = (String[]) rS[0];
				PS_resource_map = (Map<String, String>) rS[1];				
				PS_instr_map =  (Map<String, MideRioInstrument>) rS[2];			
			}
			
			// With IDs [A, B, S], the supply defaults to A and the SMU to S, because
			// findMatchingPS moves an SMU entry to the end. With one instrument, both default to
			// it.
			if (( PS_Names != null) && (PS_Names.length > 0)) {
				DevExtraParameters.get(STR_PS).Data.setValueOptions(PS_Names);
				DevExtraParameters.get(STR_PS).Data.setValue(PS_Names[0]);
				
				DevExtraParameters.get(STR_SMU).Data.setValueOptions(PS_Names);
				DevExtraParameters.get(STR_SMU).Data.setValue(PS_Names[PS_Names.length-1]);
			}
			else {
				// With no instruments, both selectors get a single empty-string option, so
				// initEval copies an empty name.
				DevExtraParameters.get(STR_PS).Data.setValueOptions( new String[] {""});
				DevExtraParameters.get(STR_PS).Data.setValue("");
				
				DevExtraParameters.get(STR_SMU).Data.setValueOptions( new String[] {""});
				DevExtraParameters.get(STR_SMU).Data.setValue("");			
			}
		}
	}
	ITC121212_GUI_Parameters GUIParameters = null;
	@Override
	public ITC121212_GUI_Parameters getGUIParameters() {
		return GUIParameters;
	}
//**********************************************************************************************
//* End: GUIParameters
//**********************************************************************************************		
	
	public ITC121212Eval(GlobalSettings gs) {
		super(gs);
		deviceName = GUICommonStrings.ITC121212DevName;

		// The bus scan runs inside this constructor, before any control interface exists.
		GUIParameters = new ITC121212_GUI_Parameters(this);
		
		// Create the fenviRa interfaces
		devRegControlIF = new ITC121212RegisterCtrlIF(this);
		devPinControlIF = new ITC121212PinCtrlIF(this);
		devFeatureControlIF = new ITC121212FeatureCtrlIF(this);
		// The simulator receives the three interfaces, so it must follow them. The menus come last
		// because addDeviceCommands reads devFeatureControlIF.
		evalSim = new ITC121212EvalSim(devFeatureControlIF, devPinControlIF, devRegControlIF, this);
		
		// Add device-specific menus/commands
		MenuParameters = new ITC121212_MenuParameters(this);
	}
	
	@Override
	public Enums.eStatus initBoard() {
		// The board object is created once and then reused; every call still runs its initBoard
		// and returns that status.
		if (myBoard == null) {
			myBoard = new ITC121212Board(this);			
		}
		Enums.eStatus rv = myBoard.initBoard();

		return rv;
	}


	
	@Override
	public Enums.eStatus initEval() {
		// need to set parameters for the feature IF
		Enums.eStatus es = Enums.eStatus.SUCCESS;
		// The supply-configuration feature definition is dereferenced without a null check, so it
		// must exist in the feature interface.
		Map<String, IFFeatureControl.IFParameterDef> paraMap = devFeatureControlIF.getIFFeature(GUICommonStrings.ITC121212_PSConfig).getParameterMap();
		if (paraMap != null) {
			String SMU_Name = (String)(getGUIParameters().getDeviceGUIParameters().getAdditionalSettings().get(STR_SMU).Data.getValue());
			String PS_Name = (String)(getGUIParameters().getDeviceGUIParameters().getAdditionalSettings().get(STR_PS).Data.getValue());
			for(IFFeatureControl.IFParameterDef ifPara : paraMap.values()) {
				String pName = ifPara.getParamName();
				// Parameters are matched by name. A name containing "SMU" and " Instr" gets the
				// SMU choice; otherwise a name containing "PS" and " Instr" gets the supply
				// choice. A name containing both "SMU" and "PS" takes the SMU branch, and other
				// parameters are left unchanged.
				if (pName.contains("SMU") && pName.contains(" Instr")) {
					ifPara.setValue(SMU_Name);
				}
				else if (pName.contains("PS") && pName.contains(" Instr")) {
					ifPara.setValue(PS_Name);
				}
			}
		}	
		// No path in this method returns a status other than SUCCESS.
		return es;
	}	

	/**
	 * Created on first use by findMatchingPS and reused by later scans.
	 */
	MideRioResourceManager resourceManager = null;

	/**
	 * Ignores null and reports a close exception instead of throwing it, so the cleanup loops that
	 * call this keep going.
	 */
	private static void closeQuietly(MideRioInstrument inst) {
		if (inst == null) {
			return;
		}
		try {
			inst.close();
		} catch (Exception e) {
			Util.errMsg("Exception found in closing MideRioInstrument!");
		}
	}
	
	/**
	 * Opens every resource the manager finds and sends each one the *IDN? identification query. It
	 * keeps instruments whose ID contains one of the three model substrings and closes the rest.
	 * The result is null when the manager cannot be created, when the scan finds nothing, when
	 * nothing matches, or when any open or query fails; otherwise it is {IDs, ID-to-resource map,
	 * ID-to-open-handle map}, and the kept handles stay open for the caller.
	 */
	public Object[] findMatchingPS() {
		// Check if the power supplies are connected, and return the power supply names
		// Search for E36312 and E36313 in the name contains the string

		String[] idn_list = null;
		Map<String, String> idn_resource_map = new HashMap<>();
		Map<String, MideRioInstrument> idn_instr_map = new HashMap<>();		

		if ((resourceManager == null)) {
			try {
				// A missing native library surfaces as UnsatisfiedLinkError, which is an Error and
				// not an exception, so it has its own catch.
				resourceManager = new MideRioResourceManager();
			} catch (MideRioException ex) {
				return null;
			} catch (UnsatisfiedLinkError err) {
				return null;
			}
		}
		String[] resourceNames;
		try {
			resourceNames = resourceManager.findResources();
		} catch (MideRioException ex) {
			return null;
		}
		int foundCount = resourceNames.length;
		if (foundCount < 1) {
			return null;
		}
		
		// Sized for every resource because at most that many can match; only the first psCnt slots
		// get filled.
		String[] idnStrings = new String[foundCount];
		MideRioInstrument instrument;
		// iRAD<10101><01> *IDN?
        // iRAD<10101><01> Agilent Technologies,E36312A,0,2.1-5.0-1.0
		int psCnt = 0;
		for (int i = 0; i < foundCount; i++) {
			instrument = null;
			try {
				instrument = resourceManager.openInstrument(resourceNames[i]);

				String idnString = instrument.sendAndReceiveString("*IDN?");
				if (idnString.contains("E36312") || idnString.contains("E36313")) {
					// For supply matches, the output-state command is sent as soon as the supply
					// is found.
					instrument.write("OUTPUT:STATE ON,(@1:2:3)");
					// Two instruments with the same ID string share one map key: the later one
					// replaces the earlier in both maps, while both stay in the ID array.
					idnStrings[psCnt] = idnString;
					idn_resource_map.put(idnString, resourceNames[i]);
					idn_instr_map.put(idnString, instrument);
					psCnt++;
				} 
				else if (idnString.contains("B2902")) {
					idnStrings[psCnt] = idnString;
					idn_resource_map.put(idnString, resourceNames[i]);
					idn_instr_map.put(idnString, instrument);
					psCnt++;
				} 
				else {
					instrument.close();
				}

			} catch (MideRioException ex) {
				// On a failure, every kept handle is closed, plus the current handle if it was not
				// kept, and the scan returns null. When openInstrument itself failed, instrument
				// is null, and closeQuietly ignores it.
				for (MideRioInstrument inst : idn_instr_map.values()) {
					closeQuietly(inst);
				}
				if (!idn_instr_map.containsValue(instrument)) {
					closeQuietly(instrument);
				}
				return null;
			}
		}
		if (psCnt <= 0) {
			return null;
		}
		else {
			String[] idns = new String[psCnt];
			int idxPS=0;
			// idxSMU is the last slot, and the loop swaps the first ID containing the SMU
			// substring into it. For example, [S, A, B] becomes [B, A, S]; the order stays
			// unchanged when the SMU is already last or absent.
			int idxSMU=psCnt-1;
			// Keep only the found instruments, with the SMU (B2902) as the last entry
			System.arraycopy(idnStrings, 0, idns, 0, psCnt);
			for (int i=0; i < idxSMU; i++) {
				
				if (idns[i].contains("B2902")) {
					String tmp = idns[i];
					idns[i] = idns[idxSMU];
					idns[idxSMU] = tmp;
					break;
				}
			}
			// The maps are keyed by ID string, so reordering idns does not affect lookups.
			Object[] rS = {idns, idn_resource_map, idn_instr_map};
			return rS;
		}
	}

    /**
     * Opens the first resource matching a fixed serial resource pattern, waits one second, then
     * makes up to five attempts to identify it. On a model match, it turns the output on and polls
     * the output state up to five times, two seconds apart; it registers the instrument once a
     * reply lacks "0". It then selects P25V, checks the selection, sets 5.0 volts and reads the
     * setting back, and stops attempting.
     */
    public static Object[] findE3631APS() {
		// Find E3631A power supply connected to a COM port

    	String[] idn_list = null;
        Map<String, String> idn_resource_map = new HashMap<>();
        Map<String, MideRioInstrument> idn_instr_map = new HashMap<>();

        // Because the method is static, it builds its own manager on each call.
        MideRioResourceManager resourceManager;
        try {
        	resourceManager = new MideRioResourceManager();
        } catch (MideRioException ex) {
        	return null;
        } catch (UnsatisfiedLinkError err) {
                return null;
        }
        String[] resourceNames;
        MideRioInstrument instrument;
        try {
        	resourceNames = resourceManager.FindResourcesOf("ASRL5::INSTR");
            if (resourceNames.length < 1) {
                return null;
            }
            instrument = resourceManager.openInstrument(resourceNames[0]);
            Util.sleep(1000);
        } catch (MideRioException ex) {
            return null;
        }
        int foundCount = resourceNames.length;
        if (foundCount < 1) {
            return null;
        }

        String[] idnStrings = new String[foundCount];
        // iRAD<10101><01> *IDN?
        // iRAD<10101><01> Agilent Technologies,E36312A,0,2.1-5.0-1.0
        int psCnt = 0;
        // Up to 5 attempts on the same instrument
        for (int i = 0; i < 5; i++) {
            try {

                // A failed query goes to the outer catch, which sleeps two seconds before the next
                // attempt. A non-matching ID moves on to the next attempt without a pause.
                String idnString = instrument.sendAndReceiveString("*IDN?\n");
                if (idnString.contains("E3631A")) {
                    instrument.write("OUTP ON\n");
                    
                    Util.sleep(2000);
                    // The poll stops at the first reply without a "0". If every reply still
                    // contains "0", the instrument stays unregistered, but the configuration steps
                    // below still run.
                    String outStat = "0";
                    for (int jj=0; jj < 5; jj++) {             
                    	outStat = instrument.sendAndReceiveString("OUTP:STAT?\n");
                    	if (!outStat.contains("0")) {
                    		break;
                    	}
                    	Util.sleep(2000);
                    }
                    if (!outStat.contains("0")) {

                        idnStrings[psCnt] = idnString;
                        idn_resource_map.put(idnString, resourceNames[0]);
                        idn_instr_map.put(idnString, instrument);
                        psCnt++;
                    }

       
                    // Each configuration step retries up to five times, with two seconds between
                    // failures, and breaks on the first success. When all five tries fail, the
                    // next step runs anyway.
                    for (int ii=0; ii < 5; ii++) {             
                    	try {
                    		instrument.write(String.format("INST:SEL P25V\n"));
                    		Util.sleep(500);
                    		break;
                    	} catch (MideRioException ex) {      	
                 			Util.errMsg("PSSetVoltage failed (P25V) E3631A: %s", ii);
                 			Util.sleep(2000);
                        }
                    }
                    
                    for (int ii=0; ii < 5; ii++) {             
                    	try {
                      		String rs = instrument.sendAndReceiveString(String.format("INST:SEL?\n"));
                      		Util.sleep(500);                      		
                     		// A successful reply that lacks "P25V" is reported and retried without
                     		// the two-second pause.
                     		if (rs.contains("P25V")) {
                     			break;
                     		}
                     		else {
                     			rs = "PSSetVoltage failed in selecting P25V!\n";
                     			Util.errMsg(rs);
                     		}
                     	} catch (MideRioException ex) {
                     			Util.errMsg("PSSetVoltage failed (P25V) E3631A: %s", ii);
                     			Util.sleep(2000);
                        }
                    }  
	                for (int ii=0; ii < 5; ii++) {             
	                	try {
	                		instrument.write(String.format("SOURce:VOLTage:IMMediate %s\n", "5.0"));
	                		Util.sleep(500);
	                  		break;
	                 	} catch (MideRioException ex) {      	
	                			Util.errMsg("PSSetVoltage failed (P25V) E3631A: %s", ii);
	                			Util.sleep(2000);
	                    }
	                }
	                // Keeps this placeholder text if every readback fails.
	                String rs = "Error when setting voltage";
	                for (int ii=0; ii < 5; ii++) {             
	                	try {
	                  		 rs = instrument.sendAndReceiveString(String.format("SOURce:VOLTage:IMMediate?\n"));
	                  		Util.sleep(500);
	                  		break;
	                 	} catch (MideRioException ex) {
	                			Util.errMsg("PSSetVoltage failed (P25V) E3631A: %s", ii);
	                			Util.sleep(2000);
	                    }
	                }  
	                // Leaves the attempt loop after the first matching ID, whether or not the
	                // instrument was registered.
	                break;
	            }
	            // Otherwise it is retried on the next attempt, and closed after the attempts if
	            // nothing is registered.
	        } catch (MideRioException ex) {
	      			Util.sleep(2000);
	         }
	        
        }
        // When nothing was registered, the opened port is closed before returning null. When
        // something was registered, the handle stays open in the returned map.
        if (psCnt <= 0) {
            closeQuietly(instrument);
            return null;
        }
        else {

            // psCnt is at most 1, so with two resources found and the first registered, the ID
            // array is [ID, null].
            Object[] rS = {idnStrings, idn_resource_map, idn_instr_map};
            return rS;
        }
    }	
}
