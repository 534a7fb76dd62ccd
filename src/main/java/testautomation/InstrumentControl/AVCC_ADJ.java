/*
 * Sets the voltage of channel 2 on a power supply found by matching its *IDN? reply, then prints
 * the output state of channels 1 to 3. AVCC_SET finds the supply once and keeps the opened session
 * in a static field, so later calls skip the search and write at once. Complete closes that
 * session and clears the field, so the next AVCC_SET searches again. When no supply is found,
 * nothing is cached and every call searches again.
 */
package testautomation.InstrumentControl;

import miderio.MideRioException;
import miderio.MideRioInstrument;
import miderio.MideRioResourceManager;

public class AVCC_ADJ {
    /**
     * Sets channel 2 to 5 and then to 3.3; any exception from either call is printed.
     */
    public static void main(String[] args) throws InterruptedException, MideRioException {
        try {
            AVCC_SET("5");
            AVCC_SET("3.3");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Shared session for AVCC_SET and Complete; null means the next AVCC_SET runs the resource
     * search. It is set only when a matching supply was found and reopened.
     */
    static MideRioInstrument curr_instrument = null;

    public static void AVCC_SET(String VOLT) throws InterruptedException, MideRioException {
        if (curr_instrument == null) {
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

            // Index of the matching resource, or -1 when none matched; if several resources match,
            // the last one wins because each match overwrites it.
            int PSLogic_4141 = -1;
            try {
                // Find the power supply by its *IDN? response
                for (int i = 0; i < foundCount; i++) {
                    try {
                    MideRioInstrument instrument = resourceManager.openInstrument(resourceNames[i]);
                    try {
                    String expectedId = "E36312A,MY59004141";
                    String idnResponse = instrument.sendAndReceiveString("*IDN?");
                    // indexOf accepts the expected identity anywhere in the reply, so extra text
                    // before or after it still matches.
                    int matchIndex = idnResponse.indexOf(expectedId);

                    if (matchIndex!=- 1)
                    {
                        PSLogic_4141 = i;
                        // Sends *IDN? a second time only to print it.
                        System.out.printf("%d / %d: \"%s\"\n", i, foundCount, instrument.sendAndReceiveString("*IDN?"));
                    }
                    } finally {
                        try {
                            // Close failures are ignored so the search moves on to the next
                            // resource.
                            instrument.close();
                        } catch (Exception ex) {

                        }
                    }
                    } catch (MideRioException ex) {
                        // A resource that cannot be opened or queried is reported and skipped; the
                        // search continues.
                        System.err.println("Couldn't query " + resourceNames[i]);
                    }
                }

                if (PSLogic_4141 != -1) {
                    // The probe session was closed in the loop, so the matched resource is opened
                    // again and kept.
                    curr_instrument = resourceManager.openInstrument(resourceNames[PSLogic_4141]);
                }

            } catch (MideRioException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
        // With no match the field stays null, so the call returns without writing and without an
        // error.
        if (curr_instrument == null) {
            return;
        }

        curr_instrument.write("SOURce:VOLTage "+VOLT+",(@2)");

        // Reads back the output state of all three channels after the write, not just channel 2.
        String P1STAT = curr_instrument.sendAndReceiveString("OUTPUT:STATE? (@1)");
        String PrintMsg = "PSLogic CHN1 STATUS";
        System.out.printf("%s / %s \n", PrintMsg, P1STAT);
        P1STAT = curr_instrument.sendAndReceiveString("OUTPUT:STATE? (@2)");
        PrintMsg = "PSLogic CHN2 STATUS";
        System.out.printf("%s / %s \n", PrintMsg, P1STAT);
        P1STAT = curr_instrument.sendAndReceiveString("OUTPUT:STATE? (@3)");
        PrintMsg = "PSLogic CHN3 STATUS";
        System.out.printf("%s / %s \n", PrintMsg, P1STAT);
    }
    /**
     * Releases the cached session; calling it when nothing is cached does nothing.
     */
    public static void Complete()
    {
        if(curr_instrument!=null) {
            try {
                curr_instrument.close();
                // Cleared only after close returns normally; if close throws, the old reference
                // stays cached.
                curr_instrument = null;
            } catch (Exception ex) {

            }
        }

    }
}
