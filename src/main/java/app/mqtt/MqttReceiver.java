/*
 * Forwards a Measurement received in a broadcast to an MQTT broker. onReceive stores the context
 * and default preferences in fields, checks that MQTT forwarding is enabled, and starts a SendTask
 * that reads the broker address, port, topic and credentials from those preferences off the main
 * thread. The task connects, publishes the bytes from the subclass's encodeMeasurement, then
 * disconnects, and onPostExecute shows a short toast when sending failed. The task reads the
 * fields, so onReceive must set them before it starts the task.
 */
package app.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.net.URI;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import app.backup.BackupPreferences;

import res.AppStrings;

import model.Measurement;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttTopic;

/**
 * Abstract receiver that sends one Measurement from the "measurement" intent extra over MQTT, only
 * when MQTT forwarding is on. Subclasses decide the payload bytes.
 */
public abstract class MqttReceiver extends BroadcastReceiver {

    /**
     * Written on each onReceive and read later by SendTask, both on the background thread and in
     * onPostExecute.
     */
    protected Context context;
    private SharedPreferences preferences;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (BackupPreferences.isMqttEnabled(this.context, this.preferences)) {
            // The extra is cast to Measurement and reaches the task as params[0]. All network work
            // happens in doInBackground, not here.
            new SendTask().execute((Measurement) intent.getSerializableExtra("measurement"));
        }
    }

    /**
     * Produces the exact bytes published to the topic. It is called on the background thread.
     */
    protected abstract byte[] encodeMeasurement(Measurement measurement);

    /**
     * Builds a TLS socket factory. On either exception it logs and returns null.
     */
    private SSLSocketFactory createSslSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // default trust managers verify the broker's certificate chain
            sslContext.init(null, null, null);
            return sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            Log.e(this.getClass().getSimpleName(), "creating SSL socket factory failed", e);
        } catch (KeyManagementException e) {
            Log.e(this.getClass().getSimpleName(), "creating SSL socket factory failed", e);
        }
        return null;
    }

    class SendTask extends AsyncTask<Measurement, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Measurement ... params) {
            String connectionUrl = BackupPreferences.getMqttServer(context, preferences);
            String port = BackupPreferences.getMqttPort(context, preferences);
            String topic = BackupPreferences.getMqttTopic(context, preferences);
            String username = BackupPreferences.getMqttUser(context, preferences);
            String password = BackupPreferences.getMqttPassword(context, preferences);
            try {
                // A malformed address fails here with IllegalArgumentException, caught below.
                URI uri = URI.create(connectionUrl);
                MqttClient client = new MqttClient(String.format("%s:%s", connectionUrl, port), MqttClient.generateClientId(), null);
                MqttConnectOptions options = new MqttConnectOptions();
                // Only the scheme of the configured URL decides whether a TLS socket factory is
                // set. Any other scheme keeps the default socket.
                if ("ssl".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                    options.setSocketFactory(createSslSocketFactory());
                }
                // Credentials are set only when both values are non-null.
                if (username != null && password != null) {
                    options.setUserName(username);
                    options.setPassword(password.toCharArray());
                }
                client.connect(options);
                MqttTopic mqttTopic = client.getTopic(topic);
                byte[] encodedMessage = encodeMeasurement(params[0]);
                // Publishes with QoS 2, not retained, and blocks until delivery completes, so the
                // log and the disconnect run only after it.
                mqttTopic.publish(encodedMessage, 2, false).waitForCompletion();
                Log.i(this.getClass().getSimpleName(),
                        String.format("MQTT message sent: %s to %s:%s under topic '%s'", encodedMessage.toString(), connectionUrl, port, topic));
                client.disconnect();
            } catch (MqttException e) {
                Log.e(this.getClass().getSimpleName(), "sending value to MQTT server failed", e);
                return false;
            } catch (IllegalArgumentException e) {
                Log.e(this.getClass().getSimpleName(), "sending value to MQTT server failed", e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // success is false only when one of the two caught exceptions occurred. The toast runs
            // on the main thread.
            if(!success) {
                Toast.makeText(context, AppStrings.MQTT_SEND_FAILED_MESSAGE, Toast.LENGTH_SHORT).show();
            }
        }

    }

}
