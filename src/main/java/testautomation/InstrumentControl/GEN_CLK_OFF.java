/*
 * Standalone program that switches off a signal generator's clock output over VISA and prints the
 * status it reports. It scans every VISA resource and compares each *IDN? reply with two
 * power-supply ID substrings and one generator substring, printing the index of every match. The
 * replies from resources 0 to 2 are also echoed. If the generator is found, it is reopened, sent
 * CSYN:STAT OFF, queried with CSYN:STAT?, and closed. Errors are printed rather than rethrown.
 */
package testautomation.InstrumentControl;

import miderio.MideRioException;
import miderio.MideRioInstrument;
import miderio.MideRioResourceManager;

public class GEN_CLK_OFF{

    public static void main(String[] args) throws InterruptedException, MideRioException {

        MideRioResourceManager resourceManager;
        try {
            resourceManager = new MideRioResourceManager();
        } catch (MideRioException ex) {
            System.err.println("GEN_CLK_OFF Couldn't open the default resource manager");
            ex.printStackTrace();
            return;
        } catch (UnsatisfiedLinkError err) {
            System.err.println("GEN_CLK_OFF Couldn't load nivisa.dll");
            err.printStackTrace();
            return;
        }
        String[] resourceNames;
        try {
            resourceNames = resourceManager.findResources();
        } catch (MideRioException ex) {
            System.err.println("GEN_CLK_OFFCouldn't find any VISA resources");
            ex.printStackTrace();
            return;
        }

        int foundCount = resourceNames.length;
        if (foundCount < 1) {
            System.err.println("GEN_CLK_OFF Couldn't find any VISA resources");
            return;
        }

        System.out.printf("GEN_CLK_OFF Found %d VISA instrument(s):\n", foundCount);
        // Match indexes into resourceNames. A value of -1 means no match, and a later match
        // overwrites an earlier one.
        int PSRails = -1;
        int PSLogic = -1;
        int GEN1 = -1;

        for (int i = 0; i < foundCount; i++) {

            MideRioInstrument instrument = null;
            try {
                instrument = resourceManager.openInstrument(resourceNames[i]);

                String IDInst = "E36312A,MY59004141";
                String strOrig = instrument.sendAndReceiveString("*IDN?");
                int intIndex = strOrig.indexOf(IDInst);
                if (intIndex != -1)  {
                    System.out.println("PSLogic =  Inst " + i);
                    PSLogic = i;
                }

                String IDInst2 = "E36312A,MY59003212";
                String strOrig2 = instrument.sendAndReceiveString("*IDN?");
                int intIndex2 = strOrig2.indexOf(IDInst2);
                if (intIndex2 != -1)  {
                    System.out.println("PSRails = Inst " + i);
                    PSRails = i;
                }

                String IDInst3 = "SMA100A,1400.0000k02/100069";
                String strOrig3 = instrument.sendAndReceiveString("*IDN?");
                int intIndex3 = strOrig3.indexOf(IDInst3);
                if (intIndex3 != -1)  {
                    System.out.println("GEN1 = Inst " + i);
                    GEN1 = i;
                }

                    // Echoes the *IDN? reply for indexes 0 to 2 only. Resources after the third
                    // are still checked but not echoed.
                    if (i == 0) {
                        System.out.printf("%d / %d: \"%s\"\n", i, foundCount, instrument.sendAndReceiveString("*IDN?"));
                    }

                    if (i == 1) {
                        System.out.printf("%d / %d: \"%s\"\n", i, foundCount, instrument.sendAndReceiveString("*IDN?"));
                    }

                    if (i == 2) {
                        System.out.printf("%d / %d: \"%s\"\n", i, foundCount, instrument.sendAndReceiveString("*IDN?"));
                    }
                                    // Nulling after close tells the catch block not to close
                                    // again. If an error occurs before this point, the catch
                                    // closes the handle and prints any error raised by that close.
                                    instrument.close();
                instrument = null;
            } catch (MideRioException ex) {
                ex.printStackTrace();
                if (instrument != null) {
                    try {
                        instrument.close();
                    } catch (MideRioException closeEx) {
                        closeEx.printStackTrace();
                    }
                }
            }

        }

        if (GEN1 > -1){

            try {
                MideRioInstrument instrument = resourceManager.openInstrument(resourceNames[GEN1]);
                // The inner finally closes the generator even if the write or the query throws.
                // The outer catch then prints the error.
                try {

                // The status is read back after the write, so the printed value is what the
                // generator reports.
                instrument.write("CSYN:STAT OFF");
                String CLK_Status = instrument.sendAndReceiveString("CSYN:STAT?");



                String PrintMsg = "Generator Clock Status ";
                System.out.printf("%s %s %s \n", PrintMsg, CLK_Status, "  Condition");


                  PrintMsg = "Generator Inst Number  ";
                // Also prints the resource index at which the generator was found.
                System.out.printf("%s %d %s \n", PrintMsg, GEN1, "  GEN1" );

                } finally {
                    instrument.close();
                }


            } catch (MideRioException ex) {
                ex.printStackTrace();
            }

        }

    }
}
