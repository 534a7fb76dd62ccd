/*
 * Plain record of one instrument listing with index, vendor, model, VISA resource identifier and
 * version, all public fields set by the constructor.
 */
package testautomation.InstrumentControl;

class InstrumentsInfo1 {
    
    public int Index;
    public String Vendor;
    public String Model;
    public String VISAID;
    public String Version; 


    InstrumentsInfo1(int Index, String Vendor, String Model, String VISAID,
   		 String Version) {
   	
	   	this.Index = Index;
	       this.Vendor = Vendor;
	       this.Model = Model;
	       this.VISAID = VISAID;
	       this.Version = Version;
	      
	       
	   }
}
