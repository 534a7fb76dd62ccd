/*
 * Command-line probe that opens a VISA resource manager, lists the resources it finds and opens
 * each in turn, sending *IDN? and matching the reply against three fixed model and serial
 * substrings. The index of the resource whose reply matches each substring is recorded. After each
 * pass over the list the three indexes are printed, with -1 meaning no match.
 */
package testautomation.InstrumentControl;

import miderio.MideRioException;
import miderio.MideRioInstrument;
import miderio.MideRioResourceManager;

public class INST_POLL {

  public static void main(String[] args) throws java.lang.InterruptedException, MideRioException {
	    final int Max_Num_Measurements = 1;
	    int k = 0;
	    // A later matching resource overwrites an earlier index, and these values are not reset
	    // between passes.
	    int PSRails_3212 = -1;
	    int PSLogic_4141 = -1;
	    int GEN1 = -1;
	    int intIndex;
	   
	    String [] resources;
	    MideRioInstrument instrument ; 

	    /* Attempt to create a new resource manager */	    
	    
	    MideRioResourceManager   resourceManager;
 
	    try {
	       resourceManager = new MideRioResourceManager();
	    } catch (MideRioException ex) {
	       System.err.println("Couldn't open the default resource manager");
	       ex.printStackTrace();
	       return;
	    } catch (UnsatisfiedLinkError err) {
	       System.err.println("Couldn't load nivisa.dll");
	       err.printStackTrace();
	       return;
	    }
	    
	    

	 
	    /* Use findResources to get a list of VISA resources accessible to the VISA
	     * resource manager.
	     */
	    try {
	      resources = resourceManager.findResources();
	    } catch (MideRioException ex) {
	       System.err.println("Couldn't find any VISA resources");
	       ex.printStackTrace();
	       return;
	    }
	 
	    /* Check to verify that we found some VISA resources */
	    int numResources = resources.length;
	    // An empty list exits with an error instead of reporting three unmatched indexes.
	    if (numResources < 1) {
	      System.err.println("Couldn't find any VISA resources");
	      return;
	    }
	    
	    /* Print the number of resources found */	    
	    System.out.printf("Inst_Poll Found %d VISA instrument(s):\n", numResources);
	     
	    /* Loop through the list and attempt to open a communications session with
	     * each VISA resource.
	     */	   
	    for (k = 0; k < Max_Num_Measurements; k++) {
		    for (int i = 0; i < numResources; i++) {
		      // Reset on each iteration so that, if opening fails, the finally block does not
		      // close the previous resource's session again.
		      instrument = null;
		      try {
		         /* Attempt to open the VISA instrument */
		    	  
		    	  instrument = resourceManager.openInstrument(resources[i]);		    	  
		    	  String IDInst = "E36312A,MY59004141";		    	  
 		    	  String strOrig = instrument.sendAndReceiveString("*IDN?");		    	
		    	  // indexOf returns -1 when the substring is absent, so it may appear anywhere in
		    	  // the reply; each of the three checks sends its own *IDN? query.
		    	  intIndex = strOrig.indexOf(IDInst); 
		    	  if(intIndex != -1)
		    		  PSLogic_4141 = i;
		    	  
		    	  String IDInst2 = "E36312A,MY59003212";
		    	  String strOrig2 = instrument.sendAndReceiveString("*IDN?");	
		    	
		    	  intIndex = strOrig2.indexOf(IDInst2); 
		    	  if(intIndex != -1)
		    		  PSRails_3212 = i;
		    	  
		    	  String IDInst3 = "SMA100A,1400.0000k02/100113";
		    	  String strOrig3 = instrument.sendAndReceiveString("*IDN?");		    	
		    	  intIndex = strOrig3.indexOf(IDInst3); 
		    	  if(intIndex != -1)
		    		  GEN1 = i;
		    	  
		    	  // Only resources 0, 1 and 2 have their reply printed; later ones are still
		    	  // matched but not listed.
		    	  if(i == 0) {
		    	        System.out.printf("%d / %d: \"%s\"\n", i, numResources,
		    	        		instrument.sendAndReceiveString("*IDN?"));		    	        		   
		    	        	}
		    	  if(i == 1) {
		    	        System.out.printf("%d / %d: \"%s\"\n", i, numResources,
		    	        		instrument.sendAndReceiveString("*IDN?"));		    	        		   
		    	        	}
		    	  if(i == 2) {
		    	        System.out.printf("%d / %d: \"%s\"\n", i, numResources,
		    	        		instrument.sendAndReceiveString("*IDN?"));		    	        		   
		    	        	}		    	  
		    	  
		    	  
		      } catch (MideRioException ex) {
		        // A failed open or query skips the remaining checks for this resource only; the
		        // loop continues with the next one.
		        ex.printStackTrace();
		      } finally {
		        // The session is closed whether or not the queries succeeded; a close failure is
		        // printed and otherwise ignored.
		        if (instrument != null) {
		          try {
		            instrument.close();
		          } catch (MideRioException closeEx) {
		            closeEx.printStackTrace();
		          }
		        }
		      }
		    }
		    System.out.println("PSRails 3212  = Inst " + PSRails_3212);
	    	System.out.println("PSLogic 4141  = Inst " + PSLogic_4141);	    	
	    	System.out.println("GEN1 = Inst " + GEN1);	
	    }
	}
}
