/*
 * Finds a power supply whose *IDN? reply contains a fixed identity string, turns on output channel
 * 3 and prints the output state of channels 1 to 3. The scan opens, queries and closes every
 * resource, reporting any that fail, and the matched one is then reopened for the commands. Setup
 * failures print a message and return before any instrument is opened.
 */
package testautomation.InstrumentControl;

import miderio.MideRioException;

public class DVCC_Set {

    public static void main(String[] args) throws InterruptedException, MideRioException {

        String command0;
        int PSLogic_4141 = -1;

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
            // When more than one resource matches, the last index found is the one reopened; -1
            // after the loop means none matched and no command is sent.
            for (int i = 0; i < foundCount; ++i) {
                try {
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
                    System.err.println("Couldn't query " + resourceNames[i]);
                }

            }

if (PSLogic_4141 !=-1)
{
                miderio.MideRioInstrument instrument = resourceManager.openInstrument(resourceNames[PSLogic_4141]);
                // The channel list (@3) addresses output 3; write expects no reply, so the state
                // is read back with the queries below.
                command0 = "OUTPUT:STATE ON,(@3)";
                instrument.write(command0);

                String P1STAT, PrintMsg;

                // Each state is printed as the label, a slash and the raw reply.
                P1STAT = instrument.sendAndReceiveString("OUTPUT:STATE? (@1)");
                PrintMsg = "PSLogic CHN1 STATUS";
                System.out.printf( "%s / %s \n", PrintMsg, P1STAT );

                P1STAT = instrument.sendAndReceiveString("OUTPUT:STATE? (@2)");
                PrintMsg = "PSLogic CHN2 STATUS";
                System.out.printf( "%s / %s \n", PrintMsg, P1STAT );

                P1STAT = instrument.sendAndReceiveString("OUTPUT:STATE? (@3)");
                PrintMsg = "PSLogic CHN3 STATUS";
                System.out.printf( "%s / %s \n", PrintMsg, P1STAT );

                instrument.close();
}
        } catch (miderio.MideRioException ex) {
            // Any VISA error after the scan ends the run once its trace is printed.
            ex.printStackTrace();
        }
    }
}
