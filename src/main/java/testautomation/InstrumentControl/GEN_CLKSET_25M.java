/*
 * Finds a signal generator among the VISA resources by matching a substring of each resource's
 * *IDN? reply, then sets its clock frequency to 25 MHz and prints the value it reads back, first
 * raw and then as a grouped number. It runs once from main in this order: resource manager,
 * resource list, identity scan, then one command session on the matched index. Each handle that
 * opens is closed in a finally block, both during the scan and in the final session. Setup
 * failures print a message and return without throwing.
 */
package testautomation.InstrumentControl;

import miderio.MideRioException;
import miderio.MideRioInstrument;
import miderio.MideRioResourceManager;

/**
 * Same as GEN_CLKSET_100, but it sets 25 MHz.
 */
public class GEN_CLKSET_25M{

    public static void main(String[] args) throws InterruptedException, MideRioException {

        MideRioResourceManager resourceManager;
        try {
            resourceManager = new MideRioResourceManager();
        } catch (MideRioException ex) {
            System.err.println("GEN_CLK  Couldn't open the default resource manager");
            ex.printStackTrace();
            return;
        } catch (UnsatisfiedLinkError err) {
            System.err.println("GEN_CLK Couldn't load nivisa.dll");
            err.printStackTrace();
            return;
        }
        String[] resourceNames;
        try {
            resourceNames = resourceManager.findResources();
        } catch (MideRioException ex) {
            System.err.println("GEN_CLKSET Couldn't find any VISA resources");
            ex.printStackTrace();
            return;
        }

        int foundCount = resourceNames.length;
        if (foundCount < 1) {
            System.err.println("GEN_CLK Couldn't find any VISA resources");
        // An empty list returns here, so the scan never runs on zero resources.
        return;
        }

        System.out.printf("GEN_CLKSET_25M Found %d VISA instrument(s):\n", foundCount);
        int PSRails = -1;
        int PSLogic = -1;
        // The value -1 means no generator has matched yet. A later match overwrites an earlier
        // one, so with matches at 1 and 3 the value ends as 3.
        int GEN1 = -1;

        // A resource that fails is logged and skipped. Each resource is asked *IDN? three times,
        // once for each identity check.
        for (int i = 0; i < foundCount; i++) {

            try {
                // The open sits before the inner try, so a failed open has nothing to close. A
                // failed query still closes the handle through the inner finally.
                MideRioInstrument instrument = resourceManager.openInstrument(resourceNames[i]);
                try {

                // This is a substring test, so any reply that contains this text counts as a
                // match.
                String IDInst = "E36312A,MY59004141";
                String strOrig = instrument.sendAndReceiveString("*IDN?");
                int intIndex = strOrig.indexOf(IDInst);
                if (intIndex != -1)  {
                    PSLogic = i;
                }

                String IDInst2 = "E36312A,MY59003212";
                String strOrig2 = instrument.sendAndReceiveString("*IDN?");
                int intIndex2 = strOrig2.indexOf(IDInst2);
                if (intIndex2 != -1)  {
                    PSRails = i;
                }

                String IDInst3 = "SMA100A,1400.0000k02/100113";
                String strOrig3 = instrument.sendAndReceiveString("*IDN?");
                int intIndex3 = strOrig3.indexOf(IDInst3);
                if (intIndex3 != -1)  {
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

        // If no resource matched, nothing is sent.
        if  (GEN1 > -1){

            try {
                // The scan handles are all closed, so the generator is opened again by its scan
                // index.
                MideRioInstrument instrument = resourceManager.openInstrument(resourceNames[GEN1]);
                try {

                instrument.write("CSYN:FREQ 25MHz");
                // Querying after the write prints what the instrument reports, not the requested
                // text.
                String CLK_FREQ = instrument.sendAndReceiveString("CSYN:FREQ?");



                String PrintMsg = "Generator CLK FREQ (as string) ";
                System.out.printf("%s %s %s \n", PrintMsg, CLK_FREQ, "  Hz");

                // The reply must be a plain number, or a NumberFormatException leaves main.
                double CLK_FREQ_Set = Double.parseDouble(CLK_FREQ);

                // In an English locale, 25000000 prints as "25,000,000.00000".
                String Fstring = String.format("%,.5f", CLK_FREQ_Set);

                PrintMsg = "GEN CLK FREQ DOUBLE Converted formatted  ";
                System.out.printf("%s %s %s \n", PrintMsg, Fstring, " Hz");


                } finally {
                    // This close also runs when parsing throws, before the NumberFormatException
                    // leaves main.
                    instrument.close();
                }


            } catch (MideRioException ex) {
                // This catches failures from open, write, query or close, so main then returns
                // normally.
                ex.printStackTrace();
            }

        }

    }
}
