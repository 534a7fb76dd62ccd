/*
 * Finds the RF generator by matching each VISA resource's *IDN? reply against fixed identity
 * substrings, then reopens it, switches its RF output on and reads the output state back. In the
 * scan loop, the session variable is declared before the try, so one finally block closes it
 * whether the queries succeed or throw. Only the recorded generator index links the scan to the
 * second session. If the resource manager cannot be opened or no resources are found, the program
 * reports it on stderr and returns before sending any command.
 */
package testautomation.InstrumentControl;

import miderio.MideRioException;
import miderio.MideRioInstrument;
import miderio.MideRioResourceManager;

public class GEN_RF_ON {

public static void main(String[] args) throws InterruptedException, MideRioException {
		// 	GEN_RF_ON: RF generator output ON 
		//============================================================================================
		// Open the default resource manager
		MideRioResourceManager resourceManager;
		try
		{
			resourceManager = new MideRioResourceManager();
		}
		catch(MideRioException ex)
		{
			System.err.println("GEN_RF_ON Couldn't open the default resource manager");
			ex.printStackTrace();
			return;
		}
		catch(UnsatisfiedLinkError err)
		{
			// Reached when the native VISA library cannot be loaded. This is an Error, so the
			// MideRioException catch above does not cover it.
			System.err.println("GEN_RF_ON Couldn't load nivisa.dll");
			err.printStackTrace();
			return;
		}
		// Find all connected instruments
		String[] resourceNames;
		try
		{
			resourceNames = resourceManager.findResources();
		}
		catch(MideRioException ex)
		{
			System.err.println("GEN_RF_ON Couldn't find any VISA resources");
			ex.printStackTrace();
			return;
		}

		// An empty list does not throw, so the count is checked before the loop.
		int foundCount = resourceNames.length;
		if(foundCount<1)
		{
			System.err.println("GEN_RF_ON Couldn't find any VISA resources");
			return;
		}

		System.out.printf("GEN_RF_ON Found %d VISA instrument(s):\n", foundCount);
		int PSRails = -1;
		int PSLogic = -1;
		int GEN1 = -1; // Rohde & Schwarz R&S SMA100A RF Signal Generator
		for(int i=0; i<foundCount; i++)
		{
			// The variable stays null when openInstrument throws, and the null check in the
			// finally block relies on that.
			MideRioInstrument instrument = null;
			try
			{
				// Open the current device
				instrument = resourceManager.openInstrument(resourceNames[i]);
			    //--------------------------------------------------------------------------------------------
				// Find which instrument is which Rails/ logic/ RF 
					String IDInst =  "E36312A,MY59004141";
					String strOrig = instrument.sendAndReceiveString("*IDN?");
					int intIndex = strOrig.indexOf(IDInst);
					if(intIndex!= -1)
					{
						
					System.out.println("PSLogic =  Inst "+i);	
					 PSLogic = i; 
					}
					String IDInst2 =  "E36312A,MY59003212";
					String strOrig2 = instrument.sendAndReceiveString("*IDN?");
					int intIndex2 = strOrig2.indexOf(IDInst2);
					if(intIndex2!= -1)
					{
						System.out.println("PSRails = Inst "+i);
					 PSRails = i; 
					}	
					// Matching uses a substring search, so the reply only has to contain this
					// model-and-serial text somewhere.
					String IDInst3 =  "SMA100A,1400.0000k02/100069";
					String strOrig3 = instrument.sendAndReceiveString("*IDN?");
					int intIndex3 = strOrig3.indexOf(IDInst3);
					if(intIndex3!= -1)
					{
						System.out.println("GEN1 = Inst "+i);
					 GEN1 = i;
					}
		
					 
			//--------------------------------------------------------------------------------------------
					 
				if (i==0)
					System.out.printf("%d / %d: \"%s\"\n", i, foundCount, instrument.sendAndReceiveString("*IDN?"));					 
				// Only the first three indices print their identity, as index / total plus the
				// quoted reply, for example 2 / 3: "reply".
				if (i==1)
					System.out.printf("%d / %d: \"%s\"\n", i, foundCount, instrument.sendAndReceiveString("*IDN?"));					 
				if (i==2)
					System.out.printf("%d / %d: \"%s\"\n", i, foundCount, instrument.sendAndReceiveString("*IDN?"));					 
			}
			catch(MideRioException ex)
			{
				// A failed open or query is printed, and the finally block below still runs before
				// the next index.
				ex.printStackTrace();
			}
			finally
			{
				if (instrument != null)
				{
					// Close errors are caught separately, so a failure while closing is printed
					// and the scan goes on instead of ending the program.
					try
					{
						instrument.close();
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}
			// The command is sent only when some reply matched the generator identity; otherwise
			// GEN1 stays -1 and nothing further happens.
			if (GEN1 > -1) { // RF gen
				try

				{
					MideRioInstrument instrument = resourceManager.openInstrument(resourceNames[GEN1]);
					// After the output is switched on, the state is queried so the printed status
					// is the instrument's own report, shown together with the resource index used.
					instrument.write("OUTP:STAT ON");
					String RF_Status = instrument.sendAndReceiveString("OUTP:STAT?");
					String PrintMsg = "Generator RF Status ";
					System.out.printf("%s %s %s \n", PrintMsg, RF_Status,  "  Condition");
					PrintMsg = "Generator Inst Number  ";
					System.out.printf("%s %d %s \n", PrintMsg, GEN1,   "  GEN1");
					instrument.close();  
				} catch (MideRioException ex) {
					ex.printStackTrace();
				}
	
			}
	}

}
