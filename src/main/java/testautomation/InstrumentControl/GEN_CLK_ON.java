/*
 * Command-line program that scans every VISA resource the resource manager reports, sends *IDN? to
 * each one, and records the index of any resource whose reply contains one of three fixed ID
 * strings. During the scan each instrument is opened, queried and closed in turn. If the third ID
 * string matched, the program reopens that resource by its recorded index, writes CSYN:STAT ON,
 * reads CSYN:STAT? back and prints the reply with the index. Each failure is printed to standard
 * error or as a stack trace.
 */
package testautomation.InstrumentControl;

import miderio.MideRioException;
import miderio.MideRioInstrument;
import miderio.MideRioResourceManager;

public class GEN_CLK_ON 
{    

    public static void main( String[] args )
            throws InterruptedException, MideRioException
    {
        // Create the resource manager.
        MideRioResourceManager resourceManager;
        // A VISA library failure raises MideRioException. A native library that cannot be loaded
        // raises UnsatisfiedLinkError instead, which is an Error and would not reach an exception
        // catch. Either one ends the program.
        try {
            resourceManager = new MideRioResourceManager();
        } catch (MideRioException ex) {
            System.err.println( "GEN_CLK_ON Couldn't open the default resource manager" );
            ex.printStackTrace();
            return;
        } catch (UnsatisfiedLinkError err) {
            System.err.println( "GEN_CLK_ON Couldn't load nivisa.dll" );
            err.printStackTrace();
            return;
        }

        // Use the resource manager to locate all the VISA instruments.
        String[] resourceNames;
        try {
            resourceNames = resourceManager.findResources();
        } catch (MideRioException ex) {
            System.err.println( "GEN_CLK_ON Couldn't find any VISA resources" );
            ex.printStackTrace();
            return;
        }

        // An empty resource list is not reported as an exception, so it needs its own check before
        // the scan.
        final int foundCount = resourceNames.length ;
        if( foundCount < 1 ) {
            System.err.println( "GEN_CLK_ON Couldn't find any VISA resources" );
            return;
        }
        
        System.out.printf( "GEN_CLK_ON Found %d VISA instrument(s):\n", foundCount );
        
        // Each index starts at -1, meaning not found. If several resources match the same ID
        // string, the last one in list order wins, because later matches overwrite earlier ones.
        int PSRails = -1;
        int PSLogic = -1;
        int GEN1 = -1;

        
        for( int i = 0 ; i < foundCount ; i++ ) {
            MideRioInstrument instrument = null;
            try {
                instrument = resourceManager.openInstrument( resourceNames[i] );
                
                // A match only needs the ID string to appear somewhere in the *IDN? reply, as
                // found by indexOf. Each check sends its own query, so every instrument is asked
                // three times.
                String IDInst = "E36312A,MY59004141";
                String strOrig = instrument.sendAndReceiveString( "*IDN?" );
                int intIndex = strOrig.indexOf(IDInst);                 
                if (intIndex != -1) {
                    System.out.println("PSLogic =  Inst " + i );
                    PSLogic = i;
                    }
                
                IDInst = "E36312A,MY59003212";
                String strOrig2 = instrument.sendAndReceiveString( "*IDN?" );
                int intIndex2 = strOrig2.indexOf(IDInst);                 
                if (intIndex2 != -1) {
                    System.out.println("PSRails = Inst " + i  );
                    PSRails = i;
                    }

                
                 IDInst = "SMA100A,1400.0000k02/100069";
                String strOrig3 = instrument.sendAndReceiveString( "*IDN?" );
                int intIndex3 = strOrig3.indexOf(IDInst);                 
                if (intIndex3 != -1) {
                    System.out.println("GEN1 = Inst " + i  );
                    GEN1 = i;
                    }
                 

                    // Only indices 0 to 2 have their identity echoed. With four resources, index 3
                    // is still matched but not printed.
                    if( i == 0 )
                { 
                System.out.printf( "%d / %d: \"%s\"\n", i, foundCount,
                                    instrument.sendAndReceiveString( "*IDN?" ));
                }
                    if( i == 1 )
                {
                System.out.printf( "%d / %d: \"%s\"\n", i, foundCount,
                                    instrument.sendAndReceiveString( "*IDN?" ));
                }
                   if( i == 2 )
                {
                System.out.printf( "%d / %d: \"%s\"\n", i, foundCount,
                                    instrument.sendAndReceiveString( "*IDN?" ));
                }
                // The local is cleared before close, so if close throws, the catch below does not
                // close the same instrument a second time.
                MideRioInstrument opened = instrument;
                instrument = null;
                opened.close();
            } catch (MideRioException ex) {
                // An error on one resource is printed, and the loop moves on to the next index.
                ex.printStackTrace();
                if( instrument != null ) {
                    instrument.close();
                }
            }
        }
        
        // The scan closed every instrument, so the matched one is opened again by its index into
        // resourceNames. The finally block closes it whether or not the write and query succeed.
        if (GEN1 > -1)
        try {
                MideRioInstrument instrument = resourceManager.openInstrument( resourceNames[GEN1] );
                try {
                MideRioInstrument curr_instrument = instrument;
                curr_instrument.write("CSYN:STAT ON");
                // The status reply is printed exactly as returned, without parsing.
                String CLK_Status = curr_instrument.sendAndReceiveString("CSYN:STAT?");
                String PrintMsg = "Generator Clock Status ";
                System.out.printf( "%s %s %s \n", PrintMsg, CLK_Status, "  Condition");
                
                PrintMsg  = "Generator Inst Number  ";
                System.out.printf( "%s %d %s \n", PrintMsg, GEN1, "  GEN1");

                } finally {
                    instrument.close();
                }
                
            } catch (MideRioException ex) {
                ex.printStackTrace();
            }
    }
    
}
