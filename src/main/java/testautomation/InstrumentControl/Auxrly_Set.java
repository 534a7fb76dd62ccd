/*
 * Closes channels on a switch system found by matching its *IDN? reply. setrly opens a resource
 * manager, lists resources with findResources2, and probes every resource except the first. It
 * then closes one channel chosen from a relay letter and a filter number, reads the error queue,
 * and closes the manager. setpin closes the same filter number on relays A and B through two
 * separate setrly calls, each repeating the search. main closes channel 6 on relay A and channel 8
 * on relay B.
 */
package testautomation.InstrumentControl;

import miderio.MideRioException;
import miderio.MideRioInstrument;
import miderio.MideRioResourceManager;

public class Auxrly_Set {
    public static void main(String[] args) throws InterruptedException, MideRioException {
        try {
            setrly("A", 6);
            setrly("B", 2);
        } catch (Exception e) {

        }
    }
    /**
     * For example, pin 3 closes channel 3 (A) and channel 9 (B); an exception from the first call
     * skips the second and is swallowed.
     */
    public static void setpin( int pin) throws InterruptedException, MideRioException {
        try {
            setrly("A", pin);
            setrly("B", pin);
        } catch (Exception e) {

        }
    }
    public static void setrly(String Relay, int Filter) throws InterruptedException, MideRioException {
        // Holds the channel number for relay A; relays B to D overwrite it with the offset value.
        String tempfilter= Integer.toString(Filter);
        MideRioResourceManager resourceManager;
        try {
            resourceManager = new MideRioResourceManager();
        } catch (MideRioException ex) {
            System.err.println("GEN_RF_OFF Couldn't open the default resource manager");
            ex.printStackTrace();
            return;
        } catch (UnsatisfiedLinkError err) {
            System.err.println("GEN_RF_OFF Couldn't load nivisa.dll");
            err.printStackTrace();
            return;
        }

        String[] resourceNames;
        try {
            resourceNames = resourceManager.findResources2();
        } catch (MideRioException ex) {
            System.err.println("GEN_RF_OFFCouldn't find any VISA resources");

            ex.printStackTrace();
            resourceManager.close();
            return;
        }

        int foundCount = resourceNames.length;

        // An empty list closes the manager and returns without probing.
        if (foundCount < 1) {
            System.err.println("GEN_RF_OFF Couldn't find any VISA resources");
            resourceManager.close();
            return;
        }

        System.out.printf("GEN_RF_OFF Found %d VISA instrument(s):\n", foundCount);

        int Keithley_switch=-1;
        // Find the switch system by its *IDN? response, skipping the first resource
        for (int i = 1; i < foundCount; i++) {
            MideRioInstrument instrument = null;
            try {
                instrument = resourceManager.openInstrument(resourceNames[i]);
                String expectedId = "KEITHLEY INSTRUMENTS INC.,MODEL SYSTEM 46, 1151852, A02";
                String idnResponse = instrument.sendAndReceiveString("*IDN?");

                int matchIndex = idnResponse.indexOf(expectedId);

                if (matchIndex != -1) {
                    System.out.println("KEITHLEY INSTRUMENTS switch =  Inst "+i);
                    // Each match overwrites the index, so the last matching resource is used.
                    Keithley_switch=i;
                }

                // True only for a resource that matched in this iteration, so only matches print a
                // second *IDN? reply.
                if (i==Keithley_switch) {
                    System.out.printf("%d / %d: \"%s\"\n", i, foundCount, instrument.sendAndReceiveString("*IDN?"));
                }
            } catch (MideRioException ex) {
                ex.printStackTrace();
            } finally {
                if (instrument != null) {
                    try {
                        instrument.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        // With no match, no channel is closed, and the manager is still closed below.
        if(Keithley_switch>-1) {
            try {
                MideRioInstrument instrument = resourceManager.openInstrument(resourceNames[Keithley_switch]);

                // Relays A to D map to consecutive blocks of six channels
                if ("A".equals(Relay)) {
                    // Relay A uses Filter as given: Filter 6 sends "ROUT:CLOS (@6)".
                    instrument.write("ROUT:CLOS (@" + tempfilter + ")");
                }
                else if ("B".equals(Relay)) {
                    tempfilter= Integer.toString(Filter+6);
                    instrument.write("ROUT:CLOS (@" + tempfilter + ")");
                }
                else if ("C".equals(Relay)) {
                    // For example, Relay "C" with Filter 4 sends "ROUT:CLOS (@16)".
                    tempfilter= Integer.toString(Filter+12);
                    instrument.write("ROUT:CLOS (@" + tempfilter +")");
                }

                else if ("D".equals(Relay)) {
                    tempfilter= Integer.toString(Filter+18);
                    instrument.write("ROUT:CLOS (@" + tempfilter +")");
                }

                // Reads the error queue after the close command and discards the reply; a relay
                // letter other than A to D sends no close but still reaches this query.
                instrument.sendAndReceiveString("SYST:ERR?");
                instrument.close();
            } catch (MideRioException ex) {
                // A failed command is printed; the manager is still closed below.
                ex.printStackTrace();
            }
        }

        // Reached on every path once the resource list is obtained, whether or not a switch
        // matched.
        resourceManager.close();
    }
}
