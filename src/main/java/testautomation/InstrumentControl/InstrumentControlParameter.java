/*
 * Finds VISA instruments, wraps the recognized ones as JTAVisaInstrument objects, and gives the
 * surrounding test framework their IDs, function lists and FuncContent entries through the
 * SubCategoryParameterBase methods. The instrument list stays null until GetAvailableDevices is
 * called with a true option; that call rescans every INSTR resource through
 * GetInstrumentInstances, and all device and function lookups read the resulting shared list. The
 * ParamFuncCallback inner classes pass get, set and switch requests to static power-supply and
 * signal-generator helpers and swallow their exceptions. The two generator frequency setters also
 * send their value, converted to Hz, to a linked software task parameter object, and the RF setter
 * replaces its value with the coherent frequency that object returns.
 */
package testautomation.InstrumentControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import miderio.MideRioException;
import miderio.MideRioInstrument;
import miderio.MideRioResourceManager;

import testautomation.common.ParamFuncCallback;
import testautomation.common.SubCategoryParameterBase;
import PeldaLor.Common.Utils;

/**
 * Encapsulates the parameter details regarding the instrument control module 
 */
public class InstrumentControlParameter implements SubCategoryParameterBase {
	
	// ------------------------------------------------------------------------------------------------------------------------
	// constant definitions
	
	/**
	 * holds the list of available instruments found in the system 
	 */
	private ArrayList<JTAVisaInstrument> vAvailableInstruments = null;
	
	public static final boolean BENCH_SIM = false;
	
	/**
	 * Searches the resources matching interface_expr, opens each one and sends the identification
	 * query. It then builds a numbered text report of the resource name, the opened instrument's
	 * name and the reply, and also shows the report in a dialog when open_message_box is true. A
	 * failed search leaves the resource array null, so nothing is opened and the report is the
	 * empty string.
	 */
	private static String vSearchVisaInstruments(MideRioResourceManager manager, 
	                                                String interface_expr,
	                                                boolean open_message_box) {
		String[] jta_resources = null;
		try {
			jta_resources = manager.FindResourcesOf(interface_expr);
			if (jta_resources.length < 1) {
				JOptionPane.showMessageDialog(null, "Couldn't find any VISA resources");
			}
		} catch (MideRioException ex) {
			JOptionPane.showMessageDialog(null, "Couldn't find any VISA resources");
			ex.printStackTrace();
		}

		// Each resource adds exactly one entry to both lists, so index i in the report loop lines
		// up with jta_resources[i]. A failed open adds a null instrument and "null object".
		ArrayList<MideRioInstrument> jta_insts = new ArrayList<>();
		ArrayList<String> jta_idns = new ArrayList<>();
		if (jta_resources != null && jta_resources.length > 0) {
			for (String jta_resource : jta_resources) {
				try {
					MideRioInstrument jta_inst = manager.openInstrument(jta_resource);
					jta_insts.add(jta_inst);

					try {
						// A failed or invalid reply is stored as fixed placeholder text rather
						// than skipped, which keeps the two lists the same length.
						String jta_idn = jta_inst.sendAndReceiveString("*IDN?");
						jta_idns.add(Utils.IsStringValid(jta_idn) ? jta_idn : "IDN N/A");
					} catch (Exception ex) {
						jta_idns.add("null returned");
					}
				} catch (Exception ex) {
					jta_insts.add(null);
					jta_idns.add("null object");
				}
			}
		}

		String report = "";
		// Example: for one resource R that opened and answered Q, the report is "0:" followed by
		// the lines "rsc  :    R", the instrument's RESOURCE_NAME, and "idn  :    Q".
		for (int i = 0; jta_resources != null && i < jta_resources.length; i ++) {
			report += Integer.toString(i) + ":\n";
			report += "rsc  :    " + jta_resources[i] + "\n";
			report += "miderio:    " + (jta_insts.get(i) == null ? "null" : jta_insts.get(i).RESOURCE_NAME) + "\n";
			report += "idn  :    " + jta_idns.get(i) + "\n";
		}

		if (open_message_box) {
			JTextArea content = new JTextArea(report);
			JOptionPane.showMessageDialog(null, content);
		}

		return report;
	}
	
	/**
	 * Makes sure the list holds at least one E36312A and one SMA100A. A missing type gets a
	 * placeholder built with no opened instrument, no IDN, and the class's simple name as its last
	 * argument. Existing entries are never removed or replaced.
	 */
	public void CheckAddSupportedInstrumentIfNone (ArrayList<JTAVisaInstrument> instruments) {
		if (instruments.stream().anyMatch(E36312A.class::isInstance) == false) {
			instruments.add(new E36312A(this, null, null, E36312A.class.getSimpleName()));   // object of JTAVisaInstrument		
		}
		
		if (instruments.stream().anyMatch(SMA100A.class::isInstance) == false) {
			instruments.add(new SMA100A(this, null, null, SMA100A.class.getSimpleName()));
		}
	}
	
	// ------------------------------------------------------------------------------------------------------------------------
	// methods
	
	public ArrayList<JTAVisaInstrument> GetInstrumentInstances(String interface_expr) {
		// Returns null without scanning if the resource manager cannot be created, either from a
		// library exception or because the native VISA library failed to load. GetAvailableDevices
		// stores that null as the instrument list.
		MideRioResourceManager manager;
		try {
			manager = new MideRioResourceManager();
		} catch (MideRioException ex) {
			JOptionPane.showMessageDialog(null, "Couldn't open the default resource manager");
			ex.printStackTrace();
			return null;
		} catch (UnsatisfiedLinkError err) {
			JOptionPane.showMessageDialog(null, "Couldn't load nivisa.dll");
			err.printStackTrace();
			return null;
		}


		// open resources... well this is despite of all resources, for both supported and unsupported
		String[] resources = null;
		ArrayList<JTAVisaInstrument> instruments = new ArrayList<JTAVisaInstrument>();
		try {
			// A search failure shows a dialog and leaves resources null, which sends control to
			// the else branch below.
			resources = manager.FindResourcesOf(interface_expr);
			if (resources.length < 1) {
				JOptionPane.showMessageDialog(null, "Couldn't find any VISA resources");
			}
		} catch (MideRioException ex) {
			JOptionPane.showMessageDialog(null, "Couldn't find any VISA resources");
			ex.printStackTrace();
		}
		
		ArrayList<String> idns = new ArrayList<String>();
		if (resources != null && resources.length > 0) {
			for (String resource_name : resources) {	
				// the try mechanism tries the best to open a resouce, include all supported and unsupported instruments.
				// also it helps to get resource's validity at an early stage
				try {
					MideRioInstrument inst = manager.openInstrument(resource_name);
					String idn = inst.sendAndReceiveString("*IDN?"); // can cause an exception when opening GPIB ports
					// Resources with an empty reply, or with an IDN already seen, are opened but
					// not wrapped. Two resources that answer with the same identification string
					// therefore give only one object.
					if (idn != null && !idn.isEmpty() && ! idns.contains(idn)){
						idns.add(idn);
					
						// adjust supported instruments here
						String[] idn_elements = idn.split(",");
						// The model is the comma-separated IDN field at eIdn.MODEL's ordinal. It
						// is checked against E36312A's models first, then SMA100A's. Replies with
						// fewer than four fields, or with a model in neither set, are skipped.
						if (idn_elements.length >= 4) {
							if (E36312A.COMPATIBLE_MODELS.contains(idn_elements[JTAVisaInstrument.eIdn.MODEL.ordinal()])) {
								instruments.add(new E36312A(this, inst, idn, null));
							} else if (SMA100A.COMPATIBLE_MODELS.contains(idn_elements[JTAVisaInstrument.eIdn.MODEL.ordinal()])) {
								instruments.add(new SMA100A(this, inst, idn, null));
							}
						}
					} 			
				
				} catch (MideRioException ex) {
					// resources that cannot be opened or queried are skipped
				} 
			}
			
			// Only MideRioException is caught for each resource. Both branches end by adding
			// placeholders, so a list that is returned always holds at least one object of each
			// supported type, even when no hardware answered.
			CheckAddSupportedInstrumentIfNone(instruments);
		} else {
			CheckAddSupportedInstrumentIfNone(instruments);
		}

		return instruments;
	}
	
	// --------------------------------------------------------------------------------------------------------
	// bench and test resource lists
	
	private final String[] vBenches = new String[] {
		"Remote", 
		"Morgan's", 
		"Taylor's",
		"Unknown"
	};
	
	private final ArrayList<String> vTestResources;
	private final ArrayList<String> vTestIDNs;

	public InstrumentControlParameter() {
		vTestResources = new ArrayList<String>();
		vTestIDNs = new ArrayList<String>();
	}
	
	
	// --------------------------------------------------------------------------------------------------------
	// instrument accessors
	
	public ArrayList<JTAVisaInstrument> getJTAVisaInstruments() {
		return vAvailableInstruments;
	}
	
	/**
	 * Linear search that returns the first instrument whose unique ID equals the argument. Returns
	 * null when the ID fails Utils.IsStringValid, when the list has not been scanned yet, or when
	 * nothing matches.
	 */
	public JTAVisaInstrument GetJTAVisaInstrument(String jta_inst_unique_id) {
		JTAVisaInstrument jta_inst = null;
		
		if (Utils.IsStringValid(jta_inst_unique_id) && vAvailableInstruments != null) {
			for (JTAVisaInstrument inst : vAvailableInstruments) {
				if (jta_inst_unique_id.equals(inst.getUniqueID())) {
					jta_inst = inst;
					break;
				}
			}
		}
		return jta_inst;
	}
	
	// --------------------------------------------------------------------------------------------------------
	// ModuleRunContent   
	
	FuncContent module_run_content = new FuncContent("ModuleRunContent", 
			"N/A", 
			new String[] {"Run Start", "Run Stop"},
			null, 
			new ModuleRunContentCallback());
	
	/**
	 * Ignores its arguments and returns two strings for each signal generator: the name of its
	 * SET_FREQUENCY function and the UNIT property's ordinal as text. The result is twice as long
	 * as the number of generators, and empty while the list is unscanned.
	 */
	protected class ModuleRunContentCallback implements ParamFuncCallback {
		@Override
		public ArrayList<String> Run(String device, String value, String[] property_values) {
			// collect the frequency setting function and unit property of every signal generator
			ArrayList<String> return_info = new ArrayList<String>();
			if (getJTAVisaInstruments() == null) {
				return return_info;
			}
			
			for (JTAVisaInstrument inst : getJTAVisaInstruments()) {
				if (inst.getCategory() == JTAVisaInstrument.eCategory.SIGNAL_GENERATOR) {
					return_info.add(inst.GetSupportedFunctions().get(JTASignalGenerator.eSigGenFunctions.SET_FREQUENCY.ordinal()));
					return_info.add(String.valueOf(JTAVisaInstrument.eProperty.UNIT.ordinal()));
				}
			}
			return return_info;
		}
	}

	public FuncContent GetModuleRunContent() {
		return module_run_content;
	}
	
	// --------------------------------------------------------------------------------------------------------
	// ConfigModule
	
	private FuncContent vConfigModule = new FuncContent("ConfigModule", 
			"N/A", 
			new String[] {"Init", "Get"}, 
			null, 
			new ConfigModuleCallback());
	
	public FuncContent GetModuleConfigContent() {
		return vConfigModule;
	}
	
	/**
	 * Always returns null, so the Init and Get options of vConfigModule do nothing here.
	 */
	protected class ConfigModuleCallback implements ParamFuncCallback {
		@Override
		public Object Run(String device, String value, String[] property_values) {
			return null;
		}
	}
	
	// --------------------------------------------------------------------------------------------------------
	// methods to interact with auxiliary data structures

	public ArrayList<String> GetAvailableDevices() {
		// Stays null, not empty, when Utils.IsListValid rejects the instrument list.
		ArrayList<String> inst_ids = null;
		
		if (Utils.IsListValid(vAvailableInstruments)) {
			inst_ids = new ArrayList<String>();
			for (JTAVisaInstrument instrument : vAvailableInstruments) {
				inst_ids.add(instrument.getUniqueID());
			}
		}
		return inst_ids;
	}
	
	/**
	 * The option must be a non-null Boolean, or the cast or unboxing throws. True replaces
	 * vAvailableInstruments with a fresh scan of all resources matching the VISA pattern
	 * "?*INSTR"; the list can become null if the resource manager fails. False just returns the
	 * IDs of the current list.
	 */
	public ArrayList<String> GetAvailableDevices(Object option) {
			
		Boolean refresh = (Boolean) option;
		if (refresh) {
			// instantiate the array again... and add device/function check further 
			vAvailableInstruments = GetInstrumentInstances("?*INSTR");
		}
		
		return GetAvailableDevices();
	}

	// ------------------------------------------------------------------------------------------------------------------------
	// methods
	
	public ArrayList<String> GetSupportedFunctions(String device) {
		// Returns null when the device name or the instrument list is invalid, and an empty list
		// when no instrument is compatible. Otherwise it returns the list of the last compatible
		// instrument in scan order, because each match overwrites the one before.
		ArrayList<String> functions = null;
		
		// all MIDERIO instruments compatible with the "device" are checked for their supported functions
		if (Utils.IsStringValid(device) && Utils.IsListValid(vAvailableInstruments)) {
			functions = new ArrayList<String>();
			for (JTAVisaInstrument instrument : vAvailableInstruments) {
				if (instrument.IsCompatibleModelOf(device)) {
					functions = instrument.GetSupportedFunctions();		
				}
			}
		}
		return functions;
	}
	
	@Override
	public FuncContent GetFunctionContent(String device, String function) {
		// A function's position in an instrument's GetSupportedFunctions list is used as the index
		// into getFunctionContents, so each instrument must keep both lists in the same order. If
		// several compatible instruments support the function, the last one wins; null means none
		// does.
		FuncContent content = null;
		
		if (Utils.IsStringValid(device) && Utils.IsListValid(vAvailableInstruments)) {
			
			ArrayList<String> functions = new ArrayList<String>();
			for (JTAVisaInstrument instrument : vAvailableInstruments) {
				if (instrument.IsCompatibleModelOf(device)) {
					functions = instrument.GetSupportedFunctions();		
					int index = functions.indexOf(function);
					if (index >= 0) {
						content = instrument.getFunctionContents().get(index);
					}
				}
			}
		}
		
		return content;	
	}
	
	// --------------------------------------------------------------------------------------------------------
	// software task module link
	
	SubCategoryParameterBase softwareTaskParameter = null;
	/**
	 * set the referencing software task module parameters
	 */
	public void setSoftwareTaskParameter(SubCategoryParameterBase st) {
		// Links the module whose SetInputClockFreq and GetCoherentSignalFreq function contents the
		// generator setters call. Until it is set, those setters only drive the generator.
		softwareTaskParameter = st;
	}
	
	/**
	 * eample of a parameter property table entry 
	 */
	protected class ParameterProperty {
		// these three parameters forms a parameter property entry
		String func_name;      // v. basic function content, such as GetAVCC
		String device_model;   // ref. the class instrument's definition (generic) - currently we have SMA100A, E36312A, etc.
		String device_ID;       // v. specific definition, something like the device brief string
		
		public ParameterProperty(String f, String m, String d) {
			func_name = f;
			device_model = m;
			device_ID = d;
		}
	}
	
	// default parameter definitions/properties
	protected HashMap<String, ParameterProperty> vInitParameters = new HashMap<String, ParameterProperty>() {	    
		    { 
		    	// getDeviceModelByFuncName matches these keys as substrings, so each entry also
		    	// covers longer names such as SetGenRFAmp.
		    	put("SetGenRF", new ParameterProperty("SetGenRF", "SMA100A", null));
		    	put("SetGenCLK", new ParameterProperty("SetGenCLK", "SMA100A", null));
		    }
	};
	
	/**
	 * get the pre-defined property of a parameter item, accoding to its functionality
	 */
	private String getDeviceModelByFuncName(String funcName) {
		// Returns the device_model of the first entry whose key is contained in funcName; for
		// example, "SetGenCLK" gives "SMA100A". Returns null when no key matches, and funcName
		// must not be null. HashMap order is unspecified, so if two keys matched, which one wins
		// would not be fixed.
		String rs = null;
		
		if (vInitParameters != null) {
			Iterator<Map.Entry<String, ParameterProperty>> iterator = vInitParameters.entrySet().iterator();
			while(iterator.hasNext()) {
				Map.Entry<String, ParameterProperty> entry = iterator.next();
				if(funcName.contains(entry.getKey())) {
					rs = entry.getValue().device_model;
					return rs;
				}
			}
		}
		return rs;
	}
	
	// --------------------------------------------------------------------------------------------------------
	// categories of test methods 
	
	private final ArrayList<String> vSupportedInstrumentModels = new ArrayList<String>(Arrays.asList("E36312A", "SMA100A", "34401A"));
	

	/**
	 * Sets both generator frequencies in Hz before powering anything. It then brings up the supply
	 * init, rails, logic, clock output and RF output in that order, pausing one second after each
	 * stage. Any exception ends the sequence at that step with nothing reported and nothing
	 * switched back off.
	 */
	public void startup(String inputClockFreq, String inputSignalFreq) {
		try {
			GEN_CLKADJ.setfrequency(inputClockFreq, "Hz");
			GEN_RFADJ.setfrequency(inputSignalFreq, "Hz");
	        PSINIT.main(null);
	        PSRails_ON.main(null);
	        Thread.sleep(1000);
	        PSLogic_ON.main(null);
	        Thread.sleep(1000);
	        GEN_CLK_ON.main(null);
	        Thread.sleep(1000);
	        GEN_RF_ON.main(null);
	        Thread.sleep(1000);
	        
		}catch (Exception e) {}
	}
	
	/**
	 * Reverses startup: generator outputs first, then logic, then rails, with one-second pauses
	 * after the supply stages. An exception stops the sequence silently.
	 */
	private void shutdown() {
		try {
	        
	        GEN_RF_OFF.main(null);
	        GEN_CLK_OFF.main(null);
	        PSLogic_OFF.main(null);
	        Thread.sleep(1000);
	        PSRails_OFF.main(null);
	        Thread.sleep(1000);
		}catch (Exception e) {}	
	}
	
	/**
	 * Returns the configuration strings from CONFIG_2, or null if that call throws.
	 */
	public String[] getCONFIG() {
		try {
			return CONFIG_2.configfunct();	
		}catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Like the measurement callbacks that follow, ignores all three arguments and returns the
	 * helper's reading, or null when the helper throws.
	 */
	protected class GetDVCCICallback implements ParamFuncCallback {
		@Override
		public Object Run(String device, String value, String[] property_values) {
			try {
		    	return PSsMeasure.DVCCI();
			}catch (Exception e) {
				return null;
			}
		}
	}
	
	protected class GetDVCCVCallback implements ParamFuncCallback {
		@Override
		public Object Run(String device, String value, String[] property_values) {
			try {
		    	return PSsMeasure.DVCCV();
			}catch (Exception e) {
				return null;
			}
		}
	}
	
	protected class GetAVCCICallback implements ParamFuncCallback {
		@Override
		public Object Run(String device, String value, String[] property_values) {
			try {
		    	return PSsMeasure.AVCCI();
			}catch (Exception e) {
				return null;
			}
		}
	}
	
	protected class GetAVCCVCallback implements ParamFuncCallback {
		@Override
		public Object Run(String device, String value, String[] property_values) {
			try {
		    	return PSsMeasure.AVCCV();
			}catch (Exception e) {
				return null;
			}
		}
	}
	
	protected class GetPosRailICallback implements ParamFuncCallback {
		@Override
		public Object Run(String device, String value, String[] property_values) {
			try {
		    	return PSsMeasure.GetPosRailI();
			}catch (Exception e) {
				return null;
			}
		}
	}
	
	protected class GetPosRailVCallback implements ParamFuncCallback {
		@Override
		public Object Run(String device, String value, String[] property_values) {
			try {
		    	return PSsMeasure.GetPosRailV();
			}catch (Exception e) {
				return null;
			}
		}
	}
	
	protected class GetNegRailICallback implements ParamFuncCallback {
		@Override
		public Object Run(String device, String value, String[] property_values) {
			try {
		    	return PSsMeasure.GetNegRailI();
			}catch (Exception e) {
				return null;
			}
		}
	}
	
	protected class GetNegRailVCallback implements ParamFuncCallback {
		@Override
		public Object Run(String device, String value, String[] property_values) {
			try {
		    	return PSsMeasure.GetNegRailV();
			}catch (Exception e) {
				return null;
			}
		}
	}
	
	/**
	 * Returns the combined supply readings from PSsMeasure.PSValues, or null on any exception.
	 */
	protected class getPSsMeasureCallback implements ParamFuncCallback {
		@Override
		public Object Run(String device, String value, String[] property_values){
			try {
				return PSsMeasure.PSValues();
			}catch (Exception e) {
				return null;
			}
		}
	}
	
	
	/**
	 * Passes value to the supply helper unchanged. The result is null whether or not the setting
	 * succeeded, so the caller gets no error signal.
	 */
	protected class setAVCCCallback implements ParamFuncCallback {
		@Override
		public Object Run(String device, String value, String[] property_values) {
			try {
		        AVCC_ADJ.AVCC_SET(value);  //E36312A - Setup Value
		    }catch(Exception e) {}
			return null;
		}
	}
	
	protected class getAVCCCallback implements ParamFuncCallback {
		@Override
		public Object Run(String device, String value, String[] property_values) {
			try {
			    String[] rv = AVCC_GET.getValues();   // return values - E36312A setups
			    String rs = null;   // return  string
			    // Only a two-element reply with both parts present is joined; for example, {"3.3",
			    // "0.5"} becomes "3.3:0.5". Any other shape gives null.
			    if (rv.length == 2 && rv[0] != null && rv[1] != null) {
			    	rs = rv[0] + ":" + rv[1];   // AVCC Get                    
			    }

			    return rs;    // the combined string, or null if the values are incomplete
			}catch(Exception e) {
				return null;
			} 
		}
	}
	
	protected class setDVCCCallback implements ParamFuncCallback {
		@Override
		public Object Run(String device, String value, String[] property_values) {
			try {
				// Works like setAVCCCallback: value goes straight to the helper, errors are
				// swallowed, and the result is always null.
				DVCC_ADJ.DVCC_SET(value);  //E36312A - Setup Value
		    }catch(Exception e) {}
			return null;
		}
	}
	
	protected class getDVCCCallback implements ParamFuncCallback {
		@Override
		public Object Run(String device, String value, String[] property_values) {
			try {
			    String[] rv = DVCC_GET.getValues();   // query values - E36312A DCC setups
			    String rs = null;   // return  string
			    if (rv.length == 2 && rv[0] != null && rv[1] != null) {
			    	rs = rv[0] + ":" + rv[1];   // DVCC Get                    
			    }
				
			    return rs;    // the combined string, or null if the values are incomplete
			}catch (Exception e) {
				return null;
			}
		}
	}
	  
	  protected class switchPSLogicCallback implements ParamFuncCallback {
			@Override
			public Object Run(String device, String value, String[] property_values) {
				try {
					// value is compared case-insensitively, so "on" also switches on. Any other
					// text does nothing, and a null value throws inside the try and is swallowed.
					// The three switch callbacks below follow the same rules.
					if (value.equalsIgnoreCase("ON")) {
						PSLogic_ON.main(null);
					}							
					else if (value.equalsIgnoreCase("OFF")) {
						PSLogic_OFF.main(null);
					}
						
			    }catch(Exception e) {}
				return null;
			}
		}
	  	  
	  protected class switchPSRailsCallback implements ParamFuncCallback {
			@Override
			public Object Run(String device, String value, String[] property_values) {
				try {
					if (value.equalsIgnoreCase("ON")) {
						PSRails_ON.main(null);
					}							
					else if (value.equalsIgnoreCase("OFF")) {
						PSRails_OFF.main(null);
					}
						
			    }catch(Exception e) {}
				return null;
			}
		}
	  	  
	  protected class switchGenCLKCallback implements ParamFuncCallback {
			@Override
			public Object Run(String device, String value, String[] property_values) {
				try {
					if (value.equalsIgnoreCase("ON")) {
						GEN_CLK_ON.main(null);
					}							
					else if (value.equalsIgnoreCase("OFF")) {
						GEN_CLK_OFF.main(null);
					}
						
			    }catch(Exception e) {}
				return null;
			}
		}

	  protected class switchGenRFCallback implements ParamFuncCallback {
			@Override
			public Object Run(String device, String value, String[] property_values) {
				try {
					if (value.equalsIgnoreCase("ON")) {
						GEN_RF_ON.main(null);
					}							
					else if (value.equalsIgnoreCase("OFF")) {
						GEN_RF_OFF.main(null);
					}
						
			    }catch(Exception e) {}
				return null;
			}
		}

	  protected class setGenCLKCallback implements ParamFuncCallback {
			@Override
			public Object Run(String device, String value, String[] property_values) {
				// This default is used when no FuncContent is found. If one is found but
				// property_values is null, the unit becomes "Hz" instead.
				String unit = "MHz";    // TODO: initiator should not be hard-coded but picked up from defined properties
				
				FuncContent fc = null;
				// A null device, or a request from the software task module, takes the first model
				// in vSupportedInstrumentModels order (E36312A, SMA100A, 34401A) whose table has a
				// SetGenCLK entry. Any other device name picks the first model name it contains as
				// a substring. Both loops run only while vSupportedFunctions is set, and it starts
				// null.
				if (device == null || device.equals("SoftwareTaskModule")){
					for (int i = 0; vSupportedFunctions != null && i < vSupportedInstrumentModels.size(); i++) {
							fc = vSupportedFunctions.get(vSupportedInstrumentModels.get(i)).get("SetGenCLK");
							if (fc != null) {
								break;
							}
					}
				} else {                             
					for (int i = 0; vSupportedFunctions != null && i < vSupportedInstrumentModels.size(); i++) {
						if (device.contains(vSupportedInstrumentModels.get(i))){
							fc = vSupportedFunctions.get(vSupportedInstrumentModels.get(i)).get("SetGenCLK");
							break;
						}
					}
                }
				
				if (fc != null) {   // frequency unit needs to be picked up here            
					ArrayList<Property> pt = fc.getProperties();		
						
					if (property_values != null) {
						// The unit is the entry of property_values at the same index as the
						// property named "Unit" in the content's property list. If the array is
						// too short, the earlier default stays.
						for (int i = 0; i < pt.size(); i++) {
							if(pt.get(i).Name.equalsIgnoreCase("Unit") && property_values.length > i) {
								unit = property_values[i]; 
								break;
							}	
						}
					}else {
						unit = "Hz";
					}
				} 
				
				try {
					// The device check stops a request that came from the software task module
					// from being sent back to it. Only requests naming an instrument device update
					// that module's input clock frequency.
					if (softwareTaskParameter != null && device != null && !device.equals("SoftwareTaskModule")) {						
						Double va = Double.parseDouble(value);
											
						// Converts to Hz using exact, case-sensitive unit names; for example, "10"
						// in "MHz" gives 1.0E7, sent as "10000000.00000000". Any other unit, such
						// as "Hz", is sent unscaled.
						if (unit.equals("KHz")) {
							va *= 1000;
						} else if (unit.equals("MHz")) {
							va *= 1000000;
						}
						
						FuncContent sfc = softwareTaskParameter.GetFunctionContent(null, "SetInputClockFreq");
						sfc.getCallback().Run("InstrumentControlModule", String.format("%.8f", va), null);
					}
					
					// The generator gets the caller's original value and unit, not the Hz figure.
					// A parse failure above skips this call, because the whole block shares one
					// catch.
					GEN_CLKADJ.setfrequency(value, unit);  //SMA100A - Setup Value
			    }catch(Exception e) {}
				return null;
			}
	  }
	  protected class getGenCLKCallback implements ParamFuncCallback {
			@Override
			public String Run(String device, String value, String[] property_values) {
				try {
				    return GEN_CLKGET.getclkFreq();    //SMA100A - Get Value
				}catch(Exception e) {
					return null;
				}
			}
	    }

	protected class setGenRFCallback implements ParamFuncCallback {
		@Override
		public Object Run(String device, String value, String[] property_values) {
			// The RF setter defaults to "KHz" rather than the clock setter's "MHz". The content
			// lookup below follows the same rules as in setGenCLKCallback.
			String unit = "KHz";
			
			FuncContent fc = null;
			if (device == null || device.equals("SoftwareTaskModule") ){
				for (int i = 0; vSupportedFunctions != null && i < vSupportedInstrumentModels.size(); i++) {
					fc = vSupportedFunctions.get(vSupportedInstrumentModels.get(i)).get("SetGenRF");
					if (fc != null) {
						break;
					}
				}
			} else {			
				for (int i = 0; vSupportedFunctions != null && i < vSupportedInstrumentModels.size(); i++) {
					if (device.contains(vSupportedInstrumentModels.get(i))){
						fc = vSupportedFunctions.get(vSupportedInstrumentModels.get(i)).get("SetGenRF");
						break;
					}
				}
			}
			
			if (fc != null) {   // frequency unit needs to be picked up here            
				ArrayList<Property> pt = fc.getProperties();		
					
				if (property_values != null) {
					for (int i = 0; i < pt.size(); i++) {
						if(pt.get(i).Name.equalsIgnoreCase("Unit") && 
								property_values != null &&
								property_values.length > i) {
							unit = property_values[i]; 
							break;
						}	
					}
				}else {
					unit = "Hz";
				}
			} 
			
			try {
				// Asks the software task module for the coherent frequency that matches the Hz
				// value. When a String comes back, it is converted to the request's unit and used
				// in place of the caller's value.
				if (softwareTaskParameter != null) {
					if (device != null && !device.equals("SoftwareTaskModule")) {
						// use the siggen's setting to set the global signal frequency setting
						Double va = Double.parseDouble(value);
						if (unit.equals("KHz")) {
							va *= 1000;
						} else if (unit.equals("MHz")) {
							va *= 1000000;
						}
	
						FuncContent sfc = softwareTaskParameter.GetFunctionContent(null, "GetCoherentSignalFreq");
						Object coFreq = sfc.getCallback().Run("InstrumentControlModule", String.format("%.8f", va), null);
						if (coFreq instanceof String) {
							// Example: "1000" in "KHz" is sent as "1000000.00000000", and a reply
							// of "999000" becomes 999.0 and the value "999.00000000". With unit
							// "Hz" the reply is parsed but value stays unchanged.
							va = Double.parseDouble((String) coFreq);
							if (unit.equals("KHz")) {
								va /= 1000;
								value = String.format("%.8f", va);
							} else if (unit.equals("MHz")) {
								va /= 1000000;
								
								// more decimals so the coherent frequency is not rounded at the MHz scale
								value = String.format("%.11f", va);
							}
						}
					}
				}
				
				// An exception anywhere above skips setting the generator. Causes include an
				// unparsable value or a missing function content in the software task module.
				GEN_RFADJ.setfrequency(value, unit);  //SMA100A - Setup Value
		    }catch(Exception e) {}
			return null;
		}
}
	protected class getGenRFCallback implements ParamFuncCallback {
		@Override
		public String Run(String device, String value, String[] property_values) {
			try {
			    return GEN_RFGET.getRFFreq();
			}catch(Exception e) {
				return null;
			}
		}
	}
	
	protected class setGenRFAmpCallback implements ParamFuncCallback {
		@Override
		public Object Run(String device, String value, String[] property_values) {
			try {
				// Passes value straight to the RF amplitude helper; errors are swallowed and the
				// result is always null.
				GEN_RFAMPADJ.setAMP(value);
		    }catch(Exception e) {}
			return null;
		}
}
	protected class getGenRFAmpCallback implements ParamFuncCallback {
		@Override
		public String Run(String device, String value, String[] property_values) {
			try {
			    return GEN_RFAMPGET.getRFAmp();
			
			}catch(Exception e) {
				return null;
			}
		}
	}
	
	/**
	 * Placeholder callback for functions with no action; always returns null.
	 */
	protected class funcNACallback implements ParamFuncCallback {
		@Override
		public Object Run(String device, String value, String[] property_values) {
			return null;
		}
	}

	// --------------------------------------------------------------------------------------------------------
	// basic supported function picker
	
	private ArrayList<String> findModelByFunction(String funcName) {
		// Collects every model whose function list contains funcName exactly, case included; for
		// example, "SetGenRF" gives ["SMA100A"]. An unmatched name gives an empty list, and null
		// comes back only when the table itself is null. Order follows HashMap iteration, which is
		// unspecified.
		ArrayList<String> rs = new ArrayList<String>();
				
		if (vSupportedFunctionsByDevice != null) {
			Iterator<Map.Entry<String, ArrayList<String>>> iterator = vSupportedFunctionsByDevice.entrySet().iterator();
			while(iterator.hasNext()) {
				Map.Entry<String, ArrayList<String>> entry = iterator.next();
				ArrayList<String> funcList = entry.getValue();
				for (int i = 0; i < funcList.size(); i++) {
					if(funcList.get(i).contentEquals(funcName)) {
						rs.add(entry.getKey());
						break;
					}
				}
			}
			return rs;
			
			
		}
		return null;
	}
	
	
	private HashMap<String, ArrayList<String>> vSupportedFunctionsByDevice =  new HashMap<String, ArrayList<String>>() {
		    { 
		    	// Maps each model to the function names it serves. findModelByFunction and
		    	// GetSupportedFunctionsByModel search these names, so a new function must be
		    	// listed under its model here.
		    	put("E36312A", new ArrayList<String>(Arrays.asList("GetAVCC", "GetDVCC", "SetAVCC", "SetDVCC", "SwitchPSLogic", "SwitchPSRails", "PSsMeasure", "GetDVCCI","GetDVCCV", "GetAVCCI","GetAVCCV", "GetPosRailI","GetPosRailV", "GetNegRailI","GetNegRailV")));
		    	put("SMA100A", new ArrayList<String>(Arrays.asList("SwitchGenRF","SwitchGenCLK","GetGenCLK", "GetGenRF","GetGenRFAmp", "SetGenCLK", "SetGenRF","SetGenRFAmp")));
		    	put("34401A", new ArrayList<String>(Arrays.asList("N/A")));   // TODO
		    }
	};
	
	/**
	 * Matches by substring, so an ID that contains "SMA100A" anywhere gets that model's list. It
	 * returns the table's own ArrayList, so changing the result changes the table. Returns null
	 * when no model name appears.
	 */
	private ArrayList<String> GetSupportedFunctionsByModel(String inst_id) {
		if (vSupportedFunctionsByDevice != null) {
			Iterator<Map.Entry<String, ArrayList<String>>> iterator = vSupportedFunctionsByDevice.entrySet().iterator();
			while(iterator.hasNext()) {
				Map.Entry<String, ArrayList<String>> entry = iterator.next();
					if(inst_id.contains(entry.getKey())) {
						return entry.getValue();
					}
			}
		}
		return null;
	}
	

	
	// list of supported functions per devices
	// TODO: implement this in device GetFunctionContent, GetSupportedFunctions by using another dictionary
	private HashMap<String, HashMap<String, FuncContent>> vSupportedFunctions =  null;
}
