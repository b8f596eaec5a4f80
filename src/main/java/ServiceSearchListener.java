/*
 * Scans the records returned by a Bluetooth service search for one whose attribute 0x100 value
 * equals "GhostStory", then on completion hands the match, or null if none was seen, with a status
 * text to the manager's onServiceSearch. Both references are cleared afterwards, so each instance
 * serves one search.
 */
import javax.bluetooth.DataElement;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

/**
 * Listener for discovered services.
 */

public final class ServiceSearchListener implements DiscoveryListener
{
	private BluetoothManager bluetoothManager;
	private ServiceRecord foundService;

	public ServiceSearchListener(BluetoothManager bManager)
	{
		this.bluetoothManager = bManager;
	}

	public final void servicesDiscovered(int transID, ServiceRecord[] serviceRecord)
	{
		for (int i = 0; i < serviceRecord.length; ++i)
		{
			// attribute 0x100 holds the service name
			DataElement element = serviceRecord[i].getAttributeValue(0x100);
			String name = (String)element.getValue();

			if (name.equals("GhostStory"))
			{
				// A later matching record replaces an earlier one, so the last match across all
				// callbacks is kept.
				this.foundService = serviceRecord[i];
			}
		}
	}

	public final void serviceSearchCompleted(int transID, int respCode)
	{
		String message = null;
		
		if (respCode == DiscoveryListener.SERVICE_SEARCH_DEVICE_NOT_REACHABLE)
		{
			message = "Device not reachable";
		}
		else if (respCode == DiscoveryListener.SERVICE_SEARCH_NO_RECORDS)
		{
			message = "Service not available";
		}
		else if (respCode == DiscoveryListener.SERVICE_SEARCH_COMPLETED)
		{
			message = "Service search completed";
		}
		else if (respCode == DiscoveryListener.SERVICE_SEARCH_TERMINATED)
		{
			message = "Service search terminated";
		}
		else if (respCode == DiscoveryListener.SERVICE_SEARCH_ERROR)
		{
			message = "Service search error";
		}

		// message is null for any response code not listed above.
		this.bluetoothManager.onServiceSearch(this.foundService, message);
		// Once cleared, a further serviceSearchCompleted on this instance would dereference null,
		// so a new listener is needed per search.
		this.bluetoothManager = null;
		this.foundService = null;
	}

	public final void inquiryCompleted(int discType)
	{
		// not used for service search
	}

	public final void deviceDiscovered(RemoteDevice remoteDevice, DeviceClass deviceClass)
	{
		// not used for service search
	}
}
