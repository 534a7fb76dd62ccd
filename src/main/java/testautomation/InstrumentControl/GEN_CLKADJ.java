/*
 * Sets a signal generator's clock frequency over VISA and keeps the opened generator in a static
 * field, so only the first call pays for discovery. On that first call it scans every VISA
 * resource and picks the one whose *IDN? reply contains a fixed generator ID. It then opens that
 * resource, writes the frequency, and reads the value back for printing. Later calls only write.
 * Complete closes and clears the cached handle, so the next setfrequency scans again.
 */
package testautomation.InstrumentControl;

import miderio.MideRioException;
import miderio.MideRioInstrument;
import miderio.MideRioResourceManager;

public class GEN_CLKADJ {

    public static void main(String[] args) throws InterruptedException, MideRioException {

        try {
            setfrequency("100", "MHz");
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by setfrequency and Complete. Null means no generator is open.
     */
    static MideRioInstrument curr_instrument = null;

    /**
     * freq and Unit are joined with no space, so ("100", "MHz") sends CSYN:FREQ 100MHz. If no
     * resource matches, the method returns without writing anything and without raising an error.
     */
    public static void setfrequency(String freq,String Unit) throws InterruptedException, MideRioException{


        if (curr_instrument ==null){

        MideRioResourceManager resourceManager;
        try {
            resourceManager = new MideRioResourceManager();
        } catch (MideRioException ex) {
            System.err.println("GEN_CLKADJ  Couldn't open the default resource manager");
            ex.printStackTrace();
            return;
        } catch (UnsatisfiedLinkError err) {
            System.err.println("GEN_CLKADJ Couldn't load nivisa.dll");
            err.printStackTrace();
            return;
        }
        String[] resourceNames;
        try {
            resourceNames = resourceManager.findResources();
        } catch (MideRioException ex) {
            System.err.println("GEN_CLKADJ Couldn't find any VISA resources");
            ex.printStackTrace();
            return;
        }

        // With zero resources only a message is printed. The loop below then runs zero times and
        // GEN1 stays -1, so nothing is opened.
        int foundCount = resourceNames.length;
        if (foundCount < 1) {
            System.err.println("GEN_CLKADJ Couldn't find any VISA resources");

        }

        System.out.printf("GEN_CLKADJ Found %d VISA instrument(s):\n", foundCount);

        int GEN1 = -1;

        // Each resource is opened, asked for *IDN?, and closed. If several match, the last one
        // wins. A MideRioException on one resource is printed and the scan goes on with the next.
        for (int i = 0; i < foundCount; i++) {

            try {
                MideRioInstrument instrument = resourceManager.openInstrument(resourceNames[i]);
                try {
                    String IDInst3 = "SMA100A,1400.0000k02/100069";
                    String strOrig3 = instrument.sendAndReceiveString("*IDN?");
                    int intIndex3 = strOrig3.indexOf(IDInst3);
                    if (intIndex3 != -1)  {
                        System.out.println("GEN1 = Inst " + i);
                        GEN1 = i;
                    }
                } finally {
                    instrument.close();
                }
            } catch (MideRioException ex) {

                ex.printStackTrace();
            }


        }

        if(GEN1 > -1){
                curr_instrument = resourceManager.openInstrument(resourceNames[GEN1]);
        }


        if(curr_instrument !=null) {
            try {

                curr_instrument.write("CSYN:FREQ " + freq + Unit);


                // The reply must parse as a double. Otherwise Double.parseDouble throws a
                // NumberFormatException, which the catch below does not handle and which leaves
                // setfrequency.
                String RF_FREQ = curr_instrument.sendAndReceiveString("CSYN:FREQ?");


                String PrintMsg = "Generator CLK FREQ (as string) ";
                System.out.printf("%s %s %s \n", PrintMsg, RF_FREQ, "  Hz");

                double GEN_FREQ_Set = Double.parseDouble(RF_FREQ);

                // Formats with grouping and five decimals, so 1.0E8 prints as 100,000,000.00000 in
                // a locale that groups with commas.
                String Fstring = String.format("%,.5f", GEN_FREQ_Set);

                PrintMsg = "GEN CLK FREQ DOUBLE Converted formatted  ";
                System.out.printf("%s %s %s \n", PrintMsg, Fstring, " Hz");



            } catch (MideRioException ex) {

                ex.printStackTrace();
            }

        }

        }
        else{

            // Cached path: writes only, with no read-back or printing.
            curr_instrument.write("CSYN:FREQ " + freq + Unit);

        }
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
