/*
 * Accumulates log text in one static string shared by the whole process; addLogLine adds a newline
 * after each entry, and resetLogString empties it.
 */
package PeldaLor.Common;

public class LogString {
  public enum eWorkMode {
    Normal, Debug1, Debug2, Debug3
  }
  public static eWorkMode workMode = eWorkMode.Debug3;

  static String log_strings = "";

  static public void addLogString(String log) {
    log_strings += log;
  }
  
  static public void  resetLogString() {
    log_strings = "";  
  }
  
  static public String getLogString() {
    return log_strings;
  }
 
  static public void addLogLine(String log) {
	log_strings += log + "\n";  
  }
 
};
