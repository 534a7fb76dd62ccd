/*
 * Command-line program that scans every VISA resource, sends *IDN? to each, and records the index
 * of any whose reply contains one of three fixed ID strings. A finally block closes each
 * instrument after it is probed. If the generator's string matched, the program reopens it, writes
 * a fixed frequency, reads FREQ? back, and prints the reply both as returned and parsed into a
 * double formatted to five decimals.
 */
package testautomation.InstrumentControl;

import miderio.MideRioException;
import miderio.MideRioInstrument;
import miderio.MideRioResourceManager;

public class GEN_RFSET_100k {

    public static void main( String[] args )
            throws InterruptedException, MideRioException
    {

        // Create the resource manager.
        MideRioResourceManager resourceManager;
        // UnsatisfiedLinkError is an Error rather than an exception, so it needs its own catch.
        // Each failure here ends the program.
        try {
            resourceManager = new MideRioResourceManager();
        } catch (MideRioException ex) {
            System.err.println( "GEN_RF  Couldn't open the default resource manager" );
            ex.printStackTrace();
            return;
        } catch (UnsatisfiedLinkError err) {
            System.err.println( "GEN_RF Couldn't load nivisa.dll" );
            err.printStackTrace();
            return;
        }

        // Use the resource manager to locate all the VISA instruments.
        String[] resourceNames;
        try {
            resourceNames = resourceManager.findResources();
        } catch (MideRioException ex) {
            System.err.println( "GEN_RF Couldn't find any VISA resources" );
            ex.printStackTrace();
            return;
        }

        final int foundCount = resourceNames.length ;
        if( foundCount < 1 ) {
            System.err.println( "GEN_RF Couldn't find any VISA resources" );
            return;
        }

        System.out.printf( "GEN_RFSET_100K Found %d VISA instrument(s):\n", foundCount );

        int PSRails = -1;
        int PSLogic = -1;
        // -1 means not found. A later match overwrites an earlier one.
        int GEN1 = -1;


        for( int i = 0 ; i < foundCount ; i++ ) {
            try {
                MideRioInstrument instrument = resourceManager.openInstrument( resourceNames[i] );
                try {

                // Each check sends *IDN? again and only tests whether the ID string occurs
                // somewhere in the reply.
                String IDInst = "E36312A,MY59004141";
                String strOrig = instrument.sendAndReceiveString( "*IDN?" );
                int intIndex = strOrig.indexOf(IDInst);
                if (intIndex != -1) {
                    PSLogic = i;
                    }

                IDInst = "E36312A,MY59003212";
                String strOrig2 = instrument.sendAndReceiveString( "*IDN?" );
                int intIndex2 = strOrig2.indexOf(IDInst);
                if (intIndex2 != -1) {
                    PSRails = i;
                    }


                IDInst = "SMA100A,1400.0000k02/100113";
                String strOrig3 = instrument.sendAndReceiveString( "*IDN?" );
                int intIndex3 = strOrig3.indexOf(IDInst);
                if (intIndex3 != -1) {
                    System.out.println("GEN1 = Inst " + i  );
                    GEN1 = i;
                    }

                } finally {
                    instrument.close();
                }
            } catch (MideRioException ex) {
                ex.printStackTrace();
            }
        }

        // The scan closed the generator, so it is reopened by index, and the finally block closes
        // it after the write and query.
        if (GEN1 > -1)
        try {
                MideRioInstrument instrument = resourceManager.openInstrument( resourceNames[GEN1] );
                try {

                // The value and unit are fixed in the command. If the reply is 100300.9, it
                // formats as 100,300.90000 in a locale that groups digits with commas.
                instrument.write("FREQ 100.30090kHz");
                String RF_FREQ = instrument.sendAndReceiveString("FREQ?");
                String PrintMsg = "Generator RF FREQ (as string) ";
                System.out.printf( "%s %s %s \n", PrintMsg, RF_FREQ, "  Hz");
                // A non-numeric reply throws NumberFormatException, which the MideRioException
                // catch does not handle. The finally block still closes the instrument.
                double GEN_FREQ_Set = Double.parseDouble(RF_FREQ);
                String Fstring = String.format("%,.5f", GEN_FREQ_Set);
                PrintMsg  = "GEN FREQ DOUBLE Converted formatted  ";
                System.out.printf( "%s %s %s \n", PrintMsg, Fstring, " Hz");


                } finally {
                    instrument.close();
                }
            } catch (MideRioException ex) {
                ex.printStackTrace();
            }
    }
}
