/*
 * Wraps one VISA instrument handle together with an identity built from its `*IDN?` reply and its
 * resource name, plus per-model tables of properties and SCPI callbacks keyed by function index.
 * The constructor derives model, serial and unique ID through `InstrumentInfo` and substitutes
 * defaults for empty tables. `InstFuncCallback` links a parameter function to an instrument: it
 * looks the device up through `InstrumentControlParameter`, checks the instrument's model against
 * its compatible-model list, and then runs the SCPI callback stored under its index. Subclasses
 * fill the run, config and function contents through the protected setters.
 */
package testautomation.InstrumentControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.JOptionPane;

import miderio.MideRioException;
import miderio.MideRioInstrument;

import testautomation.common.ParamFuncCallback;
import testautomation.common.SubCategoryParameterBase.FuncContent;
import testautomation.common.SubCategoryParameterBase.Property;
import PeldaLor.Common.Utils;

/**
 * Used as a comma-split count of an `*IDN?` reply; a reply with fewer elements is treated as
 * incomplete when deriving model and serial.
 */
public abstract class JTAVisaInstrument {
    public static final int TOTAL_IDN_ELEMENTS = 4;
    public static final int MODEL_INDEX = 0;
    public static final int UNKNOWN_FUNCTION = -1;
    
    public static enum eCategory {
        POWER_SUPPLY, SIGNAL_GENERATOR
    }
    
    /**
     * Bound to one function index at creation, so one instance per SCPI command can be registered
     * as a parameter callback.
     */
    protected class InstFuncCallback implements ParamFuncCallback {
        private final int vFuncIndex;
        private final InstrumentControlParameter vInstrumentControlModule;
        
        public InstFuncCallback(InstrumentControlParameter inst_ctrl_module,
                                  int func_index) {
            vFuncIndex = func_index;
            vInstrumentControlModule = inst_ctrl_module;
        }
        
        /**
         * Returns null when the device name is not valid or the resolved instrument's model is not
         * in its own compatible-model list; otherwise it returns whatever the SCPI callback stored
         * under `vFuncIndex` returns.
         */
        @Override
        public Object Run(String device, String value, String[] property_values) {
            Object rv = null;
            if (Utils.IsStringValid(device)) {
                JTAVisaInstrument jta_inst = vInstrumentControlModule.GetJTAVisaInstrument(device);
                
                if (jta_inst.getCompatibleModels().contains(jta_inst.getModel())) {            
                    rv =
                        jta_inst.getScpiCommands().get(vFuncIndex).Run(jta_inst,
                                                                            value,
                                                                            property_values);
                }
            }
            return rv;
        }
    }
    
    public static enum eProperty {
        CH, UNIT
    }
    
    public static interface IScpiCallback {
        public Object Run(JTAVisaInstrument jta_inst, String value, 
                          String[] property_values);
    }
    
    /**
     * Placeholder that does nothing and returns null; the constructor registers it under
     * `UNKNOWN_FUNCTION` when no SCPI table is supplied.
     */
    protected class UnknownCallback implements IScpiCallback {
        @Override
        public Object Run(JTAVisaInstrument jta_inst, 
                          String value, String[] property_values) {
            return null;
        }
    }
    
    public static enum eIdn {
        MANUFACTURER, MODEL, SERIAL, VERSION
    }
    
    /**
     * Holds the identity fields that `GetID` joins with semicolons into the instrument's unique
     * ID.
     */
    public final class InstrumentInfo {
        public String Model = null;
        public String Serial = null;
        public String PortIf = null;
        public String PortAddr = null;
        
        public InstrumentInfo(String model, String serial, 
                              String port_if, String port_addr) {
            Model = model;
            Serial = serial;
            PortIf = port_if;
            PortAddr = port_addr;
        }
        
        /**
         * Derives model and serial from the IDN text and the port parts from the VISA resource
         * name; either input may be null, which yields defaults.
         */
        public InstrumentInfo(String resource_name, String idn, 
                              String model) {
            // Get the instrument info
            String[] inst_info = vGetInstrumentInfo(idn, model);
            Model = inst_info[vINDEX_MODEL];
            Serial = inst_info[vINDEX_SERIAL];
            
            // Get the port info
            String[] port_info = vGetPortInfo(resource_name);
            PortIf = port_info[vINDEX_PORT_IF];
            PortAddr = port_info[vINDEX_PORT_ADDR];
        }
        
        /**
         * With at least four comma-separated elements, model and serial come from elements 1 and
         * 2. For example, "Vendor,M1,S1,V1" gives model "M1" and serial "S1". A shorter reply uses
         * the preferred name (or "Unknown Model") and joins every element with underscores, so
         * "A,B" gives serial "A_B". A null or empty reply gives serial " Offline".
         */
        private String[] vGetInstrumentInfo(String idn, 
                                            String preferred_model_name) {
            String[] inst_info = new String[2];
            if ((idn != null) && (!idn.isEmpty())) {
                String[] idn_elements = idn.split(",");

                if (idn_elements.length < TOTAL_IDN_ELEMENTS) {
                    if ((preferred_model_name != null) && 
                        (!preferred_model_name.isEmpty())) {
                        inst_info[vINDEX_MODEL] = preferred_model_name;
                    }
                    else {
                        inst_info[vINDEX_MODEL] = "Unknown Model";
                    }
                    inst_info[vINDEX_SERIAL] = "";

                    // The underscore is appended after every element but the last, so no trailing
                    // separator is left.
                    for (int i = 0; i < idn_elements.length; i++) {
                        inst_info[vINDEX_SERIAL] += idn_elements[i] + 
                                        ((i < (idn_elements.length - 1)) ? 
                                         "_" : "");
                    }
                }
                else {
                    // `MODEL_INDEX` is 0, so the offsets pick elements 1 and 2, skipping the
                    // manufacturer in element 0.
                    inst_info[vINDEX_MODEL] = idn_elements[MODEL_INDEX + 1];
                    inst_info[vINDEX_SERIAL] = idn_elements[MODEL_INDEX + 2];
                }
            }
            else {
                if ((preferred_model_name != null) && 
                    (!preferred_model_name.isEmpty())) {
                    inst_info[vINDEX_MODEL] = preferred_model_name;
                }
                else {
                    inst_info[vINDEX_MODEL] = "Unknown Model";
                }
                inst_info[vINDEX_SERIAL] = " Offline";
            }
            
            return inst_info;
        }
        
        private static final int vINDEX_MODEL = 0;
        private static final int vINDEX_SERIAL = 1;

        private static final int vINDEX_PORT_IF = 0;
        private static final int vINDEX_PORT_ADDR = 1;
        
        
        /**
         * Splits the resource name on "::". The first part is the interface and the second-to-last
         * part is the address. For example, "GPIB0::5::INSTR" gives interface "GPIB0" and address
         * "5". A null or empty name leaves both parts as empty strings.
         */
        private String[] vGetPortInfo(String resource_name) {
            String[] port_info = {("")
                                , ("")};

            if ((resource_name != null) && (!resource_name.isEmpty())) {
                String[] resource_name_elements = resource_name.split("::");

                // Save the communication interface
                port_info[vINDEX_PORT_IF] = resource_name_elements[0];

                // An ASRL name with at most two parts, such as "ASRL1::INSTR", has no separate
                // address element, so the address stays empty instead of taking the interface
                // part.
                if (port_info[vINDEX_PORT_IF].startsWith("ASRL")
                 && resource_name_elements.length <= 2) {
                    port_info[vINDEX_PORT_ADDR] = "";
                }
                else {
                    // Save port address
                    port_info[vINDEX_PORT_ADDR] = 
                        resource_name_elements[resource_name_elements.length 
                        - 1 - 1];
                }
            }
            
            return port_info;
        }
        
        /**
         * Produces "Model;Serial" and appends ";PortIf" and ";PortAddr" only when those are
         * non-empty, so an offline instrument's ID is just "Model;Serial". `IsCompatibleModelOf`
         * relies on the model being the first field.
         */
        public final String GetID() {
            String inst = Model + ";" + Serial;
            String port_if = (!"".equals(PortIf)) ? (";" + PortIf) : ("");
            String port_addr = (!"".equals(PortAddr))
                               ? (";" + PortAddr)
                               : ("");
            return new String(inst + port_if + port_addr);
        }
    }

    /**
     * Stays null when no handler is given, which makes `getResourceName` return null and the port
     * fields empty.
     */
    private MideRioInstrument vInstrumentHandler = null;
    private String vIDN = null;
    private String vInstrumentSerial = "";
    private boolean vIsOpened = false;
    private FuncContent vRunContent = null;
    private ArrayList<FuncContent> vConfigContents = null;
    private ArrayList<FuncContent> vFunctionContents = null;
    
    private final String vInstrumentID;
    private final String vInstrumentModel;
    private final eCategory vInstrumentCategory;
    
    /**
     * Null when the supplied map was null or empty, so readers must check for null.
     */
    protected final HashMap<Integer, 
                            ArrayList<Property>> tPROPERTIES;
    protected final HashMap<Integer, IScpiCallback> tSCPI_COMMANDS;
    protected final ArrayList<String> tCOMPATIBLE_MODELS;
    
    public JTAVisaInstrument(MideRioInstrument handler
                             , String idn
                             , String preferred_model_name
                             , HashMap<Integer,
                                       ArrayList<Property>> properties
                             , HashMap<Integer, IScpiCallback> scpi_commands
                             , ArrayList<String> compatible_models
                             , eCategory category
                             )
    {        
        // A missing handler leaves the instrument marked as not opened, so `Close` will do
        // nothing.
        if (handler != null) {
            vInstrumentHandler = handler;
            vIsOpened = true;
        }
        
        if ((idn != null) && (!idn.isEmpty())) {
            vIDN = idn;
        }
        else {
            vIDN = "";
        }
        
        // Must run after `vInstrumentHandler` is assigned, because `getResourceName` reads it to
        // build the port part of the ID.
        InstrumentInfo info = new InstrumentInfo(getResourceName(), idn, 
                                                 preferred_model_name);
        vInstrumentModel = info.Model;
        vInstrumentSerial = info.Serial;
        vInstrumentID = info.GetID();
        
        tPROPERTIES = ((properties != null) && (!properties.isEmpty()))
                      ? (properties)
                      : (null);
        
        // Without commands, the table holds only the `UnknownCallback` under `UNKNOWN_FUNCTION`,
        // so lookups by any other index return null.
        if ((scpi_commands != null) && (!scpi_commands.isEmpty())) {
            tSCPI_COMMANDS = scpi_commands;
        }
        else {
            tSCPI_COMMANDS = new HashMap<Integer, IScpiCallback>(); 
            tSCPI_COMMANDS.put(UNKNOWN_FUNCTION, new UnknownCallback());
        }
        
        if (Utils.IsListValid(compatible_models)) {
            tCOMPATIBLE_MODELS = compatible_models;
        }
        else {
            // The placeholder entry keeps the list non-empty; real model names are not expected to
            // match it.
            tCOMPATIBLE_MODELS = new ArrayList<String>(Arrays.asList("No instruments found"));
        }
        
        vInstrumentCategory = category;
    }
    
    public HashMap<Integer,IScpiCallback> getScpiCommands() {
        return tSCPI_COMMANDS;
    }
    
    public MideRioInstrument getInstrumentHandler() {
        return vInstrumentHandler;
    }
    
    /**
     * @return The Resource name of the InstrumentHandler, or null if Handler
     *         is null
     */
    public String getResourceName() {
        return (vInstrumentHandler != null) ? 
               (vInstrumentHandler.RESOURCE_NAME) : (null);
    }

    public boolean isOpened() {
        return vIsOpened;
    }

    public String getIDN() {
        return vIDN;
    }
    
    public String getUniqueID() {
        return vInstrumentID;
    }

    public String getModel() {
        return vInstrumentModel;
    }
    
    public String getSerial() {
        return vInstrumentSerial;
    }

    public ArrayList<String> getCompatibleModels() {
        return tCOMPATIBLE_MODELS;
    }
    
    /**
     * Compares only the text before the first ";" of a unique ID as produced by `GetID`. For
     * example, "M1;S1;GPIB0;5" is checked as "M1". An invalid ID returns false.
     */
    public boolean IsCompatibleModelOf(String unique_id) {
        boolean is_compatible = false;
        if (Utils.IsStringValid(unique_id)) {
            String model = unique_id.split(";")[0];
            is_compatible = tCOMPATIBLE_MODELS.contains(model);
        }
        return is_compatible;
    }

    public eCategory getCategory() {
        return vInstrumentCategory;
    }

    public FuncContent getRunContent() {
        return vRunContent;
    }
    
    protected void setRunContent(FuncContent run_content) {
        vRunContent = run_content;
    }
    
    public ArrayList<FuncContent> getConfigContents() {
        return vConfigContents;
    }
    
    /**
     * A list rejected by `Utils.IsListValid` is ignored and the previous contents are kept, so
     * these setters cannot clear the contents.
     */
    protected void setConfigContents(ArrayList<FuncContent> config_contents) {
        if (Utils.IsListValid(config_contents)) {
            vConfigContents = config_contents;
        }
    }

    public ArrayList<FuncContent> getFunctionContents() {
        return vFunctionContents;
    }
    
    protected void setFunctionContents(ArrayList<FuncContent> func_contents) {
        if (Utils.IsListValid(func_contents)) {
            vFunctionContents = func_contents;
        }
    }

    /**
     * Returns null rather than an empty list when no function contents are set, and skips null
     * entries.
     */
    public ArrayList<String> GetSupportedFunctions() {
        ArrayList<String> functions = null;
        if ((vFunctionContents != null) && (!vFunctionContents.isEmpty())) {
            functions = new ArrayList<>();
            for (FuncContent content : vFunctionContents) {
                if (content != null) {
                    functions.add(content.getName());
                }
            }
        }
        return functions;
    }
    
    public void Close() {
        try {
            // vIsOpened is cleared after closing, so a second Close does not close the handler again.
            if ((vInstrumentHandler != null) && (vIsOpened)) {
                vInstrumentHandler.close();
                vIsOpened = false;
            }
        }
        catch (MideRioException ex) {
            JOptionPane.showMessageDialog(null,
                                          String.format("Could not close the instrument %s.",
                                          vInstrumentModel));                        
            ex.printStackTrace();
        }
    }
    
    /**
     * Hooks for subclasses to populate the content lists that the getters expose.
     */
    protected abstract void InitFunctionContents(ArrayList<FuncContent> func_contents);
    protected abstract void InitRunContent(FuncContent run_content);
    protected abstract void InitConfigContents(ArrayList<FuncContent> config_contents);
}
