/*
 * Sorts blood pressure readings into four time-of-day slots, with boundaries taken from the
 * reminder times. For each slot, and for each weekday-and-slot pair, it collects the readings,
 * min, max, sums and counts by overall, systolic and diastolic category. The constructor must run
 * initTimeOfDayStarts and initDayMaps before computeStats; computeStats makes one pass over the
 * measurements and then drops them. Every query takes a bit mask of the slot keys 1, 2, 4 and 8
 * and combines the chosen slots through bit & mask. A cleared bit lands on key 0, a bucket that
 * never receives readings.
 */
package app.stats;

import app.measurement.BloodPressureReading;
import app.preferences.ReminderTimes;

import android.content.Context;

import data.DataSource;
import model.Measurement;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class PeriodStats extends DataSource
{
    /**
     * Maps a slot key to that slot's readings, keyed by date in epoch milliseconds so that
     * iteration runs in time order.
     */
    private Map<Integer,SortedMap<Long,BloodPressureReading>> entriesByKey = new HashMap<Integer, SortedMap<Long,BloodPressureReading>>();

    /**
     * Earliest and latest readings by date, set by computeStats. Both stay null when there are no
     * measurements.
     */
    private BloodPressureReading firstEntry;

    private BloodPressureReading lastEntry;

    /**
     * Readings per slot key. Through getTotalCount, this is the denominator of each percent
     * method.
     */
    private Map<Integer,Integer> totalCounts = new HashMap<Integer, Integer>();

    /**
     * Counts per slot by the overall category from getCategory.
     */
    private Map<Integer,Integer> hypoCounts = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> normalCounts = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> preHighCounts = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> high1Counts = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> high2Counts = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> criticalCounts = new HashMap<Integer, Integer>();

    /**
     * These maps count by systolic category per slot, and the *DiastolicCounts maps below count by
     * diastolic category.
     */
    private Map<Integer,Integer> hypoSystolicCounts = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> normalSystolicCounts = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> preHighSystolicCounts = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> high1SystolicCounts = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> high2SystolicCounts = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> criticalSystolicCounts = new HashMap<Integer, Integer>();

    private Map<Integer,Integer> hypoDiastolicCounts = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> normalDiastolicCounts = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> preHighDiastolicCounts = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> high1DiastolicCounts = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> high2DiastolicCounts = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> criticalDiastolicCounts = new HashMap<Integer, Integer>();
    
    /**
     * Per-slot max, running sum and min. Max and sum start as freshly constructed readings that
     * computeStats changes in place. A slot gets a min entry only once it receives a reading.
     */
    private Map<Integer,BloodPressureReading> maxEntries = new HashMap<Integer, BloodPressureReading>();
    private Map<Integer,BloodPressureReading> sumEntries = new HashMap<Integer, BloodPressureReading>();
    private Map<Integer,BloodPressureReading> minEntries = new HashMap<Integer, BloodPressureReading>();
    /**
     * The same aggregates, split first by DAY_OF_WEEK and then by slot key.
     */
    private Map<Integer, Map<Integer,BloodPressureReading>> maxByDay = new HashMap<Integer, Map<Integer,BloodPressureReading>>();
    private Map<Integer, Map<Integer,BloodPressureReading>> sumByDay = new HashMap<Integer, Map<Integer,BloodPressureReading>>();
    private Map<Integer, Map<Integer,BloodPressureReading>> minByDay = new HashMap<Integer, Map<Integer,BloodPressureReading>>();
    private Map<Integer, Map<Integer,Integer>> countByDay = new HashMap<Integer, Map<Integer,Integer>>();
    
    /**
     * Maps each reminder start time to its slot key, in ascending time order for getTimeOfDay.
     */
    private SortedMap<Long, Integer> timeOfDayStarts;
    
    /**
     * Every key a masked lookup can produce: the four slot bits plus 0. Each map is seeded with
     * all five, so count, sum and max lookups for an unselected bit find a zero or fresh entry
     * instead of null.
     */
    private static final int[] keyValues = new int[] { 0, 1, 2, 4, 8 };
    /**
     * The four slot bits that each query ANDs with its mask.
     */
    private static final int[] bitMasks = new int[] { 1, 2, 4, 8 };

    public PeriodStats(Context context, List<? extends Measurement> entries)
    {
        super(context, entries);

        // computeStats reads and increments these buckets, so they must exist first. A missing
        // count would fail when it is unboxed for the + 1.
        initTimeOfDayStarts();
        initDayMaps();

        computeStats();
    }

    private int getTimeOfDay(Calendar cal){
    	long mins = ReminderTimes.toMillisOfDay(cal);

    	// Finds the start at or below the time whose next start lies above it. Example with starts
    	// at 6:00, 12:00, 18:00 and 22:00: 13:00 falls in the 12:00 slot. initTimeOfDayStarts
    	// always adds at least one entry, so the first next() has a value.
    	Iterator<Long> timesOfDay = timeOfDayStarts.keySet().iterator();
    	Long last = timesOfDay.next();
    	while(timesOfDay.hasNext()){
    		Long next = timesOfDay.next();
    		if(mins >= last && mins < next){
    			return timeOfDayStarts.get(last);
    		}
    		last = next;
    	}
    	
    	// A time before the first start, or at or after the last start, matches no pair and lands
    	// here, in the slot with the latest start. With the starts above, both 03:00 and 23:00 go
    	// to the 22:00 slot, so that slot wraps past midnight.
    	return timeOfDayStarts.get(last);
    }

    /**
     * Adds into the bucket's own reading in place, so the sum objects must stay the ones created
     * in initDayMaps.
     */
    private void accumulate(BloodPressureReading total, BloodPressureReading e)
    {
    	total.setSystolic(total.getSystolic() + e.getSystolic());
    	total.setDiastolic(total.getDiastolic() + e.getDiastolic());
    	total.setPulse(total.getPulse() + e.getPulse());
    }

    /**
     * Outer keys are DAY_OF_WEEK values. Every day and slot pair gets its max, sum and
     * count up front, so computeStats can update them without null checks. The min maps get no
     * entries here because mergeMin treats null as no reading yet.
     */
    private void initDayMaps(){
    	maxByDay.put(Calendar.MONDAY, new HashMap<Integer, BloodPressureReading>());
    	maxByDay.put(Calendar.TUESDAY, new HashMap<Integer, BloodPressureReading>());
    	maxByDay.put(Calendar.WEDNESDAY, new HashMap<Integer, BloodPressureReading>());
    	maxByDay.put(Calendar.THURSDAY, new HashMap<Integer, BloodPressureReading>());
    	maxByDay.put(Calendar.FRIDAY, new HashMap<Integer, BloodPressureReading>());
    	maxByDay.put(Calendar.SATURDAY, new HashMap<Integer, BloodPressureReading>());
    	maxByDay.put(Calendar.SUNDAY, new HashMap<Integer, BloodPressureReading>());
    	
    	sumByDay.put(Calendar.MONDAY, new HashMap<Integer, BloodPressureReading>());
    	sumByDay.put(Calendar.TUESDAY, new HashMap<Integer, BloodPressureReading>());
    	sumByDay.put(Calendar.WEDNESDAY, new HashMap<Integer, BloodPressureReading>());
    	sumByDay.put(Calendar.THURSDAY, new HashMap<Integer, BloodPressureReading>());
    	sumByDay.put(Calendar.FRIDAY, new HashMap<Integer, BloodPressureReading>());
    	sumByDay.put(Calendar.SATURDAY, new HashMap<Integer, BloodPressureReading>());
    	sumByDay.put(Calendar.SUNDAY, new HashMap<Integer, BloodPressureReading>());
    	
    	minByDay.put(Calendar.MONDAY, new HashMap<Integer, BloodPressureReading>());
    	minByDay.put(Calendar.TUESDAY, new HashMap<Integer, BloodPressureReading>());
    	minByDay.put(Calendar.WEDNESDAY, new HashMap<Integer, BloodPressureReading>());
    	minByDay.put(Calendar.THURSDAY, new HashMap<Integer, BloodPressureReading>());
    	minByDay.put(Calendar.FRIDAY, new HashMap<Integer, BloodPressureReading>());
    	minByDay.put(Calendar.SATURDAY, new HashMap<Integer, BloodPressureReading>());
    	minByDay.put(Calendar.SUNDAY, new HashMap<Integer, BloodPressureReading>());
    	
    	countByDay.put(Calendar.MONDAY, new HashMap<Integer, Integer>());
    	countByDay.put(Calendar.TUESDAY, new HashMap<Integer, Integer>());
    	countByDay.put(Calendar.WEDNESDAY, new HashMap<Integer, Integer>());
    	countByDay.put(Calendar.THURSDAY, new HashMap<Integer, Integer>());
    	countByDay.put(Calendar.FRIDAY, new HashMap<Integer, Integer>());
    	countByDay.put(Calendar.SATURDAY, new HashMap<Integer, Integer>());
    	countByDay.put(Calendar.SUNDAY, new HashMap<Integer, Integer>());
    	
    	for (int key : keyValues){
        	entriesByKey.put(key, new TreeMap<Long, BloodPressureReading>());
        	
        	hypoCounts.put(key, Integer.valueOf(0));
        	normalCounts.put(key, Integer.valueOf(0));
        	preHighCounts.put(key, Integer.valueOf(0));
        	high1Counts.put(key, Integer.valueOf(0));
        	high2Counts.put(key, Integer.valueOf(0));
        	criticalCounts.put(key, Integer.valueOf(0));
        	hypoSystolicCounts.put(key, Integer.valueOf(0));
        	normalSystolicCounts.put(key, Integer.valueOf(0));
        	preHighSystolicCounts.put(key, Integer.valueOf(0));
        	high1SystolicCounts.put(key, Integer.valueOf(0));
        	high2SystolicCounts.put(key, Integer.valueOf(0));
        	criticalSystolicCounts.put(key, Integer.valueOf(0));
        	hypoDiastolicCounts.put(key, Integer.valueOf(0));
        	normalDiastolicCounts.put(key, Integer.valueOf(0));
        	preHighDiastolicCounts.put(key, Integer.valueOf(0));
        	high1DiastolicCounts.put(key, Integer.valueOf(0));
        	high2DiastolicCounts.put(key, Integer.valueOf(0));
        	criticalDiastolicCounts.put(key, Integer.valueOf(0));
        	totalCounts.put(key, Integer.valueOf(0));
        	
        	maxEntries.put(key, new BloodPressureReading());
        	sumEntries.put(key, new BloodPressureReading());

        	maxByDay.get(Calendar.MONDAY).put(key, new BloodPressureReading());
        	maxByDay.get(Calendar.TUESDAY).put(key, new BloodPressureReading());
        	maxByDay.get(Calendar.WEDNESDAY).put(key, new BloodPressureReading());
        	maxByDay.get(Calendar.THURSDAY).put(key, new BloodPressureReading());
        	maxByDay.get(Calendar.FRIDAY).put(key, new BloodPressureReading());
        	maxByDay.get(Calendar.SATURDAY).put(key, new BloodPressureReading());
        	maxByDay.get(Calendar.SUNDAY).put(key, new BloodPressureReading());
        	
        	sumByDay.get(Calendar.MONDAY).put(key, new BloodPressureReading());
        	sumByDay.get(Calendar.TUESDAY).put(key, new BloodPressureReading());
        	sumByDay.get(Calendar.WEDNESDAY).put(key, new BloodPressureReading());
        	sumByDay.get(Calendar.THURSDAY).put(key, new BloodPressureReading());
        	sumByDay.get(Calendar.FRIDAY).put(key, new BloodPressureReading());
        	sumByDay.get(Calendar.SATURDAY).put(key, new BloodPressureReading());
        	sumByDay.get(Calendar.SUNDAY).put(key, new BloodPressureReading());
        	
        	countByDay.get(Calendar.MONDAY).put(key, 0);
        	countByDay.get(Calendar.TUESDAY).put(key, 0);
        	countByDay.get(Calendar.WEDNESDAY).put(key, 0);
        	countByDay.get(Calendar.THURSDAY).put(key, 0);
        	countByDay.get(Calendar.FRIDAY).put(key, 0);
        	countByDay.get(Calendar.SATURDAY).put(key, 0);
        	countByDay.get(Calendar.SUNDAY).put(key, 0);
    	}
    }
    
    /**
     * Sorted by start time so getTimeOfDay can walk the slots in order. If two reminder times are
     * equal, the later put overwrites the earlier slot, and that slot never gets readings.
     */
    private void initTimeOfDayStarts(){
    	timeOfDayStarts = new TreeMap<>();
    	timeOfDayStarts.put(ReminderTimes.getMorningTime(context),2);    // mornings
    	timeOfDayStarts.put(ReminderTimes.getAfternoonTime(context),4);  // afternoons
    	timeOfDayStarts.put(ReminderTimes.getEveningTime(context),8);    // evenings
    	timeOfDayStarts.put(ReminderTimes.getNightTime(context),1);      // nights
    }

    private BloodPressureReading mergeMax(BloodPressureReading max, BloodPressureReading e){
    	// Raises each field of max in place and returns the same object. The put that stores the
    	// result therefore keeps the existing bucket instance.
    	max.setSystolic(Math.max(max.getSystolic(), e.getSystolic()));
    	max.setDiastolic(Math.max(max.getDiastolic(), e.getDiastolic()));
    	max.setPulse(Math.max(max.getPulse(), e.getPulse()));
    	return max;
    }
    
    private BloodPressureReading mergeMin(BloodPressureReading min, BloodPressureReading e){
    	// The first reading in a bucket is copied, so the minimum starts from real values rather
    	// than a default, and later merges never change the stored reading e itself.
    	if (min == null){
    		min = new BloodPressureReading();
    		min.setSystolic(e.getSystolic());
        	min.setDiastolic(e.getDiastolic());
        	min.setPulse(e.getPulse());
    	} else {
	    	min.setSystolic(Math.min(min.getSystolic(), e.getSystolic()));
	    	min.setDiastolic(Math.min(min.getDiastolic(), e.getDiastolic()));
	    	min.setPulse(Math.min(min.getPulse(), e.getPulse()));
    	}
    	return min;
    }

    private void computeStats()
    {
        // With no measurements, every bucket keeps its seeded value, firstEntry and lastEntry stay
        // null, and measurements is left as it was.
        if (getCount() < 1) {
            return;
        }

        int day;
        int timeOfDay;
        // One Calendar serves every reading; setTime resets it each time round.
        final Calendar cal = Calendar.getInstance();
        
        // Every measurement must be a BloodPressureReading; otherwise the casts here and in the
        // loop throw.
        firstEntry = (BloodPressureReading) measurements.get(0);
        lastEntry = (BloodPressureReading) measurements.get(0);
        for (Measurement me : measurements) {
        	BloodPressureReading e = (BloodPressureReading) me;

        	cal.setTime(e.getDate());
            // Strict before and after keep the earlier reading in list order when dates tie.
            if (e.getDate().before(firstEntry.getDate())) {
                firstEntry = e;
            }
            if (e.getDate().after(lastEntry.getDate())) {
                lastEntry = e;
            }
            // Gives 1 to 7, the day keys set up in initDayMaps.
            day = cal.get(Calendar.DAY_OF_WEEK);
            timeOfDay = getTimeOfDay(cal);

            // A second reading with the same timestamp replaces the first here. The counts, sums
            // and extremes below still include both.
            entriesByKey.get(timeOfDay).put(e.getDate().getTime(), e);

            // mergeMin returns a new object when the bucket had none, so its result has to be put
            // back.
            minByDay.get(day).put(timeOfDay, 
            		mergeMin(minByDay.get(day).get(timeOfDay), e));
            maxByDay.get(day).put(timeOfDay, 
            		mergeMax(maxByDay.get(day).get(timeOfDay), e));
            // Sums change the seeded objects in place, which is why no put follows.
            accumulate(sumByDay.get(day).get(timeOfDay), e);
            countByDay.get(day).put(timeOfDay, countByDay.get(day).get(timeOfDay) + 1);
            
            // The same updates as the weekday buckets above, but across all days.
            minEntries.put(timeOfDay,
            		mergeMin(minEntries.get(timeOfDay), e));
            maxEntries.put(timeOfDay,
            		mergeMax(maxEntries.get(timeOfDay), e));
            accumulate(sumEntries.get(timeOfDay), e);
            totalCounts.put(timeOfDay, totalCounts.get(timeOfDay) + 1);

            // A category outside these six cases adds to no category count, though totalCounts
            // already includes the reading.
            switch (e.getCategory()) {
                case HYPO:
                    hypoCounts.put(timeOfDay, hypoCounts.get(timeOfDay) + 1);
                    break;
                case NORMAL:
                    normalCounts.put(timeOfDay, normalCounts.get(timeOfDay) + 1);
                    break;
                case PRE_HIGH:
                    preHighCounts.put(timeOfDay, preHighCounts.get(timeOfDay)+ 1);
                    break;
                case HIGH1:
                    high1Counts.put(timeOfDay, high1Counts.get(timeOfDay)+ 1);
                    break;
            	case HIGH2:
                    high2Counts.put(timeOfDay, high2Counts.get(timeOfDay)+ 1);
            		break;
            	case CRITICAL:
                    criticalCounts.put(timeOfDay, criticalCounts.get(timeOfDay)+ 1);
            		break;
            }

            // Separate from the overall category above: each reading adds at most one count to
            // each of the three category groups.
            switch (e.getSystolicCategory()) {
                case HYPO:
                    hypoSystolicCounts.put(timeOfDay, hypoSystolicCounts.get(timeOfDay) + 1);
                    break;
                case NORMAL:
                    normalSystolicCounts.put(timeOfDay, normalSystolicCounts.get(timeOfDay) + 1);
                    break;
                case PRE_HIGH:
                    preHighSystolicCounts.put(timeOfDay, preHighSystolicCounts.get(timeOfDay)+ 1);
                    break;
                case HIGH1:
                    high1SystolicCounts.put(timeOfDay, high1SystolicCounts.get(timeOfDay)+ 1);
                    break;
            	case HIGH2:
                    high2SystolicCounts.put(timeOfDay, high2SystolicCounts.get(timeOfDay)+ 1);
            		break;
            	case CRITICAL:
                    criticalSystolicCounts.put(timeOfDay, criticalSystolicCounts.get(timeOfDay)+ 1);
            		break;
			default:
				break;
            }

            switch (e.getDiastolicCategory()) {
                case HYPO:
                    hypoDiastolicCounts.put(timeOfDay, hypoDiastolicCounts.get(timeOfDay) + 1);
                    break;
                case NORMAL:
                    normalDiastolicCounts.put(timeOfDay, normalDiastolicCounts.get(timeOfDay) + 1);
                    break;
                case PRE_HIGH:
                    preHighDiastolicCounts.put(timeOfDay, preHighDiastolicCounts.get(timeOfDay)+ 1);
                    break;
                case HIGH1:
                    high1DiastolicCounts.put(timeOfDay, high1DiastolicCounts.get(timeOfDay)+ 1);
                    break;
            	case HIGH2:
                    high2DiastolicCounts.put(timeOfDay, high2DiastolicCounts.get(timeOfDay)+ 1);
            		break;
            	case CRITICAL:
                    criticalDiastolicCounts.put(timeOfDay, criticalDiastolicCounts.get(timeOfDay)+ 1);
            		break;
            }
        }
        // From here on, getMeasurements and getEntries rebuild reading lists from entriesByKey.
        measurements = null;
    }
    
    // Adds up the counts of every time slot selected by the bit mask.
    private int sumMasked(Map<Integer,Integer> map, int key){
    	int result = 0;
    	// Example with key 6: the bits give keys 0, 2, 4 and 0. The result is the slot 2 and slot
    	// 4 counts plus two reads of key 0, which stays 0.
    	for (int bit : bitMasks)
    	{
    		result += map.get(bit & key);
    	}
    	return result;
    }

    public int getNormalCount(int key)
    {
    	return sumMasked(normalCounts,key);
    }

    /**
     * Both filters together use the overall category, systolicFilter alone the systolic category and
     * diastolicFilter alone the diastolic category. With neither filter the result is 0.
     */
    public int getNormalCountFiltered(final int timeOfDay, final boolean systolicFilter, final boolean diastolicFilter)
    {
        if (systolicFilter && diastolicFilter) {
            return getNormalCount(timeOfDay);
        }
        if (systolicFilter) {
            return sumMasked(normalSystolicCounts,timeOfDay);
        }
        if (diastolicFilter) {
            return sumMasked(normalDiastolicCounts,timeOfDay);
        }
        return 0;
    }

    public double getNormalPercentFiltered(final int timeOfDay, final boolean systolicFilter, final boolean diastolicFilter)
    {
        // Divides by the count of the readings in the chosen slots. 3 of 12 readings gives 25.0
        // before roundValue.
        return roundValue((double) getNormalCountFiltered(timeOfDay, systolicFilter, diastolicFilter) / getTotalCount(timeOfDay) * 100.0);
    }

    public int getPreHighCount(int key)
    {
    	return sumMasked(preHighCounts,key);
    }

    public int getPreHighCountFiltered(final int timeOfDay, final boolean systolicFilter, final boolean diastolicFilter)
    {
        if (systolicFilter && diastolicFilter) {
            return getPreHighCount(timeOfDay);
        }
        if (systolicFilter) {
            return sumMasked(preHighSystolicCounts,timeOfDay);
        }
        if (diastolicFilter) {
            return sumMasked(preHighDiastolicCounts,timeOfDay);
        }
        return 0;
    }

    public double getPreHighPercentFiltered(final int timeOfDay, final boolean systolicFilter, final boolean diastolicFilter)
    {
        // Same calculation as getNormalPercentFiltered. With no readings in the chosen slots, the
        // division is 0.0 / 0, which gives NaN before roundValue.
        return roundValue((double) getPreHighCountFiltered(timeOfDay, systolicFilter, diastolicFilter) / getTotalCount(timeOfDay) * 100.0);
    }

    public double getMaxDiastolicByDay(int day, int timeOfDay)
    {
    	int result = 0;
    	for (int bit : bitMasks)
    	{
    		// day must be a DAY_OF_WEEK value from initDayMaps; any other value finds no inner
    		// map. The result starts at 0, so it is never negative.
    		result = Math.max(result, maxByDay.get(day).get(bit & timeOfDay).getDiastolic());
    	}
        return result;
    }
    
    public double getMaxDiastolic(int timeOfDay)
    {
    	int result = 0;
    	for (int bit : bitMasks)
    	{
    		// An unselected bit reads the key 0 bucket, which never receives readings.
    		result = Math.max(result, maxEntries.get(bit & timeOfDay).getDiastolic());
    	}
        return result;
    }

    public double getMaxPulse(int timeOfDay)
    {
    	double result = 0;
    	for (int bit : bitMasks)
    	{
    		// Uses a double accumulator, so the pulse value is compared without conversion to int.
    		result = Math.max(result, maxEntries.get(bit & timeOfDay).getPulse());
    	}
        return result;
    }

    public double getMaxSystolicByDay(int day, int timeOfDay)
    {
    	int result = 0;
    	for (int bit : bitMasks)
    	{
    		// Same rules as getMaxDiastolicByDay, applied to the systolic field.
    		result = Math.max(result, maxByDay.get(day).get(bit & timeOfDay).getSystolic());
    	}
        return result;
    }
    
    public double getMaxSystolic(int timeOfDay)
    {
    	int result = 0;
    	for (int bit : bitMasks)
    	{
    		result = Math.max(result, maxEntries.get(bit & timeOfDay).getSystolic());
    	}
        return result;
    }

	public Collection<BloodPressureReading> getEntries(int key)
    {
    	// Merges the chosen slots into one new TreeMap, so the returned values run in time order
    	// across slots. Key 0 adds an empty map.
    	Map<Long,BloodPressureReading> result = new TreeMap<Long, BloodPressureReading>();    	
    	for (int sKey : bitMasks)
    	{
    		result.putAll(entriesByKey.get(sKey & key));
    	}

        return result.values();
    }

    public double getMinDiastolicByDay(int day, int timeOfDay)
    {
    	Integer result = null;
    	for (int bit : bitMasks)
    	{
    		// Slots without readings, and key 0, have no min entry and are skipped; result stays
    		// null until the first stored min. Example: mask 3, with slot 1 min 70 and slot 2
    		// empty, gives 70. If nothing is stored, the result is 0.
    		if (result != null && minByDay.get(day).get(bit & timeOfDay) != null){
    			result = Math.min(result, minByDay.get(day).get(bit & timeOfDay).getDiastolic());
    		} else if (minByDay.get(day).get(bit & timeOfDay) != null){
    			result = minByDay.get(day).get(bit & timeOfDay).getDiastolic();
    		}
    	}
    	if (result == null) { result = 0; }
    	
    	return result;
    }
    
    public double getMinDiastolic(int timeOfDay)
    {
    	Integer result = null;
    	for (int bit : bitMasks)
    	{
    		// The same null-skipping walk as getMinDiastolicByDay, over the all-days minEntries.
    		if (result != null && minEntries.get(bit & timeOfDay) != null){
    			result = Math.min(result, minEntries.get(bit & timeOfDay).getDiastolic());
    		} else if (minEntries.get(bit & timeOfDay) != null){
    			result = minEntries.get(bit & timeOfDay).getDiastolic();
    		}
    	}
    	if (result == null) { result = 0; }
    	
    	return result;
    }

    public double getMinPulse(int timeOfDay)
    {
    	Double result = null;
    	for (int bit : bitMasks)
    	{
    		// Result is a Double here, so the pulse minimum keeps its fractional part.
    		if (result != null && minEntries.get(bit & timeOfDay) != null){
    			result = Math.min(result, minEntries.get(bit & timeOfDay).getPulse());
    		} else if (minEntries.get(bit & timeOfDay) != null){
    			result = minEntries.get(bit & timeOfDay).getPulse();
    		}
    	}
    	if (result == null) { result = 0.0; }
    	
    	return result;
    }

    public double getMinSystolicByDay(int day, int timeOfDay)
    {
    	Integer result = null;
    	for (int bit : bitMasks)
    	{
    		// The same null-skipping walk as getMinDiastolicByDay, on the systolic field.
    		if (result != null && minByDay.get(day).get(bit & timeOfDay) != null){
    			result = Math.min(result, minByDay.get(day).get(bit & timeOfDay).getSystolic());
    		} else if (minByDay.get(day).get(bit & timeOfDay) != null){
    			result = minByDay.get(day).get(bit & timeOfDay).getSystolic();
    		}
    	}
    	if (result == null) { result = 0; }
    	
    	return result;
    }
    
    public double getMinSystolic(int timeOfDay)
    {
    	Integer result = null;
    	for (int bit : bitMasks)
    	{
    		// The same null-skipping walk over minEntries, on the systolic field.
    		if (result != null && minEntries.get(bit & timeOfDay) != null){
    			result = Math.min(result, minEntries.get(bit & timeOfDay).getSystolic());
    		} else if (minEntries.get(bit & timeOfDay) != null){
    			result = minEntries.get(bit & timeOfDay).getSystolic();
    		}
    	}
    	if (result == null) { result = 0; }
    	
    	return result;
    }

	@Override
	public Collection<? extends Measurement> getMeasurements() {
		// Union of the four slots in time order. Key 0 is left out because it never receives
		// readings.
		TreeMap<Long,BloodPressureReading> entries = new TreeMap<Long, BloodPressureReading>();
		
		for (int key : bitMasks){
			entries.putAll(entriesByKey.get(key));
		}
		
		return entries.values();
	}
    
    public double getMeanDiastolicByDay(int day, int timeOfDay)
    {
    	int total = 0;
    	int count = 0;
    	for (int bit : bitMasks)
    	{
    		total += sumByDay.get(day).get(bit & timeOfDay).getDiastolic();
    		count += countByDay.get(day).get(bit & timeOfDay);
    	}
    	// Slots combine by pooling sums and counts, not by averaging slot means. Example: 240 over
    	// 2 readings plus 130 over 1 gives 370 / 3 ≈ 123.3 before roundValue. Math.round then
    	// makes the returned mean a whole number.
    	return Math.round(roundValue(total / (double) (count)));
    }
    
    public double getMeanDiastolic(int timeOfDay)
    {
    	double total = 0;
    	int count = 0;
    	for (int bit : bitMasks)
    	{
    		total += sumEntries.get(bit & timeOfDay).getDiastolic();
    		count += totalCounts.get(bit & timeOfDay);
    	}
    	// Same pooling as getMeanDiastolicByDay, over all days.
    	return Math.round(roundValue(total / (double) (count)));
    }

    public double getMeanPulse(int timeOfDay)
    {
    	double total = 0;
    	int count = 0;
    	for (int bit : bitMasks)
    	{
    		total += sumEntries.get(bit & timeOfDay).getPulse();
    		count += totalCounts.get(bit & timeOfDay);
    	}
    	// total is already a double, so this division is not integer division even without a cast.
    	return Math.round(roundValue(total / count));
    }

    public double getMeanSystolicByDay(int day, int timeOfDay)
    {
    	int total = 0;
    	int count = 0;
    	for (int bit : bitMasks)
    	{
    		// The int total is cast to double in the division below, so the fractional part
    		// survives until Math.round.
    		total += sumByDay.get(day).get(bit & timeOfDay).getSystolic();
    		count += countByDay.get(day).get(bit & timeOfDay);
    	}
    	return Math.round(roundValue(total / (double) (count)));
    }
    
    public double getMeanSystolic(int timeOfDay)
    {
    	double total = 0;
    	int count = 0;
    	for (int bit : bitMasks)
    	{
    		total += sumEntries.get(bit & timeOfDay).getSystolic();
    		count += totalCounts.get(bit & timeOfDay);
    	}
    	return Math.round(roundValue(total / (double) (count)));
    }

    public int getCriticalCount(int key)
    {
    	return sumMasked(criticalCounts,key);
    }

    public int getCriticalCountFiltered(final int timeOfDay, final boolean systolicFilter, final boolean diastolicFilter)
    {
        // Same filter rules as getNormalCountFiltered, applied to the critical counts.
        if (systolicFilter && diastolicFilter) {
            return getCriticalCount(timeOfDay);
        }
        if (systolicFilter) {
            return sumMasked(criticalSystolicCounts, timeOfDay);
        }
        if (diastolicFilter) {
            return sumMasked(criticalDiastolicCounts, timeOfDay);
        }
        return 0;
    }

    public double getCriticalPercentFiltered(final int timeOfDay, final boolean systolicFilter, final boolean diastolicFilter)
    {
        // Same calculation as getNormalPercentFiltered, applied to critical counts.
        return roundValue((double) getCriticalCountFiltered(timeOfDay, systolicFilter, diastolicFilter) / getTotalCount(timeOfDay) * 100.0);
    }

    public int getHigh1Count(int key)
    {
    	return sumMasked(high1Counts,key);
    }

    public int getHigh1CountFiltered(final int timeOfDay, final boolean systolicFilter, final boolean diastolicFilter)
    {
        if (systolicFilter && diastolicFilter) {
            return getHigh1Count(timeOfDay);
        }
        if (systolicFilter) {
            return sumMasked(high1SystolicCounts, timeOfDay);
        }
        if (diastolicFilter) {
            return sumMasked(high1DiastolicCounts, timeOfDay);
        }
        return 0;
    }

    public double getHigh1PercentFiltered(final int timeOfDay, final boolean systolicFilter, final boolean diastolicFilter)
    {
        // Same calculation as getNormalPercentFiltered, applied to high1 counts.
        return roundValue((double) getHigh1CountFiltered(timeOfDay, systolicFilter, diastolicFilter) / getTotalCount(timeOfDay) * 100.0);
    }

    public int getHigh2Count(int key)
    {
    	return sumMasked(high2Counts,key);
    }

    public int getHigh2CountFiltered(final int timeOfDay, final boolean systolicFilter, final boolean diastolicFilter)
    {
        if (systolicFilter && diastolicFilter) {
            return getHigh2Count(timeOfDay);
        }
        if (systolicFilter) {
            return sumMasked(high2SystolicCounts,timeOfDay);
        }
        if (diastolicFilter) {
            return sumMasked(high2DiastolicCounts,timeOfDay);
        }
        return 0;
    }

    public double getHigh2PercentFiltered(final int timeOfDay, final boolean systolicFilter, final boolean diastolicFilter)
    {
        return roundValue((double) getHigh2CountFiltered(timeOfDay, systolicFilter, diastolicFilter) / getTotalCount(timeOfDay) * 100.0);
    }

    public int getHypoCount(final int key)
    {
    	return sumMasked(hypoCounts, key);
    }

    public int getHypoCountFiltered(final int timeOfDay, final boolean systolicFilter, final boolean diastolicFilter)
    {
        if (systolicFilter && diastolicFilter) {
            return getHypoCount(timeOfDay);
        }
        if (systolicFilter) {
            return sumMasked(hypoSystolicCounts, timeOfDay);
        }
        if (diastolicFilter) {
            return sumMasked(hypoDiastolicCounts, timeOfDay);
        }
        return 0;
    }

    public double getHypoPercentFiltered(final int timeOfDay, final boolean systolicFilter, final boolean diastolicFilter)
    {
        return roundValue((double) getHypoCountFiltered(timeOfDay, systolicFilter, diastolicFilter) / getTotalCount(timeOfDay) * 100.0);
    }

    public int getTotalCount(final int timeOfDay)
    {
        // Sum of every reading in the chosen slots, used as the denominator by each percent
        // method.
        return entriesByKey != null ? sumMasked(totalCounts,timeOfDay) : 0;
    }
}
