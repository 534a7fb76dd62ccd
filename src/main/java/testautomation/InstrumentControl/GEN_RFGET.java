/*
 * Reads the output frequency of one signal generator and returns the reply string. The static
 * curr_instrument keeps the session open between calls. The first getRFFreq call scans all VISA
 * resources for a *IDN? reply containing a fixed ID string, opens that resource, stores it and
 * queries FREQ?. Later calls only repeat the query on the stored session. Complete closes the
 * session and clears the field. main calls getRFFreq twice, so the scan runs once and the second
 * call takes the short path.
 */
package testautomation.InstrumentControl;

import miderio.MideRioException;
import miderio.MideRioInstrument;
import miderio.MideRioResourceManager;

public class GEN_RFGET {
    public static void main( String[] args )
            throws InterruptedException, MideRioException
    {
        try
      {
            getRFFreq();  
            getRFFreq();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }
    static MideRioInstrument curr_instrument = null;
    public static String getRFFreq()
            throws InterruptedException, MideRioException
    {
        // The result stays "0" when no resource matches or when an error is caught after setup.
        // The method returns null instead when the resource manager or resource list cannot be
        // obtained, or when the list is empty.
        String frequency = "0";
        // Locate and open the generator only on the first call; later calls reuse it.
        if (curr_instrument == null)
        {
            // Create the resource manager.
            MideRioResourceManager resourceManager;
            try {
                resourceManager = new MideRioResourceManager();
            } catch (MideRioException ex) {
                System.err.println( "Couldn't open the default resource manager" );
                ex.printStackTrace();
                return null;
            } catch (UnsatisfiedLinkError err) {
                System.err.println( "Couldn't load nivisa.dll" );
                err.printStackTrace();
                return null;
            }

            // Use the resource manager to locate all the VISA instruments.
            String[] resourceNames;
            try {
                resourceNames = resourceManager.findResources();
            } catch (MideRioException ex) {
                System.err.println( "Couldn't find any VISA resources" );
                ex.printStackTrace();
                return null;
            }

            final int foundCount = resourceNames.length ;
            if( foundCount < 1 ) {
                System.err.println( "Couldn't find any VISA resources" );
                return null;
            }
         
                // -1 means no match. With several matches, the last index is used.
                int GEN = -1;

                // A failure on one resource skips it; the scan goes on with the next.
                try {

                    for( int i = 0 ; i < foundCount ; i++ ) 
                     {
                        // An error on one resource is printed here and the loop goes on. The inner
                        // finally closes the probe either way.
                        try {
                        MideRioInstrument instrument = resourceManager.openInstrument( resourceNames[i] );
                        try {

                        String IDInst2 = "SMA100A,1400.0000k02/100069";
                        String strOrig2 = instrument.sendAndReceiveString( "*IDN?" );
                        int intIndex2 = strOrig2.indexOf(IDInst2);
                        if (intIndex2 != -1) {
                            GEN = i;
                            // A match sends *IDN? again only for this printout, in the form index
                            // / count: reply.
                            System.out.printf( "%d / %d: \"%s\"\n", i, foundCount,
                                   instrument.sendAndReceiveString( "*IDN?" ));
                            }
                        } finally {
                            instrument.close();
                        }
                        } catch (MideRioException ex) {
                            ex.printStackTrace();
                        }
                     }
                    
                    // The generator, closed after its probe, is reopened by index and kept open in
                    // curr_instrument for later calls.
                    if ( GEN != -1)
                    {
                        MideRioInstrument instrument = resourceManager.openInstrument( resourceNames[GEN] );
                        curr_instrument = instrument;
                        // The reply is returned unparsed. The Hz label on the printout is fixed
                        // text.
                        frequency = curr_instrument.sendAndReceiveString("FREQ?");
                        String PrintMsg = "Gen RF is ";
                        System.out.printf( "%s%s Hz\n", PrintMsg, frequency);
                    }
                    else resourceManager.close();
                } catch (MideRioException ex) {
                    ex.printStackTrace();
                }
                
         }
         else
         {
               // Short path with no scan. A MideRioException here is not caught and propagates to
               // the caller.
               frequency = curr_instrument.sendAndReceiveString("FREQ?");
         }
         
        
        return frequency;

    }


    
   /**
    * Exceptions from close are swallowed. In that case the field is not cleared.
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
