/*
 * Standalone program that scans the VISA resources for an instrument whose `*IDN?` reply contains
 * a fixed identification string. Each resource is opened, queried and closed in turn; the index of
 * the match is remembered. The matched resource is then reopened and sent "ROUT:OPEN:ALL". The
 * resource manager is closed at the end.
 */
package testautomation.InstrumentControl;

import miderio.MideRioException;
import miderio.MideRioInstrument;
import miderio.MideRioResourceManager;

public class Keithley_SW_Clear {
    
    public static void main(String[] args) throws InterruptedException, MideRioException {
        
        MideRioResourceManager resourceManager;
        try {
            // An `UnsatisfiedLinkError` is caught as well, because the native VISA library is
            // loaded at this point.
            resourceManager = new MideRioResourceManager();
        } catch (MideRioException ex) {            
            System.err.println("GEN_RF_OFF Couldn't open the default resource manager");
            ex.printStackTrace();
            return;
        } catch (UnsatisfiedLinkError err) {            
            System.err.println("GEN_RF_OFF Couldn't load nivisa.dll");
            err.printStackTrace();
            return;
        }

        // Get all VISA instrument resource names
        String[] resourceNames;
        try {
            resourceNames = resourceManager.findResources2();
        } catch (MideRioException ex) {            
            System.err.println("GEN_RF_OFFCouldn't find any VISA resources");
            ex.printStackTrace();
            return;
        }
        
        int foundCount = resourceNames.length;
        if (foundCount < 1) {
            System.err.println("GEN_RF_OFF Couldn't find any VISA resources");
            return;
        }
        System.out.printf("GEN_RF_OFF Found %d VISA instrument(s):\n", foundCount);

        int Keithley_switch = -1;
        // Open each resource and query identification

        for (int i = 1; i < foundCount; i++) {
            MideRioInstrument instrument = null;
            try {
                instrument = resourceManager.openInstrument(resourceNames[i]);

                // The match is a substring test, so the reply must contain this exact text,
                // including spaces and commas.
                String IDInst = "KEITHLEY INSTRUMENTS INC.,MODEL SYSTEM 46, 1151852, A02";
                String strOrig = instrument.sendAndReceiveString("*IDN?");
                int intIndex = strOrig.indexOf(IDInst);
                if (intIndex != -1) {
                    System.out.println("KEITHLEY INSTRUMENTS switch =  Inst " + i);
                    // When several resources match, the last one scanned wins.
                    Keithley_switch = i;
                }

                if (i == Keithley_switch) {
                    System.out.printf("%d / %d: \"%s\"\n", i, foundCount, instrument.sendAndReceiveString("*IDN?"));
                }
            } catch (MideRioException ex) {
                ex.printStackTrace();
            } finally {
                // Each resource is closed in `finally`, so a failed query does not leave it open
                // before the next one is tried.
                if (instrument != null) {
                    try {
                        instrument.close();
                    } catch (MideRioException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        if (Keithley_switch > -1) {
            try {
                // Reopened here because the scan loop closes every instrument it opened.
                MideRioInstrument instrument = resourceManager.openInstrument(resourceNames[Keithley_switch]);

                instrument.write("ROUT:OPEN:ALL");

                instrument.close();
            } catch (MideRioException ex) {
                ex.printStackTrace();
            }
        }   // Keithley_SW closed
        try {
            resourceManager.close();
        } catch (MideRioException ex) {
            ex.printStackTrace();
        }
        
        
               
    }
}
