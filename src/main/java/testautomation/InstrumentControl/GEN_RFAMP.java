/*
 * Command-line program that scans every VISA resource, sends *IDN? to each, and records the index
 * of any whose reply contains one of three fixed ID strings. A finally block closes each
 * instrument after it is probed. If the generator's ID string matched, the program reopens that
 * resource and writes an amplitude of 1 with SOUR:POW:LEV:IMM:AMPL. It then queries the level back
 * and prints the reply both as returned and parsed into a double formatted to five decimals.
 */
package testautomation.InstrumentControl;

import miderio.MideRioException;
import miderio.MideRioInstrument;
import miderio.MideRioResourceManager;

public class GEN_RFAMP {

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

        System.out.printf( "GEN_RFAMP Found %d VISA instrument(s):\n", foundCount );

        int PSRails = -1;
        int PSLogic = -1;
        // -1 marks not found. A later match overwrites an earlier one.
        int GEN1 = -1;


        for( int i = 0 ; i < foundCount ; i++ ) {
            MideRioInstrument instrument = null;
            try {
                instrument = resourceManager.openInstrument( resourceNames[i] );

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

            } catch (MideRioException ex) {
                ex.printStackTrace();
            } finally {
                // The null test covers an openInstrument failure, which leaves instrument null.
                // The catch above has already printed the error, and the loop continues with the
                // next resource.
                if (instrument != null) {
                    instrument.close();
                }
            }
        }

        // The instrument found in the scan was closed, so it is reopened by its stored index.
        if (GEN1 > -1) {
        MideRioInstrument instrument = null;
        try {
                instrument = resourceManager.openInstrument( resourceNames[GEN1] );
                instrument.write("SOUR:POW:LEV:IMM:AMPL 1");
                String RF_AMP = instrument.sendAndReceiveString("POW:LEV:IMM:AMPL?");
                String PrintMsg = "Generator RF Amplitude (as string) ";
                System.out.printf( "%s %s %s \n", PrintMsg, RF_AMP, "  DBM");
                // Double.parseDouble throws NumberFormatException on a non-numeric reply. Only
                // MideRioException is caught, but the finally block still closes the instrument. A
                // reply of 1 prints as 1.00000.
                double GEN_AMP_Set = Double.parseDouble(RF_AMP);
                String Astring = String.format("%,.5f", GEN_AMP_Set);
                PrintMsg  = "GEN AMP DOUBLE Converted formatted  ";
                System.out.printf( "%s %s %s \n", PrintMsg, Astring, " DBM");

            } catch (MideRioException ex) {
                ex.printStackTrace();
            } finally {
                if (instrument != null) {
                    instrument.close();
                }
            }
        }
    }
}
