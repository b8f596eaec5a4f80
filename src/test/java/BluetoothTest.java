/*
 * Runs BluetoothManager on BlueCove's emulated stack with two phones, a host that starts a server
 * and a client that finds it by inquiry, connects and tries a message over the link's limit; a
 * second test feeds an inquiry error straight into an InquiryListener.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;

import org.junit.BeforeClass;
import org.junit.Test;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * BluetoothManager and its listeners on BlueCove's emulated stack. The host uses this JVM's stack;
 * the joining player runs on a thread with a stack of its own, as a second phone would.
 */
public class BluetoothTest {
    @BeforeClass
    public static void startStack() throws Exception {
        // The emulator server runs inside this JVM, and thread-local mode lets each thread own a
        // separate stack.
        EmulatorTestsHelper.startInProcessServer();
        EmulatorTestsHelper.useThreadLocalEmulator();
        // Threads with no stack of their own, such as the host's ServerAcceptThread, use this one.
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
    }

    @Test
    public void clientFoundByInquiryConnectsAndSendsItsTwoMessages() throws Exception {
        GameCanvas.localPlayerId = 7;
        BluetoothManager host = new BluetoothManager();
        host.startServer();
        // Waits for the status text rather than taking the server to be up when startServer
        // returns.
        Phone.await(() -> "Server running".equals(host.status));
        // Read on the host's thread, so this is the host stack's name.
        String hostName = LocalDevice.getLocalDevice().getFriendlyName();

        // A one-element array lets the lambda hand the client back to the test thread.
        BluetoothManager[] client = new BluetoothManager[1];
        EmulatorTestsHelper.runNewEmulatorStack(() -> {
            try {
                client[0] = new BluetoothManager();
                client[0].startInquiry();
                Phone.await(() -> client[0].getDeviceNames() != null);
                // Picks the host by its name rather than by its position in the list.
                client[0].searchService(Arrays.asList(client[0].getDeviceNames()).indexOf(hostName));
                Phone.await(() -> "connected".equals(client[0].status));
                // One character more than the connection's transmit MTU, so this message is
                // refused.
                client[0].sendMessage(new String(new char[client[0].connection.getTransmitMTU() + 1]).replace('\0', 'x'));
            } catch (Exception e) {
                // A Runnable cannot throw checked exceptions, so they are wrapped.
                throw new RuntimeException(e);
            }
        }).join();

        // The host gets exactly two messages, and the refused one is not among them.
        Phone.await(() -> host.messages.size() == 2);
        assertEquals("xx%DreaMMasd", host.pollMessage());
        assertEquals("2|7|", host.pollMessage());
        assertTrue(client[0].hasError);
        assertEquals("Message too long!", client[0].errorMessage);
    }

    @Test
    public void inquiryErrorIsRecorded() throws Exception {
        BluetoothManager manager = new BluetoothManager();
        // Calls the callback directly with the error code; no inquiry runs.
        new InquiryListener(manager).inquiryCompleted(DiscoveryListener.INQUIRY_ERROR);
        assertTrue(manager.hasError);
        assertEquals("Inquiry error", manager.errorMessage);
    }
}
