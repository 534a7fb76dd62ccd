/*
 * Finds a power supply by matching its *IDN? reply against every VISA resource, reopens it,
 * switches channel 2 output on and prints the output states of channels 1 to 3. All of the work
 * runs once in main, with a fresh resource manager, and nothing is kept afterwards. A resource
 * that fails to open or answer is reported and skipped. Errors after the search are printed and
 * not rethrown.
 */
package testautomation.InstrumentControl;

import miderio.MideRioException;
import miderio.MideRioInstrument;
import miderio.MideRioResourceManager;

public class AVCC_Set {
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

        // Index of the matched resource, -1 when none matched; the last match wins.
        int PSLogic_4141 = -1;
        try {
            // Find the power supply by its *IDN? response
            for (int i = 0; i < foundCount; i++) {
                try {
                MideRioInstrument instrument = resourceManager.openInstrument(resourceNames[i]);
                try {
                String expectedId = "E36312A,MY59004141";
                String idnResponse = instrument.sendAndReceiveString("*IDN?");
                int matchIndex = idnResponse.indexOf(expectedId);

                if (matchIndex != -1) {
                    PSLogic_4141 = i;
                    System.out.printf("%d / %d: \"%s\"\n", i, foundCount, instrument.sendAndReceiveString("*IDN?"));
                }
                } finally {
                // A failing close throws into the catch below and is reported as a failed query.
                instrument.close();
                }
                } catch (MideRioException ex) {
                    System.err.println("Couldn't query " + resourceNames[i]);
                }
            }

            // With no matching supply the program ends without changing any output.
            if (PSLogic_4141 == -1) {
                return;
            }

            MideRioInstrument instrument = resourceManager.openInstrument(resourceNames[PSLogic_4141]);

            // Always true here, because the -1 case has already returned.
            if (PSLogic_4141 != -1) {
                // Only enables the channel 2 output; no voltage or current level is sent.
                instrument.write("OUTPUT:STATE ON,(@2)");
                String P1STAT = instrument.sendAndReceiveString("OUTPUT:STATE? (@1)");
                String PrintMsg = "PSLogic CHN1 STATUS";
                System.out.printf("%s / %s \n", PrintMsg, P1STAT);
                P1STAT = instrument.sendAndReceiveString("OUTPUT:STATE? (@2)");
                PrintMsg = "PSLogic CHN2 STATUS";
                System.out.printf("%s / %s \n", PrintMsg, P1STAT);
                P1STAT = instrument.sendAndReceiveString("OUTPUT:STATE? (@3)");
                PrintMsg = "PSLogic CHN3 STATUS";
                System.out.printf("%s / %s \n", PrintMsg, P1STAT);
            }

            instrument.close();
        } catch (MideRioException ex) {
            // A failure at any step after the search is printed and ends the program.
            ex.printStackTrace();
        }
    }

}
