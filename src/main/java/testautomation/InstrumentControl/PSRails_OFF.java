/*
 * Finds one power supply by matching a fixed identity substring in its *IDN? reply, then switches
 * its outputs 2 and 3 off and prints all three channel states. main first scans every resource,
 * opening and closing each one, and keeps only the index of the match. It then reopens that
 * resource by index for the write. An error during the reopen or the output commands falls to the
 * outer catch, which prints the trace and ends main.
 */
package testautomation.InstrumentControl;

import miderio.MideRioException;
import miderio.MideRioInstrument;
import miderio.MideRioResourceManager;

public class PSRails_OFF{

	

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
		         // The native library failing to load is an Error, so it is caught apart from
		         // MideRioException.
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

		      int numInstruments = resources.length;
		      if(numInstruments <1) {
		         System.err.println("Couldn't find any VISA resources");
		         return;
		      }

		      System.out.printf("PSLogic_ON Found %d VISA instrument(s):\n", numInstruments);

		     
		      // A VISA error on one instrument during the scan skips it; the scan goes on with the next.
		      try {
		    	  
		    	  // Holds -1 until a match is seen. If several resources match, the later index
		    	  // overwrites the earlier one.
		    	  int PSRails_3212 = -1;
		    	  for(int i=0; i<numInstruments; i++) {
		    		  
		    		  try {
		    		  MideRioInstrument inst = rm.openInstrument(resources[i]);
		    		  try {
		    		  
		    		  String IDInst2= "E36312A,MY59003212";
		    			  
		    		  String strOrig2 = inst.sendAndReceiveString("*IDN?"); 
		    			   
		    	      // indexOf finds the substring anywhere in the reply, so extra text before or
		    	      // after it still counts as a match.
		    	      int intIndex2= strOrig2.indexOf(IDInst2); 
		    	      
		    	      if(intIndex2!= -1){
		    	    	  PSRails_3212 = i;
		    	    	  System.out.printf("%d / %d: \"%s\"\n", i, numInstruments, inst.sendAndReceiveString("*IDN?"));
		    	      }
		    		  } finally {
		    			  inst.close();
		    		  }
		    		  } catch (MideRioException e) {
		    			  e.printStackTrace();
		    		  }
	 
		    	  }
		    	  
		    	  
		    	  // When no resource matched, nothing is written and main ends without any
		    	  // message.
		    	  if(PSRails_3212 != -1) {
		    		  // The scan closed every session, so the chosen resource is opened again
		    		  // here. The finally below closes it even if a command fails.
		    		  MideRioInstrument inst = rm.openInstrument(resources[PSRails_3212]);
		    		  try {
			            // Channel 1 is not switched, so its queried state reports its existing
			            // value.
			            inst.write("OUTPUT:STATE OFF,(@2:3)");
			            
			            String P1STAT1 = inst.sendAndReceiveString("OUTPUT:STATE? (@1)");
	                    String PrintMsg = "PSRails CHN1 STATUS";
	                    System.out.printf("%s / %s \n", PrintMsg, P1STAT1);
	                    
		                String P1STAT2 = inst.sendAndReceiveString("OUTPUT:STATE? (@2)");
		                PrintMsg = "PSRails CHN2 STATUS";
		                System.out.printf("%s / %s \n", PrintMsg, P1STAT2);
		                
		                String P1STAT3 = inst.sendAndReceiveString("OUTPUT:STATE? (@3)");
		                PrintMsg = "PSRails CHN3 STATUS";
		                System.out.printf("%s / %s \n", PrintMsg, P1STAT3);

		    		  } finally {
		    	    inst.close();
		    		  }
			        }
		    	  
		      }
		      
		      catch (MideRioException e) {
		     	            e.printStackTrace();
		      }

		}
}
