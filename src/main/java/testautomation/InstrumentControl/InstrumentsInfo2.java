/*
 * Plain record of one instrument entry with index, vendor, model and VISA resource identifier,
 * plus description, designator, function and contact text, all public fields set by the
 * constructor.
 */
package testautomation.InstrumentControl;

class InstrumentsInfo2 {
    
    public int Index;
    public String Vendor;
    public String Model;
    public String VISAID;
    public String Description; 
    public String Designator;
    public String Function;
    public String Contact;

    /**
     * Each argument is assigned to the field of the same name, so the assignment order below has
     * no effect.
     */
    InstrumentsInfo2(int Index, String Vendor, String Model, String VISAID,
   		 String Description, String Designator, String Function, String Contact) {
   			
	   	this.Index = Index;
	        this.Contact = Contact;
	        this.Description = Description;
	        this.Designator = Designator;
	        this.Function = Function;
	        this.Model = Model;
	        this.VISAID = VISAID;
	        this.Vendor = Vendor;
	       
	       
	   }
}
