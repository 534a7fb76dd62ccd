/*
 * Reads a signal generator's clock frequency over VISA and returns the raw reply text, caching the
 * opened generator in a static field. The first call scans every VISA resource for a fixed *IDN?
 * substring, then opens and stores the matching one and queries CSYN:FREQ?. Later calls query the
 * cached handle directly. Complete closes and clears the handle. main calls getclkFreq twice, so
 * the second call takes the cached path.
 */
package testautomation.InstrumentControl;

import miderio.MideRioException;
import miderio.MideRioInstrument;
import miderio.MideRioResourceManager;

public class GEN_CLKGET {

    public static void main(String[] args) throws InterruptedException, MideRioException {

        try {
            getclkFreq();
            getclkFreq();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null until getclkFreq opens a matching generator. Complete sets it back to null.
     */
    static MideRioInstrument curr_instrument = null;


    /**
     * Returns null if VISA cannot start or finds no resources. Returns "0" if no generator matched
     * or a query to the matched one failed. A resource that fails *IDN? is skipped.
     */
    public static String getclkFreq() throws InterruptedException, MideRioException {
        String frequency= "0";
        if (curr_instrument ==null){

            MideRioResourceManager resourceManager;
            try {
                resourceManager = new MideRioResourceManager();
            } catch (MideRioException ex) {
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

            int GEN = -1;


            // This catch covers only the final open and query of the matched generator, because
            // each step of the scan catches its own errors. A failure there leaves frequency at
            // "0".
            try {

                for (int i = 0; i < foundCount; i++) {


                    try {
                    MideRioInstrument instrument = resourceManager.openInstrument(resourceNames[i]);
                    try {


                    String IDInst2 = "SMA100A,1400.0000k02/100069";
                    String strOrig2 = instrument.sendAndReceiveString("*IDN?");
                    int intIndex2 = strOrig2.indexOf(IDInst2);
                    if (intIndex2 != -1)  {
                        GEN = i;
                        // Sends *IDN? a second time only to print the reply together with its
                        // index and the total count.
                        System.out.printf("%d / %d: \"%s\"\n", i, foundCount, instrument.sendAndReceiveString("*IDN?"));

                    }
                    } finally {
                        instrument.close();
                    }
                    } catch (MideRioException ex) {
                        ex.printStackTrace();
                    }


                }

                if(GEN != -1) {
                    // This handle stays open after the call. It is owned by curr_instrument until
                    // Complete closes it.
                    MideRioInstrument instrument = resourceManager.openInstrument(resourceNames[GEN]);
                    curr_instrument = instrument;
                    frequency = instrument.sendAndReceiveString("CSYN:FREQ?");
                    String PrintMsg = "Gen Clk frequency is ";
                    System.out.printf("%s%s Hz\n", PrintMsg, frequency);
                }
            } catch (MideRioException ex) {
                ex.printStackTrace();

            }
        }
        else{
            // Cached path: no discovery and no printing. A MideRioException here propagates to the
            // caller instead of producing "0".
            frequency = curr_instrument.sendAndReceiveString("CSYN:FREQ?");
        }
        return frequency;

    }
    @SuppressWarnings("empty-statement")
    public static void Complete() {
        if(curr_instrument !=null) {
            try {

                curr_instrument.close();

                curr_instrument = null;
            } catch (Exception e) {
                ;
            }
        }
    }


}
