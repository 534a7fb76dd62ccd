/*
 * Sets the channel 3 voltage of one bench supply, found by matching a substring of each resource's
 * *IDN? reply. The first successful call scans the first resource list, caches the matching
 * instrument in a static field and writes the setpoint. Later calls skip the scan and only write
 * the setpoint. Complete closes the cached handle so that the next call scans again.
 */
package testautomation.InstrumentControl;

import miderio.MideRioException;

public class DVCC_ADJ {

    /**
     * The second call finds the handle cached by the first, so it only writes 2.5 V. Complete is
     * not called here, so the handle stays open.
     */
    public static void main(String[] args) throws InterruptedException, MideRioException{

        try{
            DVCC_SET("2");
            DVCC_SET("2.5");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Cached across calls. The first call that finds the supply opens it, and later calls only
     * write the setpoint until Complete clears the cache.
     */
    static miderio.MideRioInstrument  curr_instrument = null;
    public static void DVCC_SET(String VOLT) throws InterruptedException, MideRioException {
        String command0;
        int PSLogic_4141 = -1;
        if (curr_instrument == null){
        miderio.MideRioResourceManager resourceManager;
        try {
            resourceManager = new miderio.MideRioResourceManager();
        } catch (miderio.MideRioException ex) {
            System.err.println("Couldn't open the default resource manager");
            ex.printStackTrace();
            return;
        } catch (UnsatisfiedLinkError err) {
            System.err.println("Couldn't load nivisa.dll");
            err.printStackTrace();
            return;
        }
        String [] resourceNames;

        try {
            resourceNames =resourceManager.findResources();
        } catch (miderio.MideRioException ex) {
            System.err.println("Couldn't find any VISA resources");

            ex.printStackTrace();
            return;
        }
        int foundCount = resourceNames.length;
        if (foundCount  < 1)
        {
            System.err.println("Couldn't find any VISA resources");

            return;
        }
         
        try {
            for (int i = 0; i < foundCount; ++i) {
                try {
                // Each candidate is closed in the finally block whether or not it matched. Only
                // its index is kept for the reopen after the scan.
                miderio.MideRioInstrument instrument = resourceManager.openInstrument(resourceNames[i]);
                try {

                String IDInst2 = "E36312A,MY59004141";
                String strOrig2 = instrument.sendAndReceiveString("*IDN?");
                int intIndex2 = strOrig2.indexOf(IDInst2)  ;
                if (intIndex2 != -1){
                    PSLogic_4141  = i;
                    System.out.printf( "%d / %d: \"%s\"\n", i, foundCount, instrument.sendAndReceiveString("*IDN?"));
                }
                } finally {
                    instrument.close();
                }
                } catch (miderio.MideRioException ex) {
                    // A VISA error on one resource is reported and the scan goes on with the next
                    // one.
                    System.err.println("Couldn't query " + resourceNames[i]);
                }

            }
            
            // The last matching resource wins. It is opened a second time to be cached.
            if (PSLogic_4141 !=-1)
            {
            curr_instrument = resourceManager.openInstrument(resourceNames[PSLogic_4141]);
            }
  
            // With no match the cache stays null, so nothing is written and the next call scans
            // again.
            if (curr_instrument !=null)
            {
            command0 = "SOURce:VOLTage " + VOLT + ",(@3)";
            // The setpoint is written before the state queries. The three queries print only the
            // on/off state of each channel, not the voltage.
            curr_instrument.write(command0);
            
            String P1STAT, PrintMsg;

            P1STAT = curr_instrument.sendAndReceiveString("OUTPUT:STATE? (@1)");
            PrintMsg = "PSLogic CHN1 STATUS";
            System.out.printf( "%s / %s \n", PrintMsg, P1STAT );

            P1STAT = curr_instrument.sendAndReceiveString("OUTPUT:STATE? (@2)");
            PrintMsg = "PSLogic CHN2 STATUS";
            System.out.printf( "%s / %s \n", PrintMsg, P1STAT );

            P1STAT = curr_instrument.sendAndReceiveString("OUTPUT:STATE? (@3)");
            PrintMsg = "PSLogic CHN3 STATUS";
            System.out.printf( "%s / %s \n", PrintMsg, P1STAT );

            }
            
            
        } catch (miderio.MideRioException ex) {
            // An error from the reopen, the write or the queries is printed and rethrown. If the
            // handle was already cached, it stays cached.
            ex.printStackTrace();
            throw ex;
        }
        }
        else
        {           
            // On this path a MideRioException is not caught and reaches the caller.
            command0 = "SOURce:VOLTage " + VOLT + ",(@3)";
            curr_instrument.write(command0);
        }
    }
    
    public static void Complete(){
         
        // The cache is cleared only after close succeeds. If close throws, the old handle is kept
        // and reused.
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
