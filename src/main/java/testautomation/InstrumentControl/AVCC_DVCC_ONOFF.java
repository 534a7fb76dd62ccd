/*
 * Switches channel 2 (AVCC) or channel 3 (DVCC) of a power supply on or off. The supply is found
 * by matching its *IDN? reply against each VISA resource, then reopened. After the switch, the
 * output states of channels 1 to 3 are printed. Each setLogic call opens its own resource manager
 * and closes it on every path after it opens, so calls share no state. main turns both channels
 * off in turn.
 */
package testautomation.InstrumentControl;

import miderio.MideRioException;
import miderio.MideRioInstrument;
import miderio.MideRioResourceManager;

public class AVCC_DVCC_ONOFF {
    /**
     * Both calls run in sequence; if the first throws, the second is skipped, and the exception is
     * swallowed.
     */
    public static void main(String[] args) throws InterruptedException, MideRioException {
        try {
            setLogic("AVCC", "OFF");
            setLogic("DVCC", "OFF");
        } catch (Exception e) {

        }
    }

    /**
     * Switches the output of channel 2 (AVCC) or channel 3 (DVCC) on or off. Both arguments are
     * exact, case-sensitive matches. Any other pair sends no write, but the states are still
     * printed. A resource that fails its *IDN? query is skipped; other discovery errors are
     * printed and the method returns.
     */
    public static void setLogic(String AVCC_DVCC, String ON_OFF) throws InterruptedException, MideRioException {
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
            // The manager is already open here, so each early exit closes it before returning.
            resourceManager.close();
            return;
        }

        int foundCount = resourceNames.length;

        if (foundCount < 1) {
            System.err.println("Couldn't find any VISA resources");
            resourceManager.close();
            return;
        }

        // Index of the matched resource; the last match wins if several resources reply with the
        // expected identity.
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
                // A failing close is caught below and reported as a failed query of that resource.
                instrument.close();
                }
                } catch (MideRioException ex) {
                    System.err.println("Couldn't query " + resourceNames[i]);
                }
            }

            if (PSLogic_4141 == -1) {
                // This return is inside the try, so the finally below still closes the manager.
                return;
            }

            MideRioInstrument instrument = resourceManager.openInstrument(resourceNames[PSLogic_4141]);

            // Always true here, because the -1 case has already returned.
            if (PSLogic_4141 != -1) {
                // The two chains test different names, so at most one write is sent; for example
                // ("DVCC", "ON") sends only "OUTPUT:STATE ON,(@3)".
                if ("AVCC".equals(AVCC_DVCC) && "ON".equals(ON_OFF)) {
                    instrument.write("OUTPUT:STATE ON,(@2)");
                }
                else if ("AVCC".equals(AVCC_DVCC) && "OFF".equals(ON_OFF)) {
                    instrument.write("OUTPUT:STATE OFF,(@2)");
                }
                if ("DVCC".equals(AVCC_DVCC) && "ON".equals(ON_OFF)) {
                    instrument.write("OUTPUT:STATE ON,(@3)");
                }
                else if ("DVCC".equals(AVCC_DVCC) && "OFF".equals(ON_OFF)) {
                    instrument.write("OUTPUT:STATE OFF,(@3)");
                }
                // States are read back and printed even when no write was sent.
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
            // Printed, not rethrown; the finally still closes the manager.
            ex.printStackTrace();
        } finally {
            // Runs on every exit from the try block, including the early return when no supply
            // matched.
            resourceManager.close();
        }
    }

}
