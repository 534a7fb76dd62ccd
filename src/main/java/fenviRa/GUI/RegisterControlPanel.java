/*
 * Lets a user read and write device registers either by raw address or by named register, all
 * through the register-control interface of the active device evaluation. init takes the device
 * name, register control and interface names from the parent frame, loads the command list and
 * width maps of the first interface, and wires the fixed buttons. Choosing an interface reloads
 * those tables and calls display_panels, which rebuilds the address area and the per-register grid
 * and then reads every register. Each read or write looks up the interface selected in jCoBIFType
 * at call time. Text fields show numbers in valueBase, and changing the number base rebases every
 * field from preValueBase.
 */
package fenviRa.GUI;

import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.devices.DeviceEval;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.IFRegisterControl;
import fenviRa.devices.Register;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class RegisterControlPanel extends javax.swing.JPanel {

	/**
	 * Radix the field texts were written in before the most recent number-base change; the
	 * update_value_* methods parse with it and then print in valueBase.
	 */
	protected int preValueBase = 16;
	/**
	 * Current radix for every numeric field, parsed on input and printed on output: 2, 10 or 16.
	 * It starts at 16, which matches the "Hex" entry that initComponents selects.
	 */
	protected int valueBase = 16;

	/**
	 * Set by init; when it is null, init returns at once and devName, registerControl and
	 * interfaceProperties stay null.
	 */
	protected DeviceEval devEval = null;
    protected NavigatorGUI iRADFrame = null;
    protected String devName = null;
    /**
     * Entry point for all device access: each call goes through
     * getRegisterControlIF(devName).getIFDevice(interface name).
     */
    DeviceGUIControl.RegisterControl registerControl = null;
    /**
     * Supplies the interface names for jCoBIFType. Fuse controls are shown only when it is
     * non-null.
     */
    IFRegisterControl.DeviceRegProperties interfaceProperties = null;
    
    // Register Comman Panel - Panel Dependent
    protected JButton jBCommSelectAll = new JButton("<html>Select<br /> All</html>");
    protected JButton jBCommDeSelectAll = new JButton("<html>Deselect<br /> All</html>");
    protected JButton jBCommReadSelect = new JButton("<html>&emsp Read &ensp Selected &emsp</html>");
    protected JButton jBCommWriteSelect = new JButton("<html>&emsp Write &ensp Selected &emsp</html>");

    /**
     * Keyed by register name (Register.getName()) and recreated by make_command_panel on each
     * rebuild. Handlers that take a component's name use it both here and as a key into
     * command_list, so those keys must match the register names.
     */
    protected Map<String, JCheckBox> jChBMap;
    protected Map<String, JTextField> jTFReadMap;
    protected Map<String, JTextField> jTFWriteMap;

    /**
     * Register definitions of the selected interface; a rebuild makes one grid row per entry.
     */
    protected Map<String, Register> command_list = null;
    /**
     * These are width tables of the interface selected in init. An interface change replaces
     * both reg_WidInBytes_list and addr_WidInBytes_map.
     */
    protected Map<String, Integer> reg_WidInBytes_list = null;
    /**
     * Maps address to value width in bytes. The address panel reads and writes width * 8 bits from
     * bit 0, so a width of 2 gives a 16-bit access.
     */
    protected Map<Integer, Integer> addr_WidInBytes_map = null;

    /**
     * Recomputed by make_common_panel and make_command_panel. It decides whether the fuse column,
     * jTFReadFuseMap and the fuse address field are built and rebased.
     */
    protected boolean isFuseAvailable = false;
    protected JButton jBCommReadFuseSelect = new JButton("<html>&emsp Read &ensp Selected &emsp<br /> &emsp&ensp(Fuse)</html>");
    /**
     * Created by make_command_panel only when fuse support is reported, and filled with one field
     * per register in that case.
     */
    protected Map<String, JTextField> jTFReadFuseMap;

    /**
     * Per-row Read Fuse handler. The button's name is the register name. The fuse address is the
     * register address minus the interface's TBB start plus its fuse start. For example, register
     * 0x30 with TBB start 0x20 and fuse start 0x100 reads 0x110, using the register's own bit
     * location and length.
     */
    protected void jBCommandReadFuseActionPerformed(java.awt.event.ActionEvent evt) {
    	JButton clickedButton = (JButton) evt.getSource();
        String name = clickedButton.getName();
        Register reg = command_list.get(name);

        JTextField regTF = jTFReadFuseMap.get(name);
        try {
        	String ifName = jCoBIFType.getSelectedItem().toString();
        	// The (int) cast unboxes the property value, so the property must hold an Integer. A
        	// missing key or another type throws and ends in the debug message below, with the
        	// field left unchanged.
        	int tbbStartAddr = (int)registerControl.getRegisterControlIF(devName).getIFDevice(ifName).getIFDeviceProperties().get(GUICommonStrings.TBB_Start_Addre);
        	int fuseStartAddr = (int)registerControl.getRegisterControlIF(devName).getIFDevice(ifName).getIFDeviceProperties().get(GUICommonStrings.Fuse_Start_Addre);
            // Returns null, after a warning dialog, when the mapped address is not in the
            // interface's width map; the field then keeps its old text.
            Long rt = read_register_by_address(reg.getAddress() - tbbStartAddr + fuseStartAddr, reg.getBitLoc(), reg.getBitLen());
            if(rt != null) {
            	regTF.setText(Long.toString(rt, valueBase));
            }
        }
        catch (Exception e) {
        	Util.dbgMsg("Data format invalide in reading fuse register.\n");
        }
    }
    
    /**
     * Address-panel fuse read. The address text is parsed in the current base and shifted into
     * fuse space the same way as the per-row read. For example, address 0x10 with TBB start 0x20
     * and fuse start 0 gives -0x10, which shows the info dialog instead of reading. Otherwise the
     * whole word at the fuse address is read, with its width taken from addr_WidInBytes_map.
     */
    protected void jBRegReadFuseActionPerformed(java.awt.event.ActionEvent evt) {
    	try {
    		String ifName = jCoBIFType.getSelectedItem().toString();
    		int tbbStartAddr = (int)registerControl.getRegisterControlIF(devName).getIFDevice(ifName).getIFDeviceProperties().get(GUICommonStrings.TBB_Start_Addre);
        	int fuseStartAddr = (int)registerControl.getRegisterControlIF(devName).getIFDevice(ifName).getIFDeviceProperties().get(GUICommonStrings.Fuse_Start_Addre);
        	int addr = Integer.valueOf(jTFRegAddr.getText(), valueBase);
        	addr = addr - tbbStartAddr + fuseStartAddr;
        	if(addr < 0) {
        		JOptionPane.showMessageDialog(this, "This address doesn't have related FUSE", "Info", JOptionPane.INFORMATION_MESSAGE);
        	}
        	else {
        		Long value = read_register_by_address(addr, 0, addr_WidInBytes_map.get(addr) * 8);
        		if(value != null) {
        			jTFRegReadFuse.setText(Long.toString(value, valueBase));
                }
        	}
    	}
        catch (Exception e) {
        	Util.dbgMsg("Data format invalide in reading fuse register.\n");
        }
    }
    
    /**
     * Bulk fuse read over the grid. Only rows that are checked, in the WithFuse group and of type
     * RO or RW are read. The loop runs inside one try, so an exception on one row skips every row
     * after it.
     */
    protected void jBCommandReadFuseSelectedActionPerformed(java.awt.event.ActionEvent evt) {
        try {
        	String ifName = jCoBIFType.getSelectedItem().toString();
        	int tbbStartAddr = (int)registerControl.getRegisterControlIF(devName).getIFDevice(ifName).getIFDeviceProperties().get(GUICommonStrings.TBB_Start_Addre);
        	int fuseStartAddr = (int)registerControl.getRegisterControlIF(devName).getIFDevice(ifName).getIFDeviceProperties().get(GUICommonStrings.Fuse_Start_Addre);
            for (String rName : command_list.keySet()) {
            	Register currReg = command_list.get(rName);
                String commName = currReg.getName();
                if (jChBMap.get(commName).isSelected() && currReg.getGroup() == Register.Register_Group.WithFuse &&
                        (currReg.getType() == Register.Register_Type.RO || currReg.getType() == Register.Register_Type.RW)) {
                    JTextField regTF = jTFReadFuseMap.get(commName);
                    Long rt = read_register_by_address(currReg.getAddress() - tbbStartAddr + fuseStartAddr, currReg.getBitLoc(), currReg.getBitLen());
                    if(rt != null) {
                        regTF.setText(Long.toString(rt, valueBase));
                    }
                }
            }
        }
        catch (Exception e) {
        	Util.dbgMsg("Data format invalide in reading fuse register.\n");
        }
    }

    /**
     * Replaces only the reference; the grid and field maps keep showing the old registers until
     * display_panels rebuilds them.
     */
    protected void set_command_list(Map<String, Register> clist) {
        command_list = clist;
    }

    /**
     * Fetches the width map from the interface device on every call rather than using the cached
     * addr_WidInBytes_map. An unknown address gets a warning dialog and null. Otherwise the call
     * is delegated together with the address's byte width, so startBit and bitLen pick a field
     * inside that word.
     */
    public Long read_register_by_address(int addr, int startBit, int bitLen) {
        String ifType = jCoBIFType.getSelectedItem().toString();
    	Map<Integer, Integer> valWidMap = registerControl.getRegisterControlIF(devName).getIFDevice(ifType).getValueWidInBytesByAddMap();
    	if(!valWidMap.containsKey(addr)) {
    		JOptionPane.showMessageDialog(this, "Address is invalid for selected device!", "Warning", JOptionPane.WARNING_MESSAGE);
    		return null;
    	}
    	return registerControl.getRegisterControlIF(devName).getIFDevice(ifType).getRegAccess().read_register_by_address(addr, startBit, bitLen, valWidMap.get(addr));
    }
    
    /**
     * Mirrors read_register_by_address: an unknown address shows the same warning and returns
     * CommonDefs.RETURN_VALUE.EXCEPTION. Otherwise it returns whatever the register access layer
     * returns.
     */
    public int write_register_by_address(int addr, long value, int startBit, int bitLen) {
    	String ifType = jCoBIFType.getSelectedItem().toString();
    	Map<Integer, Integer> valWidMap = registerControl.getRegisterControlIF(devName).getIFDevice(ifType).getValueWidInBytesByAddMap();
    	if(!valWidMap.containsKey(addr)) {
    		JOptionPane.showMessageDialog(this, "Address is invalid for selected device!", "Warning", JOptionPane.WARNING_MESSAGE);
    		return CommonDefs.RETURN_VALUE.EXCEPTION;
    	}
    	return registerControl.getRegisterControlIF(devName).getIFDevice(ifType).getRegAccess().write_register_by_address(addr, value, startBit, bitLen, valWidMap.get(addr));
    }
    
    /**
     * Name-based read through the selected interface's register access; the handlers treat a null
     * result as a failed read and leave their field untouched.
     */
    public Long read_register_single(String regName) {
        String ifType = jCoBIFType.getSelectedItem().toString();
        return registerControl.getRegisterControlIF(devName).getIFDevice(ifType).getRegAccess().read_register_single(regName);
    }

    /**
     * Name-based write through the selected interface's register access; every caller here ignores
     * the returned status.
     */
    public int write_register_single(String regName, long value) {
        String ifType = jCoBIFType.getSelectedItem().toString();
        return registerControl.getRegisterControlIF(devName).getIFDevice(ifType).getRegAccess().write_register_single(regName, value);
    }

    /**
     * Refreshes every row after a rebuild. A readable register that reads non-null shows
     * currReg.getValue() rather than the returned Long. Any other row shows 0. The write field is
     * set to the same text as the read field.
     */
    public void command_read_all_and_update() {
    	jCoBIFType.getSelectedItem().toString();
        try {
            for (String rName : command_list.keySet()) {
            	Register currReg = command_list.get(rName);
                String commName = currReg.getName();
                long rt = 0;
                JTextField regTFRead = jTFReadMap.get(commName);
                JTextField regTFWrite = jTFWriteMap.get(commName);
                if ((currReg.getType() == Register.Register_Type.RO || currReg.getType() == Register.Register_Type.RW)
                        && read_register_single(commName) != null) {
                    rt = currReg.getValue();
                }
                regTFRead.setText(Long.toString(rt, valueBase));
                regTFWrite.setText(Long.toString(rt, valueBase));

                // The fuse column shows the register's stored fuse value, and no fuse read is
                // issued here. For a register that is not RO or RW, rt is still 0 from above, so
                // the field shows 0.
                if (currReg.getGroup() == Register.Register_Group.WithFuse) {
                    JTextField regTFReadFuse = jTFReadFuseMap.get(commName);
                    if (currReg.getType() == Register.Register_Type.RO || currReg.getType() == Register.Register_Type.RW) {
                    	rt = currReg.getFuseValue();
                    }
                    regTFReadFuse.setText(Long.toString(rt, valueBase));
                }
            }
        }
        catch (Exception e) {
        	Util.dbgMsg("Data format invalide in reading register.\n");
        }
    }

    /**
     * Reads only the rows that are checked and readable; a null result leaves that row's field
     * unchanged. No try wraps the loop, so an exception reaches the Swing event handler.
     */
    protected void jBCommandReadSelectedActionPerformed(java.awt.event.ActionEvent evt) {
        for (String rName : command_list.keySet()) {
        	Register currReg = command_list.get(rName);
            String commName = currReg.getName();
            if (jChBMap.get(commName).isSelected() &&
                    (currReg.getType() == Register.Register_Type.RO || currReg.getType() == Register.Register_Type.RW)) {
                JTextField regTF = jTFReadMap.get(commName);
                Long rt = read_register_single(commName);
                if(rt != null) {
                    regTF.setText(Long.toString(rt, valueBase));
                }
            }
        }
    }

    /**
     * The try sits inside the loop, so a row whose text does not parse in valueBase is only logged
     * and the next rows are still written. For example, "1A" in base 16 writes 26.
     */
    protected void jBCommandWriteSelectedActionPerformed(java.awt.event.ActionEvent evt) {
        for (String rName : command_list.keySet()) {
            Register currReg = command_list.get(rName);
            String commName = currReg.getName();
            if (jChBMap.get(commName).isSelected() &&
                    (currReg.getType() == Register.Register_Type.WO || currReg.getType() == Register.Register_Type.RW)) {
                JTextField regTF = jTFWriteMap.get(commName);
                try {
                	Long value = Long.valueOf(regTF.getText(), valueBase);
                	write_register_single(commName, value);
                }
                catch (Exception e) {
                	Util.dbgMsg("Data format is not Correct! please check.\n");
                }
            }
        }
    }

    /**
     * Goes through command_list rather than jChBMap, so every register must have a checkbox, which
     * make_command_panel guarantees for the current list.
     */
    protected void jBCommandSelectAllActionPerformed(java.awt.event.ActionEvent evt) {
        for(String rName : command_list.keySet()) {
            String cName = command_list.get(rName).getName();
            JCheckBox jChB = jChBMap.get(cName);
            jChB.setSelected(true);
        }
    }

    protected void jBCommandDeSelectAllActionPerformed(java.awt.event.ActionEvent evt) {
        for(String rName : command_list.keySet()) {
            String cName = command_list.get(rName).getName();
            JCheckBox jChB = jChBMap.get(cName);
            jChB.setSelected(false);
        }
    }

    /**
     * No type check is needed here because make_command_panel disables the Read button of any
     * register that is not RO or RW.
     */
    protected void jBCommandReadActionPerformed(java.awt.event.ActionEvent evt) {
        JButton clickedButton = (JButton) evt.getSource();
        String name = clickedButton.getName();
        Register reg = command_list.get(name);
        JTextField regTF = jTFReadMap.get(name);
        Long rt = read_register_single(reg.getName());
        if(rt != null) {
            regTF.setText(Long.toString(rt, valueBase));
        }
    }

    /**
     * The text is parsed in the current base. A parse failure is only logged and nothing is
     * written. The Write button is disabled for registers that are not WO or RW.
     */
    protected void jBCommandWriteActionPerformed(java.awt.event.ActionEvent evt) {
        JButton clickedButton = (JButton) evt.getSource();
        String name = clickedButton.getName();
        Register reg = command_list.get(name);
        JTextField regTF = jTFWriteMap.get(name);
        try {
        	Long value = Long.valueOf(regTF.getText(), valueBase);
        	write_register_single(reg.getName(), value);
        }
        catch (Exception e) {
        	Util.dbgMsg("Data format is not Correct! please check.\n");
        }
    }
    
    /**
     * Reads the full word at the typed address. For example, "1f" in base 16 is address 31, and a
     * width of 4 bytes reads 32 bits from bit 0. Any exception is logged and the read field keeps
     * its text.
     */
    protected void jBRegReadActionPerformed(java.awt.event.ActionEvent evt) {
        try {
        	int addr = Integer.valueOf(jTFRegAddr.getText(), valueBase);
        	Long value = read_register_by_address(addr, 0, addr_WidInBytes_map.get(addr) * 8);
        	jTFRegRead.setText(Long.toString(value, valueBase));
        }
        catch (Exception e) {
        	Util.dbgMsg("Data format is invalid in reading register address.\n");
        }
    }
    
    /**
     * Writes the full word at the typed address with the width taken from addr_WidInBytes_map,
     * after parsing both the address and the value in the current base.
     */
    protected void jBRegWriteActionPerformed(java.awt.event.ActionEvent evt) {
        try {
        	int addr = Integer.valueOf(jTFRegAddr.getText(), valueBase);
        	// The value is parsed as a long, so hex text above 7fffffff is accepted.
        	long value = Long.valueOf(jTFRegWrite.getText(), valueBase);
        	if(!addr_WidInBytes_map.containsKey(addr)) {
        		Util.errMsg("Reg address is not supported.\n");
        	}
        	write_register_by_address(addr, value, 0, addr_WidInBytes_map.get(addr) * 8);
        }
        catch (Exception e) {
        	Util.dbgMsg("Data format is not Correct! please check.\n");
        }
    }

    /**
     * Shows the description of the register whose field was pressed; resetting the caret to 0
     * scrolls long text back to its start. The fuse fields use this handler too.
     */
    public void jTFReadMousePressed(java.awt.event.MouseEvent me) {
        JTextField jTFRead = (JTextField) me.getSource();
        String cName = jTFRead.getName();
        Register reg = command_list.get(cName);
        jTACommandDes.setText(reg.getDescription());
        jTACommandDes.setCaretPosition(0);
    }

    /**
     * Same as the read-field handler, but for the write column, since both column fields carry the
     * register name.
     */
    public void jTFWriteMousePressed(java.awt.event.MouseEvent me) {
        JTextField jTFWrite = (JTextField) me.getSource();
        String cName = jTFWrite.getName();
        Register reg = command_list.get(cName);
        jTACommandDes.setText(reg.getDescription());
        jTACommandDes.setCaretPosition(0);
    }

    /**
     * Both parts rebase from preValueBase to valueBase, so jCBRegValueFormatActionPerformed must
     * set both fields before calling this.
     */
    protected void update_value_format() {
        update_value_reg_panel();
        update_value_command_panel();
    }
    
    protected void update_value_command_panel() {
    	// Disabled fields are rebased too. Fuse fields are rebased only when isFuseAvailable is
    	// set, because only then was jTFReadFuseMap built for the current rows.
    	for(String rName: command_list.keySet()) {
        	String commName = command_list.get(rName).getName();
        	JTextField jTFRead = jTFReadMap.get(commName);
        	try {
        		// A field is parsed in the previous base and written back in the new one. For
        		// example, "ff" in base 16 is 255, which becomes "11111111" in base 2. Text that
        		// does not parse as a long in the old base is cleared, including empty text and
        		// values beyond long range.
        		long v = Long.parseLong(jTFRead.getText(), preValueBase);
            	jTFRead.setText(Long.toString(v, valueBase));
        	}
        	catch (Exception e) {
        		jTFRead.setText("");
        	}
        	if(isFuseAvailable) {
        		jTFRead = jTFReadFuseMap.get(commName);
        		try {
            		long v = Long.parseLong(jTFRead.getText(), preValueBase);
                	jTFRead.setText(Long.toString(v, valueBase));
            	}
            	catch (Exception e) {
            		jTFRead.setText("");
            	}
        	}
        	
        	JTextField jTFWrite = jTFWriteMap.get(commName);
        	try {
        		long v = Long.parseLong(jTFWrite.getText(), preValueBase);
            	jTFWrite.setText(Long.toString(v, valueBase));
        	}
        	catch (Exception e) {
        		jTFWrite.setText("");
        	}
        }
    }
    
    /**
     * The address is parsed as an int, so an address beyond int range is cleared, while the value
     * fields below accept the full long range. For example, "1f" in hex becomes "31" in decimal.
     */
    protected void update_value_reg_panel() {
    	try {
    		int v = Integer.valueOf(jTFRegAddr.getText(), preValueBase);
    		jTFRegAddr.setText(Integer.toString(v, valueBase));
    	}
    	catch (Exception e) {
    		jTFRegAddr.setText("");
    	}
    	
    	try {
    		long v = Long.parseLong(jTFRegRead.getText(), preValueBase);
    		jTFRegRead.setText(Long.toString(v, valueBase));
    	}
    	catch (Exception e) {
    		jTFRegRead.setText("");
    	}
    	
    	try {
    		long v = Long.parseLong(jTFRegWrite.getText(), preValueBase);
    		jTFRegWrite.setText(Long.toString(v, valueBase));
    	}
    	catch (Exception e) {
    		jTFRegWrite.setText("");
    	}
    	
    	if(isFuseAvailable) {
    		try {
        		long v = Long.parseLong(jTFRegReadFuse.getText(), preValueBase);
        		jTFRegReadFuse.setText(Long.toString(v, valueBase));
        	}
        	catch (Exception e) {
        		jTFRegReadFuse.setText("");
        	}
    	}
    }

    /**
     * Wires only the fixed buttons, while row buttons and fuse buttons are wired in the make_*
     * methods. It is called once from init; a second call would add another listener, so each
     * click would run twice.
     */
    protected void add_listeners() {
        jBRegRead.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jBRegReadActionPerformed(evt);
            }
        });
        
        jBRegWrite.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jBRegWriteActionPerformed(evt);
            }
        });
        
        jBCommSelectAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jBCommandSelectAllActionPerformed(evt);
            }
        });

        jBCommDeSelectAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jBCommandDeSelectAllActionPerformed(evt);
            }
        });

        jBCommReadSelect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jBCommandReadSelectedActionPerformed(evt);
            }
        });

        jBCommWriteSelect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jBCommandWriteSelectedActionPerformed(evt);
            }
        });
    }

    /**
     * Rebuilds the address panel state for the selected interface. The fuse address controls are
     * hidden first and shown again only when fuse support is reported.
     */
    protected void make_common_panel() {
    	String ifType = jCoBIFType.getSelectedItem().toString();
    	jBRegReadFuse.setVisible(false);
        jTFRegReadFuse.setVisible(false);
        // isFuseAvailable is reset here and set again only if the selected interface reports
        // fuse support.
        isFuseAvailable = false;
        if(interfaceProperties != null && (isFuseAvailable || registerControl.getRegisterControlIF(devName).getIFDevice(ifType).getIsFuseAvailable())) {
        	isFuseAvailable = true;
        	jBRegReadFuse.setVisible(true);
            jTFRegReadFuse.setVisible(true);
            jTFRegReadFuse.setText("0");
            // The listener is added only when none is present, so rebuilding on every interface
            // change does not stack handlers on the same button.
            if(jBRegReadFuse.getActionListeners().length == 0) {
        	jBRegReadFuse.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    jBRegReadFuseActionPerformed(evt);
                }
            });
            }
        }
        // A null or empty address list, or an exception while setting the model, leaves the
        // device-address combo empty.
        String[] devAddrStrings = registerControl.getRegisterControlIF(devName).getIFDevice(ifType).getDeviceAddressInStrings();
        try {
        	if(devAddrStrings != null && devAddrStrings.length > 0) {
        		jCoBDeviceAddr.setModel(new javax.swing.DefaultComboBoxModel<String>(devAddrStrings));
        	}
        	else {
        		jCoBDeviceAddr.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { }));
        	}
        }
        catch (Exception e) {
        	jTFRegWrite.setText("");
        	jCoBDeviceAddr.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { }));
        }
        if(jCoBDeviceAddr.getItemCount() > 0) {
        	jCoBDeviceAddr.setSelectedIndex(0);
        }
        // The interface device is set to address index 0 even when the combo is empty. The field
        // resets below start each interface in a known state.
        registerControl.getRegisterControlIF(devName).getIFDevice(ifType).setCurrDeviceAddressUsingIdx(0);
        jTFRegRead.setText("0");
        jTFRegAddr.setText("");
        jTFRegWrite.setText("0");
    }

    /**
     * Lays out a GridBagLayout grid. Row 0 holds the header buttons: Select All in column 0,
     * Deselect All in column 1, Read Selected over columns 2 and 3, Write Selected from column 4
     * and, with fuse support, Read Selected (Fuse) from column 6.
     */
    protected void make_command_panel() {
    	String ifType = jCoBIFType.getSelectedItem().toString();
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;

        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(10, 10, 0, 10);
        jPanelRegCommands.add(jBCommSelectAll, c);
        c.gridx = 1;
        jPanelRegCommands.add(jBCommDeSelectAll, c);
        c.gridx = 2;
        c.gridwidth = 2;
        jPanelRegCommands.add(jBCommReadSelect, c);
        c.gridx = 4;
        jPanelRegCommands.add(jBCommWriteSelect, c);
        // Sets isFuseAvailable so the row loop below adds the fuse column, and creates a fresh
        // jTFReadFuseMap for the new rows.
        if(interfaceProperties != null && (isFuseAvailable || registerControl.getRegisterControlIF(devName).getIFDevice(ifType).getIsFuseAvailable())) {
        	isFuseAvailable = true;
        	c.gridx = 6;
            jPanelRegCommands.add(jBCommReadFuseSelect, c);
            if(jBCommReadFuseSelect.getActionListeners().length == 0) {
            jBCommReadFuseSelect.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                	jBCommandReadFuseSelectedActionPerformed(evt);
                }
            });
            }
            jTFReadFuseMap = new HashMap<String, JTextField>();
        }

        // Fresh maps on each build drop references to the row components that display_panels
        // removed from the panel.
        jChBMap = new HashMap<String, JCheckBox>();
        jTFReadMap = new HashMap<String, JTextField>();
        jTFWriteMap = new HashMap<String, JTextField>();
        
        for(String rName: command_list.keySet()) {
        	Register currReg = command_list.get(rName);
        	String commName = currReg.getName();
            // Rows start at gridy 1 so row 0 stays the header. For example, display order 0 gives
            // gridy 1. Registers with the same display order are placed in the same cells.
            c.gridy = currReg.getDisplayOrder() + 1;
            c.gridwidth = 2;
            c.gridx = 0;
            // The visible text becomes the display name, but the component name stays the register
            // name, which the select-all and bulk handlers use as the jChBMap key.
            JCheckBox jChB = new JCheckBox(commName);
            jChB.setText(currReg.getDisplayName());
            jChB.setName(commName);
            jChBMap.put(commName, jChB);
            jPanelRegCommands.add(jChB, c);
            // Columns per row: checkbox over 0 and 1, Read 2, read field 3, Write 4, write field
            // 5, then fuse button 6 and fuse field 7.
            c.gridwidth = 1;
            
            c.gridx = 2;
            JButton jBRead = new JButton("Read");
            jBRead.setName(commName);
            jBRead.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    jBCommandReadActionPerformed(evt);
                }
            });
            jPanelRegCommands.add(jBRead, c);
            c.gridx = 3;
            JTextField jTFRead = new JTextField();
            jTFRead.setName(commName);
            jTFRead.addMouseListener(new MouseListener() {
                public void mouseClicked(java.awt.event.MouseEvent arg0) { }
                public void mousePressed(java.awt.event.MouseEvent arg0) {
                    jTFReadMousePressed(arg0);
                }
                public void mouseReleased(java.awt.event.MouseEvent arg0) { }
                public void mouseEntered(java.awt.event.MouseEvent arg0) { }
                public void mouseExited(java.awt.event.MouseEvent arg0) { }
            });
            jTFRead.setToolTipText("Click to see register command description.");
            jPanelRegCommands.add(jTFRead, c);
            jTFReadMap.put(commName, jTFRead);
            // Disabling both the button and the field is what lets jBCommandReadActionPerformed
            // skip its own type check.
            if(currReg.getType() != Register.Register_Type.RO && currReg.getType() != Register.Register_Type.RW) {
            	jBRead.setEnabled(false);
                jTFRead.setEnabled(false);
            }

            c.gridx = 4;
            JButton jBWrite = new JButton("Write");
            jBWrite.setName(commName);
            jBWrite.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    jBCommandWriteActionPerformed(evt);
                }
            });
            jPanelRegCommands.add(jBWrite, c);
            c.gridx = 5;
            JTextField jTFWrite = new JTextField();
            jTFWrite.setName(commName);
            jTFWrite.addMouseListener(new MouseListener() {
                public void mouseClicked(java.awt.event.MouseEvent arg0) { }
                public void mousePressed(java.awt.event.MouseEvent arg0) {
                    jTFWriteMousePressed(arg0);
                }
                public void mouseReleased(java.awt.event.MouseEvent arg0) { }
                public void mouseEntered(java.awt.event.MouseEvent arg0) { }
                public void mouseExited(java.awt.event.MouseEvent arg0) { }
            });
            jTFWrite.setToolTipText("Click to see register command description.");
            jPanelRegCommands.add(jTFWrite, c);
            jTFWriteMap.put(commName, jTFWrite);
            // Only WO and RW registers keep an enabled Write button and write field.
            if(currReg.getType() != Register.Register_Type.WO && currReg.getType() != Register.Register_Type.RW) {
            	jBWrite.setEnabled(false);
                jTFWrite.setEnabled(false);
            }

            if(isFuseAvailable) {
            	c.gridx = 6;
                JButton jBReadFuse = new JButton("<html>Read<Br /> Fuse</html>");
                jBReadFuse.setName(commName);
                jBReadFuse.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                    	jBCommandReadFuseActionPerformed(evt);
                    }
                });
                jPanelRegCommands.add(jBReadFuse, c);
                
                // Every row gets a fuse button so the columns line up, but only WithFuse registers
                // can use it.
                if(currReg.getGroup() != Register.Register_Group.WithFuse) {
                	jBReadFuse.setEnabled(false);
                }
                
                c.gridx = 7;
                JTextField jTFReadFuse = new JTextField();
                jTFReadFuse.setMinimumSize(new Dimension(100, 100));
                jTFReadFuse.setName(commName);
                jTFReadFuse.addMouseListener(new MouseListener() {
                    public void mouseClicked(java.awt.event.MouseEvent arg0) { }
                    public void mousePressed(java.awt.event.MouseEvent arg0) {
                        // Uses the read-field handler, which only needs the register name stored
                        // on the component.
                        jTFReadMousePressed(arg0);
                    }
                    public void mouseReleased(java.awt.event.MouseEvent arg0) { }
                    public void mouseEntered(java.awt.event.MouseEvent arg0) { }
                    public void mouseExited(java.awt.event.MouseEvent arg0) { }
                });
                jTFReadFuse.setToolTipText("Click to see register command description.");
                jPanelRegCommands.add(jTFReadFuse, c);
                jTFReadFuseMap.put(commName, jTFReadFuse);
                if(currReg.getGroup() != Register.Register_Group.WithFuse) {
                	jTFReadFuse.setEnabled(false);
                }
            }
        }
    }

    /**
     * The order matters. The grid is cleared and given a GridBagLayout, replacing the GroupLayout
     * set in initComponents. make_common_panel then settles isFuseAvailable, make_command_panel
     * builds the field maps, and command_read_all_and_update fills those maps, so reading any
     * earlier would find stale or null maps.
     */
    public void display_panels() {
    	jPanelRegCommands.removeAll();
    	jPanelRegCommands.setLayout(new GridBagLayout());
    	make_common_panel();
    	make_command_panel();
    	command_read_all_and_update();
    }

    /**
     * Needs iRADFrame and the combos, so the constructor calls it after initComponents. With no
     * active evaluation it returns early and leaves the panel without device data. It does not
     * call display_panels itself.
     */
    protected void init() {
    	devEval = iRADFrame.getGlobalSettings().getActiveEval();
    	if(devEval == null) return;
    	devName = iRADFrame.getGlobalSettings().getActiveEval().getDeviceName();
    	registerControl = iRADFrame.getDeviceGUIControl().getRegisterControl();
    	interfaceProperties = registerControl.getRegisterControlProperties(devName);
    	jCoBIFType.removeAllItems();
    	// The interface combo now lists the device's interface types, and index 0 becomes the
    	// default whose tables are loaded below.
    	jCoBIFType.setModel(new javax.swing.DefaultComboBoxModel<String>(interfaceProperties.getInterfaceType()));
    	jCoBIFType.setSelectedIndex(0);
    	String defaultIFType = jCoBIFType.getItemAt(0).toString();
    	// Default to use first defined interface
    	command_list = registerControl.getRegisterControlIF(devName).getIFDevice(defaultIFType).getCommandList();
    	reg_WidInBytes_list = registerControl.getRegisterControlIF(devName).getIFDevice(defaultIFType).getValueWidthMap();
    	addr_WidInBytes_map = registerControl.getRegisterControlIF(devName).getIFDevice(defaultIFType).getValueWidInBytesByAddMap();
    	add_listeners();
    }
    
    /**
     * The parent must be a NavigatorGUI, because the cast fails otherwise. The OK button and the
     * register map panel are hidden.
     */
    public RegisterControlPanel(JFrame parent) {
        initComponents();
        iRADFrame = (fenviRa.GUI.NavigatorGUI) parent;
        jTACommandDes.setText("Click command read/write input filed\n to see description for that command.");
        jBRegClickOK.setVisible(false);
        jPanelRegMap.setVisible(false);
        init();
    }

    /**
     * Builds the fixed layout: the address panel, the base and interface selectors, the
     * device-address selector, and a split pane with the register grid on the left and the
     * description on the right. The initial texts and combo items set here are overwritten by init
     * and make_common_panel.
     */
    private void initComponents() {

        jPanelRegAddr = new JPanel();
        jLabel1 = new JLabel();
        jTFRegAddr = new JTextField();
        jBRegRead = new JButton();
        jTFRegRead = new JTextField();
        jBRegWrite = new JButton();
        jTFRegWrite = new JTextField();
        jBRegReadFuse = new JButton();
        jTFRegReadFuse = new JTextField();
        jPanelRegMap = new JPanel();
        jBRegClickOK = new JButton();
        jLabel2 = new JLabel();
        jCBRegValueFormat = new JComboBox<>();
        jLabel3 = new JLabel();
        jCoBIFType = new JComboBox<>();
        jLabel4 = new JLabel();
        jSplitPane1 = new JSplitPane();
        jScrollPane1 = new JScrollPane();
        jPanelRegCommands = new JPanel();
        jPanelCommDes = new JPanel();
        jScrollPaneCommandDes = new JScrollPane();
        jTACommandDes = new JTextArea();
        jCoBDeviceAddr = new JComboBox<>();
        jLabel5 = new JLabel();

        jPanelRegAddr.setBorder(BorderFactory.createEtchedBorder());

        jLabel1.setText("Address");

        jTFRegAddr.setText("jTextField1");

        jBRegRead.setText("Read");

        jTFRegRead.setText("jTextField1");

        jBRegWrite.setText("Write");

        jTFRegWrite.setText("jTextField1");

        jBRegReadFuse.setText("Read Fuse");

        jTFRegReadFuse.setText("jTextField1");

        GroupLayout jPanelRegAddrLayout = new GroupLayout(jPanelRegAddr);
        jPanelRegAddr.setLayout(jPanelRegAddrLayout);
        jPanelRegAddrLayout.setHorizontalGroup(
            jPanelRegAddrLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelRegAddrLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTFRegAddr, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jBRegRead)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTFRegRead, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jBRegWrite)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jTFRegWrite, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jBRegReadFuse)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTFRegReadFuse, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelRegAddrLayout.setVerticalGroup(
            jPanelRegAddrLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelRegAddrLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelRegAddrLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jTFRegAddr, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jBRegRead)
                    .addComponent(jTFRegRead, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jBRegWrite)
                    .addComponent(jTFRegWrite, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jBRegReadFuse)
                    .addComponent(jTFRegReadFuse, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(21, Short.MAX_VALUE))
        );

        jPanelRegMap.setBorder(BorderFactory.createTitledBorder("Register Map"));

        GroupLayout jPanelRegMapLayout = new GroupLayout(jPanelRegMap);
        jPanelRegMap.setLayout(jPanelRegMapLayout);
        jPanelRegMapLayout.setHorizontalGroup(
            jPanelRegMapLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        jPanelRegMapLayout.setVerticalGroup(
            jPanelRegMapLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 28, Short.MAX_VALUE)
        );

        jBRegClickOK.setText("OK");
        jBRegClickOK.setHorizontalTextPosition(SwingConstants.CENTER);
        jBRegClickOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jBRegClickOKActionPerformed(evt);
            }
        });

        jLabel2.setText("Number Base");

        jCBRegValueFormat.setModel(new DefaultComboBoxModel<>(new String[] { "Binary", "Hex", "Decimal" }));
        // Index 1 is "Hex", matching valueBase 16. It is selected before the listener is added, so
        // no rebase runs during construction.
        jCBRegValueFormat.setSelectedIndex(1);
        jCBRegValueFormat.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCBRegValueFormatActionPerformed(evt);
            }
        });

        jLabel3.setText("<html>Interface Description</html>");

        jCoBIFType.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jCoBIFType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCoBIFTypeActionPerformed(evt);
            }
        });

        jLabel4.setText("!Note: all the input/output are/need to be pure numbers. " +
                "The number base is selected from the checkbox of 'Number Base'.");

        // Puts the divider 700 pixels from the left so the register grid gets most of the width.
        jSplitPane1.setDividerLocation(700);

        jPanelRegCommands.setBorder(BorderFactory.createTitledBorder("Register Commands"));

        // This GroupLayout only sizes the empty grid; display_panels replaces it with a
        // GridBagLayout before adding rows.
        GroupLayout jPanelRegCommandsLayout = new GroupLayout(jPanelRegCommands);
        jPanelRegCommands.setLayout(jPanelRegCommandsLayout);
        jPanelRegCommandsLayout.setHorizontalGroup(
            jPanelRegCommandsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 769, Short.MAX_VALUE)
        );
        jPanelRegCommandsLayout.setVerticalGroup(
            jPanelRegCommandsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 387, Short.MAX_VALUE)
        );

        jScrollPane1.setViewportView(jPanelRegCommands);

        jSplitPane1.setLeftComponent(jScrollPane1);

        jPanelCommDes.setBorder(BorderFactory.createTitledBorder("Command Description"));

        jTACommandDes.setColumns(20);
        jTACommandDes.setRows(5);
        jScrollPaneCommandDes.setViewportView(jTACommandDes);

        GroupLayout jPanelCommDesLayout = new GroupLayout(jPanelCommDes);
        jPanelCommDes.setLayout(jPanelCommDesLayout);
        jPanelCommDesLayout.setHorizontalGroup(
            jPanelCommDesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPaneCommandDes)
        );
        jPanelCommDesLayout.setVerticalGroup(
            jPanelCommDesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPaneCommandDes, GroupLayout.DEFAULT_SIZE, 304, Short.MAX_VALUE)
        );

        jSplitPane1.setRightComponent(jPanelCommDes);

        jCoBDeviceAddr.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jCoBDeviceAddr.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCoBDeviceAddrActionPerformed(evt);
            }
        });

        jLabel5.setText("Device Address");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jBRegClickOK)
                .addGap(436, 436, 436))
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 1022, Short.MAX_VALUE)
                    .addComponent(jPanelRegMap, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jPanelRegAddr, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jCBRegValueFormat, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGap(18, 18, 18)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jLabel3)
                                    .addComponent(jCoBIFType, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                            .addComponent(jLabel4))
                        .addGap(56, 56, 56)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(jCoBDeviceAddr, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, 96, Short.MAX_VALUE))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanelRegAddr, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel2)
                            .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jCBRegValueFormat, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jCoBIFType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel5))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel4)
                            .addComponent(jCoBDeviceAddr, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 327, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanelRegMap, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(22, 22, 22)
                .addComponent(jBRegClickOK))
        );
    }

    protected JButton jBRegClickOK;
    protected JButton jBRegRead;
    protected JButton jBRegReadFuse;
    protected JButton jBRegWrite;
    private JComboBox<String> jCBRegValueFormat;
    private JComboBox<String> jCoBDeviceAddr;
    private JComboBox<String> jCoBIFType;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    protected JPanel jPanelCommDes;
    protected JPanel jPanelRegAddr;
    protected JPanel jPanelRegCommands;
    protected JPanel jPanelRegMap;
    private JScrollPane jScrollPane1;
    protected JScrollPane jScrollPaneCommandDes;
    private JSplitPane jSplitPane1;
    protected JTextArea jTACommandDes;
    protected JTextField jTFRegAddr;
    protected JTextField jTFRegRead;
    protected JTextField jTFRegReadFuse;
    protected JTextField jTFRegWrite;

    private void jBRegOKActionPerformed(java.awt.event.ActionEvent evt) {
        regOKActionPerformed(evt);
    }

    /**
     * Saves the old base before switching so the rebasing methods can reparse the text. Going from
     * Hex to Binary sets preValueBase 16 and valueBase 2. Choosing the same entry again parses and
     * prints in one base, so valid text is unchanged and unparsable text is cleared.
     */
    private void jCBRegValueFormatActionPerformed(java.awt.event.ActionEvent evt) {
    	preValueBase = valueBase;
        switch (jCBRegValueFormat.getSelectedItem().toString()) {
            case "Binary":
                valueBase = 2;
                break;
            case "Hex":
                valueBase = 16;
                break;
            case "Decimal":
                valueBase = 10;
                break;
        }
        update_value_format();
    }

    /**
     * Passes OK to the selected interface's register access, then hides this panel.
     */
    protected void regOKActionPerformed(java.awt.event.ActionEvent evt) {
    	String ifType = jCoBIFType.getSelectedItem().toString();
    	registerControl.getRegisterControlIF(devName).getIFDevice(ifType).getRegAccess().regOKActionPerformed();
    	setVisible(false);
    }

    private void formWindowClosing(java.awt.event.WindowEvent evt) {

    }

    /**
     * Returns early when the combo has no selection. Otherwise it reloads the command list and
     * both width tables for the chosen interface and rebuilds the panels. validate and repaint are
     * needed because components were added to a panel that was already shown.
     */
    private void jCoBIFTypeActionPerformed(java.awt.event.ActionEvent evt) {
    	if(jCoBIFType.getSelectedItem() == null) return;
    	String defaultIFType = jCoBIFType.getSelectedItem().toString();
    	command_list = registerControl.getRegisterControlIF(devName).getIFDevice(defaultIFType).getCommandList();
    	reg_WidInBytes_list = registerControl.getRegisterControlIF(devName).getIFDevice(defaultIFType).getValueWidthMap();
    	addr_WidInBytes_map = registerControl.getRegisterControlIF(devName).getIFDevice(defaultIFType).getValueWidInBytesByAddMap();
    	display_panels();
    	validate();
    	repaint();
    }

    private void jBRegClickOKActionPerformed(java.awt.event.ActionEvent evt) {
        regOKActionPerformed(evt);
    }

    /**
     * Stores the chosen index on the selected interface device, so later reads and writes use that
     * device address.
     */
    private void jCoBDeviceAddrActionPerformed(java.awt.event.ActionEvent evt) {
    	int selectIdx = jCoBDeviceAddr.getSelectedIndex();
    	registerControl.getRegisterControlIF(devName).getIFDevice(jCoBIFType.getSelectedItem().toString()).getDeviceAddress();
    	jCoBDeviceAddr.setSelectedIndex(selectIdx);
        registerControl.getRegisterControlIF(devName).getIFDevice(jCoBIFType.getSelectedItem().toString()).setCurrDeviceAddressUsingIdx(selectIdx);
    }
}
