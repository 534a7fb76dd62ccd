/*
 * Sets up two DC supplies over VISA in a fixed sequence: it lists the resources, prints the *IDN?
 * reply of positions 0 and 2, then writes voltage and current settings to each supply, reads
 * channels 2 and 3 back and prints them. The first supply is opened, configured and closed before
 * the one-second pause, the second supply is handled after it, and the resource manager is closed
 * last. A MideRioException in one stage is printed and the next stage still runs.
 */
package testautomation.InstrumentControl;

import miderio.MideRioException;
import miderio.MideRioInstrument;
import miderio.MideRioResourceManager;

/**
 * Configures two supplies picked by position in the resource list, index 0 and index 2, not by
 * identity. The order returned by findResources decides which instrument gets which settings.
 */
public class PSINIT {
    
    public static void main(String[] args) throws InterruptedException, MideRioException {

        // A missing native VISA library surfaces as UnsatisfiedLinkError, an Error rather than a
        // MideRioException, so it needs its own catch; both paths return before any instrument is
        // touched.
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
       
        String[] resourceNames;
        try {
            resourceNames = resourceManager.findResources();
        } catch (MideRioException ex) {            
            System.err.println("Couldn't find any VISA resources");
            ex.printStackTrace();
            return;
        }
        
        // An empty list returns early, so the loop and the index-0 access below run only with at
        // least one resource.
        int foundCount = resourceNames.length;
        if (foundCount < 1) {
            System.err.println("Couldn't find any VISA resources");
            return;
        }
        System.out.printf("PSINIT Found %d VISA instrument(s):\n", foundCount);

        int PSLogic_4141, PSRails_3212, CNT220_5537;
        PSLogic_4141 = 0;
        PSRails_3212 = 0;
        CNT220_5537 = 0;

        // Open each resource and print the identification of resources 0 and 2

        for (int i = 0; i < foundCount; i++) {
            try {
                // Every resource is opened and closed in turn, but only positions 0 and 2 are
                // queried; the others see no traffic.
                MideRioInstrument instrument = resourceManager.openInstrument(resourceNames[i]);
        
                if (i ==0 ){
                    System.out.printf("%d / %d: \"%s\"\n", i, foundCount, 
                    instrument.sendAndReceiveString("*IDN?"));
                }

                if (i ==2 ){
                    System.out.printf("%d / %d: \"%s\"\n", i, foundCount, 
                    instrument.sendAndReceiveString("*IDN?"));
                }

                instrument.close();
            } catch (MideRioException ex) {
                ex.printStackTrace();
            }
        }
        try {
            // resourceNames[2] below needs at least three resources. An index error is not a
            // MideRioException, so neither handler catches it.
            MideRioInstrument instrument = resourceManager.openInstrument(resourceNames[0]);
            // The finally closes the first supply even when a write, query or parse fails; a
            // MideRioException then reaches the outer catch, and the pause and second stage still
            // run.
            try {

//PSLogic 4141 config
            instrument.write("VOLTAGE 5, (@2)");
            // Each channel gets its voltage first, then its current limit, addressed by the SCPI
            // channel list in parentheses.
            instrument.write("CURR 0.2, (@2)");

            // Each setting is read back from the instrument. Double.parseDouble throws
            // NumberFormatException on a non-numeric reply, and that is not caught here.
            String SP1ch2_voltset = instrument.sendAndReceiveString("VOLTAGE? (@2)");
            double CH2_Volts_Set = Double.parseDouble(SP1ch2_voltset);
            String SP1ch2_Current_Limit = instrument.sendAndReceiveString("CURR? (@2)");
            double SP1CH2_Curr_Set = Double.parseDouble(SP1ch2_Current_Limit);
            // Three decimals with locale grouping; for example, 5 prints as "5.000".
            String Vstring = String.format("%,.3f", CH2_Volts_Set);
            String Istring = String.format("%,.3f", SP1CH2_Curr_Set);
            String PrintMsg = "PSLogic 4141 [0] CH2 AVCC  Voltage Setting ";
            // The label, the value and " Volts" are joined by single spaces, so 5 prints as
            // "...Voltage Setting  5.000  Volts"; the doubled spaces come from the label's
            // trailing space and the unit's leading space.
            System.out.printf("%s %s %s \n", PrintMsg, Vstring, " Volts");
            PrintMsg = "PSLogic 4141 [0] CH2 AVCC  Current Limit   ";
            System.out.printf("%s %s %s \n", PrintMsg, Istring, " Amps");
       
            instrument.write("VOLTAGE 2.5, (@3)");
            instrument.write("CURR 0.2, (@3)");

            String SP1ch3_voltset = instrument.sendAndReceiveString("VOLTAGE? (@3)");
            double CH3_Volts_Set = Double.parseDouble(SP1ch3_voltset);
            String SP1ch3_Current_Limit = instrument.sendAndReceiveString("CURR? (@3)");
            double SP1CH3_Curr_Set = Double.parseDouble(SP1ch3_Current_Limit);
            Vstring = String.format("%,.3f", CH3_Volts_Set);
            Istring = String.format("%,.3f", SP1CH3_Curr_Set);
            PrintMsg = "PSLogic 4141 [0] CH3 DVCC  Voltage Setting ";
            System.out.printf("%s %s %s \n", PrintMsg, Vstring, " Volts");
            PrintMsg = "PSLogic 4141 [0] CH2 DVCC  Current Limit   ";
            System.out.printf("%s %s %s \n", PrintMsg, Istring, " Amps");
        
            // Channel 1 is set but not read back.
            instrument.write("VOLTAGE 1.0, (@1)");
            instrument.write("CURR .1 , (@1)");

            } finally {
                instrument.close();
            }
        }   // PSLogic closed
        

        catch (MideRioException ex) {
            ex.printStackTrace();
        }

        // One-second pause between closing the first supply and opening the second.
        Thread.sleep(1000);

        // The guard makes sure resourceNames[2] exists; with two or fewer resources the second
        // stage is skipped and nothing reaches a second supply.
        if (foundCount > 2) try {
            MideRioInstrument instrument = resourceManager.openInstrument(resourceNames[2]);

//PSRails 3212 config
            instrument.write("VOLTAGE 10, (@2)");
            // The second supply gets 10 V on channels 2 and 3 and 2.0 V on channel 1, each with a
            // 0.2 A limit.
            instrument.write("CURR 0.2, (@2)");

            String SP2ch2_voltset = instrument.sendAndReceiveString("VOLTAGE? (@2)");
            double P2CH2_Volts_Set = Double.parseDouble(SP2ch2_voltset);
            String SP2ch2_Current_Limit = instrument.sendAndReceiveString("CURR? (@2)");
            double P2CH2_Curr_Set = Double.parseDouble(SP2ch2_Current_Limit);
            // New locals are declared because the first stage's Vstring, Istring and PrintMsg were
            // scoped to its try block.
            String Vstring = String.format("%,.3f", P2CH2_Volts_Set);
            String Istring = String.format("%,.3f", P2CH2_Curr_Set);
            String PrintMsg = "PSrails 3212 [2] CH2 10V Voltage Setting  ";
            System.out.printf("%s %s %s \n", PrintMsg, Vstring, " Volts");
            PrintMsg = "PSRails 3212 [2] CH2 10V Current Limit    ";
            System.out.printf("%s %s %s \n", PrintMsg, Istring, "  Amps");         
         
            instrument.write("VOLTAGE 10, (@3)");
            instrument.write("CURR 0.2, (@3)");
          
            String SP2ch3_voltset = instrument.sendAndReceiveString("VOLTAGE? (@3)");
            double P2CH3_Volts_Set = Double.parseDouble(SP2ch3_voltset);
            String SP2ch3_Current_Limit = instrument.sendAndReceiveString("CURR? (@3)");
            double P2CH3_Curr_Set = Double.parseDouble(SP2ch3_Current_Limit);
            Vstring = String.format("%,.3f", P2CH3_Volts_Set);
            Istring = String.format("%,.3f", P2CH3_Curr_Set);
            PrintMsg = "PSRails 3212 [2] CH3 10V Voltage Setting  ";
            System.out.printf("%s %s %s \n", PrintMsg, Vstring, " Volts");
            PrintMsg = "PSRails 3212 [2] CH3 10V Current Limit    ";
            System.out.printf("%s %s %s \n", PrintMsg, Istring, "  Amps");  
         
            instrument.write("VOLTAGE 2.0, (@1)");
            instrument.write("CURR .2 , (@1)");

            instrument.close();
        }   // PSRail closed

        catch (MideRioException ex) {
            // A failure here is printed and the manager is still closed below.
            ex.printStackTrace();
        }
        
        try {
            // Only this tool closes the resource manager at the end.
            resourceManager.close();
        } catch (MideRioException ex) {
            ex.printStackTrace();
        }        
        
    }
}
