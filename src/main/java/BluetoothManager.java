/*
 * Manages one Bluetooth L2CAP link, either as server through startServer or as client through
 * startInquiry, getDeviceNames and searchService, which must run in that order. Inquiry and
 * service search are asynchronous: the listeners get this manager, and onServiceSearch opens
 * connection, sends two opening messages and starts a receive thread. That thread queues each
 * packet in messages for pollMessage. Failures are latched in hasError and errorMessage instead of
 * being thrown.
 */
import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;

public final class BluetoothManager {
    private LocalDevice localDevice;
    public DiscoveryAgent discoveryAgent;
    /**
     * Set by onServiceSearch on the client or by the server accept thread; sendMessage and
     * receiveLoop need it set.
     */
    public L2CAPConnection connection;

    /**
     * Snapshot of devices made by getDeviceNames; searchService indexes into it.
     */
    private RemoteDevice[] foundDevices;

    /**
     * getDeviceNames casts every element to RemoteDevice.
     */
    public Vector devices = new Vector();

    /**
     * Filled by receiveLoop on its own thread and drained from the front by pollMessage.
     */
    public Vector messages = new Vector();
    public String errorMessage = "";
    public String status;

    public boolean hasError = false;
    public boolean inquiryDone = false;

    public BluetoothManager() {
        initBluetooth();
    }

    public final void initBluetooth() {
        try {
            localDevice = LocalDevice.getLocalDevice();
            discoveryAgent = localDevice.getDiscoveryAgent();
        } catch (BluetoothStateException e) {
            setError("Unable to start Bluetooth Connection");

            try {
                // On a state failure the caller pauses two seconds, and localDevice and
                // discoveryAgent stay unset.
                Thread.sleep(2000);
            } catch (InterruptedException e2) {}

            return ;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setError(String message) {
        hasError = true;
        errorMessage = message;
    }

    /**
     * Returns at once; the accept thread later sets connection and starts receiveLoop.
     */
    public final void startServer() {
        status = "Server starting...";
        new ServerAcceptThread(this).start();
    }

    public final void receiveLoop() {
        while (true) {
            try {
                // Check for incoming messages
                if (connection.ready()) {
                    // A buffer as large as the receive MTU holds a whole L2CAP packet, so each
                    // receive yields one message; a 4-byte packet "2|3|" is queued as that one
                    // string.
                    byte[] buffer = new byte[connection.getReceiveMTU()];
                    int numBytes = connection.receive(buffer);
                    // Queue message
                    String message = new String(buffer, 0, numBytes);
                    messages.addElement(message);
                }
            } catch (IOException ex) {
                setError("bluetooth Connection Canceled");
            }
        }
    }

    public final String pollMessage() {
        // FIFO: returns the oldest entry, or null when the queue is empty.
        if (!messages.isEmpty()) {
            String message = messages.elementAt(0).toString();
            messages.removeElementAt(0);
            return message;
        }
        return null;
    }

    public final void startInquiry() {
        status = "Searching for devices...";

        // Start inquiry
        InquiryListener listener = new InquiryListener(this);
        try {
            // Only starts the inquiry; results arrive through the listener.
            discoveryAgent.startInquiry(DiscoveryAgent.GIAC, listener);
        } catch (BluetoothStateException e) {
            setError("Bluetooth Connection Fail. Please Try Again.");
        }
    }

    public final String[] getDeviceNames() {
        // Rebuilds when no snapshot exists or the count changed, say 3 devices against 2;
        // otherwise existing indexes stay stable.
        if (devices != null && (foundDevices == null || foundDevices.length != devices.size())) {
            // Collect discovered devices
            foundDevices = new RemoteDevice[devices.size()];

            for (int i = 0; i < devices.size(); i++) {
                foundDevices[i] = (RemoteDevice) devices.elementAt(i);
            }
        }

        status = "Searching device for service";
        // Null until the inquiry completes, even if devices were already found.
        if (inquiryDone == false || foundDevices == null) {
            return null;
        }

        // Get names of found devices
        String[] names = new String[foundDevices.length];
        for (int i = 0; i < foundDevices.length; i++) {
            try {
                // false allows a cached name; a failed lookup leaves a null slot while the rest
                // are still filled.
                names[i] = foundDevices[i].getFriendlyName(false);
            } catch (IOException e) {
                setError("Devices not found. Please Try Again.");
            }
        }
        return names;
    }

    public final void searchService(int devIndex) {
        ServiceSearchListener listener = new ServiceSearchListener(this);

        int attrSet[] = new int[] {
                0x100
        };

        UUID uuids[] = new UUID[1];
        // Long-form UUID matching the one in the server's btl2cap URL, so the search finds that
        // service.
        uuids[0] = new UUID("61190910090000000000020060000001", false);
        try {
            discoveryAgent.searchServices(attrSet, uuids,
                    foundDevices[devIndex], listener);
        } catch (BluetoothStateException e) {
            setError("Unable to Connect. Please Try Again.");
        }
    }

    public final void onInquiryStatus(String _status) {
        status = _status;
        // Any status other than the exact completion text is stored as an error.
        if (_status.equals("Inquiry completed")) {
            inquiryDone = true;
        } else {
            setError(_status);
        }
    }

    public final void onServiceSearch(ServiceRecord servRecord, String _status) {
        status = _status;
        // servRecord is used only on this exact status, so it must be non-null then.
        if (_status.equals("Service search completed")) {
            // Open connection to device
            String connString = servRecord.getConnectionURL(
                    ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
            try {
                connection = (L2CAPConnection) Connector.open(connString);
                status = "connected";
                sendMessage("xx%DreaMMasd");
                // Sent as two packets in this order; with local id 3 the second is "2|3|".
                sendMessage("2|" + GameCanvas.localPlayerId + "|");
                // Launch receive loop
                Thread receiveThread = new Thread() {
                    public void run() {
                        receiveLoop();
                    }
                };
                receiveThread.start();
            } catch (IOException e) {
                setError("Bluetooth Device Not Compatible!");
            }
        }
    }

    public final void sendMessage(String message) {
        try {
            byte[] data = message.getBytes();
            // Largest packet the connection can send
            int maxPackageSize = connection.getTransmitMTU();

            // Send message
            if (data.length > maxPackageSize) {
                // Rejected rather than split: with a 672-byte MTU, a 700-byte message sends
                // nothing.
                setError("Message too long!");
            } else {
                connection.send(data);
            }
        } catch (IOException e) {
            setError("IOException (send Message): " + e.getMessage());
        }
    }

    public final void releaseResources() {
        try {
            if (status != null) status = null;
            if (foundDevices != null) foundDevices = null;
            if (!devices.isEmpty()) {
                devices.removeAllElements();
            }
            if (hasError) hasError = false;
            if (errorMessage != null) errorMessage = null;
            if (localDevice != null) localDevice = null;
            if (discoveryAgent != null) discoveryAgent = null;
            if (connection != null) {
                connection.close();
                connection = null;
            }
            System.gc();
        } catch (IOException e) {
            // If close fails, this runs after hasError was cleared, so the error ends up set and
            // connection stays non-null.
            setError("IOException (release Resources): " + e.getMessage());
        }
    }

    public static LocalDevice getLocalDevice(BluetoothManager manager) {
        return manager.localDevice;
    }

}
