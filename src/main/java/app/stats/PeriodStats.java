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

/**
 * Groups blood pressure readings into time-of-day slots keyed 1, 2, 4 and 8, and also into buckets
 * by day of week and slot. Query keys OR slots together: 6 covers slots 2 and 4, and 15 covers all
 * four.
 */
public class PeriodStats extends DataSource
{
    /**
     * Readings for each slot key, ordered by timestamp.
     */
    private Map<Integer,SortedMap<Long,BloodPressureReading>> entriesByKey = new HashMap<Integer, SortedMap<Long,BloodPressureReading>>();

    private BloodPressureReading firstEntry;

    private BloodPressureReading lastEntry;

    /**
     * Reading counts per slot. The mean getters divide by the sum of the chosen slots.
     */
    private Map<Integer,Integer> totalCounts = new HashMap<Integer, Integer>();

    private Map<Integer,Integer> hypoCounts = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> normalCounts = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> preHighCounts = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> high1Counts = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> high2Counts = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> criticalCounts = new HashMap<Integer, Integer>();

    /**
     * These maps count by systolic category per slot, and the *WindCounts maps below count by
     * diastolic category.
     */
    private Map<Integer,Integer> hypoPrecipCounts = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> normalPrecipCounts = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> preHighPrecipCounts = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> high1PrecipCounts = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> high2PrecipCounts = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> criticalPrecipCounts = new HashMap<Integer, Integer>();

    private Map<Integer,Integer> hypoWindCounts = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> normalWindCounts = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> preHighWindCounts = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> high1WindCounts = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> high2WindCounts = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> criticalWindCounts = new HashMap<Integer, Integer>();
    
    private Map<Integer,BloodPressureReading> maxEntries = new HashMap<Integer, BloodPressureReading>();
    private Map<Integer,BloodPressureReading> sumEntries = new HashMap<Integer, BloodPressureReading>();
    private Map<Integer,BloodPressureReading> minEntries = new HashMap<Integer, BloodPressureReading>();
    /**
     * Outer key is the day of week and inner key the slot, and the sum and count maps below use
     * the same layout.
     */
    private Map<Integer, Map<Integer,BloodPressureReading>> maxByCategory = new HashMap<Integer, Map<Integer,BloodPressureReading>>();
    private Map<Integer, Map<Integer,BloodPressureReading>> sumByCategory = new HashMap<Integer, Map<Integer,BloodPressureReading>>();
    private Map<Integer, Map<Integer,BloodPressureReading>> minByCategory = new HashMap<Integer, Map<Integer,BloodPressureReading>>();
    private Map<Integer, Map<Integer,Integer>> countByCategory = new HashMap<Integer, Map<Integer,Integer>>();
    
    private SortedMap<Long, Integer> seasonStarts;
    
    /**
     * Includes 0 because masking a query key with a bit it lacks gives 0. Bucket 0 holds zero
     * counts and fresh readings but never receives data, so reading it adds nothing.
     */
    private static final int[] keyValues = new int[] { 0, 1, 2, 4, 8 };
    /**
     * One bit per slot, and every query masks its key with each of them in turn.
     */
    private static final int[] bitMasks = new int[] { 1, 2, 4, 8 };

    public PeriodStats(Context context, List<? extends Measurement> entries)
    {
        super(context, entries);

        initSeasonStarts();
        initCategoryMaps();

        computeStats();
    }

    /**
     * Returns the slot whose start is at or before the reading's time of day and before the next
     * start. A time earlier than the first start goes to the latest-starting slot, which wraps
     * past midnight. The reminder times and the value from toMillisOfDay must use the same unit.
     */
    private int getSeason(Calendar cal){
    	long mins = ReminderTimes.toMillisOfDay(cal);

    	Iterator<Long> seasons = seasonStarts.keySet().iterator();
    	Long last = seasons.next();
    	while(seasons.hasNext()){
    		Long next = seasons.next();
    		if(mins >= last && mins < next){
    			return seasonStarts.get(last);
    		}
    		last = next;
    	}
    	
    	return seasonStarts.get(last);
    }

    /**
     * Adds into the bucket's own reading in place, so the sum objects must stay the ones created
     * in initCategoryMaps.
     */
    private void accumulate(BloodPressureReading total, BloodPressureReading e)
    {
    	total.setSystolic(total.getSystolic() + e.getSystolic());
    	total.setDiastolic(total.getDiastolic() + e.getDiastolic());
    	total.setPulse(total.getPulse() + e.getPulse());
    }

    /**
     * Outer keys 1 to 7 match Calendar.DAY_OF_WEEK. Every day and slot pair gets its max, sum and
     * count up front, so computeStats can update them without null checks. The min maps get no
     * entries here because mergeMin treats null as no reading yet.
     */
    private void initCategoryMaps(){
    	maxByCategory.put(2, new HashMap<Integer, BloodPressureReading>());
    	maxByCategory.put(3, new HashMap<Integer, BloodPressureReading>());
    	maxByCategory.put(4, new HashMap<Integer, BloodPressureReading>());
    	maxByCategory.put(5, new HashMap<Integer, BloodPressureReading>());
    	maxByCategory.put(6, new HashMap<Integer, BloodPressureReading>());
    	maxByCategory.put(7, new HashMap<Integer, BloodPressureReading>());
    	maxByCategory.put(1, new HashMap<Integer, BloodPressureReading>());
    	
    	sumByCategory.put(2, new HashMap<Integer, BloodPressureReading>());
    	sumByCategory.put(3, new HashMap<Integer, BloodPressureReading>());
    	sumByCategory.put(4, new HashMap<Integer, BloodPressureReading>());
    	sumByCategory.put(5, new HashMap<Integer, BloodPressureReading>());
    	sumByCategory.put(6, new HashMap<Integer, BloodPressureReading>());
    	sumByCategory.put(7, new HashMap<Integer, BloodPressureReading>());
    	sumByCategory.put(1, new HashMap<Integer, BloodPressureReading>());
    	
    	minByCategory.put(2, new HashMap<Integer, BloodPressureReading>());
    	minByCategory.put(3, new HashMap<Integer, BloodPressureReading>());
    	minByCategory.put(4, new HashMap<Integer, BloodPressureReading>());
    	minByCategory.put(5, new HashMap<Integer, BloodPressureReading>());
    	minByCategory.put(6, new HashMap<Integer, BloodPressureReading>());
    	minByCategory.put(7, new HashMap<Integer, BloodPressureReading>());
    	minByCategory.put(1, new HashMap<Integer, BloodPressureReading>());
    	
    	countByCategory.put(2, new HashMap<Integer, Integer>());
    	countByCategory.put(3, new HashMap<Integer, Integer>());
    	countByCategory.put(4, new HashMap<Integer, Integer>());
    	countByCategory.put(5, new HashMap<Integer, Integer>());
    	countByCategory.put(6, new HashMap<Integer, Integer>());
    	countByCategory.put(7, new HashMap<Integer, Integer>());
    	countByCategory.put(1, new HashMap<Integer, Integer>());
    	
    	for (int key : keyValues){
        	entriesByKey.put(key, new TreeMap<Long, BloodPressureReading>());
        	
        	hypoCounts.put(key, Integer.valueOf(0));
        	normalCounts.put(key, Integer.valueOf(0));
        	preHighCounts.put(key, Integer.valueOf(0));
        	high1Counts.put(key, Integer.valueOf(0));
        	high2Counts.put(key, Integer.valueOf(0));
        	criticalCounts.put(key, Integer.valueOf(0));
        	hypoPrecipCounts.put(key, Integer.valueOf(0));
        	normalPrecipCounts.put(key, Integer.valueOf(0));
        	preHighPrecipCounts.put(key, Integer.valueOf(0));
        	high1PrecipCounts.put(key, Integer.valueOf(0));
        	high2PrecipCounts.put(key, Integer.valueOf(0));
        	criticalPrecipCounts.put(key, Integer.valueOf(0));
        	hypoWindCounts.put(key, Integer.valueOf(0));
        	normalWindCounts.put(key, Integer.valueOf(0));
        	preHighWindCounts.put(key, Integer.valueOf(0));
        	high1WindCounts.put(key, Integer.valueOf(0));
        	high2WindCounts.put(key, Integer.valueOf(0));
        	criticalWindCounts.put(key, Integer.valueOf(0));
        	totalCounts.put(key, Integer.valueOf(0));
        	
        	// minEntries is left empty on purpose, because a missing entry means the slot has no
        	// readings. Max values start from a fresh reading instead of null.
        	maxEntries.put(key, new BloodPressureReading());
        	sumEntries.put(key, new BloodPressureReading());

        	maxByCategory.get(2).put(key, new BloodPressureReading());
        	maxByCategory.get(3).put(key, new BloodPressureReading());
        	maxByCategory.get(4).put(key, new BloodPressureReading());
        	maxByCategory.get(5).put(key, new BloodPressureReading());
        	maxByCategory.get(6).put(key, new BloodPressureReading());
        	maxByCategory.get(7).put(key, new BloodPressureReading());
        	maxByCategory.get(1).put(key, new BloodPressureReading());
        	
        	sumByCategory.get(2).put(key, new BloodPressureReading());
        	sumByCategory.get(3).put(key, new BloodPressureReading());
        	sumByCategory.get(4).put(key, new BloodPressureReading());
        	sumByCategory.get(5).put(key, new BloodPressureReading());
        	sumByCategory.get(6).put(key, new BloodPressureReading());
        	sumByCategory.get(7).put(key, new BloodPressureReading());
        	sumByCategory.get(1).put(key, new BloodPressureReading());
        	
        	countByCategory.get(2).put(key, 0);
        	countByCategory.get(3).put(key, 0);
        	countByCategory.get(4).put(key, 0);
        	countByCategory.get(5).put(key, 0);
        	countByCategory.get(6).put(key, 0);
        	countByCategory.get(7).put(key, 0);
        	countByCategory.get(1).put(key, 0);
    	}
    }
    
    /**
     * Sorted by start time so getSeason can walk the slots in order. If two reminder times are
     * equal, the later put overwrites the earlier slot, and that slot never gets readings.
     */
    private void initSeasonStarts(){
    	seasonStarts = new TreeMap<>();
    	seasonStarts.put(ReminderTimes.getMorningTime(context),2);    // mornings
    	seasonStarts.put(ReminderTimes.getAfternoonTime(context),4);  // afternoons
    	seasonStarts.put(ReminderTimes.getEveningTime(context),8);    // evenings
    	seasonStarts.put(ReminderTimes.getNightTime(context),1);      // nights
    }

    private BloodPressureReading mergeMax(BloodPressureReading max, BloodPressureReading e){
    	max.setSystolic(Math.max(max.getSystolic(), e.getSystolic()));
    	max.setDiastolic(Math.max(max.getDiastolic(), e.getDiastolic()));
    	max.setPulse(Math.max(max.getPulse(), e.getPulse()));
    	return max;
    }
    
    /**
     * Copies the first reading instead of storing it, so later merges never change a reading held
     * in entriesByKey.
     */
    private BloodPressureReading mergeMin(BloodPressureReading min, BloodPressureReading e){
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
        // With no readings every bucket keeps its initial value, and firstEntry and lastEntry stay
        // null.
        if (getCount() < 1) {
            return;
        }

        int day;
        int season;
        final Calendar cal = Calendar.getInstance();
        
        // Both start at the first reading and are widened by the scan below. On equal dates the
        // reading that comes first in the list is kept.
        firstEntry = (BloodPressureReading) measurements.get(0);
        lastEntry = (BloodPressureReading) measurements.get(0);
        for (Measurement me : measurements) {
        	BloodPressureReading e = (BloodPressureReading) me;

        	cal.setTime(e.getDate());
            if (e.getDate().before(firstEntry.getDate())) {
                firstEntry = e;
            }
            if (e.getDate().after(lastEntry.getDate())) {
                lastEntry = e;
            }
            // Gives 1 to 7, the day keys set up in initCategoryMaps.
            day = cal.get(Calendar.DAY_OF_WEEK);
            season = getSeason(cal);

            // Keyed by timestamp, so if two readings in one slot share a millisecond, only the
            // later one stays here. Both are still counted in every total.
            entriesByKey.get(season).put(e.getDate().getTime(), e);

            minByCategory.get(day).put(season, 
            		mergeMin(minByCategory.get(day).get(season), e));
            maxByCategory.get(day).put(season, 
            		mergeMax(maxByCategory.get(day).get(season), e));
            accumulate(sumByCategory.get(day).get(season), e);
            countByCategory.get(day).put(season, countByCategory.get(day).get(season) + 1);
            
            minEntries.put(season,
            		mergeMin(minEntries.get(season), e));
            maxEntries.put(season,
            		mergeMax(maxEntries.get(season), e));
            accumulate(sumEntries.get(season), e);
            totalCounts.put(season, totalCounts.get(season) + 1);

            switch (e.getCategory()) {
                case HYPO:
                    hypoCounts.put(season, hypoCounts.get(season) + 1);
                    break;
                case NORMAL:
                    normalCounts.put(season, normalCounts.get(season) + 1);
                    break;
                case PRE_HIGH:
                    preHighCounts.put(season, preHighCounts.get(season)+ 1);
                    break;
                case HIGH1:
                    high1Counts.put(season, high1Counts.get(season)+ 1);
                    break;
            	case HIGH2:
                    high2Counts.put(season, high2Counts.get(season)+ 1);
            		break;
            	case CRITICAL:
                    criticalCounts.put(season, criticalCounts.get(season)+ 1);
            		break;
            }

            switch (e.getSystolicCategory()) {
                case HYPO:
                    hypoPrecipCounts.put(season, hypoPrecipCounts.get(season) + 1);
                    break;
                case NORMAL:
                    normalPrecipCounts.put(season, normalPrecipCounts.get(season) + 1);
                    break;
                case PRE_HIGH:
                    preHighPrecipCounts.put(season, preHighPrecipCounts.get(season)+ 1);
                    break;
                case HIGH1:
                    high1PrecipCounts.put(season, high1PrecipCounts.get(season)+ 1);
                    break;
            	case HIGH2:
                    high2PrecipCounts.put(season, high2PrecipCounts.get(season)+ 1);
            		break;
            	case CRITICAL:
                    criticalPrecipCounts.put(season, criticalPrecipCounts.get(season)+ 1);
            		break;
			default:
				break;
            }

            switch (e.getDiastolicCategory()) {
                case HYPO:
                    hypoWindCounts.put(season, hypoWindCounts.get(season) + 1);
                    break;
                case NORMAL:
                    normalWindCounts.put(season, normalWindCounts.get(season) + 1);
                    break;
                case PRE_HIGH:
                    preHighWindCounts.put(season, preHighWindCounts.get(season)+ 1);
                    break;
                case HIGH1:
                    high1WindCounts.put(season, high1WindCounts.get(season)+ 1);
                    break;
            	case HIGH2:
                    high2WindCounts.put(season, high2WindCounts.get(season)+ 1);
            		break;
            	case CRITICAL:
                    criticalWindCounts.put(season, criticalWindCounts.get(season)+ 1);
            		break;
            }
        }
        // The raw list is dropped once aggregated, and getMeasurements rebuilds it from
        // entriesByKey.
        measurements = null;
    }
    
    // Adds up the counts of every time slot selected by the bit mask.
    private int sumMasked(Map<Integer,Integer> map, int key){
    	int result = 0;
    	for (int bit : bitMasks)
    	{
    		// For key 6 this reads buckets 0, 2, 4 and 0, and bucket 0 always adds 0.
    		result += map.get(bit & key);
    	}
    	return result;
    }

    public int getNormalCount(int key)
    {
    	return sumMasked(normalCounts,key);
    }

    /**
     * Both filters together use the overall category, psFilter alone the systolic category and
     * pdFilter alone the diastolic category. With neither filter the result is 0.
     */
    public int getNormalCountFiltered(final int season, final boolean psFilter, final boolean pdFilter)
    {
        if (psFilter && pdFilter) {
            return getNormalCount(season);
        }
        if (psFilter) {
            return sumMasked(normalPrecipCounts,season);
        }
        if (pdFilter) {
            return sumMasked(normalWindCounts,season);
        }
        return 0;
    }

    public double getNormalPercentFiltered(final int season, final boolean psFilter, final boolean pdFilter)
    {
        // Divides by the count of the readings in the chosen slots. 3 of 12 readings gives 25.0
        // before roundValue.
        return roundValue((double) getNormalCountFiltered(season, psFilter, pdFilter) / getTotalCount(season) * 100.0);
    }

    public int getPreHighCount(int key)
    {
    	return sumMasked(preHighCounts,key);
    }

    public int getPreHighCountFiltered(final int season, final boolean psFilter, final boolean pdFilter)
    {
        if (psFilter && pdFilter) {
            return getPreHighCount(season);
        }
        if (psFilter) {
            return sumMasked(preHighPrecipCounts,season);
        }
        if (pdFilter) {
            return sumMasked(preHighWindCounts,season);
        }
        return 0;
    }

    public double getPreHighPercentFiltered(final int season, final boolean psFilter, final boolean pdFilter)
    {
        return roundValue((double) getPreHighCountFiltered(season, psFilter, pdFilter) / getTotalCount(season) * 100.0);
    }

    public double getMaxCategoryDiastolic(int day, int season)
    {
    	// Starts at 0, and masked-out bits read bucket 0, which holds a fresh reading.
    	int result = 0;
    	for (int bit : bitMasks)
    	{
    		result = Math.max(result, maxByCategory.get(day).get(bit & season).getDiastolic());
    	}
        return result;
    }
    
    public double getMaxDiastolic(int season)
    {
    	int result = 0;
    	for (int bit : bitMasks)
    	{
    		result = Math.max(result, maxEntries.get(bit & season).getDiastolic());
    	}
        return result;
    }

    public double getMaxPulse(int season)
    {
    	double result = 0;
    	for (int bit : bitMasks)
    	{
    		result = Math.max(result, maxEntries.get(bit & season).getPulse());
    	}
        return result;
    }

    public double getMaxCategorySystolic(int day, int season)
    {
    	int result = 0;
    	for (int bit : bitMasks)
    	{
    		result = Math.max(result, maxByCategory.get(day).get(bit & season).getSystolic());
    	}
        return result;
    }
    
    public double getMaxSystolic(int season)
    {
    	int result = 0;
    	for (int bit : bitMasks)
    	{
    		result = Math.max(result, maxEntries.get(bit & season).getSystolic());
    	}
        return result;
    }

    @SuppressWarnings("unchecked")
	public Collection<BloodPressureReading> getEntries(int key)
    {
    	// A TreeMap keyed by timestamp merges the chosen slots into one list in time order.
    	Map<Long,BloodPressureReading> result = new TreeMap<Long, BloodPressureReading>();    	
    	for (int sKey : bitMasks)
    	{
    		result.putAll(entriesByKey.get(sKey & key));
    	}

        return (Collection<BloodPressureReading>) result.values();
    }

    public double getMinCategoryDiastolic(int day, int season)
    {
    	Integer result = null;
    	for (int bit : bitMasks)
    	{
    		// Slots with no readings have no min entry and are skipped, so an empty slot never
    		// pulls the minimum down. With no readings in any chosen slot the result is 0.
    		if (result != null && minByCategory.get(day).get(bit & season) != null){
    			result = Math.min(result, minByCategory.get(day).get(bit & season).getDiastolic());
    		} else if (minByCategory.get(day).get(bit & season) != null){
    			result = minByCategory.get(day).get(bit & season).getDiastolic();
    		}
    	}
    	if (result == null) { result = 0; }
    	
    	return result;
    }
    
    public double getMinDiastolic(int season)
    {
    	Integer result = null;
    	for (int bit : bitMasks)
    	{
    		if (result != null && minEntries.get(bit & season) != null){
    			result = Math.min(result, minEntries.get(bit & season).getDiastolic());
    		} else if (minEntries.get(bit & season) != null){
    			result = minEntries.get(bit & season).getDiastolic();
    		}
    	}
    	if (result == null) { result = 0; }
    	
    	return result;
    }

    public double getMinPulse(int season)
    {
    	Double result = null;
    	for (int bit : bitMasks)
    	{
    		if (result != null && minEntries.get(bit & season) != null){
    			result = Math.min(result, minEntries.get(bit & season).getPulse());
    		} else if (minEntries.get(bit & season) != null){
    			result = minEntries.get(bit & season).getPulse();
    		}
    	}
    	if (result == null) { result = 0.0; }
    	
    	return result;
    }

    public double getMinCategorySystolic(int day, int season)
    {
    	Integer result = null;
    	for (int bit : bitMasks)
    	{
    		if (result != null && minByCategory.get(day).get(bit & season) != null){
    			result = Math.min(result, minByCategory.get(day).get(bit & season).getSystolic());
    		} else if (minByCategory.get(day).get(bit & season) != null){
    			result = minByCategory.get(day).get(bit & season).getSystolic();
    		}
    	}
    	if (result == null) { result = 0; }
    	
    	return result;
    }
    
    public double getMinSystolic(int season)
    {
    	Integer result = null;
    	for (int bit : bitMasks)
    	{
    		if (result != null && minEntries.get(bit & season) != null){
    			result = Math.min(result, minEntries.get(bit & season).getSystolic());
    		} else if (minEntries.get(bit & season) != null){
    			result = minEntries.get(bit & season).getSystolic();
    		}
    	}
    	if (result == null) { result = 0; }
    	
    	return result;
    }

	@Override
	public Collection<? extends Measurement> getMeasurements() {
		TreeMap<Long,BloodPressureReading> entries = new TreeMap<Long, BloodPressureReading>();
		
		// Covers all four slots and returns them in timestamp order.
		for (int key : bitMasks){
			entries.putAll(entriesByKey.get(key));
		}
		
		return entries.values();
	}
    
    public double getMeanCategoryDiastolic(int day, int season)
    {
    	int total = 0;
    	int count = 0;
    	for (int bit : bitMasks)
    	{
    		total += sumByCategory.get(day).get(bit & season).getDiastolic();
    		count += countByCategory.get(day).get(bit & season);
    	}
    	// Math.round makes the mean a whole number, so a total of 250 over 2 readings gives 125.
    	return Math.round(roundValue(total / (double) (count)));
    }
    
    public double getMeanDiastolic(int season)
    {
    	double total = 0;
    	int count = 0;
    	for (int bit : bitMasks)
    	{
    		total += sumEntries.get(bit & season).getDiastolic();
    		count += totalCounts.get(bit & season);
    	}
    	return Math.round(roundValue(total / (double) (count)));
    }

    public double getMeanPulse(int season)
    {
    	double total = 0;
    	int count = 0;
    	for (int bit : bitMasks)
    	{
    		total += sumEntries.get(bit & season).getPulse();
    		count += totalCounts.get(bit & season);
    	}
    	// total is a double here, so the division keeps its fraction until rounding.
    	return Math.round(roundValue(total / count));
    }

    public double getMeanCategorySystolic(int day, int season)
    {
    	int total = 0;
    	int count = 0;
    	for (int bit : bitMasks)
    	{
    		total += sumByCategory.get(day).get(bit & season).getSystolic();
    		count += countByCategory.get(day).get(bit & season);
    	}
    	return Math.round(roundValue(total / (double) (count)));
    }
    
    public double getMeanSystolic(int season)
    {
    	double total = 0;
    	int count = 0;
    	for (int bit : bitMasks)
    	{
    		total += sumEntries.get(bit & season).getSystolic();
    		count += totalCounts.get(bit & season);
    	}
    	return Math.round(roundValue(total / (double) (count)));
    }

    public int getCriticalCount(int key)
    {
    	return sumMasked(criticalCounts,key);
    }

    public int getCriticalCountFiltered(final int season, final boolean psFilter, final boolean pdFilter)
    {
        if (psFilter && pdFilter) {
            return getCriticalCount(season);
        }
        if (psFilter) {
            return sumMasked(criticalPrecipCounts, season);
        }
        if (pdFilter) {
            return sumMasked(criticalWindCounts, season);
        }
        return 0;
    }

    public double getCriticalPercentFiltered(final int season, final boolean psFilter, final boolean pdFilter)
    {
        return roundValue((double) getCriticalCountFiltered(season, psFilter, pdFilter) / getTotalCount(season) * 100.0);
    }

    public int getHigh1Count(int key)
    {
    	return sumMasked(high1Counts,key);
    }

    public int getHigh1CountFiltered(final int season, final boolean psFilter, final boolean pdFilter)
    {
        if (psFilter && pdFilter) {
            return getHigh1Count(season);
        }
        if (psFilter) {
            return sumMasked(high1PrecipCounts, season);
        }
        if (pdFilter) {
            return sumMasked(high1WindCounts, season);
        }
        return 0;
    }

    public double getHigh1PercentFiltered(final int season, final boolean psFilter, final boolean pdFilter)
    {
        return roundValue((double) getHigh1CountFiltered(season, psFilter, pdFilter) / getTotalCount(season) * 100.0);
    }

    public int getHigh2Count(int key)
    {
    	return sumMasked(high2Counts,key);
    }

    public int getHigh2CountFiltered(final int season, final boolean psFilter, final boolean pdFilter)
    {
        if (psFilter && pdFilter) {
            return getHigh2Count(season);
        }
        if (psFilter) {
            return sumMasked(high2PrecipCounts,season);
        }
        if (pdFilter) {
            return sumMasked(high2WindCounts,season);
        }
        return 0;
    }

    public double getHigh2PercentFiltered(final int season, final boolean psFilter, final boolean pdFilter)
    {
        return roundValue((double) getHigh2CountFiltered(season, psFilter, pdFilter) / getTotalCount(season) * 100.0);
    }

    public int getHypoCount(final int key)
    {
    	return sumMasked(hypoCounts, key);
    }

    public int getHypoCountFiltered(final int season, final boolean psFilter, final boolean pdFilter)
    {
        if (psFilter && pdFilter) {
            return getHypoCount(season);
        }
        if (psFilter) {
            return sumMasked(hypoPrecipCounts, season);
        }
        if (pdFilter) {
            return sumMasked(hypoWindCounts, season);
        }
        return 0;
    }

    public double getHypoPercentFiltered(final int season, final boolean psFilter, final boolean pdFilter)
    {
        return roundValue((double) getHypoCountFiltered(season, psFilter, pdFilter) / getTotalCount(season) * 100.0);
    }

    public int getTotalCount(final int season)
    {
        return entriesByKey != null ? sumMasked(totalCounts,season) : 0;
    }
}
