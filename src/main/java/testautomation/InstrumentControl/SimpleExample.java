/*
 * Opens a VISA resource manager, lists the instruments it finds, and sets voltage and current
 * limits on the channels of the instruments at positions 0 and 2. A first loop opens each resource
 * in turn, prints the *IDN? reply for positions 0 and 2, and writes their channel setpoints. After
 * that, position 2 (only when present) and then position 0 are opened again: channels 2 and 3 are
 * rewritten, read back and printed, and channel 1 gets a final setting. Each open instrument is
 * closed in a finally block, and the resource manager is closed last.
 */
package testautomation.InstrumentControl;

import miderio.MideRioException;
import miderio.MideRioInstrument;
import miderio.MideRioResourceManager;

/**
 * Simple example, find all VISA instruments, query identification strings and set up the power supply channels.
 *
 */
public class SimpleExample
{
    /**
     * Simple ResourceManager example
     */
    public static void main(String[] args)
            throws InterruptedException, MideRioException
    {
        // Declared outside the try so the later steps can use it; each failed setup step prints a
        // message and returns from main.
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
            // A failed search is reported the same way as an empty result and ends the program.
            resourceNames = resourceManager.findResources();
        } catch (MideRioException ex) {
            System.err.println("Couldn't find any VISA resources");
            ex.printStackTrace();
            return;
        }

        int foundCount = resourceNames.length;

        // Returning here also guarantees that resourceNames[0], which is opened later without a
        // length check, exists.
        if (foundCount < 1) {
            System.err.println("Couldn't find any VISA resources");
            return;
        }

        System.out.printf("Simple Eample Found %d VISA instrument(s):\n", foundCount);
        int pwr_supply_state = 0;
        int sig_gen_state = 0,clk_syn_state = 0;
        // flip through the resources, print the ID strings of instruments 0 and 2 and set their channels
        for (int i=0; i<foundCount; i++) {
            try {
                // Resources at positions other than 0 and 2 are opened and closed without any
                // command being sent.
                MideRioInstrument instrument = resourceManager.openInstrument(resourceNames[i]);
                try {
                if (i==0) {
                    // For example, with three resources found, the first line printed is 0 / 3:
                    // followed by the quoted identification reply.
                    System.out.printf("%d / %d: \"%s\"\n", i, foundCount, instrument.sendAndReceiveString("*IDN?"));
                }
                if (i==2)
                    System.out.printf("%d / %d: \"%s\"\n", i, foundCount, instrument.sendAndReceiveString("*IDN?"));
                if (i==0) {
                    // The "(@n)" suffix addresses channel n. Channels 2 and 3 get 10 V with a 0.2
                    // A limit, and channel 1 gets 1.0 V with a 1.0 A limit.
                    instrument.write("VOLTAGE 10, (@2)");
                    instrument.write("CURR 0.2, (@2)");
                    instrument.write("VOLTAGE 10, (@3)");
                    instrument.write("CURR 0.2, (@3)");
                    instrument.write("VOLTAGE 1.0, (@1)");
                    instrument.write("CURR 1.0 , (@1)");
                }
                if (i==2) {
                    instrument.write("VOLTAGE 5, (@2)");
                    instrument.write("CURR 0.2, (@2)");
                    instrument.write("VOLTAGE 2.5, (@3)");
                    instrument.write("CURR 0.2, (@3)");
                    instrument.write("VOLTAGE 2.0, (@1)");
                    instrument.write("CURR 1.0 , (@1)");
                }
                // If a call above throws, the instrument is still closed and the loop moves on to the
                // next resource.
                } finally {
                    instrument.close();
                }
            } catch (MideRioException ex) {
                // A failure on one resource is printed and the loop continues with the next
                // resource.
                ex.printStackTrace();
            }
        }
        if (foundCount > 2) {
        try {
            // Index 2 is used only when at least three resources have been found.
            MideRioInstrument instrument = resourceManager.openInstrument(resourceNames[2]);
            try {
            // Channel 2 is set again and then queried, so the printed figures are the values the
            // instrument reports rather than the constants written.
            instrument.write("VOLTAGE 5, (@2)");
            instrument.write("CURR 0.2, (@2)");
            String SP1ch2_voltset = instrument.sendAndReceiveString("VOLTAGE? (@2)");
            // Double.parseDouble throws NumberFormatException on a non-numeric reply; it is caught
            // below after the instrument has been closed.
            double CH2_Volts_Set = Double.parseDouble(SP1ch2_voltset);
            String SP1ch2_Current_Limit = instrument.sendAndReceiveString("CURR? (@2)");
            double SP1CH2_Curr_Set = Double.parseDouble(SP1ch2_Current_Limit);
            // The "%,.3f" format gives three decimals with the default locale's grouping
            // separator; for example, a reply of 5.0 prints as 5.000, and 1234.5 would print as
            // 1,234.500.
            String Vstring = String.format("%,.3f", CH2_Volts_Set);
            String Istring = String.format("%,.3f", SP1CH2_Curr_Set);
            String PrintMsg = "PSRails CH2 AVCC  Voltage Setting ";
            // The value lies between the label and " Volts"; the format's own spaces plus the
            // leading space in " Volts" give two spaces before the unit.
            System.out.printf("%s %s %s \n", PrintMsg, Vstring, " Volts");
            PrintMsg = "PSRails CH2 AVCC  Current Limit   ";
            System.out.printf("%s %s %s \n", PrintMsg, Istring, " Amps");
            instrument.write("VOLTAGE 2.5, (@3)");
            instrument.write("CURR 0.2, (@3)");
            String SP1ch3_voltset = instrument.sendAndReceiveString("VOLTAGE? (@3)");
            double CH3_Volts_Set = Double.parseDouble(SP1ch3_voltset);
            String SP1ch3_Current_Limit = instrument.sendAndReceiveString("CURR? (@3)");
            double SP1CH3_Curr_Set = Double.parseDouble(SP1ch3_Current_Limit);
            Vstring = String.format("%,.3f", CH3_Volts_Set);
            Istring = String.format("%,.3f", SP1CH3_Curr_Set);

            PrintMsg = "PSRails CH3 DVCC  Voltage Setting ";
            System.out.printf("%s %s %s \n", PrintMsg, Vstring, " Volts");
            PrintMsg = "PSRails CH2 DVCC  Current Limit   ";
            System.out.printf("%s %s %s \n", PrintMsg, Istring, " Amps");
            // Because this runs after the loop, channel 1 ends at 1.0 V with a 0.1 A limit instead
            // of the 1.0 A written earlier.
            instrument.write("VOLTAGE 1.0, (@1)");
            instrument.write("CURR .1 , (@1)");
            } finally {
                // The finally block closes the instrument before the catch below runs, including
                // after a NumberFormatException.
                instrument.close();
            }
        } catch (MideRioException | NumberFormatException ex) {
            ex.printStackTrace();
        }
        }

        // Pauses for one second between the two supplies; an InterruptedException leaves main
        // through its throws clause.
        Thread.sleep(1000L);

        try {
            // Position 0 always exists because of the earlier count check, so this block needs no
            // guard.
            MideRioInstrument instrument = resourceManager.openInstrument(resourceNames[0]);
            try {
            instrument.write("VOLTAGE 10, (@2)");
            instrument.write("CURR 0.2, (@2)");
            String SP2ch2_voltset = instrument.sendAndReceiveString("VOLTAGE? (@2)");
            double P2CH2_Volts_Set = Double.parseDouble(SP2ch2_voltset);
            String SP2ch2_Current_Limit = instrument.sendAndReceiveString("CURR? (@2)");
            double P2CH2_Curr_Set = Double.parseDouble(SP2ch2_Current_Limit);
            String Vstring = String.format("%,.3f", P2CH2_Volts_Set);
            String Istring = String.format("%,.3f", P2CH2_Curr_Set);
            String PrintMsg = "PSLogic CH2 +10?  Voltage Setting ";
            System.out.printf("%s %s %s \n", PrintMsg, Vstring, " Volts");
            PrintMsg = "PSLogic CH2 +10? Current Limit   ";
            System.out.printf("%s %s %s \n", PrintMsg, Istring, " Amps");
            instrument.write("VOLTAGE 10, (@3)");
            instrument.write("CURR 0.2, (@3)");
            String SP2ch3_voltset = instrument.sendAndReceiveString("VOLTAGE? (@3)");
            double P2CH3_Volts_Set = Double.parseDouble(SP2ch3_voltset);
            String SP2ch3_Current_Limit = instrument.sendAndReceiveString("CURR? (@3)");
            double P2CH3_Curr_Set = Double.parseDouble(SP2ch3_Current_Limit);
            Vstring = String.format("%,.3f", P2CH3_Volts_Set);
            Istring = String.format("%,.3f", P2CH3_Curr_Set);

            PrintMsg = "PSLogic CH3 10V Voltage Setting ";
            System.out.printf("%s %s %s \n", PrintMsg, Vstring, " Volts");
            PrintMsg = "PSLogic CH3 10V  Current Limit   ";
            System.out.printf("%s %s %s \n", PrintMsg, Istring, " Amps");
            // Channel 1 ends at 2.0 V with a 0.2 A limit, replacing the 1.0 A limit written in the
            // loop.
            instrument.write("VOLTAGE 2.0, (@1)");
            instrument.write("CURR .2 , (@1)");
            } finally {
                instrument.close();
            }
        } catch (MideRioException | NumberFormatException ex) {
            ex.printStackTrace();
        }

        try {
            // The manager is closed only after every instrument block has closed its own
            // instrument.
            resourceManager.close();
        } catch (MideRioException ex) { // just catch the exception and drop through. Not much to do.
            ex.printStackTrace();
        }
    }
}
