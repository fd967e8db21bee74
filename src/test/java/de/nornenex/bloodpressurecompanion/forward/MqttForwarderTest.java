/*
 * Starts a throwaway MQTT broker process on a free local port before each test, subscribes a Paho
 * client to the bloodpressure topic, and stops both afterwards. Each test writes the forwarding
 * preferences and saves a reading through the input screen. It then checks what reached the
 * subscriber's queue or which toast the screen showed. For every test the broker starts first,
 * then the subscription is made, then the test runs, then teardown.
 */
package de.nornenex.bloodpressurecompanion.forward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import de.nornenex.bloodpressurecompanion.OtherReadings;
import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.input.gui.InputActivity;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import kankan.wheel.widget.WheelView;

/**
 * Forwards readings saved on the input screen to a real broker: Debian's mosquitto on a free port of
 * this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class MqttForwarderTest {

    private int port;
    private Process broker;
    private MqttClient subscriber;
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    /**
     * Binding to port 0 lets the system pick an unused port. The socket closes on return, so the
     * port is free but nothing listens on it until something binds it.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Before
    public void startBroker() throws Exception {
        port = freePort();
        File config = File.createTempFile("mosquitto", ".conf");
        // The config binds only the loopback address and lets clients connect without credentials,
        // which the subscriber and the forwarder both rely on.
        Files.write(config.toPath(), ("listener " + port + " 127.0.0.1\nallow_anonymous true\n").getBytes());
        broker = new ProcessBuilder("/usr/sbin/mosquitto", "-c", config.getAbsolutePath()).redirectErrorStream(true).start();
        // Waits up to 100 tries of 50 ms each, about five seconds, for the broker to accept
        // connections. If it never does, the loop ends quietly and the connect below fails
        // instead.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                break;
            } catch (java.io.IOException notYet) {
                Thread.sleep(50);
            }
        }
        subscriber = new MqttClient("tcp://127.0.0.1:" + port, "test-subscriber", null);
        subscriber.connect();
        // The callback runs on the client's thread, so payloads go through a blocking queue that
        // the test thread polls with a timeout.
        subscriber.subscribe("bloodpressure", 2, (topic, message) -> received.add(new String(message.getPayload())));
    }

    @After
    public void stopBroker() throws Exception {
        if (subscriber.isConnected()) {
            subscriber.disconnect();
        }
        // Waiting for the process to exit releases its port before the next test starts another
        // broker.
        broker.destroy();
        broker.waitFor(5, TimeUnit.SECONDS);
    }

    /**
     * Preferences are committed before the activity is built, so the screen sees them when the
     * reading is saved.
     */
    private static void forward(boolean on, String server, int brokerPort) {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.pref_key_mqtt_enabled), on)
                .putString(context.getString(R.string.pref_key_mqtt_server), server)
                .putString(context.getString(R.string.pref_key_mqtt_port), String.valueOf(brokerPort))
                .commit();
        // a reading saved on the input screen
        InputActivity input = Robolectric.buildActivity(InputActivity.class).setup().get();
        ((WheelView) input.findViewById(R.id.wheel_systolic)).setCurrentItem(151);
        ((WheelView) input.findViewById(R.id.wheel_diastolic)).setCurrentItem(97);
        ((WheelView) input.findViewById(R.id.wheel_pulse)).setCurrentItem(74);
        // The action_settings menu item acts as the save action here; the tests expect the stored
        // reading and the forwarded message to follow it.
        shadowOf(input).clickMenuItem(R.id.action_settings);
        // Runs the tasks that the save posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aReadingArrivesAtTheBrokerAsJson() throws Exception {
        forward(true, "tcp://127.0.0.1", port);
        // The expected payload formats the pulse as a decimal, unlike the two pressures.
        assertEquals("{\"systolic\":151,\"diastolic\":97,\"pulse\":74.0}", received.poll(10, TimeUnit.SECONDS));
        assertEquals(151, OtherReadings.stored().get(0).getSystolic());
    }

    @Test
    public void nothingIsSentWhileForwardingIsOff() throws Exception {
        forward(false, "tcp://127.0.0.1", port);
        // A one-second poll that returns null means no message was published.
        assertEquals(null, received.poll(1, TimeUnit.SECONDS));
    }

    private static void assertTheFailureToastShows() throws InterruptedException {
        // The failure may be reported from another thread, so the loop keeps idling the main
        // looper, up to 200 times at 25 ms, until some toast exists, and only then checks its
        // text.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowToast.showedToast("Sending the reading to the MQTT broker failed"));
    }

    @Test
    public void withoutABrokerTheFailureToastShows() throws Exception {
        // A fresh free port has no listener, so the connection is refused.
        forward(true, "tcp://127.0.0.1", freePort());
        assertTheFailureToastShows();
    }

    @Test
    public void aMalformedBrokerAddressShowsTheFailureToast() throws Exception {
        // The space in the host makes the address malformed, so forwarding has to fail.
        forward(true, "tcp://my broker", port);
        assertTheFailureToastShows();
    }
}
