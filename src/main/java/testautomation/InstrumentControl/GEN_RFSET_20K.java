/*
 * Scans every VISA resource, asks each one for its *IDN? identity, and records the index of the
 * resource whose reply contains the generator's identity substring. It then reopens only that
 * resource, writes a fixed frequency command and reads the setting back. The scan and the final
 * command share only the resourceNames array and the recorded index. Each session is closed before
 * the next is opened. If the manager cannot be opened or no resources are listed, the program
 * prints to stderr and returns early.
 */
package testautomation.InstrumentControl;

import miderio.MideRioException;
import miderio.MideRioInstrument;
import miderio.MideRioResourceManager;

public class GEN_RFSET_20K {

	public static void main(String[] args) throws InterruptedException, MideRioException {
		// 	GEN_RFSET_20K: set RF generator frequency to 20.308284 kHz
		// ============================================================================================
		// Open the default resource manager
		MideRioResourceManager resourceManager;
		try {
			resourceManager = new MideRioResourceManager();
		} catch (MideRioException ex) {
			System.err.println("GEN_RF  Couldn't open the default resource manager");
			ex.printStackTrace();
			return;
		} catch (UnsatisfiedLinkError err) {
			System.err.println("GEN_RF Couldn't load nivisa.dll");
			err.printStackTrace();
			return;
		}

		// Find all connected instruments
		String[] resourceNames;
		try {
			resourceNames = resourceManager.findResources();
		} catch (MideRioException ex) {
			System.err.println("GEN_RF Couldn't find any VISA resources");
			ex.printStackTrace();
			return;
		}

		// An empty list does not throw, so the count is checked separately before scanning.
		int foundCount = resourceNames.length;
		if (foundCount < 1) {
			System.err.println("GEN_RF Couldn't find any VISA resources");
			return;
		}

		System.out.printf("GEN_RFSET_20K Found %d VISA instrument(s):\n", foundCount);
		int PSRails = -1;
		int PSLogic = -1;
		int GEN1 = -1; // Rohde & Schwarz R&S SMA100A RF Signal Generator
		// Each identity is tested against every resource, and a later match overwrites an earlier
		// one, so if two resources report the same identity the higher index is kept.
		for (int i = 0; i < foundCount; i++) {
			try {
				// Open the current device
				MideRioInstrument instrument = resourceManager.openInstrument(resourceNames[i]);
				try {
				String IDInst = "E36312A,MY59004141";
				// indexOf matches the substring anywhere in the comma-separated reply, so the text
				// before and after the model and serial fields does not affect the match.
				String strOrig = instrument.sendAndReceiveString("*IDN?");
				int intIndex = strOrig.indexOf(IDInst);
				if (intIndex != -1) {
					PSLogic = i;
				}
				String IDInst2 = "E36312A,MY59003212";
				String strOrig2 = instrument.sendAndReceiveString("*IDN?");
				int intIndex2 = strOrig2.indexOf(IDInst2);
				if (intIndex2 != -1) {
					PSRails = i;
				}
				String IDInst3 = "SMA100A,1400.0000k02/100113";
				String strOrig3 = instrument.sendAndReceiveString("*IDN?");
				int intIndex3 = strOrig3.indexOf(IDInst3);
				if (intIndex3 != -1) {
					System.out.println("GEN1 = Inst " + i);
					GEN1 = i;
				}
				} finally {
					instrument.close();
				}
			} catch (MideRioException ex) {
				ex.printStackTrace();
			}
		}
		// GEN1 is still -1 when no reply matched; in that case nothing is sent and the program
		// simply ends.
		if (GEN1 > -1) { // RF gen
			try {
				MideRioInstrument instrument = resourceManager.openInstrument(resourceNames[GEN1]);
				try {
				instrument.write("FREQ 20.308284kHz");
				final String RF_FREQ = instrument.sendAndReceiveString("FREQ?");
				String PrintMsg = "Generator RF FREQ (as string) ";
				System.out.printf("%s %s %s \n", PrintMsg, RF_FREQ, "  Hz");
				// The reply is parsed as hertz, so 20.308284 kHz comes back as 20308.284 and the
				// "%,.5f" format prints it as 20,308.28400.
				final double GEN_FREQ_Set = Double.parseDouble(RF_FREQ);
				final String Fstring = String.format("%,.5f", GEN_FREQ_Set ); 
				PrintMsg = "GEN FREQ DOUBLE Converted formatted  ";
				System.out.printf("%s %s %s \n", PrintMsg, Fstring, " Hz");
				} finally {
					// The finally block closes the session even when the write, the query or the
					// parse throws.
					instrument.close();
				}
			} catch (MideRioException ex) {
				ex.printStackTrace();
			}
		}
	}
}
