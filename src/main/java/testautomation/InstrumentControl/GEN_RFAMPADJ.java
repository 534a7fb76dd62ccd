/*
 * Sets the output level of one signal generator, found by matching a fixed ID string in each
 * resource's *IDN? reply. The static curr_instrument keeps the session open between calls. The
 * first setAMP call scans all VISA resources, opens the match, writes SOUR:POW:LEV:IMM:AMPL with
 * the given value, then queries the level back and prints it raw and formatted. Later calls only
 * write the command to the held session. Complete closes that session and clears the field, so the
 * next setAMP call scans again.
 */
package testautomation.InstrumentControl;

import miderio.MideRioException;
import miderio.MideRioInstrument;
import miderio.MideRioResourceManager;

public class GEN_RFAMPADJ {
       
    public static void main( String[] args )
            throws InterruptedException, MideRioException
    {
        try
        {
        // The value is appended after a space, so this writes SOUR:POW:LEV:IMM:AMPL -3.
        String f1 = "-3";
        setAMP(f1);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            
        }

    }
    /**
     * Shared by setAMP and Complete. Null means no session is open and makes the next setAMP call
     * run the full scan.
     */
    static MideRioInstrument curr_instrument = null;

    public static void setAMP(String AMP)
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

            System.out.printf( "GEN_RFAMPADJ Found %d VISA instrument(s):\n", foundCount );

             // Stays -1 unless a reply contains the ID string. With several matches, the last
             // index wins.
             int GEN1 = -1;


            for( int i = 0 ; i < foundCount ; i++ ) {
                try {
                    // The inner finally closes the probe even when the query throws. The outer
                    // catch prints the error, and the loop moves on.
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
                }
            }

            // The match is reopened by index because the scan closed it. This open has no catch
            // around it here, so its failure leaves setAMP with the exception.
            if (GEN1 > -1)
            {
                curr_instrument = resourceManager.openInstrument( resourceNames[GEN1] );

            }
            else
            {
                resourceManager.close();
            }
              // Only this first-call path reads the level back and prints it.
              if (curr_instrument != null)
              {          
                try 
                   {
                      curr_instrument.write("SOUR:POW:LEV:IMM:AMPL " + AMP);
                      String RF_AMP = curr_instrument.sendAndReceiveString("POW:LEV:IMM:AMPL?");
                        String PrintMsg = "Generator RF Amplitud (as string) ";
                        System.out.printf( "%s %s %s \n", PrintMsg, RF_AMP, "  DBM");
                        // A non-numeric reply throws NumberFormatException, which falls outside
                        // the MideRioException catch. A reply of -3 formats as "-3.00000".
                        double GEN_AMP_Set = Double.parseDouble(RF_AMP);
                        String Astring = String.format("%,.5f", GEN_AMP_Set);
                        PrintMsg  = "GEN AMP DOUBLE Converted formatted  ";
                        System.out.printf( "%s %s %s \n", PrintMsg, Astring, " DBM");

                        
                        
                   } 
                    catch (MideRioException ex) 
                   {
                        ex.printStackTrace();
                    }
              }
         }
      else
        {
        // Runs only when an earlier call left a session open. Nothing is read back.
        curr_instrument.write("SOUR:POW:LEV:IMM:AMPL " + AMP);       
        }
    }
    
    
    
      /**
       * Exceptions from close are swallowed. If close throws, the field is not cleared and still
       * refers to the old session.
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
