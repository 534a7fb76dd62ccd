/*
 * Switches on outputs 2 and 3 of the third VISA resource and prints the channel states of the
 * first and third. Supplies are chosen only by their position in the list findResources returns.
 * main builds the resource manager, lists the resources and walks them in order, opening each,
 * running the commands tied to its index and closing it. A setup failure prints a message and
 * returns early. A MideRioException on one instrument prints its trace and the loop carries on
 * with the next.
 */
package testautomation.InstrumentControl;

import miderio.MideRioException;
import miderio.MideRioInstrument;
import miderio.MideRioResourceManager;

public class PSRails_ON {
	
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
		         System.err.println("Couldn't load nivisa.dll");
		         // The native library failing to load is an Error, not a MideRioException, so it
		         // needs its own catch.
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

		      // Outputs are switched only when there are at least three resources. With one or
		      // two, the loop just reports index 0.
		      int numInstruments = resources.length;
		      if(numInstruments <1) {
		         System.err.println("Couldn't find any VISA resources");
		         return;
		      }

		      System.out.printf("PSRails_ON Found %d VISA instrument(s):\n", numInstruments);


		      for(int i=0; i<numInstruments; i++) {
		         try {
		            MideRioInstrument inst = rm.openInstrument(resources[i]);
		            // Resources at index 1 or at index 3 and up are opened and closed with no
		            // command sent.
		            try {

		            if(i == 2) {
			             System.out.printf("%d / %d: \"%s\"\n", i, numInstruments, inst.sendAndReceiveString("*IDN?"));
			        }
		            
		            
		            if(i == 0) {
			             System.out.printf("%d / %d: \"%s\"\n", i, numInstruments, inst.sendAndReceiveString("*IDN?"));
			        }
		            
		            // The first resource is only read here and its outputs are not changed.
		            if(i == 0) { //Logic
		            	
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
		            
		            
		            if(i == 2) {
		            	
		            	// (@2:3) covers channels 2 and 3. Channel 1 keeps its state, which the
		            	// first query below then reports.
		            	inst.write("OUTPUT:STATE ON,(@2:3)");
		            	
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
		               // Closing in finally means a failed query still releases this session
		               // before the outer catch logs it.
		               inst.close();
		            }
		         } catch (MideRioException e) {
		            e.printStackTrace();
		         }
		      }

		}

}
