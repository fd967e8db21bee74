/*
 * Computes summary statistics over a list of blood pressure readings in a single pass made by the
 * constructor, then serves them through getters. Each reading is added into component-wise sums
 * and running minima and maxima. This happens for the whole set, for the reading's weekday and for
 * one of four hour-of-day buckets, and the reading is also counted under its pressure state
 * category. Sums are divided by the matching counts only when a getter is called, so the
 * accumulator fields hold totals rather than averages. clear drops the list and resets the
 * counters, sums and first and last readings, but does not recompute anything.
 */
package de.nornenex.bloodpressurecompanion.data;

import android.content.Context;

import de.nornenex.bloodpressurecompanion.data.model.BloodPressure;
import de.nornenex.bloodpressurecompanion.data.model.BloodPressureState;
import de.nornenex.companion.commons.data.model.Measurement;
import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Erzeugt verschiedenste Statistikmerkmale aus einer Menge von Blutdruckmessungen.
 * Dies sind Anzahl, Durchschnittswerte, Wertverteilungen, Durchschnittswerte pro Wochentag usw.
 */
public class BloodPressureStatisticsManager extends StatisticsManager {

    /**
     * Version stamp used by Java serialization when instances of this class are written and read
     * back.
     */
    private static final long serialVersionUID = 5878900622793669296L;

    /**
     * 1000*60*60*24 = 86,400,000, which still fits in an int; dividing a long millisecond span by
     * it truncates to whole days, so a 36-hour span yields 1.
     */
    private static final int MILLIS_IN_DAY = 1000 * 60 * 60 * 24;

    /**
     * The thresholds are inclusive hour-of-day bounds: hours 0 to 6 are night, 7 to 12 morning, 13
     * to 18 afternoon, and 19 to 23 evening.
     */
    private static final int THRESHOLD_MORNING = 12; // bis 12Uhr
    private static final int THRESHOLD_AFTERNOON = 18; // bis 18Uhr


    /**
     * Per-category counts filled by the switch in createStatisticsData; each reading increments at
     * most one of these five, because every case ends with break.
     */
    private int normalMeasuments = 0;
    private int prehighMeasurements = 0;
    private int high1Measurements = 0;
    private int high2Measurements = 0;
    private int criticalMeasurements = 0;
    /**
     * Starts as a fresh BloodPressure and is raised component by component, so its systolic,
     * diastolic and pulse maxima may come from different readings; the bucket maxima work the same
     * way.
     */
    private BloodPressure max = new BloodPressure();
    /**
     * Holds running sums of all readings, not averages; getAverageSystolic and its siblings divide
     * by the measurement count on demand.
     */
    private BloodPressure average = new BloodPressure();
    /**
     * Stays null until the first reading, when checkForMinBP copies that reading into a new
     * object; the min getters fall back to a fresh BloodPressure while it is null.
     */
    private BloodPressure min = null;
    /**
     * Keyed by Calendar.DAY_OF_WEEK (1 = SUNDAY to 7 = SATURDAY) and holds per-weekday sums;
     * dayCount uses the same keys and holds how many readings fell on each weekday.
     */
    private Map<Integer, BloodPressure> dayAvg = new HashMap<>();
    private Map<Integer, Integer> dayCount = new HashMap<>();
    /**
     * Earliest and latest readings by timestamp; both stay null when there are no measurements, so
     * any getter that reads them needs at least one reading.
     */
    private BloodPressure firstMeasurement;
    private BloodPressure lastMeasurement;
    /**
     * Four hour-of-day buckets, each with a component-wise maximum, a sum kept in the Mean field,
     * a minimum that is null until its first reading, and a reading count used as the divisor for
     * the averages.
     */
    private BloodPressure nightMax = new BloodPressure();
    private BloodPressure nightMean = new BloodPressure();
    private BloodPressure nightMin = null;
    private Integer nightCount = 0;
    private BloodPressure morningMax = new BloodPressure();
    private BloodPressure morningMean = new BloodPressure();
    private BloodPressure morningMin = null;
    private Integer morningCount = 0;
    private BloodPressure afternoonMax = new BloodPressure();
    private BloodPressure afternoonMean = new BloodPressure();
    private BloodPressure afternoonMin = null;
    private Integer afternoonCount = 0;
    private BloodPressure eveningMax = new BloodPressure();
    private BloodPressure eveningMean = new BloodPressure();
    private BloodPressure eveningMin = null;
    private Integer eveningCount = 0;

    /**
     * createStatisticsData reads the inherited count and measurements, so it must run after
     * super(...); all statistics are computed once here, and no method recomputes them for another
     * list.
     */
    public BloodPressureStatisticsManager(Context context, List<? extends Measurement> bps) {
        super(context, bps);
        createStatisticsData();
    }

    /**
     * Fills every accumulator field in one pass over all readings; it only adds to the existing
     * values, so it relies on them still being at their initial state.
     */
    private void createStatisticsData() {

        // With no readings the loop is skipped and every field keeps its initial value.
        if (count >= 1) {
            Calendar c = Calendar.getInstance();

            // Both start at the first element, and the strict before and after checks below keep
            // the earlier-listed reading when timestamps tie; each element must be a BloodPressure
            // or the cast throws ClassCastException.
            firstMeasurement = (BloodPressure) measurements.get(0);
            lastMeasurement = (BloodPressure) measurements.get(0);
            for (Measurement m : measurements) {
                BloodPressure bp = (BloodPressure) m;
                if (bp.getDateTime().before(firstMeasurement.getDateTime()))
                    firstMeasurement = bp;
                if (bp.getDateTime().after(lastMeasurement.getDateTime()))
                    lastMeasurement = bp;

                // Calendar.getInstance uses the default time zone and locale, so the weekday and
                // hour derived below are local times in that zone.
                c.setTime(bp.getDateTime());
                int dow = c.get(Calendar.DAY_OF_WEEK);
                BloodPressure dSum = dayAvg.get(dow);
                // A weekday seen for the first time gets a new sum object, which is why the sum is
                // put back into dayAvg after being increased; for later readings that put stores
                // the same object again.
                if (dSum == null)
                    dSum = new BloodPressure();
                increaseBP(dSum, bp);
                // Seeds the count with 0 so the following increment also works on the first
                // reading of a weekday; after one Monday and two Tuesday readings, dayCount holds
                // 2 -> 1 and 3 -> 2.
                if (!dayCount.containsKey(dow))
                    dayCount.put(dow, 0);
                dayCount.put(dow, dayCount.get(dow) + 1); // count für den dow anheben

                dayAvg.put(dow, dSum);

                // HOUR_OF_DAY ranges 0 to 23; for example, a reading at 06:40 has hour 6 and lands
                // in night, one at 18:59 lands in afternoon, and one at 19:00 lands in evening.
                int hod = c.get(Calendar.HOUR_OF_DAY);
                if (hod <= 6) {
                    increaseBP(nightMean, bp);
                    nightCount = nightCount+1;
                    nightMax = checkForMaxBP(nightMax, bp);
                    nightMin = checkForMinBP(nightMin, bp);
                } else if (hod <= THRESHOLD_MORNING) {
                    increaseBP(morningMean, bp);
                    morningCount = morningCount+1;
                    morningMax = checkForMaxBP(morningMax, bp);
                    morningMin = checkForMinBP(morningMin, bp);
                } else if (hod <= THRESHOLD_AFTERNOON) {
                    increaseBP(afternoonMean, bp);
                    afternoonCount = afternoonCount+1;
                    afternoonMax = checkForMaxBP(afternoonMax, bp);
                    afternoonMin = checkForMinBP(afternoonMin, bp);
                } else {
                    increaseBP(eveningMean, bp);
                    eveningCount = eveningCount+1;
                    eveningMax = checkForMaxBP(eveningMax, bp);
                    eveningMin = checkForMinBP(eveningMin, bp);
                }

                // Every reading also feeds the overall sum, maximum and minimum, whichever bucket
                // it fell into.
                increaseBP(average, bp);
                max = checkForMaxBP(max, bp);
                min = checkForMinBP(min, bp);

                // A null state from getBloodPressureState makes this enum switch throw
                // NullPointerException.
                switch (bp.getBloodPressureState()) {
                    case NORMAL:
                        normalMeasuments++;
                        break;
                    case PRE_HIGH:
                        prehighMeasurements++;
                        break;
                    case HIGH1:
                        high1Measurements++;
                        break;
                    case HIGH2:
                        high2Measurements++;
                        break;
                    case CRITICAL:
                        criticalMeasurements++;
                        break;
                }

            }
        }

    }

    /**
     * Gibt den Durchschnittswert für die systolischen Werte am angegebenen Wochentag zurück oder null, wenn es keine Messungen für diesen Wochentag gibt
     *
     * @param dayOfWeek Wochentag gemäß Calendar.SUNDAY .. Calendar.SATURDAY
     * @return Durchschnittswert für die systolischen Werte am Wochentag oder null, wenn dafür keine Messungen existieren
     */
    public Double getAverageSystolicByDayOfWeek(int dayOfWeek) {
        // Both maps are filled together in createStatisticsData, so their keys coincide; for
        // example, a systolic sum of 250 over 2 Tuesday readings gives 125.0 for Calendar.TUESDAY.
        if (dayAvg.containsKey(dayOfWeek) && dayCount.containsKey(dayOfWeek))
            return (double) dayAvg.get(dayOfWeek).getSystolic() / dayCount.get(dayOfWeek);
        else
            return null;
    }

    /**
     * Gibt den Durchschnittswert für die diastolischen Werte am angegebenen Wochentag zurück oder null, wenn es keine Messungen für diesen Wochentag gibt
     *
     * @param dayOfWeek Wochentag gemäß Calendar.SUNDAY .. Calendar.SATURDAY
     * @return Durchschnittswert für die diastolischen Werte am Wochentag oder null, wenn dafür keine Messungen existieren
     */
    public Double getAverageDiastolicByDayOfWeek(int dayOfWeek) {
        if (dayAvg.containsKey(dayOfWeek) && dayCount.containsKey(dayOfWeek))
            return (double) dayAvg.get(dayOfWeek).getDiastolic() / dayCount.get(dayOfWeek);
        else
            return null;
    }

    /**
     * Gibt den Durchschnittswert für die Pulsfrequenz am angegebenen Wochentag zurück oder null, wenn es keine Messungen für diesen Wochentag gibt
     *
     * @param dayOfWeek Wochentag gemäß Calendar.SUNDAY .. Calendar.SATURDAY
     * @return Durchschnittswert für die Pulsfrequenz am Wochentag oder null, wenn dafür keine Messungen existieren
     */
    public Double getAveragePulseFrequencyByDayOfWeek(int dayOfWeek) {
        if (dayAvg.containsKey(dayOfWeek) && dayCount.containsKey(dayOfWeek))
            return dayAvg.get(dayOfWeek).getPulseRate() / dayCount.get(dayOfWeek);
        else
            return null;
    }

    /**
     * Gibt den Maximalwert dder systolischen Werte zurück
     *
     * @return Systolischer Maximalwert
     */
    public double getMaxSystolic() {
        return max.getSystolic();
    }

    /**
     * Gibt den Maximalwert dder diastolischen Werte zurück
     *
     * @return Diastolischer Maximalwert
     */
    public double getMaxDiastolic() {
        return max.getDiastolic();
    }

    /**
     * Gibt den Maximalwert dder Pulsfrequenz zurück
     *
     * @return Pulsfrequenz Maximalwert
     */
    public double getMaxPulseRate() {
        return max.getPulseRate();
    }

    /**
     * Gibt den Durchschnittswert für die systolischen Werte zurück
     *
     * @return Durchschnittswert für die systolischen Werte
     */
    public double getAverageSystolic() {
        // Divides the overall systolic sum by the number of readings; for example, a sum of 366
        // over 3 readings gives 122.0.
        return (double) average.getSystolic() / getCountMeasurements();
    }

    /**
     * Gibt den Durchschnittswert für die diastolischen Werte zurück
     *
     * @return Durchschnittswert für die diastolischen Werte
     */
    public double getAverageDiastolic() {
        return (double) average.getDiastolic() / getCountMeasurements();
    }

    /**
     * Gibt den Durchschnittswert für die Pulsfrequenz zurück
     *
     * @return Durchschnittswert für die Pulsfrequenz
     */
    public double getAveragePulseRate() {
        return average.getPulseRate() / getCountMeasurements();
    }

    /**
     * Gibt den Minimalwert für die systolischen Werten zurück
     *
     * @return Minimalwert für die systolischen Werte
     */
    public double getMinSystolic() {
        // While min is null, meaning no reading has been processed, the value of a freshly
        // constructed BloodPressure is returned instead.
        return min == null ? new BloodPressure().getSystolic() : min.getSystolic();
    }

    /**
     * Gibt den Minimalwert für die diastolischen Werten zurück
     *
     * @return Minimalwert für die diastolischen Werte
     */
    public double getMinDiastolic() {
        return min == null ? new BloodPressure().getDiastolic() : min.getDiastolic();
    }

    /**
     * Gibt den Minimalwert für die Pulsfrequenz zurück
     *
     * @return Minimalwert für die Pulsfrequenz
     */
    public double getMinPulseRate() {
        return min == null ? new BloodPressure().getPulseRate() : min.getPulseRate();
    }

    /**
     * Gibt die Anzahl der Messungen zurück
     */
    public int getCountMeasurements() {
        // Reports 0 once clear has set measurements to null; otherwise it returns the inherited
        // count.
        return measurements == null ? 0 : count;
    }

    public double getAverageCountMeasurementsPerDay() {
        // The days are the whole days of the time span plus the day it starts on, so readings
        // within one day count one day. For example 20 measurements spread over 2.5 days give
        // 20 / 3. At least one measurement is required, because firstMeasurement and
        // lastMeasurement stay null otherwise.
        return (double) getCountMeasurements() / ((lastMeasurement.getDateTime().getTime() - firstMeasurement.getDateTime().getTime()) / MILLIS_IN_DAY + 1);
    }

    public int getCountNormalMeasurements() {
        return normalMeasuments;
    }

    public int getCountPrehighMeasurements() {
        return prehighMeasurements;
    }

    public int getCountHigh1Measurements() {
        return high1Measurements;
    }

    public int getCountHigh2Measurements() {
        return high2Measurements;
    }

    public int getCountCriticalMeasurements() {
        return criticalMeasurements;
    }

    /**
     * The count is cast to float before dividing, so 3 normal readings out of 12 give 3/12*100 =
     * 25.0 rather than an integer result.
     */
    public float getPercentageNormalMeasurements() {
        return getPercentage(((float) normalMeasuments / (float) count) * 100);
    }

    public float getPercentagePrehighMeasurements() {
        return getPercentage(((float) prehighMeasurements / (float) count) * 100);
    }

    public float getPercentageHigh1Measurements() {
        return getPercentage((float) high1Measurements / (float) count * 100);
    }

    public float getPercentageHigh2Measurements() {
        return getPercentage((float) high2Measurements / (float) count * 100);
    }

    public float getPercentageCriticalMeasurements() {
        return getPercentage((float) criticalMeasurements / (float) count * 100);
    }

    /**
     * With zero readings both the category count and count are 0, so 0f/0f yields NaN, which this
     * maps to 0.
     */
    private float getPercentage(float perc) {
        return Float.valueOf(perc).isNaN() ? 0 : perc;
    }

    /**
     * Throws NullPointerException when there were no readings or after clear, since
     * firstMeasurement is null then; getTimeLastMeasurement behaves the same way.
     */
    public Date getTimeFirstMeasurement() {
        return firstMeasurement.getDateTime();
    }

    public Date getTimeLastMeasurement() {
        return lastMeasurement.getDateTime();
    }

    /**
     * Returns the bucket maximum directly, so when no reading fell into the night hours the values
     * of the initial fresh BloodPressure are returned.
     */
    public double getMaxSystolicNight() {
        return nightMax.getSystolic();
    }

    public double getMaxDiastolicNight() {
        return nightMax.getDiastolic();
    }

    public double getMaxPulseRateNight() {
        return nightMax.getPulseRate();
    }

    public double getAverageSystolicNight() {
        // Divides the night sum by the number of readings taken from 0:00 to 6:59; the other
        // bucket averages follow the same pattern with their own sums and counts.
        return (double) nightMean.getSystolic() / nightCount;
    }

    public double getAverageDiastolicNight() {
        return (double) nightMean.getDiastolic() / nightCount;
    }

    public double getAveragePulseRateNight() {
        return nightMean.getPulseRate() / nightCount;
    }

    public double getMinSystolicNight() {
        // As with the overall minimum, a null bucket minimum means no reading fell into that
        // bucket.
        return nightMin == null ? new BloodPressure().getSystolic() : nightMin.getSystolic();
    }

    public double getMinDiastolicNight() {
        return nightMin == null ? new BloodPressure().getDiastolic() : nightMin.getDiastolic();
    }

    public double getMinPulseRateNight() {
        return nightMin == null ? new BloodPressure().getPulseRate() : nightMin.getPulseRate();
    }

    public double getMaxSystolicMorning() {
        return morningMax.getSystolic();
    }

    public double getMaxDiastolicMorning() {
        return morningMax.getDiastolic();
    }

    public double getMaxPulseRateMorning() {
        return morningMax.getPulseRate();
    }

    public double getAverageSystolicMorning() {
        return (double) morningMean.getSystolic() / morningCount;
    }

    public double getAverageDiastolicMorning() {
        return (double) morningMean.getDiastolic() / morningCount;
    }

    public double getAveragePulseRateMorning() {
        return morningMean.getPulseRate() / morningCount;
    }

    public double getMinSystolicMorning() {
        return morningMin == null ? new BloodPressure().getSystolic() : morningMin.getSystolic();
    }

    public double getMinDiastolicMorning() {
        return morningMin == null ? new BloodPressure().getDiastolic() : morningMin.getDiastolic();
    }

    public double getMinPulseRateMorning() {
        return morningMin == null ? new BloodPressure().getPulseRate() : morningMin.getPulseRate();
    }

    public double getMaxSystolicAfternoon() {
        return afternoonMax.getSystolic();
    }

    public double getMaxDiastolicAfternoon() {
        return afternoonMax.getDiastolic();
    }

    public double getMaxPulseRateAfternoon() {
        return afternoonMax.getPulseRate();
    }

    public double getAverageSystolicAfternoon() {
        return (double) afternoonMean.getSystolic() / afternoonCount;
    }

    public double getAverageDiastolicAfternoon() {
        return (double) afternoonMean.getDiastolic() / afternoonCount;
    }

    public double getAveragePulseRateAfternoon() {
        return afternoonMean.getPulseRate() / afternoonCount;
    }

    public double getMinSystolicAfternoon() {
        return afternoonMin == null ? new BloodPressure().getSystolic() : afternoonMin.getSystolic();
    }

    public double getMinDiastolicAfternoon() {
        return afternoonMin == null ? new BloodPressure().getDiastolic() : afternoonMin.getDiastolic();
    }

    public double getMinPulseRateAfternoon() {
        return afternoonMin == null ? new BloodPressure().getPulseRate() : afternoonMin.getPulseRate();
    }

    public double getMaxSystolicEvening() {
        return eveningMax.getSystolic();
    }

    public double getMaxDiastolicEvening() {
        return eveningMax.getDiastolic();
    }

    public double getMaxPulseRateEvening() {
        return eveningMax.getPulseRate();
    }

    public double getAverageSystolicEvening() {
        return (double) eveningMean.getSystolic() / eveningCount;
    }

    public double getAverageDiastolicEvening() {
        return (double) eveningMean.getDiastolic() / eveningCount;
    }

    public double getAveragePulseRateEvening() {
        return eveningMean.getPulseRate() / eveningCount;
    }

    public double getMinSystolicEvening() {
        return eveningMin == null ? new BloodPressure().getSystolic() : eveningMin.getSystolic();
    }

    public double getMinDiastolicEvening() {
        return eveningMin == null ? new BloodPressure().getDiastolic() : eveningMin.getDiastolic();
    }

    public double getMinPulseRateEvening() {
        return eveningMin == null ? new BloodPressure().getPulseRate() : eveningMin.getPulseRate();
    }

    /**
     * After this call, firstMeasurement and lastMeasurement are null, so the getters that read
     * them throw NullPointerException until a new instance is built.
     */
    public void clear() {
        measurements = null;
        normalMeasuments = 0;
        prehighMeasurements = 0;
        high1Measurements = 0;
        high2Measurements = 0;
        criticalMeasurements = 0;
        average = new BloodPressure();
        dayAvg.clear();
        dayCount.clear();
        firstMeasurement = null;
        lastMeasurement = null;
        nightCount = 0;
        morningCount = 0;
        afternoonCount = 0;
        eveningCount = 0;
        nightMean = new BloodPressure();
        morningMean = new BloodPressure();
        afternoonMean = new BloodPressure();
        eveningMean = new BloodPressure();
    }

    /**
     * Adds the three components of inc into bp in place; bp is always one of this class's
     * accumulators, never an input reading.
     */
    private void increaseBP(BloodPressure bp, BloodPressure inc) {
        bp.setSystolic(bp.getSystolic() + inc.getSystolic());
        bp.setDiastolic(bp.getDiastolic() + inc.getDiastolic());
        bp.setPulseRate(bp.getPulseRate() + inc.getPulseRate());
    }

    /**
     * The first call copies inc into a new object so later Math.min updates never modify a
     * caller's reading; further calls lower each component independently.
     */
    private BloodPressure checkForMinBP(BloodPressure currentMin, BloodPressure inc) {
        if (currentMin == null) {
            currentMin = new BloodPressure();
            currentMin.setSystolic(inc.getSystolic());
            currentMin.setDiastolic(inc.getDiastolic());
            currentMin.setPulseRate(inc.getPulseRate());
        } else {
            currentMin.setSystolic(Math.min(currentMin.getSystolic(), inc.getSystolic()));
            currentMin.setDiastolic(Math.min(currentMin.getDiastolic(), inc.getDiastolic()));
            currentMin.setPulseRate(Math.min(currentMin.getPulseRate(), inc.getPulseRate()));
        }
        return currentMin;
    }

    /**
     * Raises each component of currentMax in place and returns the same object; every caller
     * passes one of the max fields initialised with a fresh BloodPressure, so input readings are
     * not modified.
     */
    private BloodPressure checkForMaxBP(BloodPressure currentMax, BloodPressure inc) {
        currentMax.setSystolic(Math.max(currentMax.getSystolic(), inc.getSystolic()));
        currentMax.setDiastolic(Math.max(currentMax.getDiastolic(), inc.getDiastolic()));
        currentMax.setPulseRate(Math.max(currentMax.getPulseRate(), inc.getPulseRate()));
        return currentMax;
    }
}
