/*
 * Prints the identity and the output states of channels 1 to 3 for the first and third VISA
 * resources, without changing any output. main creates the resource manager, lists the resources
 * and visits each index in order. For each it opens the instrument, sends the queries that match
 * its index and closes it again. A setup failure prints a message and returns. A MideRioException
 * from one instrument prints its trace and the loop goes on to the next index.
 */
package testautomation.InstrumentControl;

import miderio.MideRioException;
import miderio.MideRioInstrument;
import miderio.MideRioResourceManager;

public class PSStatus {
	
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

		      // An empty array from findResources stops here. With one or two entries only index 0
		      // is reported, since index 2 does not exist.
		      int numInstruments = resources.length;
		      if(numInstruments <1) {
		         System.err.println("Couldn't find any VISA resources");
		         return;
		      }
		   

		      System.out.printf("PS Status Found %d VISA instrument(s):\n", numInstruments);


		      for(int i=0; i<numInstruments; i++) {
		         try {
		            MideRioInstrument inst = rm.openInstrument(resources[i]);
		            // Every resource is opened, even at an index with no matching branch. Index 1,
		            // for example, is closed again with nothing sent.
		            try {


		            
		            if(i == 0) {
			             // *IDN? is the standard identification query. Its reply is printed in
			             // quotes after the index and the resource count, for example 0 / 3.
			             System.out.printf("%d / %d: \"%s\"\n", i, numInstruments, inst.sendAndReceiveString("*IDN?"));
			        }
		            
		            
		            if(i == 2) {
			             System.out.printf("%d / %d: \"%s\"\n", i, numInstruments, inst.sendAndReceiveString("*IDN?"));
			        }
		            
		            
		            // Index 0 is reported under the logic label and index 2 under the rails label,
		            // purely by position.
		            if(i == 0) { //Logic
		            	
		            	
		            	// Each OUTPUT:STATE? query asks about the one channel in its (@n) list and
		            	// prints the raw reply without parsing it.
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
		            // This runs before the catch below, so the session is closed even when a query
		            // throws.
		            inst.close();
		            }
		         } catch (MideRioException e) {
		            e.printStackTrace();
		         }
		      }

		}


}
