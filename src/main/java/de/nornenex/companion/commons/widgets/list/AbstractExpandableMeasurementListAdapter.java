/*
 * Sorts measurements into six period groups for an expandable list and serves them to the list
 * view. Group names are added in the constructor in the same order as childrenLists, so group
 * index i maps to children list i. Each children list has a parallel Boolean list in
 * extendedChildrenLists that holds, at the same index, whether that child is expanded. Every
 * insertion, removal and toggle must touch both lists to keep the indexes aligned. setData
 * rebuilds all groups from a flat list by running the date checks in sortMeasurementsIntoLists.
 */
package de.nornenex.companion.commons.widgets.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import de.nornenex.companion.commons.R;
import de.nornenex.companion.commons.data.model.Measurement;
import de.nornenex.companion.commons.preferences.PreferencesUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Presents measurements in an expandable list, grouped by the period they
 * were taken in (this week, last week, this month, last month, this year,
 * older). Inflates the group items.
 */
public abstract class AbstractExpandableMeasurementListAdapter extends BaseExpandableListAdapter {
    /**
     * The six period lists. childrenLists below holds these same list objects, so whatever is
     * cleared or added here is exactly what the adapter serves.
     */
    public List<Measurement> thisWeeksMeasurements = new ArrayList<Measurement>();
    public List<Measurement> lastWeeksMeasurements = new ArrayList<Measurement>();
    public List<Measurement> thisMonthsMeasurements = new ArrayList<Measurement>();
    public List<Measurement> lastMonthsMeasurements = new ArrayList<Measurement>();
    public List<Measurement> thisYearsMeasurements = new ArrayList<Measurement>();
    public List<Measurement> olderMeasurements = new ArrayList<Measurement>();

    /**
     * Expanded flags, one per measurement in the matching period list. Every flag is false after
     * sorting.
     */
    protected List<Boolean> thisWeeksExtendedMeasurements = new ArrayList<Boolean>();
    protected List<Boolean> lastWeeksExtendedMeasurements = new ArrayList<Boolean>();
    protected List<Boolean> thisMonthsExtendedMeasurements = new ArrayList<Boolean>();
    protected List<Boolean> lastMonthsExtendedMeasurements = new ArrayList<Boolean>();
    protected List<Boolean> thisYearsExtendedMeasurements = new ArrayList<Boolean>();
    protected List<Boolean> olderExtendedMeasurements = new ArrayList<Boolean>();

    protected Context context;

    /**
     * Reference time for sorting; it is reset to the current moment at the start of each sort.
     */
    public Calendar nowCalendar = Calendar.getInstance();

    /**
     * Week number taken as the last week of the previous year when matching last-week entries
     * across the new year.
     */
    private static final int WEEKS_IN_YEAR = 52; 

    protected final List<String> groups = new ArrayList<String>();
    /**
     * Indexed by group position, in the same order as the names added to groups in the
     * constructor.
     */
    protected List[] childrenLists = new List[] { thisWeeksMeasurements, lastWeeksMeasurements,
        thisMonthsMeasurements, lastMonthsMeasurements, thisYearsMeasurements, olderMeasurements
    };
    protected List[] extendedChildrenLists = new List[] { thisWeeksExtendedMeasurements,
            lastWeeksExtendedMeasurements, thisMonthsExtendedMeasurements, lastMonthsExtendedMeasurements,
            thisYearsExtendedMeasurements, olderExtendedMeasurements
    };

    public AbstractExpandableMeasurementListAdapter(Context c) {
        super();
        this.context = c;

        this.groups.add(c.getString(R.string.currentweek));
        this.groups.add(c.getString(R.string.lastweek));
        this.groups.add(c.getString(R.string.currentmonth));
        this.groups.add(c.getString(R.string.lastmonth));
        this.groups.add(c.getString(R.string.currentyear));
        this.groups.add(c.getString(R.string.older));
    }

    /**
     * Clears every period list and its flags before re-sorting, so repeated calls replace the data
     * rather than append to it. This method does not call notifyDataSetChanged, so the caller
     * triggers the refresh.
     */
    public void setData(List<? extends Measurement> newData) {
        this.thisWeeksMeasurements.clear();
        this.thisMonthsMeasurements.clear();
        this.lastMonthsMeasurements.clear();
        this.lastWeeksMeasurements.clear();
        this.thisYearsMeasurements.clear();
        this.olderMeasurements.clear();

        this.thisMonthsExtendedMeasurements.clear();
        this.thisWeeksExtendedMeasurements.clear();
        this.lastMonthsExtendedMeasurements.clear();
        this.lastWeeksExtendedMeasurements.clear();
        this.thisYearsExtendedMeasurements.clear();
        this.olderExtendedMeasurements.clear();
        this.sortMeasurementsIntoLists(newData);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.childrenLists[groupPosition].get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.childrenLists[groupPosition].size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Reuses a recycled row by renaming it. The cast assumes convertView was created here as a
        // MeasurementListGroupItem.
        View returnView = convertView;
        if (returnView == null) {
            returnView = new MeasurementListGroupItem(this.context, this.groups.get(groupPosition));
        } else {
            ((MeasurementListGroupItem) returnView).setGroupName(this.groups.get(groupPosition));
        }
        return returnView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Implements removal of ListViewEntries in each Item by removing it and
     * its extended flag from the lists and calling notifyDatasetChanged
     * 
     * @param group
     *            Index of the Group that contains the removed Child
     * @param child
     *            Index of the Removed Child
     */
    public void removeChild(int group, int child) {
        // Removing the same index from both lists keeps each flag paired with its measurement. On
        // these raw lists, an int argument resolves to remove(int index), not to remove(Object).
        this.childrenLists[group].remove(child);
        this.extendedChildrenLists[group].remove(child);
        this.notifyDataSetChanged();
    }

    public void removeChildrenOfGroup(int group) {
        this.childrenLists[group].clear();
        this.notifyDataSetChanged();
    }

    /**
     * Toggles the extended state of a child entry and calls
     * notifyDatasetChanged
     */
    public void toggleExtended(int groupPosition, int childPosition) {
        // Removing and re-adding at the same index flips the flag without changing the list size.
        // For example, false at index 2 becomes true at index 2.
        Boolean wasExtended = (Boolean) this.extendedChildrenLists[groupPosition].get(childPosition);

        this.extendedChildrenLists[groupPosition].remove(childPosition);
        this.extendedChildrenLists[groupPosition].add(childPosition, !wasExtended);

        this.notifyDataSetChanged();
    }

    protected void sortMeasurementsIntoLists(List<? extends Measurement> data) {

        // Both calendars use the first day of the week from preferences, so WEEK_OF_YEAR is
        // computed the same way for now and for every measurement.
        this.nowCalendar.setFirstDayOfWeek(PreferencesUtils.getFirstDayOfWeekFroPreferences(context));
        this.nowCalendar.setTime(new Date());

        Calendar measurementCalendar = Calendar.getInstance();
        measurementCalendar.setFirstDayOfWeek(PreferencesUtils.getFirstDayOfWeekFroPreferences(context));
        // The checks run from the narrowest period to the widest, and the first match wins. So a
        // measurement from this week is never also listed under this month.
        for (Measurement bp : data) {
            measurementCalendar.setTime(bp.getDateTime());

            // im gleichen Jahr UND der gleichen Woche
            if ((measurementCalendar.get(Calendar.WEEK_OF_YEAR) == this.nowCalendar
                    .get(Calendar.WEEK_OF_YEAR)
                    && measurementCalendar.get(Calendar.YEAR) == this.nowCalendar
                    .get(Calendar.YEAR))
                    // oder Sylvester-Nachweihnachtswoche
                    || ((this.nowCalendar.get(Calendar.WEEK_OF_YEAR) == (measurementCalendar.get(Calendar.WEEK_OF_YEAR)))
                            && (this.nowCalendar.get(Calendar.YEAR) == measurementCalendar.get(Calendar.YEAR) + 1)
                            && (this.nowCalendar.get(Calendar.MONTH) == Calendar.JANUARY) && (measurementCalendar
                            .get(Calendar.MONTH) == Calendar.DECEMBER))) {
                this.thisWeeksMeasurements.add(bp);
                this.thisWeeksExtendedMeasurements.add(Boolean.valueOf(false));
                // oder in der letzten Woche im gleichen Jahr ODER Sylvester/Weihnachten
            } else if (((measurementCalendar.get(Calendar.WEEK_OF_YEAR) == (this.nowCalendar
                    .get(Calendar.WEEK_OF_YEAR) - 1)) &&
                    (measurementCalendar.get(Calendar.YEAR) == this.nowCalendar.get(Calendar.YEAR)))
                    || // Sylvester
                    ((this.nowCalendar.get(Calendar.YEAR) == (measurementCalendar.get(Calendar.YEAR) + 1)) &&
                            (this.nowCalendar.get(Calendar.WEEK_OF_YEAR) == 1) &&
                            (measurementCalendar.get(Calendar.WEEK_OF_YEAR) ==  WEEKS_IN_YEAR)) // Weihnachten
                            ) {

                this.lastWeeksMeasurements.add(bp);
                this.lastWeeksExtendedMeasurements.add(Boolean.valueOf(false));
                // im aktuellen Monat
            } else if ((measurementCalendar.get(Calendar.MONTH) == this.nowCalendar.get(Calendar.MONTH))
                    && (measurementCalendar.get(Calendar.YEAR) == this.nowCalendar.get(Calendar.YEAR))) {
                this.thisMonthsMeasurements.add(bp);
                this.thisMonthsExtendedMeasurements.add(Boolean.valueOf(false));
                // oder im letzten Monat im gleichen Jahr ODER Sylvester/Weihnachten
            } else if (((measurementCalendar.get(Calendar.MONTH) == this.nowCalendar.get(Calendar.MONTH) - 1)
                    && (measurementCalendar.get(Calendar.YEAR) == this.nowCalendar.get(Calendar.YEAR))) ||
                    (
                    // oder Sylvester:
                    (this.nowCalendar.get(Calendar.YEAR) == measurementCalendar
                            .get(Calendar.YEAR) + 1) && this.nowCalendar.get(Calendar.MONTH) == Calendar.JANUARY &&
                            measurementCalendar.get(Calendar.MONTH) == Calendar.DECEMBER)
                    ) {

                this.lastMonthsMeasurements.add(bp);
                this.lastMonthsExtendedMeasurements.add(Boolean.valueOf(false));
                // oder in diesem Jahr
            } else if (measurementCalendar.get(Calendar.YEAR) == this.nowCalendar.get(Calendar.YEAR)) {
                this.thisYearsMeasurements.add(bp);
                this.thisYearsExtendedMeasurements.add(Boolean.valueOf(false));
                // oder in der Vergangenheit
            } else {
                this.olderMeasurements.add(bp);
                this.olderExtendedMeasurements.add(Boolean.valueOf(false));
            }
        }
    }
}
