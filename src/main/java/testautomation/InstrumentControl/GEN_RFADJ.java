/*
 * Sets the output frequency of one signal generator, found by matching a fixed ID string in each
 * resource's *IDN? reply. The static curr_instrument holds the open session between calls. The
 * first setfrequency call scans all VISA resources, opens the match, writes FREQ with the value
 * and unit joined, then reads FREQ? back and prints it both raw and as a formatted number. Later
 * calls only write the command to the held session. Complete closes that session and clears the
 * field, so the next setfrequency call scans again.
 */
package testautomation.InstrumentControl;

import miderio.MideRioException;
import miderio.MideRioInstrument;
import miderio.MideRioResourceManager;

public class GEN_RFADJ {
    public static void main( String[] args )
            throws InterruptedException, MideRioException
    {
        try
        {
        // Value and unit are joined with no space, so this call writes FREQ 10.32kHz.
        String f1 = "10.32";
        String f2 = "kHz";
        setfrequency(f1,f2);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }
    /**
     * Shared by setfrequency and Complete. Null means no session is open and makes the next
     * setfrequency call run the full scan.
     */
    static MideRioInstrument curr_instrument = null;
    
    public static void setfrequency(String freq, String Unit)
            throws InterruptedException, MideRioException
    {
        // Locate and open the generator only on the first call; later calls reuse it.
        if (curr_instrument  == null)
        {
            // Create the resource manager.
            MideRioResourceManager resourceManager;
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
            }

            System.out.printf( "GEN_RFADJ Found %d VISA instrument(s):\n", foundCount );

             // Stays -1 unless a reply contains the ID string. With several matches, the last
             // index wins.
             int GEN1 = -1;


            for( int i = 0 ; i < foundCount ; i++ ) {
                try {
                    // The inner finally closes each probed instrument even if the query throws.
                    // The outer catch then prints the error.
                    MideRioInstrument instrument = resourceManager.openInstrument( resourceNames[i] );
                    try {

                    String IDInst3 = "SMA100A,1400.0000k02/100069";
                    String strOrig3 = instrument.sendAndReceiveString( "*IDN?" );
                    int intIndex3 = strOrig3.indexOf(IDInst3);
                    if (intIndex3 != -1) {
                        System.out.println("GEN1 = Inst " + i  );
                        GEN1 = i;
                        }

                    } finally {
                        instrument.close();
                    }

                } catch (MideRioException ex) {
                    ex.printStackTrace();
                    // A failure on one resource skips it; the scan goes on with the next.
                    continue;
                }
            }

            // The generator is reopened by index because the scan closed it. This open has no
            // catch around it here, so a failure propagates out of setfrequency.
            if (GEN1 > -1)
            {
                curr_instrument = resourceManager.openInstrument( resourceNames[GEN1] );

            }
            else resourceManager.close();
              // Only this first-call path reads the setting back and prints it. The else branch
              // below writes without checking.
              if (curr_instrument != null)
              {          
                try {
                        curr_instrument.write("FREQ " + freq + Unit);
                        String RF_FREQ = curr_instrument.sendAndReceiveString("FREQ?");
                        String PrintMsg = "Generator RF FREQ (as string) ";
                        System.out.printf( "%s %s %s \n", PrintMsg, RF_FREQ, "  Hz");
                        // A reply that is not a number throws NumberFormatException, which the
                        // MideRioException catch does not handle. A reply of 10320 prints as
                        // "10,320.00000" where the locale groups with commas.
                        double GEN_FREQ_Set = Double.parseDouble(RF_FREQ);
                        String Fstring = String.format("%,.5f", GEN_FREQ_Set);
                        PrintMsg  = "GEN FREQ DOUBLE Converted formatted  ";
                        System.out.printf( "%s %s %s \n", PrintMsg, Fstring, " Hz");

                        
                        
                    } catch (MideRioException ex) {
                        ex.printStackTrace();
                    }
              }
         }
    
        else
        {
            // Runs only when an earlier call left a session open. Nothing is queried or printed.
            curr_instrument.write("FREQ " + freq + Unit);
        }
    }
    
    /**
     * Any exception from close is swallowed. If close throws, curr_instrument is not set to null
     * and still holds the old session.
     */
    public static void Complete()
    {
        if (curr_instrument != null)
        try 
        {
            curr_instrument.close();
            curr_instrument = null;

        }
        catch (Exception e) 
        {
        }
    }
}
