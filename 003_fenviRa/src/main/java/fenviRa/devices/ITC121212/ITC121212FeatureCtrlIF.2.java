package fenviRa.devices.ITC121212;

import PeldaLor.Common.Files;
import PeldaLor.Message.ParameterMessage;
import fenviRa.Util;
import fenviRa.devices.Command;
import fenviRa.devices.IFFeatureControl;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ITC121212FeatureCtrlIF implements IFFeatureControl {
	ITC121212Eval myEval;
	
	/**
	 * Builds one CSV row per element, with a running total of errors across rounds. It then logs
	 * the text or offers it for saving as a file.
	 */
	public static boolean SaveNonTTModeTestElements(ArrayList<TestElement> elements, boolean just_report) {
		String text = "TestMode,Round #,DUT #,Start,End,RefPattern,ErrorCount,AccumulatedErrorCount\n";
		if (null != elements  &&  0 != elements.size()) {
			int round = 0;
			int accumulated_err = 0;
			for(TestElement element : elements) {
				text += element.getTestMode() + ",";
				text += Integer.toString(++round) + ",";
				text += Byte.toString (element.getDUTNum()) + ",";
				text += element.getTSStart() + ",";
				text += element.getTSStop() + ",";
				text += "0x"+Integer.toString(element.getRefPattern(),16) + ",";
				text += Integer.toString(element.getErrCount()) + ",";
				byte[] errLocs = element.getErrLocs();
				// one register name and value pair per register that had a bit error
				for(int jj=0; jj<element.getErrLocCnt(); jj++) {
					// loc is a zero-based register index, so it picks the matching entry in the
					// NVM register values, while the printed name is one-based (index 0 is NVM1).
					final int loc = errLocs[jj];
					text += "NVM" + Integer.toString(1+loc) + ",";
					text += "0x" +Integer.toString(element.getNVMRegValues()[loc], 16) + ",";
				}
				accumulated_err += element.getErrCount();
				// Rows with faulty registers carry extra name and value pairs before this column,
				// so row widths vary. The last row gets no trailing newline.
				text += Integer.toString(accumulated_err) + (round < elements.size() ? "\n" : "");
			}
		}
		// Reporting only logs the text and always returns false, so callers never treat it as a
		// save.
		if (just_report) {
			Util.dbgMsg("\n\n" + text +"\n\n");
			return false;
		}
		// With no elements there is nothing to write, and only a header is built, so no file is
		// offered.
		if (null == elements  ||  elements.isEmpty()) {
			return false;
		}
		// The default name is the mode followed by the start timestamp. Slashes, colons and spaces
		// become underscores, so "a/b c:d" turns into "a_b_c_d". A null timestamp is appended as
		// "null".
		String defaultFileName = elements.get(0).getTestMode()+elements.get(0).getTSStart();
		defaultFileName = defaultFileName.replace("/", "_");
		defaultFileName = defaultFileName.replace(":", "_");
		defaultFileName = defaultFileName.replace(" ", "_");
		// True only when the file was written; the save command clears the elements only on true.
		return Files.WriteFile(true, new FileNameExtensionFilter("CSV file (.csv)", "csv"), defaultFileName, ".csv", false, text);
	}

	/**
	 * Layout is the before tables, then one row per element, then the after tables, each section
	 * starting on a blank line.
	 */
	public boolean SaveTTModeTestElements(ArrayList<TestElement> elements, boolean just_report) {
		String text = "";
		
		String[] irefValsBefore = null, irefValsAfter = null, icellValsBefore= null, icellValsAfter = null;
		
		if (null != elements  &&  0 != elements.size()) {
			
			int round = 0;
			
			// The before tables come from the first element and the after tables from the last
			// element, so they bracket the whole run.
			irefValsBefore = elements.get(0).getIRefBefore();
			icellValsBefore= elements.get(0).getICellBefore();
			
			// An array of any other length, or null, is skipped without notice, so its table is
			// missing from the output.
			if (null != irefValsBefore  &&  256 == irefValsBefore.length) {
				
				text += "\nrow, byte, bit, IRef Before Val\n";
			    for (int row =0; row < 4;row++) {
			        for (int bytePos = 0; bytePos < 8; bytePos++) {
			            for (int bitPos = 0; bitPos < 8; bitPos++) {
			                // Flattens row, byte and bit into one index with 64 cells per row and
			                // 8 per byte; for example row 2, byte 3, bit 5 gives 128+24+5 = 157.
			                // Four rows of 64 cells fill indices 0 to 255, which is why only
			                // arrays of exactly 256 entries are printed.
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
				// Expects at least three bank counts; a null or shorter array throws here.
				text += Integer.toString(element.getBankErrCounts()[0]) + ",";
				text += Integer.toString(element.getBankErrCounts()[1]) + ",";
				text += Integer.toString(element.getBankErrCounts()[2]) + (round < elements.size() ? "\n" : "");
			}
			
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
	 * Logs the per-round bank error counts only; no file is written. With no elements only blank
	 * lines are logged.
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
	 * Logs the before tables of one element; a null element logs blank lines only.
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
	 * Logs the after tables of one element; a null element logs blank lines only.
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
		/**
		 * Boxed, but the constructor always sets it, so getRefPattern does not unbox a null.
		 */
		Integer refPattern = null;
		String tsStart = null, tsStop  = null;
		int errCount = 0;
		int[] bankErrCount = null;
		
		// indices of the registers in which GetErrorCount() found at least one bit error
		byte[] errLocs = new byte[16];
		byte errLocIdx = 0;

		byte DUTNum = -1;
		String bankTTMode = "";

		/**
		 * Clears measurement data only. The mode, reference pattern, DUT number, bank selection
		 * and cell timestamps are kept.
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
			// Marks every location as unused so stale indices cannot be read after errLocIdx is
			// reset.
			Arrays.fill(errLocs, (byte)-1);
			errLocIdx = 0;
		}
		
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
		 * Names other than the three test modes, including NA, are ignored, so the previous mode
		 * stays. A null name throws.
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
		 * Requests all 16 registers before reading any value. NVM_DATA1 goes to index 0 and
		 * NVM_DATA16 to index 15. A missing name, or a value that is not an Integer, throws.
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
		 * Counts every bit among the low bit_width bits where a register differs from ref_pattern,
		 * and records each faulty register index once. For example, ref 0x5555 against 0x5554 with
		 * width 16 gives 1 error and errLocs[0] = that register's index. Bits above bit_width are
		 * ignored. The errCount field is not updated here; the caller must store the result.
		 */
		public int GetErrorCount(int ref_pattern, int[] reg_values, int bit_width) {
			int err_count = 0, mask = 0;
			Arrays.fill(errLocs, (byte)-1);
			errLocIdx = 0;
			for(byte ii=0; ii<reg_values.length; ii++){
				boolean errFound = false;
				for(int bit=0; bit<bit_width; bit++){
					 // Java uses only the low five bits of an int shift count, so widths above 32
					 // revisit bits already compared.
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
	
	public class NonTTModeTest extends IFFeatureDef {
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

		StartReadOnlyCommand startReadOnlyCommand = new StartReadOnlyCommand();

		StartWriteThenReadCommand startWriteThenReadCommand = new StartWriteThenReadCommand();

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
					// A running test is detected by its button showing the Stop label; saving is
					// refused then and obj is returned unchanged.
					if (startReadOnlyCommand.getWidgetText().contains(STR_Read_Only_Stop)
					 || startWriteThenReadCommand.getWidgetText().contains(STR_Write_Then_Read_Stop)
					 ) {
						return obj; // only save when no test is running
					}
					boolean success = SaveNonTTModeTestElements(testElements, false);
					if (!success) return obj;
					// Results are dropped only after a successful write, so a cancelled or failed
					// save keeps them for another attempt.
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

		@Override public Object updateState(Object obj) {
			if(obj instanceof ParameterMessage[]) {
				// Parameter updates are ignored until the board is initialised.
				if (!myEval.getBoard().isInited()) return null;
				final ParameterMessage[] paraMsgs = (ParameterMessage[]) obj;
				for(int ii = 0; ii < paraMsgs.length; ii++) {
					// Messages whose name is not in the parameter map are skipped.
					final IFParameterDef paraDef = parameter_map.get(paraMsgs[ii].Name);
					if(paraDef != null){
	                    String unitValue = null;
	                    // A unit is passed only when the message carries one; otherwise
	                    // read_parameter gets null.
	                    if (paraMsgs[ii].Unit != null)
	                        unitValue = (String)paraMsgs[ii].Unit.getValue();
						paraDef.read_parameter(unitValue);
					}
				}
			}
			return null;
		}
	}

}
