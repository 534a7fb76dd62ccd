/*
 * Reads channel 3 voltage and current from one power supply, found by polling VISA resources for a
 * fixed identity string in each *IDN? reply. On its first call getValues scans, opens the matching
 * resource and caches it in curr_instrument. Later calls reuse that handle without scanning, and
 * Complete closes and clears the cache. Callers may call getValues any number of times and then
 * call Complete; the next getValues after that scans again. main makes two calls, and the second
 * takes the cached path.
 */
package testautomation.InstrumentControl;

import miderio.MideRioException;

public class DVCC_GET {

    public static void main(String[] args) throws InterruptedException, MideRioException {

        try {
            getValues();
            getValues();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shared between getValues and Complete; null means the next getValues must scan.
     */
    static miderio.MideRioInstrument curr_instrument = null;

    /**
     * Returns {voltage, current} as raw reply strings, or null when the scan finds no manager, no
     * resources or no match, or hits a VISA error.
     */
    public static String[] getValues() throws InterruptedException, MideRioException {

        String CURR, VOLT;
        String[] voltCurr = new String[2];
        if (curr_instrument == null) {

            miderio.MideRioResourceManager resourceManager;
            try {
                resourceManager = new miderio.MideRioResourceManager();
            } catch (miderio.MideRioException ex) {
                System.err.println("Couldn't open the default resource manager");
                ex.printStackTrace();
                return null;
            } catch (UnsatisfiedLinkError err) {
                System.err.println("Couldn't load nivisa.dll");
                err.printStackTrace();
                return null;
            }
            String[] resourceNames;

            try {
                resourceNames = resourceManager.findResources();
            } catch (miderio.MideRioException ex) {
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
                // Each probed resource is closed in the finally even when its query fails; a
                // failing resource is reported and the scan moves on. If several resources match,
                // the last index wins.
                for (int i = 0; i < foundCount; ++i) {
                    miderio.MideRioInstrument instrument = null;
                    try {
                        instrument = resourceManager.openInstrument(resourceNames[i]);

                        String IDInst2 = "E36312A,MY59004141";
                        String strOrig2 = instrument.sendAndReceiveString("*IDN?");
                        int intIndex2 = strOrig2.indexOf(IDInst2);
                        if (intIndex2 != -1) {
                            PSLogic_4141 = i;
                            System.out.printf("%d / %d: \"%s\"\n", i, foundCount, instrument.sendAndReceiveString("*IDN?"));
                        }
                    } catch (miderio.MideRioException ex) {
                        System.err.println("Couldn't query " + resourceNames[i]);
                    } finally {
                        if (instrument != null) {
                            try {
                                instrument.close();
                            } catch (Exception e) {
                                //Nothing
                            }
                        }
                    }

                }

                if (PSLogic_4141 != -1) {
                    // The match is reopened because probing closed it, and the open handle is kept
                    // in the shared field for later calls.
                    curr_instrument = resourceManager.openInstrument(resourceNames[PSLogic_4141]);
                }

                if (curr_instrument != null){
                    VOLT = curr_instrument.sendAndReceiveString("MEAS:VOLT? CH3");
                    CURR = curr_instrument.sendAndReceiveString("MEAS:CURR? CH3");
                } else {
                    return null;
                }

                String PrintMsg;
                voltCurr[0] = VOLT;
                voltCurr[1] = CURR;
                PrintMsg = "DVCC Voltage is ";
                System.out.printf("%s  %s V\n", PrintMsg, VOLT);
                PrintMsg = "DVCC Current is ";
                System.out.printf("%s  %s A\n", PrintMsg, CURR);

            } catch (miderio.MideRioException ex) {
                ex.printStackTrace();
                return null;
            }
        } else{
            // On the cached path, a MideRioException reaches the caller instead of producing null,
            // and nothing is printed.
            VOLT = curr_instrument.sendAndReceiveString("MEAS:VOLT? CH3");
            CURR = curr_instrument.sendAndReceiveString("MEAS:CURR? CH3");
            voltCurr[0] = VOLT;
            voltCurr[1] = CURR;
        }
        return voltCurr;
    }

    public static void Complete(){
        // If close throws, the field keeps its reference, so later getValues calls still take the
        // cached path.
        if (curr_instrument !=null){
            try{
                curr_instrument.close();
                curr_instrument = null;
            }catch (Exception e){
                //Nothing
            }
        }
    }
}
