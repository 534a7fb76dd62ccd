/*
 * Walks the static list headed by GPIBDeviceIdentifier.masterIdList through each entry's next
 * link: the first nextElement returns the head, later calls return the following entries, and
 * hasMoreElements checks the next link.
 */
package testautomation.InstrumentControl;

import java.util.Enumeration;

/**
 * The enumerator object for the the <code>GPIBDeviceIdentifier</code>.
 */
class GPIBEnumerator implements Enumeration<Object> {
	@Override
	public Object nextElement() {
		if (curEntry != null)
			curEntry = curEntry.next;
		else
			curEntry = GPIBDeviceIdentifier.masterIdList;
		return curEntry;
	}

	@Override
	public boolean hasMoreElements() {
		if (curEntry != null)
			return curEntry.next != null;
		else
			return GPIBDeviceIdentifier.masterIdList != null;
	}

	private GPIBDeviceIdentifier curEntry = null;
}
