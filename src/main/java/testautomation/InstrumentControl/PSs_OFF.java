/*
 * Switches off all three outputs on two power supplies chosen by their position in the VISA
 * resource list, index 0 and index 2, then reads back and prints each output's state. It opens one
 * resource manager, lists the resources and opens every index in turn, closing each handle before
 * moving on; other indices are opened and closed with no command. It stops with an error message
 * when the manager cannot be created or no resource is found.
 */
package testautomation.InstrumentControl;

import miderio.MideRioException;
import miderio.MideRioInstrument;
import miderio.MideRioResourceManager;

public class PSs_OFF
{
    public static void main( String[] args ) throws InterruptedException, MideRioException
    {
         MideRioResourceManager resourceManager;
    try
    {
        resourceManager = new MideRioResourceManager();
    }
    catch(MideRioException ex)
    {
        System.err.println("Couldn't open the default resource manager");
          ex.printStackTrace();
        return;
    }
    catch(UnsatisfiedLinkError err)
    {
        System.err.println("Couldn't load nivisa.dll");
         err.printStackTrace();
        return;
    }
    String[] resourceNames;
    try
    {
        resourceNames = resourceManager.findResources();
    }
    catch(MideRioException ex)
    {
        System.err.println("Couldn't find any VISA resources");
          ex.printStackTrace();
        return;
    }
    int foundCount = resourceNames.length;
    // Zero resources end the program here, before any instrument is opened.
    if (foundCount<1)
    {
        System.err.println("Couldn't find any VISA resources");
        return;
    }
    System.out.printf("PSs Off Found %d VISA instrument(s):\n", foundCount);
     
    
    // Selection is by position, not by the *IDN? reply, so a change in resource order sends the
    // off commands to other devices; with fewer than three resources only index 0 is switched.
    for (int i=0; i<foundCount; i++)
    {
      MideRioInstrument instrument = null;
      try
                {
                instrument = resourceManager.openInstrument(resourceNames[i]);
                // The identity is printed only for the two indices that receive commands, so the
                // log shows which device was switched.
                if (i==2)System.out.printf("%d / %d: \"%s\"\n", i, foundCount, instrument.sendAndReceiveString("*IDN?"));
                if (i==0)System.out.printf("%d / %d: \"%s\"\n", i, foundCount, instrument.sendAndReceiveString("*IDN?"));
                
                   if (i==0)//Logic
                   {
                    instrument.write("OUTPUT:STATE OFF,(@1:2:3)");//All 3 Outputs
                   // Each channel's state is queried after the off write so the printout confirms
                   // the result.
                   String P2STAT=instrument.sendAndReceiveString("OUTPUT:STATE? (@1)"); 
                   String PrintMsg = "PSLogic_4141 CHN1 STATUS" ;
                   System.out.printf("%s / %s \n",PrintMsg,P2STAT );
                   P2STAT=instrument.sendAndReceiveString("OUTPUT:STATE? (@2)");
                   PrintMsg = "PSLogic_4141 CHN2 STATUS" ;
                   System.out.printf("%s / %s \n",PrintMsg,P2STAT );
                   P2STAT=instrument.sendAndReceiveString("OUTPUT:STATE? (@3)");
                   PrintMsg = "PSLogic_4141 CHN3 STATUS";
                   System.out.printf("%s / %s \n",PrintMsg,P2STAT );
                   } 
                
                   // Index 2 gets the same off write and three-channel readback as index 0,
                   // labelled as the rails supply.
                   if (i==2)
                   {
                    instrument.write("OUTPUT:STATE OFF,(@1:2:3)");//All 3 Outputs
                    String P1STAT=instrument.sendAndReceiveString("OUTPUT:STATE? (@1)");
                    String PrintMsg = "PSRails_3212 CHN1 STATUS";
                    System.out.printf("%s / %s \n", PrintMsg, P1STAT);
                    P1STAT=instrument.sendAndReceiveString("OUTPUT:STATE? (@2)");
                    PrintMsg = "PSRails_3212 CHN2 STATUS";
                    System.out.printf("%s / %s \n", PrintMsg, P1STAT);
                    P1STAT=instrument.sendAndReceiveString("OUTPUT:STATE? (@3)");
                    PrintMsg = "PSRails_3212 CHN3 STATUS";
                    System.out.printf("%s / %s \n", PrintMsg, P1STAT);    
                   }     
        
                instrument.close(); instrument = null; }    
     catch(MideRioException ex)
        {
     // A MideRioException on one resource is logged and the loop continues with the next index.
     ex.printStackTrace(); 
     if (instrument != null) { try { instrument.close(); } catch (Exception closeEx) { closeEx.printStackTrace(); } }
}
    }//for
    
}//end of public static void main
}//end of class
