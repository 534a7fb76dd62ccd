/*
 * Reads one measurement from a power supply found by matching its *IDN? reply. getLogic opens a
 * new resource manager and searches all resources on every call, so nothing is shared between
 * calls. The AVCC or DVCC name picks channel 2 or 3 and the second argument picks voltage or
 * current; after that, all four readings are printed. The chosen reading is returned as the raw
 * reply string, or "0" when any step fails before it.
 */
package testautomation.InstrumentControl;

import miderio.MideRioException;
import miderio.MideRioInstrument;
import miderio.MideRioResourceManager;

public class AVCC_DVCC_Get {
    /**
     * Each call repeats the full search; any exception is swallowed silently.
     */
    public static void main(String[] args) throws InterruptedException, MideRioException {
        try {
            getLogic("AVCC", "Voltage");
            getLogic("AVCC", "Current");
            getLogic("DVCC", "Voltage");
            getLogic("DVCC", "Current");
        } catch (Exception e) {

        }
    }

    public static String getLogic(String AVCC_DVCC, String Voltage_current) throws InterruptedException, MideRioException {
        // Default result for every early exit, and for an argument pair that matches no branch
        // below.
        String voltCurr = "0";
        MideRioResourceManager resourceManager;
        try {
            resourceManager = new MideRioResourceManager();
        } catch (MideRioException ex) {
            System.err.println("Couldn't open the default resource manager");
            ex.printStackTrace();
            return voltCurr;
        } catch (UnsatisfiedLinkError err) {
            System.err.println("Couldn't load nivisa.dll");
            err.printStackTrace();
            return voltCurr;
        }

        String[] resourceNames;
        try {
            resourceNames = resourceManager.findResources();
        } catch (MideRioException ex) {
            System.err.println("Couldn't find any VISA resources");

            ex.printStackTrace();
            return voltCurr;
        }

        int foundCount = resourceNames.length;

        if (foundCount < 1) {
            System.err.println("Couldn't find any VISA resources");
            return voltCurr;
        }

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
                    // A failing close throws into the catch below, so it is reported as a failed
                    // query of that resource.
                    instrument.close();
                }
                } catch (MideRioException ex) {
                    System.err.println("Couldn't query " + resourceNames[i]);
                }
            }

            // No matching supply: returns "0" without sending a measurement.
            if (PSLogic_4141 == -1) {
                return voltCurr;
            }

            MideRioInstrument instrument = resourceManager.openInstrument(resourceNames[PSLogic_4141]);



            // Always true here, because the -1 case has already returned.
            if (PSLogic_4141 != -1) {
                // Exact, case-sensitive matches; for example ("DVCC", "Current") sends
                // "MEAS:Current? CH3" and returns its reply, while ("dvcc", "Current") sends
                // nothing and returns "0".
                if ("AVCC".equals(AVCC_DVCC) && "Voltage".equals(Voltage_current)) {
                    voltCurr = instrument.sendAndReceiveString("MEAS:VOLT? CH2");
                }
                else if ("AVCC".equals(AVCC_DVCC) && "Current".equals(Voltage_current)) {
                    voltCurr = instrument.sendAndReceiveString("MEAS:CURR? CH2");
                }
                else if ("DVCC".equals(AVCC_DVCC) && "Voltage".equals(Voltage_current)) {
                    voltCurr = instrument.sendAndReceiveString("MEAS:VOLT? CH3");
                }
                else if ("DVCC".equals(AVCC_DVCC) && "Current".equals(Voltage_current)) {
                    voltCurr = instrument.sendAndReceiveString("MEAS:Current? CH3");
                }

                // Each printed value comes from its own new query, so it may differ from the value
                // already stored for return.
                String AVCCV = instrument.sendAndReceiveString("MEAS:VOLT? CH2");
                String PrintMsg = "AVCC Voltage is ";
                System.out.printf("%s  %s V\n", PrintMsg, AVCCV);
                String AVCCC = instrument.sendAndReceiveString("MEAS:CURR? CH2");
                PrintMsg = "AVCC Current is ";
                System.out.printf("%s  %s A\n", PrintMsg, AVCCC);
                String DVCCV = instrument.sendAndReceiveString("MEAS:VOLT? CH3");
                PrintMsg = "DVCC Voltage is ";
                System.out.printf("%s  %s V\n", PrintMsg, DVCCV);
                String DVCCC = instrument.sendAndReceiveString("MEAS:Current? CH3");
                PrintMsg = "DVCC Current is ";
                System.out.printf("%s  %s A\n", PrintMsg, DVCCC);
            }

            instrument.close();
        } catch (MideRioException ex) {
            ex.printStackTrace();
        }
        return voltCurr;
    }

}
