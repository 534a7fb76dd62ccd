/*
 * Holds process-wide static settings: the running mode, Normal by default, and an optional UtilMsg
 * sink for error, info and debug messages, null until setUtilMsg is called.
 */
package PeldaLor.Common;

public class GUIConfig {
  public enum eRunningMode {
    Normal, Debug1, Debug2, Debug3
  }
  public static eRunningMode runMode = eRunningMode.Normal;
  
  public interface UtilMsg {
    public void errMsg(String msg, Object... args);
    public void infoMsg(String msg, Object... args);
    public void dbgMsg(String msg, Object... args);
  }
  static UtilMsg utilMsg = null;
  
  static public void setRunMode(eRunningMode em) {runMode = em;}
  static public eRunningMode getRunMode() {return runMode;}
          
  static public void setUtilMsg(UtilMsg uMsg) {utilMsg = uMsg;}
  static public UtilMsg getUtilMsg() {return utilMsg;}
  
};
