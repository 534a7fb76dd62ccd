/*
 * Shared string constants naming the LATCH and HICCUP fault-response modes.
 */
package fenviRa.devices.ISL73849;

public class ISL73849GUICommonStrings {
	public static String FAULT_RESPONSE_LATCH = "LATCH";
	public static String FAULT_RESPONSE_HICCUP = "HICCUP";
}
