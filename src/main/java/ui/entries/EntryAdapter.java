/*
 * Turns a list of measurements into a flat list of rows for a RecyclerView, adding a month header
 * row before each entry whose month and year differ from the last header's. A row holds either a
 * date (a header, view type 1) or an entry (view type 0). Subclasses create and bind the entry
 * holders and handle clicks. Insert and remove change the row list in place and notify the
 * adapter. Removing an entry also drops a header left with no entries and returns its date so the
 * caller can restore it.
 */
package ui.entries;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import model.Measurement;
import res.AppIds;
import res.AppLayouts;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class EntryAdapter extends RecyclerView.Adapter<EntryAdapter.EntryHolder>
{
	protected Context context;
	/**
	 * Display rows in order, one per adapter position, so every add or remove here is paired with
	 * the matching notify call.
	 */
	protected List<Row> rows;


	/**
	 * A row is a header when date is set and an entry row when entry is set; getItemViewType
	 * checks only date.
	 */
	private static class Row
	{
		public Date date = null;
		public Measurement entry = null;
	} //Row


	public class EntryHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		public View[] views;
		public View clickTarget;


		public EntryHolder(View base, int viewCount)
		{
			this(base, null, viewCount);
		} //EntryHolder(View, int)


		/**
		 * The views array starts empty for the creator to fill. Only a non-null clickTarget gets
		 * this holder as its click listener, so holders built without one never report clicks.
		 */
		public EntryHolder(View base, View clickTarget, int viewCount)
		{
			super(base);

			if(clickTarget != null)
			{
				clickTarget.setOnClickListener(this);
			} //if
			this.views = new View[viewCount];
			this.clickTarget = clickTarget;
		} //EntryHolder(View, View, int)


		@Override
		public void onClick(View v)
		{
			onEntryClicked(getEntry(getAdapterPosition()), getAdapterPosition());
		} //onClick(View)
	} //class EntryHolder


	public EntryAdapter(Context context)
	{
		this.context = context;
		this.rows = new ArrayList<>();
	} //EntryAdapter(Context)


	private void buildRows(List<? extends Measurement> entries)
	{
		//calculate the date of the currently added header
		Calendar headerMonth = null;
		rows.clear();
		for(Measurement entry : entries)
		{
			// Month and year are compared together, so the same month in two different years still
			// gets two headers.
			Calendar record_month = Calendar.getInstance();
			record_month.setTimeInMillis(entry.getDate().getTime());

			// insert the header date if this is a new month (as oppposed to repeat month)
			if(headerMonth == null || (headerMonth.get(Calendar.MONTH) != record_month.get(Calendar.MONTH) || headerMonth.get(
					Calendar.YEAR) != record_month.get(Calendar.YEAR)))
			{
				//add to rows to display
				Row header = new Row();
				// The header keeps the full date of the first entry of its month; only month and
				// year are shown when it is bound.
				header.date = entry.getDate();
				rows.add(header);
				headerMonth = record_month;
			} //if

			//add the entity to display
			Row newEntryRow = new Row();
			newEntryRow.entry = entry;
			rows.add(newEntryRow);
		} //for
	} //buildRows(List<? extends Measurement>)


	/**
	 * Finds the first header followed directly by another header, or a header at the very end,
	 * removes it and returns its date, or null if there is none. For rows [H1, E1, H2, H3, E3],
	 * the scan breaks at H3 with xEntry 3, so index 2 (H2) is removed.
	 */
	private Date removeTrailingHeader()
	{
		boolean isSecondEmpty = false;
		int xEntry = 0;
		for(Row x : rows)
		{
			if(x.entry == null)
			{
				//headers represented by dates.
				if(isSecondEmpty)
				{
					break;
				} //if
				isSecondEmpty = true;
			} //if
			else
			{
				isSecondEmpty = false;
			} //else
			xEntry ++;
		} //for

		//remove the last header without entries
		Date retval = null;
		if(isSecondEmpty)
		{
			retval = rows.remove(xEntry - 1).date;
			notifyItemRemoved(xEntry - 1);
		} //if
		return retval;
	} //removeTrailingHeader()


	protected abstract EntryHolder createEntryHolder(LayoutInflater inflater, ViewGroup parent);


	protected abstract void bindEntry(EntryHolder entryHolder,
			Measurement thisEntry, Measurement nextEntry);


	protected abstract void onEntryClicked(Measurement entry, int position);


	public Measurement getEntry(int position)
	{
		return rows.get(position).entry;
	} //getEntry(int)


	@Override
	public void onBindViewHolder(EntryHolder holder, int position)
	{
		// An entry row is bound with the next entry row below it, skipping headers, or with null
		// if none follows. A header row shows its date as month name and year in the configuration
		// locale.
		if(getItemViewType(position) != 1)
		{
			Measurement nextEntry = null;
			for(int xNext = position + 1; xNext < getItemCount(); xNext ++)
			{
				if(rows.get(xNext).entry != null)
				{
					nextEntry = rows.get(xNext).entry;
					break;
				} //if
			} //for
			bindEntry(holder, rows.get(position).entry, nextEntry);
		} //if
		else
		{
			//use locale for formatting date.
			SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy", context.getResources().getConfiguration().locale);

			final TextView headerText = (TextView) holder.views[0];
			headerText.setText(format.format(rows.get(position).date));
		} //else
	} //onBindViewHolder(EntryHolder, int)


	@Override
	public EntryHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		EntryHolder viewHolder = null;
		switch(viewType)
		{
			case 0:
				LayoutInflater inflater = LayoutInflater.from(context);
				viewHolder = createEntryHolder(inflater, parent);
				break;
			case 1:
				View header = LayoutInflater.from(context).inflate(AppLayouts.ENTRY_HEADER, parent, false);
				viewHolder = new EntryHolder(header, 1);
				viewHolder.views[0] = header.findViewById(AppIds.HEADER_TEXT);
				break;
		} //switch
		return viewHolder;
	} //onCreateViewHolder(ViewGroup, int)


	/**
	 * Removes the entry row first and then any header it left empty. The returned date lets the
	 * caller put that header back on undo.
	 */
	public Date removeEntry(int position)
	{
		rows.remove(position);
		notifyItemRemoved(position);
		return removeTrailingHeader();
	} //removeEntry(int)


	/**
	 * Rebuilds the rows without a notify call; refreshList calls it before setting the adapter on
	 * the view.
	 */
	public void setEntries(List<? extends Measurement> entries)
	{
		buildRows(entries);
	} //setEntries(List<? extends Measurement>)


	@Override
	public long getItemId(int position)
	{
		return position;
	} //getItemId(int)


	@Override
	public int getItemCount()
	{
		return rows.size();
	} //getItemCount()


	@Override
	public int getItemViewType(int position)
	{
		return rows.get(position).date == null ? 0 : 1;
	} //getItemViewType(int)


	public void insertEntry(Measurement entry, int position)
	{
		Row newEntryRow = new Row();
		newEntryRow.entry = entry;
		rows.add(position, newEntryRow);
		notifyItemInserted(position);
	} //insertEntry(Measurement, int)


	public void insertHeader(Date date, int position)
	{
		Row header = new Row();
		header.date = date;
		rows.add(position, header);
		notifyItemInserted(position);
	} //insertHeader(Date, int)
} //class EntryAdapter
