/*
 * Encodes a measurement for the MqttReceiver base class as a JSON byte payload that holds only its
 * systolic, diastolic and pulse values.
 */
package de.nornenex.bloodpressurecompanion.forward.mqtt;

import com.google.gson.GsonBuilder;
import model.Measurement;
import app.mqtt.MqttReceiver;
import app.measurement.BloodPressureReading;

public class NewValuesToMqttForwarder extends MqttReceiver {
    @Override
    protected byte[] encodeMeasurement(Measurement measurement) {
        // The cast only accepts a BloodPressureReading. The bytes come from getBytes() with the
        // platform's default charset.
        return new GsonBuilder().create().toJson(new MqttValues((BloodPressureReading) measurement)).getBytes();
    }

    /**
     * Gson writes these three fields under their own names, so 120/80 with pulse 70 becomes
     * {"systolic":120,"diastolic":80,"pulse":70.0}, and renaming a field changes a payload key.
     */
    class MqttValues {
        private int systolic;
        private int diastolic;
        private double pulse;

        public MqttValues(BloodPressureReading measurement) {
            systolic = measurement.getSystolic();
            diastolic = measurement.getDiastolic();
            pulse = measurement.getPulse();
        }
    }
}
