/*
 * Base for a device evaluation: it holds the device name, the register, pin and feature control
 * interfaces, the global settings, the board, and the GUI and menu parameters, and exposes them
 * through getters. Only the global settings are set here, by the constructor; all other fields
 * start null.
 */
package fenviRa.devices;

import PeldaLor.Common.Enums;

import fenviRa.GUI.GUIParameters;
import fenviRa.GUI.MenuParameters;
import fenviRa.board.IFBoard;

public class DeviceEval{
    protected String deviceName = null;
    protected IFRegisterControl devRegControlIF = null;
    protected IFPinControl devPinControlIF = null;
    protected IFFeatureControl devFeatureControlIF = null;
    protected GlobalSettings gS = null;
    protected IFBoard myBoard = null;
    protected GUIParameters guiParameters = null;
    protected MenuParameters menuParameters = null;

    public Enums.eStatus initEval(){
        return Enums.eStatus.SUCCESS;
    }

    /**
     * Returns FAILURE carrying a result message; no board action is taken here.
     */
    public Enums.eStatus initBoard(){
        Enums.eStatus es = Enums.eStatus.FAILURE;
        es.SetResult("Failed. No actual board init action is defind!");
        return es;
    }

    public MenuParameters getMenuParameters(){
        return menuParameters;
    }
    public GUIParameters getGUIParameters(){
        return this.guiParameters;
    }

    /**
     * Delegates to the GUI parameters, so guiParameters must be non-null before this is called.
     */
    public void setIsSimMode(boolean isSim){
        this.getGUIParameters().setIsSimMode(isSim);
    }

    /**
     * Both monitoring hooks do nothing and return null.
     */
    public Object startMonitoring(Object in){
        return null;
    };
    public Object stopMonitoring(Object in){
        return null;
    };
    public GlobalSettings getGlobalSettings(){
        return this.gS;
    }
    public IFBoard getBoard(){
        return this.myBoard;
    }
    public String getDeviceName(){return this.deviceName;}

    public IFFeatureControl getFeatureControlIF(){
        return this.devFeatureControlIF;
    }
    public IFRegisterControl getRegisterControlIF(){
        return devRegControlIF;
    }
    public IFPinControl getPinControlIF(){
        return this.devPinControlIF;
    }

    public DeviceEval(GlobalSettings gs){
        this.gS = gs;
    }
}
