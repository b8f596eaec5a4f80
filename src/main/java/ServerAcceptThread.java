import java.io.IOException;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;

/**
 * Runs the blocking server setup and accept off the caller's thread. Accepts a single client, then
 * hands reading to receiveLoop.
 */
public final class ServerAcceptThread extends Thread {
    private final BluetoothManager manager;

    public ServerAcceptThread(BluetoothManager manager) {
        this.manager = manager;
    }

    public final void run() {
        try {
            // Make sure device is discoverable
            BluetoothManager.getLocalDevice(manager).setDiscoverable(DiscoveryAgent.GIAC);
            // Open a notifier to listen for connections
            L2CAPConnectionNotifier server = (L2CAPConnectionNotifier) Connector
                    .open("btl2cap://localhost:61190910090000000000020060000001;name=GhostStory");

            // Make sure service record exists
            ServiceRecord record = BluetoothManager.getLocalDevice(manager).getRecord(server);
            // The returned URL is discarded; the call only touches the record.
            record.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT,
                    false);

            manager.status = "Server running";

            // Wait for an incoming connection
            manager.connection = server.acceptAndOpen();
            // Only one client is taken, so the service is no longer offered.
            server.close();

            // Launch receive loop
            Thread receiveThread = new Thread() {
                public void run() {
                    manager.receiveLoop();
                }
            };
            receiveThread.start();
        } catch (IOException e) {
            manager.setError("Bluetooth Connection Failed. Please Try Again.");
        }
    }

}
