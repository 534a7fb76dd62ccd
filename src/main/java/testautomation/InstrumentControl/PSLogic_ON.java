/*
 * Turns on outputs 2 and 3 of the first VISA resource and reports the channel states of the first
 * and third. Supplies are chosen only by their position in the list findResources returns. main
 * opens the resource manager, lists the resources, then opens each resource in turn, runs the
 * commands tied to its index and closes it before moving to the next. A setup failure prints a
 * message and returns. A MideRioException on one instrument prints its trace and the loop moves
 * on.
 */
package testautomation.InstrumentControl;

import miderio.MideRioException;
import miderio.MideRioInstrument;
import miderio.MideRioResourceManager;

public class PSLogic_ON {
	
	public static void main(String[] args)
	   throws InterruptedException, MideRioException
	{


	      MideRioResourceManager rm;
	      String resources[];
	      try {
	         rm = new MideRioResourceManager();
	         
	      } catch (MideRioException e) {
	         System.err.println("Couldn't open the default resource manager");
	         e.printStackTrace();
	         return;
	      } catch (UnsatisfiedLinkError e) {
	         // A missing native VISA library shows up as an Error, not a MideRioException, so it
	         // needs its own catch to end cleanly.
	         System.err.println("Couldn't load nivisa.dll");
	         e.printStackTrace();
	         return;
	      }
	      
	      try{
	    	  resources = rm.findResources();
	      } catch(MideRioException e){
	    	   System.err.println("Couldn't find any VISA resources");
	    	    e.printStackTrace();
		         return;
	      }
	      
	    

	      // With one resource only index 0 is handled. The index 2 block needs at least three
	      // resources, so with two it never runs.
	      int numInstruments = resources.length;
	      if(numInstruments <1) {
	         System.err.println("Couldn't find any VISA resources");
	         return;
	      }

	      System.out.printf("PSLogic_ON Found %d VISA instrument(s):\n", numInstruments);
	      
	     
	      for(int i=0; i<numInstruments; i++) {
	         try {
	            // The finally below closes the session even when a query throws, so a failing
	            // query does not leave it open.
	            MideRioInstrument inst = rm.openInstrument(resources[i]);
	            try {

	            
	            if(i == 0) {
		             System.out.printf("%d / %d: \"%s\"\n", i, numInstruments, inst.sendAndReceiveString("*IDN?"));
		        }
	            
	            if(i == 2) {
		             System.out.printf("%d / %d: \"%s\"\n", i, numInstruments, inst.sendAndReceiveString("*IDN?"));
		        }
	            
	            
	            if(i == 0) { //Logic
	            	// The SCPI channel list (@2:3) covers channels 2 through 3. Channel 1 is not
	            	// written but is still queried below, so its printed state is whatever it
	            	// already was.
	            	inst.write("OUTPUT:STATE ON,(@2:3)");
	            	
	            	String P2STAT1 = inst.sendAndReceiveString("OUTPUT:STATE? (@1)");
                    String PrintMsg = "PSLogic CHN1 STATUS";
                    System.out.printf("%s / %s \n", PrintMsg, P2STAT1);
                    
	                String P2STAT2 = inst.sendAndReceiveString("OUTPUT:STATE? (@2)");
	                PrintMsg = "PSLogic CHN2 STATUS";
	                System.out.printf("%s / %s \n", PrintMsg, P2STAT2);
	                
	                String P2STAT3 = inst.sendAndReceiveString("OUTPUT:STATE? (@3)");
	                PrintMsg = "PSLogic CHN3 STATUS";
	                System.out.printf("%s / %s \n", PrintMsg, P2STAT3);
	                
	            }
	            
	            
	            // The third resource is only queried here and its outputs are left as they are.
	            if(i == 2) {
	            	
	            	String P1STAT1 = inst.sendAndReceiveString("OUTPUT:STATE? (@1)");
                    String PrintMsg = "PSRails CHN1 STATUS";
                    System.out.printf("%s / %s \n", PrintMsg, P1STAT1);
                    
	                String P1STAT2 = inst.sendAndReceiveString("OUTPUT:STATE? (@2)");
	                PrintMsg = "PSRails CHN2 STATUS";
	                System.out.printf("%s / %s \n", PrintMsg, P1STAT2);
	                
	                String P1STAT3 = inst.sendAndReceiveString("OUTPUT:STATE? (@3)");
	                PrintMsg = "PSRails CHN3 STATUS";
	                System.out.printf("%s / %s \n", PrintMsg, P1STAT3);
	                
	            }
 
	            } finally {
	            	inst.close();
	            }
	         } catch (MideRioException e) {
	            e.printStackTrace();
	         }
	      }

	}
}
