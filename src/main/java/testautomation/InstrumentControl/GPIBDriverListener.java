package testautomation.InstrumentControl;

/**
 * The interface for listen to GPIBDriver event. Designed for other class to get
 * notified when data is available on the port.
 */
public interface GPIBDriverListener {
	/**
	 * Called once per notification with the integer value the driver reports.
	 */
	void bytesReaded(int i);
}
