/*
 * Collects devices found by a Bluetooth device inquiry into the manager's devices vector, sets the
 * manager's inquiryDone flag once one is found, and on completion passes a status text to
 * onInquiryStatus.
 */
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

/**
 * Listener for inquiry requests.
 */

public final class InquiryListener implements DiscoveryListener
{
	private BluetoothManager bluetoothManager;

	public InquiryListener(BluetoothManager bManager)
	{
		this.bluetoothManager = bManager;
	}

	public final void servicesDiscovered(int transID, ServiceRecord[] serviceRecord)
	{
		// not used for device inquiry
	}

	public final void serviceSearchCompleted(int transID, int respCode)
	{
		// not used for device inquiry
	}

	public final void deviceDiscovered(RemoteDevice remoteDevice, DeviceClass deviceClass)
	{
		// Every callback appends, so a device reported twice appears twice.
		this.bluetoothManager.devices.addElement(remoteDevice);

		// mark that a device has been found
		if (!this.bluetoothManager.inquiryDone)
		{
			this.bluetoothManager.inquiryDone = true;
		}
	}

	public final void inquiryCompleted(int discType)
	{
		String message = null;
		
		if (discType == DiscoveryListener.INQUIRY_COMPLETED)
		{
			message = "Inquiry completed";
		}
		else if (discType == DiscoveryListener.INQUIRY_TERMINATED)
		{
			message = "Inquiry terminated";
		}
		else if (discType == DiscoveryListener.INQUIRY_ERROR)
		{
			message = "Inquiry error";
		}

		// message stays null for any discType other than the three checked.
		this.bluetoothManager.onInquiryStatus(message);
	}
}
