/*
 * Reads the voltage and current of channel 2 on a power supply found by matching its *IDN? reply.
 * The first getValues call searches the VISA resources, caches the reopened session in a static
 * field, reads both values and prints a second pair of readings. Later calls reuse the cached
 * session and only read. The result is a two-element array, or null when the search or the first
 * reading fails. Complete closes the cached session and clears the field so the next call searches
 * again.
 */
package testautomation.InstrumentControl;

import miderio.MideRioException;
import miderio.MideRioInstrument;
import miderio.MideRioResourceManager;

public class AVCC_GET {
    public static void main(String[] args) throws InterruptedException, MideRioException {
        try {
            getValues();
        } catch (Exception e) {

        }
    }
    /**
     * Session shared by getValues and Complete; null means the next getValues searches again.
     */
    static MideRioInstrument curr_instrument = null;

    public static String[] getValues() throws InterruptedException, MideRioException {
        // Index 0 holds the voltage reply and index 1 the current reply, both as raw strings.
        String[] voltCurr = new String[2];
        if (curr_instrument == null) {
            MideRioResourceManager resourceManager;
            try {
                resourceManager = new MideRioResourceManager();
            } catch (MideRioException ex) {
                System.err.println("Couldn't open the default resource manager");
                ex.printStackTrace();
                // Search failures return null, not an empty array, so callers must check for null.
                return null;
            } catch (UnsatisfiedLinkError err) {
                System.err.println("Couldn't load nivisa.dll");
                err.printStackTrace();
                return null;
            }

            String[] resourceNames;
            try {
                resourceNames = resourceManager.findResources();
            } catch (MideRioException ex) {
                System.err.println("Couldn't find any VISA resources");

                ex.printStackTrace();
                return null;
            }

            int foundCount = resourceNames.length;

            if (foundCount < 1) {
                System.err.println("Couldn't find any VISA resources");
                return null;
            }

            int PSLogic_4141 = -1;
            try {
                // Find the power supply by its *IDN? response
                for (int i = 0; i < foundCount; i++) {
                    // Declared outside the try so the finally can close a session whose query
                    // failed; the null check covers a failed open.
                    MideRioInstrument instrument = null;
                    try {
                    instrument = resourceManager.openInstrument(resourceNames[i]);
                    String expectedId = "E36312A,MY59004141";
                    String idnResponse = instrument.sendAndReceiveString("*IDN?");
                    int matchIndex = idnResponse.indexOf(expectedId);

                    if (matchIndex != -1) {
                        // Each match overwrites the index, so the last matching resource is used.
                        PSLogic_4141 = i;
                        System.out.printf("%d / %d: \"%s\"\n", i, foundCount, instrument.sendAndReceiveString("*IDN?"));
                    }
                    } catch (MideRioException ex) {
                        System.err.println("Couldn't query " + resourceNames[i]);
                    } finally {
                        try {
                            // Close failures are ignored so the search continues.
                            if (instrument != null) instrument.close();
                        } catch (Exception closeEx) {

                        }
                    }
                }

                if (PSLogic_4141 != -1) {
                    // If reopening throws, the catch below returns null and the field stays null.
                    curr_instrument = resourceManager.openInstrument(resourceNames[PSLogic_4141]);
                }

                if (curr_instrument == null) {
                    return null;
                }

                // The returned values are read first; the printed values below come from separate
                // queries and may differ.
                voltCurr[0] = curr_instrument.sendAndReceiveString("MEAS:VOLT? CH2");
                voltCurr[1] = curr_instrument.sendAndReceiveString("MEAS:CURR? CH2");

                String AVCCV = curr_instrument.sendAndReceiveString("MEAS:VOLT? CH2");
                String PrintMsg = "AVCC Voltage is ";
                System.out.printf("%s  %s V\n", PrintMsg, AVCCV);
                String AVCCC = curr_instrument.sendAndReceiveString("MEAS:CURR? CH2");
                PrintMsg = "AVCC Current is ";
                System.out.printf("%s  %s A\n", PrintMsg, AVCCC);
                return voltCurr;
            } catch (MideRioException ex) {
                ex.printStackTrace();
                return null;
            }
        }
        else {
            // On the cached path nothing is logged, and a MideRioException reaches the caller
            // instead of producing null.
            voltCurr[0] = curr_instrument.sendAndReceiveString("MEAS:VOLT? CH2");
            voltCurr[1] = curr_instrument.sendAndReceiveString("MEAS:CURR? CH2");
        }
        return voltCurr;
    }

    /**
     * Releases the cached session; does nothing when none is cached.
     */
    public static void Complete()
    {
        if(curr_instrument!=null) {
            try {
                curr_instrument.close();
                // Cleared only after a normal close; if close throws, the old reference stays
                // cached.
                curr_instrument = null;
            } catch (Exception ex) {

            }
        }

    }
}
