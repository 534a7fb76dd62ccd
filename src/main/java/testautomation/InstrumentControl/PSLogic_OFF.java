/*
 * Standalone program that searches every VISA resource for a power supply whose `*IDN?` reply
 * contains a fixed model-and-serial string. On a match it sends the SCPI command "OUTPUT:STATE
 * OFF" for the channel list (@2:3), which covers channels 2 and 3. It then queries and prints the
 * output state of channels 1, 2 and 3. Each resource opened during the search is closed before the
 * next is tried.
 */
package testautomation.InstrumentControl;

import miderio.MideRioException;
import miderio.MideRioInstrument;
import miderio.MideRioResourceManager;

public class PSLogic_OFF {
    
    public static void main(String[] args) throws InterruptedException, MideRioException {
        
        MideRioResourceManager resourceManager;
        try {
            resourceManager = new MideRioResourceManager();
        } catch (MideRioException ex) {            
            System.err.println("Couldn't open the default resource manager");
            ex.printStackTrace();
            return;
        } catch (UnsatisfiedLinkError err) {            
            System.err.println("Couldn't load nivisa.dll");
            err.printStackTrace();
            return;
        }

        // Get all VISA instrument resource names
        String[] resourceNames;
        try {
            resourceNames = resourceManager.findResources();
        } catch (MideRioException ex) {            
            System.err.println("Couldn't find any VISA resources");
            ex.printStackTrace();
            return;
        }
        
        int foundCount = resourceNames.length;
        if (foundCount < 1) {
            System.err.println("Couldn't find any VISA resources");
            return;
        }
        System.out.printf("PSLogic_ON Found %d VISA instrument(s):\n", foundCount);
       
        // Holds the index in `resourceNames` of the matching supply, or -1 if none has been found.
        int PSLogic_4141 = -1;
               
        try {
            
             // A MideRioException from one resource skips it; the search goes on with the next.
             for (int i = 0; i < foundCount; i++) {
                try {
                MideRioInstrument instrument = resourceManager.openInstrument(resourceNames[i]);
                try {
                
                // Matched as a substring of the IDN reply, so the surrounding manufacturer and
                // version fields do not matter.
                String IDInst2 = "E36312A,MY59004141";
                String strOrig2 = instrument.sendAndReceiveString("*IDN?");
                int intIndex2 = strOrig2.indexOf(IDInst2);
                if (intIndex2 != -1) {
                            PSLogic_4141 = i;
                  System.out.printf("%d / %d: \"%s\"\n", i, foundCount, instrument.sendAndReceiveString("*IDN?"));
                }
                } finally {
                // The inner `finally` closes the instrument even when the query throws, before the
                // outer catch reports the error.
                instrument.close();
                }
                } catch (MideRioException ex) {
                    ex.printStackTrace();
                }
            
             }
            
            if (PSLogic_4141 != -1) {
                MideRioInstrument instrument = resourceManager.openInstrument(resourceNames[PSLogic_4141]);
                
                // Only channels 2 and 3 are switched off; channel 1 is queried below but left
                // unchanged.
                instrument.write("OUTPUT:STATE OFF,(@2:3)");
            
                String P2STAT = instrument.sendAndReceiveString("OUTPUT:STATE? (@1)");
                String PrintMsg = "PSLogic CHN1 STATUS";
                System.out.printf("%s / %s \n", PrintMsg, P2STAT);
               
                P2STAT = instrument.sendAndReceiveString("OUTPUT:STATE? (@2)");
                PrintMsg = "PSLogic CHN2 STATUS";
                System.out.printf("%s / %s \n", PrintMsg, P2STAT);
                
                P2STAT = instrument.sendAndReceiveString("OUTPUT:STATE? (@3)");
                PrintMsg = "PSLogic CHN3 STATUS";
                System.out.printf("%s / %s \n", PrintMsg, P2STAT);   
                
                instrument.close();
            }
         } 
        catch (MideRioException ex) {            
             ex.printStackTrace();
        }
            
        

    }
    
}
