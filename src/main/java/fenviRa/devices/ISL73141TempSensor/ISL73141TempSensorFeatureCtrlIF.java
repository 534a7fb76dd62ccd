/*
 * Builds the GUI feature set for a temperature-sensor evaluation board and maps each feature's
 * parameters onto pin writes, ADC captures and UART commands sent through the board's MCU link.
 * The constructor fills Feature_Map with six feature definitions. It then builds a
 * FeatureProperties object that splits them into visual and command features and adds a separate
 * calibration feature for start-up. Mode and heater parameters encode a selection as a small bit
 * code and drive one pin per bit, with a fixed pause after each write. The temperature output
 * averages or streams ADC codes and converts them through the single tempConvert instance, whose
 * offset the calibration command sets. Several features also replace the shared block_diagram_file
 * name, which getBlockDiagramFileName reads.
 */
package fenviRa.devices.ISL73141TempSensor;

import PeldaLor.Common.Enums;
import PeldaLor.Common.Files;
import PeldaLor.Common.GUIConfig;
import PeldaLor.MCUComm.Vorago.VA416x0.VA41620MCUComm;
import PeldaLor.MCUComm.Vorago.VA416x0.VA41620_UART;
import PeldaLor.Message.ParameterMessage;
import PeldaLor.Message.ValueMessage;
import PeldaLor.PCInterface.IMCUToPC;

import fenviRa.ADCSampleUtil;
import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.devices.Command;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.IFFeatureControl;
import fenviRa.devices.PinDef;

import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ISL73141TempSensorFeatureCtrlIF implements IFFeatureControl{
	
	//// Timing:
		int MCUWriteDelay = 100;//in ms
		
		/**
		 * Board object through which the class reaches GUI settings, the MCU link and the
		 * navigator. The constructor sets it first because the pin control is looked up from it.
		 */
		ISL73141TempSensorEval myEval;
		/**
		 * Pin controller whose switch device reads and writes the mode and heater-select pins. It
		 * is cast from the board's pin control interface in the constructor.
		 */
		ISL73141TempSensorPinCtrlIF myPinCtrl;
		
		//Feature block diagram file related definitions:
		String block_diagram_folder = "data/ISL73141TempSensor/";
		/**
		 * Image name inside block_diagram_folder. It starts on the calibration view and is
		 * replaced by mode selections, mode writes, the calibration command and updateState;
		 * getBlockDiagramFileName reads it.
		 */
		String block_diagram_file = "Calibration.jpg";
		
		//// General IF definitions:
		FeatureProperties ISL73141TempSensorFeatureProperties = null;
		/**
		 * Feature name to definition. It stays null until the constructor fills it, which is why
		 * getIFFeature and getFeatureNameUsingRatios check it.
		 */
		Map<String, IFFeatureDef> Feature_Map = null;
		
		////// Functionality/temp feature converting class:
		class TempConvertion {
			/**
			 * Linear ADC-to-temperature model used by the output parameter and by calibration. It
			 * assumes 20 codes per degree C and is anchored so that the code room_temp_in_ADC
			 * reads as room_temp_in_C.
			 */
			final double codePerDDegC = 20.; 
			double default_room_temp_in_C = 25.;
			double default_room_temp_in_ADC = 5948.;
					
			double room_temp_in_C = default_room_temp_in_C; //default room temp.: 25C
			double room_temp_in_ADC = default_room_temp_in_ADC; 	//5948 codes referred to above point
			double alarmPercent = 1.;		//alarm when relative deviation from current room temp. exceeds this ratio
			
			/**
			 * Raw-code offset set by calibration. getTemperature subtracts it from every code, in
			 * single and average mode alike, and it stays zero until calibration has run.
			 */
			double offset_ave_ADC = 0.;
			void setOffsetAveADC(double offset)	{offset_ave_ADC = offset;}
			double getOffsetAveADC()				{return offset_ave_ADC;};
			
			/**
			 * Temperature the line gives at code 8192. With the defaults this is 25 - (5948 -
			 * 8192) / 20 = 25 + 112.2 = 137.2 C.
			 */
			double getMidLevelTempInC ()				{
				return (room_temp_in_C - (room_temp_in_ADC - 8192.)/codePerDDegC);
			}
			
			/**
			 * Compares a reading with room temperature in C, converting F input first; a null unit
			 * counts as C and an unknown unit always alarms. With room 25 C and alarmPercent 1, a
			 * reading of 55 C gives 30 / 25 = 1.2 and alarms, while 45 C gives 0.8 and does not.
			 */
			public boolean isAlarmTriggered(double iT, Enums.eUnitTemp eu)	{
				Double rT = iT;
				if(eu != null)	{
					switch (eu)	{
					case deg_C:
							break;
					case deg_F:
							rT = ((rT-32)*5)/9;
							break;
					default:
							rT = null;
							break;
					}
				}
				if(rT == null)	{
					return true;
				}
				
				return (alarmPercent < Math.abs(rT-room_temp_in_C)/room_temp_in_C);
			}
			
			/**
			 * Returns the room temperature in the requested unit for the alarm message. A null
			 * unit gives C and an unknown unit gives null; for example, 25 C becomes 25 * 9 / 5 +
			 * 32 = 77 F.
			 */
			public Double getRoomTemp(Enums.eUnitTemp eu)	{
				Double rT = room_temp_in_C;
				if(eu != null)	{
					switch (eu)	{
					case deg_C:
							break;
					case deg_F:
							rT = ((rT*9)/5) + 32;									
							break;
					default:
							rT = null;
							break;
					}
				}
				return rT;
			}
			
			/**
			 * Replaces the anchor code without any range check. The new code stays in force until
			 * setRoomTempInC receives zero or less.
			 */
			public void setRoomTempInADC(double adc)	{
				room_temp_in_ADC = adc;
			}
			
			/**
			 * A positive temperature replaces only the C anchor. Zero or a negative value restores
			 * both the C and the ADC defaults, so the two anchors are reset together.
			 */
			public void setRoomTempInC(double tc)	{
				if(tc > 0.)	{
					room_temp_in_C = tc;
				}else	{
					room_temp_in_C = default_room_temp_in_C;
					room_temp_in_ADC = default_room_temp_in_ADC;
				}
			}
			
			//Convert temperature value from its ADC code to requested unit:
			public Double getTemperature(double adcVal, Enums.eUnitTemp eu, boolean isAverageMode)	{
				
				// When the monitor's SampleRawDataEn setting is On, the code is returned
				// unchanged, with no offset, no mode halving and no unit conversion. The setting
				// is looked up twice, once to check it exists and once to read its value.
				if( myEval.getGUIParameters().getMonitorGUIParameters().getAdditionalMonitorSettings().get("SampleRawDataEn") != null &&
						myEval.getGUIParameters().getMonitorGUIParameters().getAdditionalMonitorSettings().get("SampleRawDataEn").Data.getValue().toString().equals(CommonDefs.eCheckBox.On.toString())
					)	{	//for analyzing purpose, return raw data without conversion
					return adcVal;
				}
				
				Double temp = null;
				// Average mode halves the offset-corrected code before applying the line. With
				// offset 0 and the default anchors, a code of 12096 gives 6048, which is 100 codes
				// above 5948, so the result is 25 + 100 / 20 = 30 C.
				if(isAverageMode){
					temp = room_temp_in_C + ((((adcVal-offset_ave_ADC)/2) - room_temp_in_ADC)/codePerDDegC);
				}else {
					// Single mode uses the corrected code directly. For example, 6148 with offset
					// 0 gives 25 + (6148 - 5948) / 20 = 35 C.
					temp = room_temp_in_C + ((adcVal-offset_ave_ADC) - room_temp_in_ADC)/codePerDDegC;
				}
				// A null unit leaves the result in C and deg_F converts it. Any other unit turns
				// the result into null, which the callers must handle.
				if(eu != null)	{
					switch (eu)	{
					case deg_C:
							break;
					case deg_F:
							temp = ((temp*9)/5) + 32;									
							break;
					default:
							temp = null;
							break;
					}
				}
							
				return temp;
			}
			
		}
		
		/**
		 * Single converter for the whole class, so the offset stored by calibration applies to
		 * every later temperature read.
		 */
		TempConvertion tempConvert = new TempConvertion ();
		
		@Override
		public FeatureProperties getFeatureControlProperties() {
			return ISL73141TempSensorFeatureProperties;
		}
		
		@Override
		public IFFeatureDef getIFFeature(String IFName) {
			// Returns null both when the map has not been built and when no feature has that name.
			if(Feature_Map!=null)
				return Feature_Map.get(IFName);
			else
				return null;
		}
		
		@Override
		public void updateLicCode() {
			
		}

		@Override
		public String getBlockDiagramFileName(Object fName) {						
			// The argument is ignored. The path is the folder plus whatever image
			// block_diagram_file holds at the moment of the call.
			return block_diagram_folder + block_diagram_file;	
		}	
		
		@Override
		public Image processBlockDiagramImage(String fileName) {
			// ImageIO.read returns null when no reader accepts the file. Any exception is reported
			// and also yields null, so callers must accept a null image.
			Image rm = null;			
			try {
				rm = ImageIO.read(new File(fileName));
			} catch (Exception e) {				
				Util.errMsg("Failed in openning block diagram!\n");
			}					
			return rm;
		}
		
		@Override
		public String getFeatureNameUsingRatios(double xRatio, double yRatio) {
			String fName = null;
			if(Feature_Map != null) {
				// Returns the first feature whose diagram rectangle strictly contains the point,
				// so a point exactly on an edge matches nothing. Features without a range are
				// skipped. If rectangles overlap, the winner depends on HashMap iteration order,
				// which is not defined.
				Iterator<String> iterator = Feature_Map.keySet().iterator();
				while(iterator.hasNext()) {
					String feature = iterator.next();
					IFFeatureDef featureDef = Feature_Map.get(feature);
					Feature_Range range = featureDef.getFeatureRangeInDiagram();
					if (range != null) {
						if((xRatio > range.getXLowerBound() && xRatio < range.getXHigherBound()) &&
						   (yRatio > range.getYLowerBound() && yRatio < range.getYHigherBound())) {
							fName = feature;
							break;
						}
					}
				}
			}	
			return fName;
		}
	
	////FeaturesDef for ISL73141TempSensor:	
		public class TempSensorModeConfig extends IFFeatureDef{	
						
			/**
			 * Mode names shown in the GUI. Each one is a key of both the diagram map and the
			 * pin-code map below.
			 */
			String config_single = "Single";
			String config_lowest = "Lowest";
			String config_average = "Average";
			
			@SuppressWarnings("serial")
			Map<String, String> config_mode_diagrams = new HashMap<String, String >(){{
				put(config_single, "ConfigSingle.jpg");
				put(config_lowest, "ConfigLowest.jpg");
				put(config_average, "ConfigAverage.jpg");
			}};
			
			//map from config mode string value to real selection of conf_mode_pin0 & conf_mode_pin1:
			@SuppressWarnings("serial")
			Map<String, Integer > mode_value_map = new HashMap<String, Integer> (){{
				// Codes 0, 1 and 2 are what readConfigMode decodes from the two mode pins. Average
				// (2), for example, means pin1 high and pin0 low.
				put(config_single, 0);
				put(config_lowest, 1);
				put(config_average, 2);
			}};
			
			ReadCommand readCommand = new ReadCommand();
			class ReadCommand extends Command{
				class ReadCallback implements CommandCallback{
					@Override
					public Object runCallback(Object obj) {							
						// Runs the shared read, then refreshes the navigator view and redraws the
						// diagram unless a GUI update is already in progress.
						Object ob = readRunCallback(obj);
						if(myEval.getGlobalSettings().getNavigatorGUI() != null && !currentFeature.getIsOnGUIUpdate()) {						
							myEval.getGlobalSettings().getNavigatorGUI().updateView();
							myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().changeBlockDiagramImage();
						}
						return ob;
					}				
				}
				
				public ReadCommand() {
					command_name = GUICommonStrings.Feature_Command_Read;
					command_callback = new ReadCallback();
				}
			}
			
			WriteCommand writeCommand = new WriteCommand();
			class WriteCommand extends Command{
				class WriteCallback implements CommandCallback{
					@Override
					public Object runCallback(Object obj) {
						// A failing integer status from the shared write is returned before any
						// diagram change. Otherwise the Temp Mode entry, if the message array
						// holds one, selects the new diagram, and NORMAL is returned even when
						// writeRunCallback gave a non-integer result.
						Object rv = writeRunCallback(obj);
						if(rv instanceof Integer && (int)rv != CommonDefs.RETURN_VALUE.NORMAL)	{
							return rv;
						}
						if (obj instanceof ParameterMessage[]) {
							ParameterMessage[] paraMsgs = (ParameterMessage[]) obj;
							int idx = Util.findStringInParameterMessageNames(strTempMode, paraMsgs);
							if (idx >= 0) {							
								// A mode name that is not a key of config_mode_diagrams sets the
								// file name to null.
								block_diagram_file = config_mode_diagrams.get((String)paraMsgs[idx].Data.getValue());
								if(myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null) {
									myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().changeBlockDiagramImage();
								}
							}
						}
						return CommonDefs.RETURN_VALUE.NORMAL;						
					}				
				}
				
				public WriteCommand() {
					command_name = GUICommonStrings.Feature_Command_Write;
					command_callback = new WriteCallback();
				}
			}
			
			class TempMode extends IFParameterDef{	//00-Single, 01-Low, 02-Ave mode
				
				@Override
				public Object valueActionPerformed(Object o) {
					//switch block diagram image according to selected value:
					if(o instanceof String) {
						if(!((String)value).equals((String) o)) {
							block_diagram_file = config_mode_diagrams.get((String)o);
							if (myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null && !currentFeature.getIsOnGUIUpdate()) {					
								myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().changeBlockDiagramImage();
							}
						}
					}
					return null;
				}
				///////////////////////////////////////////////////////////////////////// 
				int readConfigMode()	{
					// Reads both mode pins from the switch device and packs them as pin1 * 2 +
					// pin0, giving a value from 0 to 3; pin1 high with pin0 low reads as 2. An
					// unknown pin state returns NUMBER_FAIL.
					PinDef.Pin_State pin0 = myPinCtrl.getIFDevice(GUICommonStrings.ISL73141TempSensorSwitch).getPinAccess().read_pin_state(myPinCtrl.getPinNames().conf_mode_pin0);
					PinDef.Pin_State pin1 = myPinCtrl.getIFDevice(GUICommonStrings.ISL73141TempSensorSwitch).getPinAccess().read_pin_state(myPinCtrl.getPinNames().conf_mode_pin1);
					if (pin0 == null || pin1 == null ) {
						Util.dbgMsg("Pin state returned Unknown.\n");
						return CommonDefs.RETURN_VALUE.NUMBER_FAIL;
					}
					
					int b0 = pin0 == PinDef.Pin_State.High ? 1:0;
					int b1 = pin1 == PinDef.Pin_State.High ? 1:0;

					return (b1<<1)+b0;
				}
				
				public int writeConfigMode(int iv)	{
					// Splits the code into two pin levels, and code 3 is rejected before any pin
					// changes. Pin0 is written first, and a failure there stops before pin1; the
					// status of the pin1 write is returned as it is. For example, 1 (Lowest)
					// drives pin0 high and pin1 low.
					int b0 = iv & 0x1;
					int b1 = (iv >> 1) & 0x1;
					
					if((iv & 3) == 3)	{//both pins can't be high at same time:
						Util.dbgMsg("IC Switch Conf. Mode illegal.\n");
						return CommonDefs.RETURN_VALUE.NUMBER_FAIL;
					}					
					
					PinDef.Pin_State pin0 = (b0 == 1) ? PinDef.Pin_State.High : PinDef.Pin_State.Low;
					PinDef.Pin_State pin1 = (b1 == 1) ? PinDef.Pin_State.High : PinDef.Pin_State.Low;
					
					int rv;
					
					rv = myPinCtrl.getIFDevice(GUICommonStrings.ISL73141TempSensorSwitch).getPinAccess().write_pin_state(myPinCtrl.getPinNames().conf_mode_pin0, pin0);
					if(rv != CommonDefs.RETURN_VALUE.NORMAL)	
					{	
						return rv;
					}						
					Util.sleep(MCUWriteDelay);
					rv = myPinCtrl.getIFDevice(GUICommonStrings.ISL73141TempSensorSwitch).getPinAccess().write_pin_state(myPinCtrl.getPinNames().conf_mode_pin1, pin1);
					Util.sleep(MCUWriteDelay);
					
					return rv;				
				}				
				
				@Override
				public Object read_parameter(String unit) {
					
					// While monitoring is on, the cached mode is returned without touching the
					// pins or the UART.
					if(myEval != null && myEval.getGUIParameters().getMonitorGUIParameters().getIsMonitorOn()){
						return this.value;					
					}
					
					ISL73141TempSensorMCUComm va41620_comm = (ISL73141TempSensorMCUComm) ((Object)myEval.getBoard().getMCUComm());
					VA41620_UART uart_if = (VA41620_UART) va41620_comm.getPCComms().get(Enums.ePCInterface.UART.toString());
					
					// Waits 100 ms, then reads every pending UART byte into a discarded list, all
					// before the pin reads.
					Util.sleep(100);
					//flush uart receive buffer:
					uart_if.ReadBytes(new ArrayList<>(), Integer.MAX_VALUE);
					
					// Any result at or below NUMBER_FAIL counts as failure. A code of 3, or any
					// other code with no entry in mode_value_map, also ends in null and leaves
					// value unchanged.
					int idx = readConfigMode();		
					if(idx <= CommonDefs.RETURN_VALUE.NUMBER_FAIL)	{
						return null;
					}
					
					// Reverse lookup: the first name whose code equals idx becomes the new value
					// and is returned.
					for(String rs: mode_value_map.keySet()) {
						if(mode_value_map.get(rs) == idx) {
							value = rs;
							return value;
						}
					}				
					
					return null;
				}
				
				public TempMode(String name) {
					parameter_name= name;
					// Options come from the diagram map's key set. The list order, and so the
					// initial value (the first key), follow HashMap iteration order rather than
					// the order of the put calls.
					value_options = config_mode_diagrams.keySet().toArray();
					value = (String) value_options[0];
					unit_options = null;
					type = Data_Type.RW;
					group = Data_Group.Public;
					isMonitorEnabled = false;
					isPlotEnabled = false;
				}

				@Override
				public int write_parameter(Object val, String unit) {
					// Proceeds only when the stored value is a String and val is a known mode
					// name. The stored value changes only when the pin write returns NORMAL, and
					// that status is returned either way; any other input gives LOGICAL_FAIL.
					if(value instanceof String && mode_value_map.containsKey(val)) {
					
						int rv = writeConfigMode(mode_value_map.get(val));
						if(rv == CommonDefs.RETURN_VALUE.NORMAL)	{
							value = val;
						}
						return rv;
					}
					Util.dbgMsg("Incorrect value for Conf. Mode selection.\n");
					return CommonDefs.RETURN_VALUE.LOGICAL_FAIL;
				}
				
				@Override
				public void regOKActionPerformed() {}

				@Override
				public void command_read_all() {}				
			}	
			
			class TempOutput extends IFParameterDef {
				
				@Override public void regOKActionPerformed() {}
				@Override public void command_read_all() {}
				@Override
				public int write_parameter(Object value, String unit) {return CommonDefs.RETURN_VALUE.NORMAL;}				
	
				@Override
				public Object read_parameter(String cunit) {
					// Outside monitoring, takes one fresh capture of four samples and returns
					// their averaged temperature. While monitoring, converts a whole real-time
					// block and returns it as an array.
					if ((myEval != null) && (!myEval.getGUIParameters().getMonitorGUIParameters().getIsMonitorOn())) { // Use sampling from capture:
						//get device configuration:					
						int samples4Average = 4;
						
						// capture: 
						ArrayList<Integer> tempBuf = new ArrayList<Integer>();
						// The capture fills tempBuf, and anything other than SUCCESS returns null.
						// The loop below then reads the first four entries.
						Enums.eStatus ri = runSingleCapture(samples4Average, tempBuf);					
						if(ri != Enums.eStatus.SUCCESS)	{
							return null;
						}
									
						//////// extract raw code from sampled buffer:
						double sum = 0;
						for(int ii=0; ii<samples4Average; ii++)	{
							sum = sum + tempBuf.get(ii).intValue();
						}					
						// The mean is truncated to an integer. For example, 5950, 5951, 5949 and
						// 5952 sum to 23802, which gives 5950.5 and then 5950.
						int adcOut = (int) (sum / (double) samples4Average);					
		
						//convert adc code into temperature value:
						//convert temperature unit using current requested temperature string:
						Enums.eUnitTemp curUnit = Enums.eUnitTemp.valueOf(cunit);
						if(curUnit == null) {
							return null;
						}
						// raw_code keeps the averaged code, while value receives the converted
						// temperature in the requested unit.
						raw_code = (long) adcOut;
						
						// The stored value of the Temp Mode parameter decides whether the code is
						// halved. The pins are not read here.
						boolean isAverageMode = parameter_map.get(strTempMode).getValue().equals(config_average);
						
						value = tempConvert.getTemperature(adcOut, curUnit, isAverageMode);
						
						unit = cunit;
						return value;
					}else{			//Use sampling from VA41620 monitor:										
						if(myEval != null) {	//Since observation window can be closed while this process is running, 
												//some objects can become null later during this process							
							int capLen = (Integer)myEval.getGUIParameters().getMonitorGUIParameters().getCommonParameters().get("CaptureSize").Data.getValue();					
							ISL73141TempSensorMCUComm va41620_comm = (ISL73141TempSensorMCUComm) ((Object)myEval.getBoard().getMCUComm());
							VA41620_UART uart_if = (VA41620_UART) va41620_comm.getPCComms().get(Enums.ePCInterface.UART.toString());
							// CaptureSize is used only for this sign check: zero or less returns
							// null. The sample count itself comes from ReadAllSignalsRealTime with
							// a single signal.
							if(capLen <= 0)	{
								return null;
							}
							ArrayList<Integer> tempBuf = new ArrayList<Integer>();						
							
							int sigCnt = 1;
							// Reads one signal at the configured ADC width. An empty block returns
							// null.
							tempBuf = ADCSampleUtil.ReadAllSignalsRealTime(sigCnt, myEval.getGUIParameters().getADCNumberOfBits(), (VA41620MCUComm) myEval.getBoard().getMCUComm(), myEval);
							if(tempBuf.size()>0)	{
								Enums.eUnitTemp curUnit = Enums.eUnitTemp.valueOf(cunit);
								if(curUnit == null) {
									return null;
								}
								boolean isAverageMode = parameter_map.get(strTempMode).getValue().equals(config_average);
								double[] tempOut = new double[tempBuf.size()];
								for(int ii=0; ii<tempOut.length; ii++)	{
									// Each code is converted separately, with the same mode and
									// unit for the whole block.
									tempOut[ii] = tempConvert.getTemperature(tempBuf.get(ii), curUnit, isAverageMode);
																		
									//Also report alarm if temperature is different from current room temp. significantly:
									if(CommonDefs.runMode == GUIConfig.eRunningMode.Debug1 && tempConvert.isAlarmTriggered(tempOut[ii], curUnit))	{
										Util.errMsg("Alarm: measured temp is significantly higher or lower than romm temperature: " + String.format("%.3f ", tempOut[ii]) + curUnit +" vs. " + String.format("%.3f ", tempConvert.getRoomTemp(curUnit)) + curUnit + "\n" );
									}
									///////////
									if(isOnRecording && !isRecFinished)	{
										Object ob = tempOut[ii];
										if(getParamDataBuffer().getIsTimeStampEnable()){
											Long ts = Long.valueOf(System.currentTimeMillis());
											getParamDataBuffer().addSamples(ob, ts);
										}else{
											getParamDataBuffer().addSamples(ob, null);
										}							
									}
								}
								
								//////////////////////////////////////////////////////////////
								//If count > 0 then store all and only pass last sample to GUI:
								raw_code = (long) tempBuf.get(tempOut.length-1).intValue();
								// value and raw_code hold the last sample for the GUI, while the
								// whole converted array is what the method returns.
								value = tempOut[tempOut.length-1];
								unit = cunit;	
								return tempOut;	
							}else	{
								return null;
							}						
						}	
						return null;
					}			
				
				}
				
				@Override
				public Object unitActionPerformed(Object oUnit)	{
					// Converts the stored value when the unit changes, so 25 C becomes 32 + 45 =
					// 77 F and 77 F becomes 25 C. A unit other than C or F is stored without
					// converting the value. Any String argument returns the current value;
					// anything else returns null.
					if(oUnit instanceof String )	{
						String cUnit = (String) oUnit;
						if(!cUnit.equals(unit))	{					 
							unit = cUnit;
							if(cUnit.equals(Enums.eUnitTemp.deg_C.toString())) {
								value = ((((double)value - 32)*5)/9);					
							}else if(cUnit.equals(Enums.eUnitTemp.deg_F.toString())) {
								value = (32 + ((double)value*9)/5);	
							}
						}
						return value;
					}			
					return null;
				}
				
				public TempOutput(String name) {					
					parameter_name= name;
					raw_code = null;
					value = Double.valueOf(0.);
					value_options = null;
					
					value_min =Double.valueOf(-50);	//feature specific
					value_max = Double.valueOf(120);	//feature specific
										
					unit_options = Enums.eUnitTemp.toStringArray();
					// The first unit option becomes the initial unit. Monitoring and plotting are
					// enabled for this parameter only, not for the mode.
					unit = unit_options[0];
					type = Data_Type.RO;
					group = Data_Group.Public;
					isMonitorEnabled = true;
					isPlotEnabled = true;					
				}	
			}	
			
			/**
			 * Keys of parameter_map. The calibration command and the mode write callback also use
			 * them to reach the Temp Mode parameter.
			 */
			String strTempMode = "Temp Mode";
			String strTempOutput = "Temp Output";

			int channelNumber = -1;
			public void setChannelNumber(int id) {
				channelNumber = id;
			}
		
			public TempSensorModeConfig(String name) {
				super(name);
				feature_type = Data_Type.RW;
				feature_group = Data_Group.Public;
				isMonitorSupported = true;
				isPlotSupported = true;
							
				//all parameters are sorted in the order they should be listed for GUI:
				parameter_map =  new HashMap<String, IFParameterDef>() {{
					put(strTempMode, new TempMode(strTempMode));					
					put(strTempOutput, new TempOutput(strTempOutput));	
				}};	
				// Layout comes from these grid positions, not from map order: the mode goes in
				// column 0 and the output in column 1 of a one-row grid.
				setIsGridPosAvailable(true);
				setGridDimension(1, 2);								
				parameter_map.get(strTempMode).setGridPosition(0, 0);
				parameter_map.get(strTempOutput).setGridPosition(0, 1);
				
				command_list = new ArrayList<String>();
				command_list.add(GUICommonStrings.Feature_Command_Read);
				command_list.add(GUICommonStrings.Feature_Command_Write);
				
				commandCallback_map = new HashMap<String, Command>();
				// Each command name added to command_list is bound here to the matching inner
				// command object.
				commandCallback_map.put(GUICommonStrings.Feature_Command_Read, readCommand);
				commandCallback_map.put(GUICommonStrings.Feature_Command_Write, writeCommand);	
			}

					
		}	
		
		public class HeaterVolSelection extends IFFeatureDef{	
			
			//map from heater voltage value to real selection of temp_volt_pin0..temp_volt_pin2:
			@SuppressWarnings("serial")
			Map<Integer, Integer > heat_voltage_map = new HashMap<Integer, Integer> (){{
				// Maps a voltage to a three-bit pin code, with bit 0 on temp_volt_pin0. 3 V is
				// 000, 5 V is 010, 7 V is 100 and 9 V is 111.
				put(3, 0);
				put(5, 2);
				put(7, 4);
				put(9, 7);
			}};
			
			ReadCommand readCommand = new ReadCommand();
			class ReadCommand extends Command{
				class ReadCallback implements CommandCallback{
					@Override
					public Object runCallback(Object obj) {							
						Object o = readRunCallback(obj);
						// Runs the shared read, then refreshes the diagram panel unless a GUI
						// update is in progress. Unlike the mode feature, it does not change the
						// diagram image.
						if(myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null && !currentFeature.getIsOnGUIUpdate()) {		
							myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();
						}
						return o;
					}				
				}
				
				public ReadCommand() {
					command_name = GUICommonStrings.Feature_Command_Read;
					command_callback = new ReadCallback();
				}
			}
			
			WriteCommand writeCommand = new WriteCommand();
			class WriteCommand extends Command{
				class WriteCallback implements CommandCallback{
					@Override
					public Object runCallback(Object obj) {
						// Writes go straight through the shared callback, with no diagram change.
						return writeRunCallback(obj);
					}				
				}
				
				public WriteCommand() {
					command_name = GUICommonStrings.Feature_Command_Write;
					command_callback = new WriteCallback();
				}
			}
			
			class VoltageSelect extends IFParameterDef{	//3v-000, 5v-010, 7v-100, 9v-111
				///////////////////////////////////////////////////////////////////////// 
				public Integer readTempVolt()	{
					// Packs the three pins as pin2 * 4 + pin1 * 2 + pin0, so all pins high reads
					// as 7. Any unknown pin state returns null.
					PinDef.Pin_State pin0 = myPinCtrl.getIFDevice(GUICommonStrings.ISL73141TempSensorSwitch).getPinAccess().read_pin_state(myPinCtrl.getPinNames().temp_volt_pin0);
					PinDef.Pin_State pin1 = myPinCtrl.getIFDevice(GUICommonStrings.ISL73141TempSensorSwitch).getPinAccess().read_pin_state(myPinCtrl.getPinNames().temp_volt_pin1);
					PinDef.Pin_State pin2 = myPinCtrl.getIFDevice(GUICommonStrings.ISL73141TempSensorSwitch).getPinAccess().read_pin_state(myPinCtrl.getPinNames().temp_volt_pin2);
					if (pin0 == null || pin1 == null || pin2 == null) {
						Util.dbgMsg("Pin state returned Unknown.\n");
						return null;
					}
					
					int b0 = pin0 == PinDef.Pin_State.High ? 1:0;
					int b1 = pin1 == PinDef.Pin_State.High ? 1:0;
					int b2 = pin2 == PinDef.Pin_State.High ? 1:0;

					return (b2<<2)+(b1<<1)+b0;
				}
				
				public int writeTempVolt(int iv)	{
					// Writes pin0, pin1 and pin2 in that order, pausing MCUWriteDelay after each.
					// A failed write of pin0 or pin1 stops the sequence and returns its status,
					// leaving the later pins as they were. For example, code 4 (7 V) drives only
					// pin2 high.
					int b0 = iv & 0x1;
					int b1 = (iv >> 1) & 0x1;
					int b2 = (iv >> 2) & 0x1;			
					
					PinDef.Pin_State pin0 = (b0 == 1) ? PinDef.Pin_State.High : PinDef.Pin_State.Low;
					PinDef.Pin_State pin1 = (b1 == 1) ? PinDef.Pin_State.High : PinDef.Pin_State.Low;
					PinDef.Pin_State pin2 = (b2 == 1) ? PinDef.Pin_State.High : PinDef.Pin_State.Low;
					
					int rv;
					
					rv = myPinCtrl.getIFDevice(GUICommonStrings.ISL73141TempSensorSwitch).getPinAccess().write_pin_state(myPinCtrl.getPinNames().temp_volt_pin0, pin0);
					if(rv != CommonDefs.RETURN_VALUE.NORMAL)	
					{	
						return rv;
					}
					
					Util.sleep(MCUWriteDelay);
					rv = myPinCtrl.getIFDevice(GUICommonStrings.ISL73141TempSensorSwitch).getPinAccess().write_pin_state(myPinCtrl.getPinNames().temp_volt_pin1, pin1);
					if(rv != CommonDefs.RETURN_VALUE.NORMAL)	
					{	
						return rv;
					}
					
					Util.sleep(MCUWriteDelay);
					rv = myPinCtrl.getIFDevice(GUICommonStrings.ISL73141TempSensorSwitch).getPinAccess().write_pin_state(myPinCtrl.getPinNames().temp_volt_pin2, pin2);
					
					Util.sleep(MCUWriteDelay);
					
					return rv;				
				}				
				
				@Override
				public Object read_parameter(String unit) {
					
					// Codes 1, 3, 5 and 6 have no voltage in the map. Those codes, like a failed
					// pin read, return null and keep the stored value.
					Integer idx = readTempVolt();
					if(idx == null)	{
						return null;
					}
					
					for(Integer rs: heat_voltage_map.keySet()) {
						if(heat_voltage_map.get(rs).intValue() == idx.intValue()) {
							value = rs;
							return value;
						}
					}				
					
					return null;
				}
				
				public VoltageSelect(String name) {
					parameter_name= name;
					// Options match the map keys. The first option, 3 V, is the initial value
					// until a read or write replaces it.
					value_options = new Integer[]{3, 5, 7, 9};
					value = value_options[0];
					unit_options = new String[]{"Volts"};
					unit = unit_options[0];
					type = Data_Type.RW;
					group = Data_Group.Public;
					isMonitorEnabled = false;
					isPlotEnabled = false;
				}

				@Override
				public int write_parameter(Object val, String unit) {
					
					// Two checks apply: val must be one of the options and also a key of the
					// voltage map. The stored value changes only after a NORMAL pin write; a
					// failed write returns its status.
					if(Util.findObjectInArray(val, value_options) < 0)	{
						return CommonDefs.RETURN_VALUE.LOGICAL_FAIL;
					}
					
					if(val instanceof Integer && heat_voltage_map.containsKey((Integer) val)) {
					
						int rv = writeTempVolt(heat_voltage_map.get((Integer) val));
						if(rv != CommonDefs.RETURN_VALUE.NORMAL)	{
							return rv;
						}
						value = val;
						return CommonDefs.RETURN_VALUE.NORMAL;					
					}
					Util.dbgMsg("Incorrect value for Conf. Mode selection.\n");
					return CommonDefs.RETURN_VALUE.LOGICAL_FAIL;
				}
				
				@Override
				public void regOKActionPerformed() {}

				@Override
				public void command_read_all() {}				
			}	
								
			String strVoltageSelect = "Volt Select";

			int channelNumber = -1;
			public void setChannelNumber(int id) {
				channelNumber = id;
			}
		
			public HeaterVolSelection(String name) {
				super(name);
				feature_type = Data_Type.RW;
				feature_group = Data_Group.Public;
				isMonitorSupported = false;
				
				//all parameters are sorted in the order they should be listed for GUI:
				parameter_map =  new HashMap<String, IFParameterDef>() {{
					put(strVoltageSelect, new VoltageSelect(strVoltageSelect));							
				}};						
				
				command_list = new ArrayList<String>();
				command_list.add(GUICommonStrings.Feature_Command_Read);
				command_list.add(GUICommonStrings.Feature_Command_Write);
				
				commandCallback_map = new HashMap<String, Command>();
				commandCallback_map.put(GUICommonStrings.Feature_Command_Read, readCommand);
				commandCallback_map.put(GUICommonStrings.Feature_Command_Write, writeCommand);	
			}
	
					
		}		
	
		protected Enums.eStatus runSingleCapture(int capLen, ArrayList<Integer> tempBuf)	{			
			// Runs one ADC capture of capLen samples into tempBuf, using the board's MCU link, the
			// configured ADC width and the monitor's SampleRate setting. Both the output read and
			// calibration go through this method.
			return ADCSampleUtil.runSingleCapture(capLen, tempBuf, (VA41620MCUComm) myEval.getBoard().getMCUComm(), myEval.getGUIParameters().getADCNumberOfBits(), 
					myEval.getGUIParameters().getMonitorGUIParameters().getAdditionalMonitorSettings().get("SampleRate"), myEval);
		}
	
	public class Calibration extends IFFeatureDef{			
		ExecuteCommand executeCommand = new ExecuteCommand();
		class ExecuteCommand extends Command{
			class ExecuteCallback implements CommandCallback{
				@Override
				public Object runCallback(Object obj) {
											
					writeRunCallback(obj);	//update parameters settings on GUI
					
					Util.infoMsg("Calibration starts ...");
					
					// Calibration reaches the mode parameter through the main feature map, so it
					// depends on that feature being registered; without it the command returns
					// EXCEPTION.
					TempSensorModeConfig modeConfig = (TempSensorModeConfig) Feature_Map.get(GUICommonStrings.ISL73141TempSensor_Mode_Config);
					if(modeConfig == null) {
						return CommonDefs.RETURN_VALUE.EXCEPTION;
					}
					
					//step 1: set to single-channel mode first, measure adc value:
					int rm = modeConfig.getParameterMap().get(modeConfig.strTempMode).write_parameter(modeConfig.config_single, null);
					if(rm != CommonDefs.RETURN_VALUE.NORMAL)	{
						Util.infoMsg("\nCalibration failed.\n");
						return CommonDefs.RETURN_VALUE.EXCEPTION;
					}
					
					// Each step captures 512 samples and keeps the exact mean as a double, without
					// rounding.
					int samples4Cal = 512;
					// capture: 
					ArrayList<Integer> tempBuf = new ArrayList<Integer>();
					Enums.eStatus ri = runSingleCapture(samples4Cal, tempBuf);					
					if(ri != Enums.eStatus.SUCCESS)	{
						Util.infoMsg("\nCalibration failed.\n");
						return CommonDefs.RETURN_VALUE.EXCEPTION;
					}			
					//////// extract raw code from sampled buffer:
					double sum = 0;
					for(int ii=0; ii<samples4Cal; ii++)	{
						sum = sum + tempBuf.get(ii).intValue();
					}					
					double adc_single = (sum / (double) samples4Cal);
										
					//step 2: set to ave. mode, measure adc value:
					rm = modeConfig.getParameterMap().get(modeConfig.strTempMode).write_parameter(modeConfig.config_average, null);
					if(rm != CommonDefs.RETURN_VALUE.NORMAL)	{
						Util.infoMsg("\nCalibration failed.\n");
						return CommonDefs.RETURN_VALUE.EXCEPTION;
					}
					
					// capture again: 
					tempBuf = new ArrayList<Integer>();
					ri = runSingleCapture(samples4Cal, tempBuf);					
					if(ri != Enums.eStatus.SUCCESS)	{
						Util.infoMsg("\nCalibration failed.\n");
						return CommonDefs.RETURN_VALUE.EXCEPTION;
					}			
					//////// extract raw code from sampled buffer:
					sum = 0;
					for(int ii=0; ii<samples4Cal; ii++)	{
						sum = sum + tempBuf.get(ii).intValue();
					}					
					double adc_average = (sum / (double) samples4Cal);
					
					// The offset is twice the single-mode mean minus the average-mode mean. Means
					// of 5948 and 11800 give 11896 - 11800 = 96, which getTemperature then
					// subtracts from every raw code.
					double offset = 2*adc_single - adc_average;
					tempConvert.setOffsetAveADC(offset);
										
					Util.infoMsg("\nCalibration Done!\n");
					
					// Prints the two means and the offset in Debug1 and in every run mode declared
					// after it.
					if(CommonDefs.runMode.ordinal() >= GUIConfig.eRunningMode.Debug1.ordinal()) {
						Util.infoMsg("single mode ADC code: " + adc_single + " / ave. mode ADC code: " + adc_average + " / offset: " + offset + "\n");
					}
					
					// When this instance is flagged as the init command, the diagram switches to
					// the image of the current Temp Mode value, which is Average after a
					// successful run. The navigator is then told that initialization has finished.
					if(getIsInitCommand()) {						
						block_diagram_file = modeConfig.config_mode_diagrams.get(modeConfig.getParameterMap().get(modeConfig.strTempMode).getValue().toString());					
						myEval.getGlobalSettings().getNavigatorGUI().initCompleted();
					}
					return CommonDefs.RETURN_VALUE.NORMAL;		
					
				}				
			}			
			public ExecuteCommand() {
				command_name = GUICommonStrings.Feature_Command_Execute;
				command_callback = new ExecuteCallback();
			}	
		}		
		
		@Override
		public Object updateState(Object o)	{			
			// Returns null in every case. Once the board is initialized, it also resets the
			// diagram to the calibration image.
			if(!myEval.getBoard().isInited()) {	//board not init yet
				return null;
			}
			block_diagram_file = "Calibration.jpg";
			return null;	//no update required.
		}
		
		////////
		String help_msg = "HELP Message\n";
		
		/**
		 * HTML markup provides the red jumper names and the line breaks. The start text names the
		 * '_to_init' window built in the constructor.
		 */
		String start_msg = "<html>"
				+ "<p>Calibration must be done before any test can be performed.<br>"
				+ " Please follow below steps:<br>"
				+ "1. Remove <font color=\"red\">both JP1 and JP10</font> jumpers on the board;<br>"
				+ "2. Click 'Execute' button in 'Calibration_to_init' window to start calibration;<br></p>"
				+ "</html>";
		
		String end_msg = "<html>Calibration is done successfully.<br>"
				+ "Please put either JP1 or JP10 or both back on depending on the selected mode."
				+ "</html>";
		//////
		
		String strRoomTemp = "Room Temp";
		String strJUMPER1 = "JUMPER 1";
		String strJUMPER10 = "JUMPER 10";
		class SelectPort extends IFParameterDef {
			@Override
			public Object read_parameter(String cUnit) {					
				
				// Queries the UART configuration with a one-entry message named COM Port.
				ParameterMessage[] param_msgs = new ParameterMessage[1];
				ParameterMessage param_msg = new ParameterMessage("COM Port", new ValueMessage(value, value_options), new ValueMessage(null, null));
				param_msgs[0] = param_msg;
				
				Enums.eStatus es = myEval.getBoard().getMCUComm().getPCComms().get(Enums.ePCInterface.UART.toString()).GetConfig(param_msgs);
				// A status at or before FAILURE in the enum order returns null and keeps the old
				// value. Otherwise value and options are taken from the filled message.
				if(es.ordinal() <= Enums.eStatus.FAILURE.ordinal()) {
					return null;
				}			
				
				unit = cUnit;
				value = param_msgs[0].Data.getValue();
				value_options = param_msgs[0].Data.getValueOptions();
						
				return value;						
			}

			@Override
			public int write_parameter(Object cValue, String cUnit) {
				
				// The port must already be one of value_options. The stored value changes only
				// after SetConfig succeeds.
				if(Util.findObjectInArray(cValue, value_options) < 0)	{
					return CommonDefs.RETURN_VALUE.EXCEPTION;
				}	
				
				ParameterMessage[] param_msgs = new ParameterMessage[1];
				ParameterMessage param_msg = new ParameterMessage("COM Port", new ValueMessage(cValue, value_options), new ValueMessage(null, null));
				param_msgs[0] = param_msg;
				
				Enums.eStatus es = myEval.getBoard().getMCUComm().getPCComms().get(Enums.ePCInterface.UART.toString()).SetConfig(param_msgs);
				if(es.ordinal() <= Enums.eStatus.FAILURE.ordinal()) {
					return CommonDefs.RETURN_VALUE.EXCEPTION;
				}						
				
				value = cValue;
				return CommonDefs.RETURN_VALUE.NORMAL;			
			}	
					
			@Override public void regOKActionPerformed() {}
			@Override public void command_read_all() {}	
			
			public SelectPort(String name) {
				parameter_name= name;
				// findComPortNames returns the status, the default port and the port list in slots
				// 0, 1 and 2. A non-empty status text is shown to the user.
				Object[] ro = Util.findComPortNames();				
				value_options = (Object[]) ro[2];					
				value = ro[1];
				
				Enums.eStatus es = (Enums.eStatus) ro[0];
				String rs = (String) es.GetResult();	
				if(rs != null && !rs.isEmpty()) {
					Util.infoMsg(rs);
				}	
				
				unit_options = null;
				unit = null;
				type = Data_Type.RW;
				group = Data_Group.Public;
				isMonitorEnabled = false;
				isPlotEnabled = false;				
			}			
		}
		
		class BaudRate extends IFParameterDef {
			@Override
			public Object read_parameter(String cUnit) {		
				
				// Needs a board and a unit taken from eBaudRate. GetConfig receives the current
				// value and unit and returns the value and options, which replace the stored ones;
				// any failing step returns null.
				if(myEval.getBoard() != null) {
					if(Util.findStringInArray(cUnit, unit_options) >= 0)	{
												
						ParameterMessage[] param_msgs = new ParameterMessage[1];
						ParameterMessage param_msg = new ParameterMessage("BaudRate", new ValueMessage(value, value_options), new ValueMessage(cUnit, unit_options));
						param_msgs[0] = param_msg;
						
						Enums.eStatus es = myEval.getBoard().getMCUComm().getPCComms().get(Enums.ePCInterface.UART.toString()).GetConfig(param_msgs);
						if(es.ordinal() <= Enums.eStatus.FAILURE.ordinal()) {
							return null;
						}			
						
						unit = cUnit;
						value = param_msgs[0].Data.getValue();
						value_options = param_msgs[0].Data.getValueOptions();
								
						return value;					
					
					}
				}
				return null;				
			}

			@Override
			public int write_parameter(Object cValue, String cUnit) {
				
				// Only the unit is checked here, and the rate goes to SetConfig as given. Unit and
				// value are stored once the UART accepts them.
				if(Util.findStringInArray(cUnit, unit_options) < 0)	{
					return CommonDefs.RETURN_VALUE.EXCEPTION;
				}	
				
				ParameterMessage[] param_msgs = new ParameterMessage[1];
				ParameterMessage param_msg = new ParameterMessage("BaudRate", new ValueMessage(cValue, value_options), new ValueMessage(cUnit, unit_options));
				param_msgs[0] = param_msg;
				
				Enums.eStatus es = myEval.getBoard().getMCUComm().getPCComms().get(Enums.ePCInterface.UART.toString()).SetConfig(param_msgs);
				if(es.ordinal() <= Enums.eStatus.FAILURE.ordinal()) {
					return CommonDefs.RETURN_VALUE.EXCEPTION;
				}						
				
				unit = cUnit;
				value = cValue;
				return CommonDefs.RETURN_VALUE.NORMAL;

			}	
					
			@Override public void regOKActionPerformed() {}
			@Override public void command_read_all() {}	
			
			public BaudRate(String name) {
				parameter_name= name;
				
				unit_options = Enums.eBaudRate.toStringArray();
				unit = Enums.eBaudRate.bps.toString();	
				// The only rate offered is 115200, in bps.
				value_options = new Integer[] {115200};
				value = value_options[0];
				type = Data_Type.RW;
				group = Data_Group.Public;
				isMonitorEnabled = false;
				isPlotEnabled = false;
     		}			
		}
		
		class RoomTemp extends IFParameterDef {

			@Override
			public Object read_parameter(String cUnit) {		
				// A request in the stored unit returns the value unchanged; otherwise the value is
				// converted. For example, 77 stored in F and read as deg_C gives (77 - 32) * 5 / 9
				// = 25. Any requested unit other than deg_C gets the C-to-F formula.
				if (cUnit.equals(unit)) {
					return value;
				}
				
				if (cUnit.equals(CommonDefs.eUnitTemp.deg_C.toString())) {
					return ((((double) value) - 32) * 5) / 9;
				} else {
					return (((double) value) * 9) / 5 + 32;
				}
				
			}

			@Override
			public int write_parameter(Object cValue, String cUnit) {
				// Accepts only a Double together with a known unit. The value is stored in that
				// unit with no conversion.
				int id = Util.findStringInArray(cUnit, unit_options);
				if(id >= 0 && cValue instanceof Double)	{
					
					unit = cUnit;
					value = cValue;
					
					return CommonDefs.RETURN_VALUE.NORMAL;
				}
				else {
					return CommonDefs.RETURN_VALUE.EXCEPTION;
				}
				
			}
			
			@Override public void regOKActionPerformed() {}	
			@Override public void command_read_all() {}
			
			@Override
			public Object unitActionPerformed(Object oUnit)	{
				// Converts the stored value only when the unit changes to C or F. An unchanged
				// unit, another unit or a non-String argument returns null.
				if(oUnit instanceof String )	{
					String cUnit = (String) oUnit;
					if(!cUnit.equals(unit))	{
						if(cUnit.equals(CommonDefs.eUnitTemp.deg_C.toString())) {
							unit = cUnit;
							value = ((((double)value - 32)*5)/9);
							return value;
						}else if(cUnit.equals(CommonDefs.eUnitTemp.deg_F.toString())) {
							unit = cUnit;
							value = (32 + ((double)value*9)/5);	
							return value;
						}
					}
				}			
				return null;
			}			
			
			public RoomTemp(String name) {
				parameter_name= name;
				value = -1.;
				value_options = null;						
				unit_options = CommonDefs.eUnitTemp.toStringArray();
				unit = unit_options[0];
				type = Data_Type.RW;
				group = Data_Group.Public;
				isMonitorEnabled = false;
				isPlotEnabled = false;					
			}	
		}
		
		class JUMPER1 extends IFParameterDef {

			@Override
			public Object read_parameter(String unit) {				
				// Read and write do nothing and report NORMAL, leaving the fixed instruction text
				// as the value.
				return CommonDefs.RETURN_VALUE.NORMAL;
			}

			@Override
			public int write_parameter(Object value, String unit) {
				return CommonDefs.RETURN_VALUE.NORMAL;
			}
			
			@Override public void regOKActionPerformed() {}	
			@Override public void command_read_all() {}
			
			public JUMPER1(String name) {
				parameter_name= name;
				value = "MUST be removed!";
				value_options = new String[]{"MUST be removed!"};
				unit_options = null;
				type = Data_Type.RO;
				group = Data_Group.Public;
				isMonitorEnabled = false;
				isPlotEnabled = false;					
			}				
		}
		
		class JUMPER10 extends IFParameterDef {

			@Override
			public Object read_parameter(String unit) {	
				return CommonDefs.RETURN_VALUE.NORMAL;
			}

			@Override
			public int write_parameter(Object value, String unit) {
				return CommonDefs.RETURN_VALUE.NORMAL;
			}
			
			@Override public void regOKActionPerformed() {}	
			@Override public void command_read_all() {}
			
			public JUMPER10(String name) {
				parameter_name= name;
				value = "MUST be removed!";
				value_options = new String[]{"MUST be removed!"};
				unit_options = null;
				type = Data_Type.RO;
				group = Data_Group.Public;
				isMonitorEnabled = false;
				isPlotEnabled = false;					
			}				
		}
		
		int channelNumber = -1;
		public void setChannelNumber(int id) {
			channelNumber = id;
		}
	
		public Calibration(String name) {
			super(name);
			
			// The parameter map holds only the two jumper notices, and the only command is
			// Execute.
			feature_type = Data_Type.RO;
			feature_group = Data_Group.Public;
			isMonitorSupported = false;

			//all parameters are sorted in the order they should be listed for GUI:
			parameter_map =  new HashMap<String, IFParameterDef>() {{
				put(strJUMPER1, new JUMPER1(strJUMPER1));
				put(strJUMPER10, new JUMPER10(strJUMPER10));		
			}};	
			
			command_list = new ArrayList<String>();
			command_list.add(GUICommonStrings.Feature_Command_Execute);
			
			commandCallback_map = new HashMap<String, Command>();
			commandCallback_map.put(GUICommonStrings.Feature_Command_Execute, executeCommand);	
			
			setIsGridPosAvailable(true);
			// Uses a one-row, five-column grid with the jumpers in columns 1 and 2.
			setGridDimension(1, 5);								
			parameter_map.get(strJUMPER1).setGridPosition(0, 1);
			parameter_map.get(strJUMPER10).setGridPosition(0, 2);
			
			// Help, start and end texts are passed to the base feature.
			setHelpMsg(help_msg);
			setStartMsg(start_msg);
			setEndMsg(end_msg);
		}
	}
	
	public class ConfigureCOMPort extends IFFeatureDef {		
						
			ReadCommand readCommand = new ReadCommand();
			class ReadCommand extends Command{
				class ReadCallback implements CommandCallback{
					@Override
					public Object runCallback(Object obj) {						
						Object o = readRunCallback(obj);
						// Runs the shared read, then refreshes the diagram panel unless a GUI
						// update is in progress.
						if(myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null && !currentFeature.getIsOnGUIUpdate()) {
							myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();
						}
						return o;
					}				
				}
				
				public ReadCommand() {
					command_name = GUICommonStrings.Feature_Command_Read;
					command_callback = new ReadCallback();
				}
			}
			
			WriteCommand writeCommand = new WriteCommand();
			class WriteCommand extends Command{
				class WriteCallback implements CommandCallback{
					@Override
					public Object runCallback(Object obj) {
						return writeRunCallback(obj);
					}				
				}
				
				public WriteCommand() {
					command_name = GUICommonStrings.Feature_Command_Write;
					command_callback = new WriteCallback();
				}
			}
						
			class SelectPort extends IFParameterDef {
				@Override
				public Object read_parameter(String cUnit) {		
					
					// Rescans the COM ports on every read for the option list. The value is then
					// taken from the UART setting when that can be read.
					Object[] ro = Util.findComPortNames();
					value_options = (Object[]) ro[2];
					value = ro[1];
					if(myEval.getBoard() != null) {
						ParameterMessage[] param_msgs = new ParameterMessage[1];
						param_msgs[0] = new ParameterMessage("COM Port", new ValueMessage(value, value_options), new ValueMessage(null, null));
						Enums.eStatus cs = myEval.getBoard().getMCUComm().getPCComms().get(Enums.ePCInterface.UART.toString()).GetConfig(param_msgs);
						// A status after FAILURE means the UART setting becomes the value;
						// otherwise the scanned default stays. In both cases the scan status text
						// is shown afterwards.
						if(cs.ordinal() > Enums.eStatus.FAILURE.ordinal()) {
							value = param_msgs[0].Data.getValue();
						}
					}
					
					Enums.eStatus es = (Enums.eStatus) ro[0];
					String rs = (String) es.GetResult();	
					if(rs != null && !rs.isEmpty()) {
						Util.infoMsg(rs);
					}	
					
					return value;
				}

				@Override
				public int write_parameter(Object cValue, String cUnit) {
					
					// The port must be one of the options from the last scan. The stored value
					// changes only once SetConfig succeeds.
					if(Util.findObjectInArray(cValue, value_options) < 0)	{
						return CommonDefs.RETURN_VALUE.EXCEPTION;
					}	
					
					ParameterMessage[] param_msgs = new ParameterMessage[1];
					ParameterMessage param_msg = new ParameterMessage("COM Port", new ValueMessage(cValue, value_options), new ValueMessage(null, null));
					param_msgs[0] = param_msg;
					
					Enums.eStatus es = myEval.getBoard().getMCUComm().getPCComms().get(Enums.ePCInterface.UART.toString()).SetConfig(param_msgs);
					if(es.ordinal() <= Enums.eStatus.FAILURE.ordinal()) {
						return CommonDefs.RETURN_VALUE.EXCEPTION;
					}						
					
					value = cValue;
					return CommonDefs.RETURN_VALUE.NORMAL;			
				}	
						
				@Override public void regOKActionPerformed() {}
				@Override public void command_read_all() {}	
				
				public SelectPort(String name) {
					parameter_name= name;
					Object[] ro = Util.findComPortNames();				
					value_options = (Object[]) ro[2];					
					value = ro[1];
					
					Enums.eStatus es = (Enums.eStatus) ro[0];
					String rs = (String) es.GetResult();	
					if(rs != null && !rs.isEmpty()) {
						Util.infoMsg(rs);
					}	
					
					unit_options = null;
					unit = null;
					type = Data_Type.RW;
					group = Data_Group.Public;
					isMonitorEnabled = false;
					isPlotEnabled = false;				
				}			
			}
			
			class BaudRate extends IFParameterDef {
				@Override
				public Object read_parameter(String cUnit) {		
					
					if(myEval.getBoard() != null) {
						// The unit must be an eBaudRate name. The UART then supplies the value and
						// options that replace the stored ones.
						if(Util.findStringInArray(cUnit, unit_options) >= 0)	{
													
							ParameterMessage[] param_msgs = new ParameterMessage[1];
							ParameterMessage param_msg = new ParameterMessage("BaudRate", new ValueMessage(value, value_options), new ValueMessage(cUnit, unit_options));
							param_msgs[0] = param_msg;
							
							Enums.eStatus es = myEval.getBoard().getMCUComm().getPCComms().get(Enums.ePCInterface.UART.toString()).GetConfig(param_msgs);
							if(es.ordinal() <= Enums.eStatus.FAILURE.ordinal()) {
								return null;
							}			
							
							unit = cUnit;
							value = param_msgs[0].Data.getValue();
							value_options = param_msgs[0].Data.getValueOptions();
									
							return value;					
						
						}
					}
					return null;				
				}

				@Override
				public int write_parameter(Object cValue, String cUnit) {
					
					// Only the unit is validated before the rate is passed to SetConfig.
					if(Util.findStringInArray(cUnit, unit_options) < 0)	{
						return CommonDefs.RETURN_VALUE.EXCEPTION;
					}	
					
					ParameterMessage[] param_msgs = new ParameterMessage[1];
					ParameterMessage param_msg = new ParameterMessage("BaudRate", new ValueMessage(cValue, value_options), new ValueMessage(cUnit, unit_options));
					param_msgs[0] = param_msg;
					
					Enums.eStatus es = myEval.getBoard().getMCUComm().getPCComms().get(Enums.ePCInterface.UART.toString()).SetConfig(param_msgs);
					if(es.ordinal() <= Enums.eStatus.FAILURE.ordinal()) {
						return CommonDefs.RETURN_VALUE.EXCEPTION;
					}						
					
					unit = cUnit;
					value = cValue;
					return CommonDefs.RETURN_VALUE.NORMAL;

				}	
						
				@Override public void regOKActionPerformed() {}
				@Override public void command_read_all() {}	
				
				public BaudRate(String name) {
					parameter_name= name;
					
					unit_options = Enums.eBaudRate.toStringArray();
					unit = Enums.eBaudRate.bps.toString();	
					value_options = new Integer[] {115200};
					value = value_options[0];
					type = Data_Type.RW;
					group = Data_Group.Public;
					isMonitorEnabled = false;
					isPlotEnabled = false;
	     		}			
			}		
			
			/////////////
			String strSelectPort = "Select Port";
			String strBaudRate = "Baud Rate";
			
			int channelNumber = -1;
			public void setChannelNumber(int id) {
				channelNumber = id;
			}
			
			public ConfigureCOMPort(String name) {
				super(name);
				
				feature_type = Data_Type.RO;
				feature_group = Data_Group.Public;
				isMonitorSupported = false;

				//all parameters are sorted in the order they should be listed for GUI:
				parameter_map =  new HashMap<String, IFParameterDef>() {{
					put(strSelectPort, new SelectPort(strSelectPort));
					put(strBaudRate, new BaudRate(strBaudRate));	
				}};	
				
				command_list = new ArrayList<String>();
				command_list.add(GUICommonStrings.Feature_Command_Read);
				command_list.add(GUICommonStrings.Feature_Command_Write);		
				
				commandCallback_map = new HashMap<String, Command>();
				commandCallback_map.put(GUICommonStrings.Feature_Command_Read, readCommand);
				commandCallback_map.put(GUICommonStrings.Feature_Command_Write, writeCommand);	
				// Places the port in column 0 and the baud rate in column 1.
				setIsGridPosAvailable(true);
				setGridDimension(1, 2);								
				parameter_map.get(strSelectPort).setGridPosition(0, 0);
				parameter_map.get(strBaudRate).setGridPosition(0, 1);
			}
	}
	
	public class SWInfo extends IFFeatureDef {		
		
		/////// Read SW info. like FW version/Built Date from MCU:
					
		ReadCommand readCommand = new ReadCommand();
		class ReadCommand extends Command{
			class ReadCallback implements CommandCallback{
				@Override
				public Object runCallback(Object obj) {										
					
					String FWVer = null;	
					
					// Read FW version from board: 
					ISL73141TempSensorMCUComm va41620_comm = (ISL73141TempSensorMCUComm) myEval.getBoard().getMCUComm();
					// Sends GetFWVersion over the UART. Only exact SUCCESS continues; every other
					// status returns EXCEPTION.
					Enums.eStatus es = va41620_comm.getPCComms().get(Enums.ePCInterface.UART.toString()).Command("GetFWVersion", null, null, null);
					if(es == Enums.eStatus.SUCCESS) {
						
						FWVer = (String) es.GetResult();		
						if(FWVer != null) {
						
							// The reply is split at the first dash only, so 'A-B-C' gives version
							// 'A' and built time 'B-C'. Without a dash only the version is
							// updated, and the built time keeps its old text.
							String[] ss = FWVer.split("-", 2);	//split into FW version/date
							
							if(ss != null && ss.length > 0) {
								parameter_map.get(strFWVersion).setValue(ss[0]);						// update FW version
							}
							if(ss != null && ss.length > 1) {
								parameter_map.get(strFWBuiltTime).setValue(ss[1]);				// update FW built time
							}
										
							// The panel is redrawn unless a GUI update is in progress. The return
							// value is the raw reply string, not a status code.
							if(currentFeature.getMyPanel() != null && !currentFeature.getIsOnGUIUpdate() ) {
								currentFeature.getMyPanel().updateView(false);
								currentFeature.getMyPanel().validate();
								currentFeature.getMyPanel().repaint();
							}
							
						}
						return FWVer;
						
					}else {
						return CommonDefs.RETURN_VALUE.EXCEPTION;
					}	
										
				}				
			}
			
			public ReadCommand() {
				command_name = GUICommonStrings.Feature_Command_Read;
				command_callback = new ReadCallback();
			}
		}
					
		class FWVersion extends IFParameterDef {
			@Override
			public Object read_parameter(String cUnit) {					
				return value;
			}

			@Override
			public int write_parameter(Object cValue, String cUnit) {
				// Writes are always refused, so the value changes only through the read command's
				// setValue.
				return CommonDefs.RETURN_VALUE.EXCEPTION;			
			}	
					
			@Override public void regOKActionPerformed() {}
			@Override public void command_read_all() {}	
			
			public FWVersion(String name) {
				parameter_name= name;
								
				value = "";
				value_options =  null;
				unit_options = null;
				unit = null;
				type = Data_Type.RO;
				group = Data_Group.Public;
				isMonitorEnabled = false;
				isPlotEnabled = false;				
			}			
		}
		
		class FWBuiltTime extends IFParameterDef {
			@Override
			public Object read_parameter(String cUnit) {	
				return value;				
			}

			@Override
			public int write_parameter(Object cValue, String cUnit) {	
				// Also read-only: only the read command fills this parameter.
				return CommonDefs.RETURN_VALUE.EXCEPTION;
			}	
					
			@Override public void regOKActionPerformed() {}
			@Override public void command_read_all() {}	
			
			public FWBuiltTime(String name) {
				parameter_name= name;
				unit_options = null;
				unit = null;	
				value_options = null;
				value = "";
				type = Data_Type.RO;
				group = Data_Group.Public;
				isMonitorEnabled = false;
				isPlotEnabled = false;
 		}			
		}		
		
		/////////////
		String strFWVersion = "FW Version";
		String strFWBuiltTime = "FW Built Time";
		
		int channelNumber = -1;
		public void setChannelNumber(int id) {
			channelNumber = id;
		}
		
		public SWInfo(String name) {
			super(name);
			
			feature_type = Data_Type.RO;
			feature_group = Data_Group.Public;
			isMonitorSupported = false;

			//all parameters are sorted in the order they should be listed for GUI:
			parameter_map =  new HashMap<String, IFParameterDef>() {{
				put(strFWVersion, new FWVersion(strFWVersion));
				put(strFWBuiltTime, new FWBuiltTime(strFWBuiltTime));	
			}};	
			
			command_list = new ArrayList<String>();
			command_list.add(GUICommonStrings.Feature_Command_Read);	
			
			commandCallback_map = new HashMap<String, Command>();
			commandCallback_map.put(GUICommonStrings.Feature_Command_Read, readCommand);
			
			setIsGridPosAvailable(true);
			setGridDimension(1, 2);								
			// Places the version in column 0 and the build time in column 1.
			parameter_map.get(strFWVersion).setGridPosition(0, 0);
			parameter_map.get(strFWBuiltTime).setGridPosition(0, 1);
			
		}
	}
	
	public class FWUpdate extends IFFeatureDef {		
		
		/**
		 * Set by the Select File command and read by Update FW. It stays null until a file is
		 * chosen, and a null result from the chooser sets it back to null.
		 */
		File bin_file = null;							//FW binary file		
		final String STR_FWUPDATE_READ = "Read FW Ver"; //read FW version button
		final String STR_FWUPDATE_UPDATE = "Update FW"; //update FW button
		final String STR_FWUPDATE_FILE = "Select File";	//select FW file button
		
		ReadCommand readCommand = new ReadCommand();
		class ReadCommand extends Command{
			class ReadCallback implements CommandCallback{
				@Override
				public Object runCallback(Object obj) {										
					
					ISL73141TempSensorMCUComm va41620_comm = (ISL73141TempSensorMCUComm) myEval.getBoard().getMCUComm();
					String FWVer = null;										
					// Unlike the info feature, the whole reply is stored as the version without
					// splitting. A null reply shows an error but still returns NORMAL.
					Enums.eStatus es = va41620_comm.getPCComms().get(Enums.ePCInterface.UART.toString()).Command("GetFWVersion", null, null, null);
					if(es == Enums.eStatus.SUCCESS) {
						FWVer = (String) es.GetResult();		
						if(FWVer != null) {
							parameter_map.get(strFWVersion).setValue((String) es.GetResult());						// update FW version					
							if(currentFeature.getMyPanel() != null && !currentFeature.getIsOnGUIUpdate() ) {
								currentFeature.getMyPanel().updateView(false);
								currentFeature.getMyPanel().validate();
								currentFeature.getMyPanel().repaint();
							}			
						}else {
							Util.errMsg("Failed in reading FW version!");
						}
						return CommonDefs.RETURN_VALUE.NORMAL;					
					}else {
						return CommonDefs.RETURN_VALUE.EXCEPTION;
					}										
				}				
			}			
			public ReadCommand() {
				command_name = STR_FWUPDATE_READ;
				command_callback = new ReadCallback();
			}
		}
		
		FileCommand fileCommand = new FileCommand();
		class FileCommand extends Command{
			class FileCallback implements CommandCallback{
				@Override
				public Object runCallback(Object obj) {	
					
					// used file selection: for quick loading, and set file name to GUI:
					bin_file = Files.SelectFile(null, true, null, new FileNameExtensionFilter(String.format("%s (*%s)", ".bin File", ".bin"), "BIN"));
					if(bin_file == null) {
						return CommonDefs.RETURN_VALUE.EXCEPTION;
					}
					String fName = bin_file.getAbsolutePath();
					parameter_map.get(strFileName).setValue(fName);
					if(currentFeature.getMyPanel() != null && !currentFeature.getIsOnGUIUpdate() ) {
						currentFeature.getMyPanel().updateView(false);
						currentFeature.getMyPanel().validate();
						currentFeature.getMyPanel().repaint();
					}				
					
					return CommonDefs.RETURN_VALUE.NORMAL;
				}				
			}			
			public FileCommand() {
				command_name = STR_FWUPDATE_FILE;
				command_callback = new FileCallback();
			}
		}		
		
		UpdateCommand updateCommand = new UpdateCommand();
		class UpdateCommand extends Command{
			class UpdateCallback implements CommandCallback{
				@Override
				public Object runCallback(Object obj) {	
					
					// A file must be chosen first; without one a warning dialog appears and
					// nothing is sent.
					if(bin_file == null) {
						JOptionPane.showMessageDialog(null, "No FW image selected. Please select file first!", "Warning Message", JOptionPane.WARNING_MESSAGE);
						return CommonDefs.RETURN_VALUE.EXCEPTION;
					}
					
					ISL73141TempSensorMCUComm va41620_comm = (ISL73141TempSensorMCUComm) myEval.getBoard().getMCUComm();
					eStatusSend:
					{
					}
					// Sends UpdateFirmware with the file as the BinFile parameter. On SUCCESS it
					// waits 2000 ms before asking for the version again.
					Enums.eStatus status = va41620_comm.getPCComms().get(Enums.ePCInterface.UART.toString()).Command("UpdateFirmware", null, new ParameterMessage[] {new ParameterMessage("BinFile", new ValueMessage(bin_file, null), null)}, null);
					if(status == Enums.eStatus.SUCCESS) {
						Util.sleep(2000);
						
						String FWVer = null;										
						Enums.eStatus es = va41620_comm.getPCComms().get(Enums.ePCInterface.UART.toString()).Command("GetFWVersion", null, null, null);
						// If the version query fails after a successful update, the method returns
						// EXCEPTION without a dialog. A null version shows an error but still
						// reports completion.
						if(es == Enums.eStatus.SUCCESS) {
							FWVer = (String) es.GetResult();		
							if(FWVer != null) {
								parameter_map.get(strFWVersion).setValue(FWVer);						// update FW version					
								if(currentFeature.getMyPanel() != null && !currentFeature.getIsOnGUIUpdate() ) {
									currentFeature.getMyPanel().updateView(false);
									currentFeature.getMyPanel().validate();
									currentFeature.getMyPanel().repaint();
								}
							}else {
								Util.errMsg("Failed in reading FW version!");
							}
							JOptionPane.showMessageDialog(null, "FW update completed! Please close GUI and reopen it.", "Warning Message", JOptionPane.WARNING_MESSAGE);
							return CommonDefs.RETURN_VALUE.NORMAL;					
						}else {
							return CommonDefs.RETURN_VALUE.EXCEPTION;
						}
						
					}else	{	
						// Any status other than SUCCESS from the update shows the failure dialog.
						JOptionPane.showMessageDialog(null, "FW update failed! Please close GUI and reopen it.", "Warning Message", JOptionPane.WARNING_MESSAGE);
						return CommonDefs.RETURN_VALUE.EXCEPTION;
					}
					
				}				
			}			
			public UpdateCommand() {
				command_name = STR_FWUPDATE_UPDATE;
				command_callback = new UpdateCallback();
			}
		}
		
		class FileName extends IFParameterDef {			
			@Override
			public Object read_parameter(String cUnit) {					
				return value;
			}

			@Override
			public int write_parameter(Object cValue, String cUnit) {
				// Only the Select File command sets the file name; direct writes are refused.
				return CommonDefs.RETURN_VALUE.EXCEPTION;			
			}	
					
			@Override public void regOKActionPerformed() {}
			@Override public void command_read_all() {}	
			
			public FileName(String name) {
				parameter_name= name;
				
				value = "";
				value_options =  null;
				type = Data_Type.RO;
				group = Data_Group.Public;
				isMonitorEnabled = false;
				isPlotEnabled = false;				
			}			
		}
		
		class FWVersion extends IFParameterDef {
			@Override
			public Object read_parameter(String cUnit) {					
				return value;
			}

			@Override
			public int write_parameter(Object cValue, String cUnit) {
				return CommonDefs.RETURN_VALUE.EXCEPTION;			
			}	
					
			@Override public void regOKActionPerformed() {}
			@Override public void command_read_all() {}	
			
			public FWVersion(String name) {
				parameter_name= name;
				
				value = "";
				value_options =  null;
				type = Data_Type.RO;
				group = Data_Group.Public;
				isMonitorEnabled = false;
				isPlotEnabled = false;				
			}			
		}		
		/////////////
		String strFileName = "File Name";
		String strFWVersion = "FW Version";
		
		public FWUpdate(String name) {
			super(name);
			
			feature_type = Data_Type.RO;
			feature_group = Data_Group.Public;
			isMonitorSupported = false;

			//all parameters are sorted in the order they should be listed for GUI:
			parameter_map =  new HashMap<String, IFParameterDef>() {{
				put(strFileName, new FileName(strFileName));
				put(strFWVersion, new FWVersion(strFWVersion));
			}};
			
			// Commands use this feature's own button names rather than the shared Read and Write
			// strings. Each name is mapped to its command object below.
			command_list = new ArrayList<String>();
			command_list.add(STR_FWUPDATE_READ);	
			command_list.add(STR_FWUPDATE_UPDATE);
			command_list.add(STR_FWUPDATE_FILE);
			
			commandCallback_map = new HashMap<String, Command>();
			commandCallback_map.put(STR_FWUPDATE_READ, readCommand);
			commandCallback_map.put(STR_FWUPDATE_FILE, fileCommand);
			commandCallback_map.put(STR_FWUPDATE_UPDATE, updateCommand);
			
			setIsGridPosAvailable(true);
			setGridDimension(1, 2);								
			parameter_map.get(strFileName).setGridPosition(0, 0);
			parameter_map.get(strFWVersion).setGridPosition(0, 1);
		}
	}
	
	public ISL73141TempSensorFeatureCtrlIF(ISL73141TempSensorEval cEval) {
		// Must be set first, because the pin control is fetched from it on the next line.
		myEval = cEval;
		
		myPinCtrl = (ISL73141TempSensorPinCtrlIF) myEval.getPinControlIF();
		
		//Initialization:
		Feature_Map = new HashMap<String, IFFeatureDef>(){{			
			// Each feature is created as an inner instance under its GUI name. The property block
			// below reads this map, so the map has to be filled first.
			put(GUICommonStrings.ISL73141TempSensor_Mode_Config, new TempSensorModeConfig(GUICommonStrings.ISL73141TempSensor_Mode_Config));
			put(GUICommonStrings.ISL73141TempSensor_Heater_Select, new HeaterVolSelection(GUICommonStrings.ISL73141TempSensor_Heater_Select));
			put(GUICommonStrings.ISL73141TempSensor_Calibration, new Calibration(GUICommonStrings.ISL73141TempSensor_Calibration));
			put(GUICommonStrings.ISL73141TempSensor_SelectPort, new ConfigureCOMPort(GUICommonStrings.ISL73141TempSensor_SelectPort));
			put(GUICommonStrings.ISL73141TempSensor_SWInfo, new SWInfo(GUICommonStrings.ISL73141TempSensor_SWInfo));
			put(GUICommonStrings.Vorago_FW_Update, new FWUpdate(GUICommonStrings.Vorago_FW_Update));
		}};
		
		ISL73141TempSensorFeatureProperties = new FeatureProperties(){{
			//generate GUI for launching visualizing features:
			setFeatureNames(new String[] {		                          
	                GUICommonStrings.ISL73141TempSensor_Mode_Config,
	                GUICommonStrings.ISL73141TempSensor_Heater_Select
	        });			
			
			//generate GUI for none-visualizing features:
			setCommandNames(new String[] { 
					GUICommonStrings.ISL73141TempSensor_Calibration,		      
					GUICommonStrings.ISL73141TempSensor_SelectPort,
					GUICommonStrings.ISL73141TempSensor_SWInfo,
					GUICommonStrings.Vorago_FW_Update
			});
			
			// The start-up calibration is a separate instance whose name adds '_to_init', the
			// window named in the start text. The next line sets the init flag on the calibration
			// held in Feature_Map.
			setInitFeature(new Calibration(GUICommonStrings.ISL73141TempSensor_Calibration+ "_to_init"));
			Feature_Map.get(GUICommonStrings.ISL73141TempSensor_Calibration).setIsInitCommand(true);
			
			setIsFeatureGridPosAvailable(false);
			setIsCommandGridPosAvailable(false);
		}};		
		
		// Places mode config in column 0 and heater select in column 1.
		Feature_Map.get(GUICommonStrings.ISL73141TempSensor_Mode_Config).setGridPosition(0, 0);
		Feature_Map.get(GUICommonStrings.ISL73141TempSensor_Heater_Select).setGridPosition(0, 1);
		
		updateLicCode();/////// add customer license check if any
	}
}
