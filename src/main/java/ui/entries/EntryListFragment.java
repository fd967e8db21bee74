/*
 * Shows measurements from a backup store in a RecyclerView, with an add button and an empty-state
 * card; subclasses supply loading, saving, adapter creation and the add action. The store is
 * opened in onStart and closed in onStop. onResume rebuilds the list each time, so refreshList
 * relies on onCreateView having found the views and onStart having opened the store. Swiping an
 * entry right deletes it from the store and the adapter and shows a snackbar whose undo action
 * saves it again and reinserts it with its header.
 */
package ui.entries;

import android.app.Fragment;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import res.AppIds;
import res.AppLayouts;
import res.AppStrings;
import res.MaterialIds;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import model.Measurement;
import storage.BackupStore;

import java.util.Date;
import java.util.List;

public abstract class EntryListFragment extends Fragment
{


	protected BackupStore dataSource;
	protected EntryAdapter adapter;
	private RecyclerView recyclerView;
	private CardView emptyCard;

	/**
	 * No drag directions and right swipes only; onMove returns false, so rows are never reordered.
	 */
	private ItemTouchHelper.SimpleCallback swipeCallback =
			new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT)
			{
				@Override
				public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
						RecyclerView.ViewHolder target)
				{
					return false;
				} //onMove(RecyclerView, RecyclerView.ViewHolder, RecyclerView.ViewHolder)


				@Override
				public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
				{
					//delete item and offer undo.
					showDeletedSnackbar(viewHolder.getAdapterPosition());
				} //onSwiped(RecyclerView.ViewHolder, int)


				@Override
				public void onChildDraw(Canvas c, RecyclerView recyclerView,
						RecyclerView.ViewHolder viewHolder, float dX, float dY,
						int actionState, boolean isCurrentlyActive)
				{
					// Each holder is cast to EntryHolder and only its clickTarget is drawn moving,
					// so the rest of the item stays in place behind it.
					View foreground = ((EntryAdapter.EntryHolder) viewHolder).clickTarget;
					ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(c, recyclerView, foreground, dX, dY, actionState,
							isCurrentlyActive);
				} //onChildDraw(Canvas, RecyclerView, RecyclerView.ViewHolder, float, float, int, boolean)


				@Override
				public void onChildDrawOver(Canvas c, RecyclerView recyclerView,
						RecyclerView.ViewHolder viewHolder, float dX, float dY,
						int actionState, boolean isCurrentlyActive)
				{
					View foreground = ((EntryAdapter.EntryHolder) viewHolder).clickTarget;
					ItemTouchHelper.Callback.getDefaultUIUtil().onDrawOver(c, recyclerView, foreground, dX, dY, actionState,
							isCurrentlyActive);
				} //onChildDrawOver(Canvas, RecyclerView, RecyclerView.ViewHolder, float, float, int,
				// boolean)


				@Override
				public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
				{
					// Items whose root view is a TextView cannot be swiped; all others swipe
					// right.
					if(viewHolder.itemView instanceof TextView)
					{
						return 0;
					} //if
					else
					{
						return ItemTouchHelper.RIGHT;
					} //else
				} //getSwipeDirs(RecyclerView, RecyclerView.ViewHolder)


				@Override
				public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
				{
					View foreground = ((EntryAdapter.EntryHolder) viewHolder).clickTarget;
					ItemTouchHelper.Callback.getDefaultUIUtil().clearView(foreground);
				} //clearView(RecyclerView, RecyclerView.ViewHolder)


				@Override
				public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
				{
					if(viewHolder != null)
					{
						final View foregroundView = ((EntryAdapter.EntryHolder) viewHolder).clickTarget;
						ItemTouchHelper.Callback.getDefaultUIUtil().onSelected(foregroundView);
					} //if
				} //onSelectedChanged(RecyclerView.ViewHolder, int)
			};

	private ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);


	protected void showDeletedSnackbar(final int position)
	{
		// The entry is read before the adapter drops its row, and the header date returned by
		// removeEntry is kept for the undo action.
		final Measurement entry = adapter.getEntry(position);
		//remove entry from dataSource store.
		dataSource.delete(entry);

		//delete from view -- save removed header date.
		final Date headerDate = adapter.removeEntry(position);
		Snackbar snackbar = Snackbar.make(getView(),
				String.format(getString(AppStrings.ENTRY_REMOVED), entry.toString()),
				Snackbar.LENGTH_LONG);

		snackbar.setAction(AppStrings.UNDO, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				undoDelete(entry, headerDate, position);
			} //onClick(View)
		});
		View snackbarView = snackbar.getView();
		TextView textView = (TextView) snackbarView.findViewById(MaterialIds.SNACKBAR_TEXT);
		textView.setTextColor(getResources().getColor(android.R.color.primary_text_dark));
		snackbar.show();

		// Once the last row is gone, onResume reloads the list so the empty card shows.
		if(adapter.getItemCount() == 0)
		{
			//no entries, redraw view.
			onResume();
		} //if
	} //showDeletedSnackbar(int)


	/**
	 * Refresh the adapter with entries.
	 */
	protected void refreshList()
	{
		// Each call resets the layout manager and animator, attaches the swipe helper again and
		// replaces the adapter with a new one built from entries freshly loaded from the store.
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		itemTouchHelper.attachToRecyclerView(recyclerView);
		registerForContextMenu(recyclerView);

		List<? extends Measurement> entries = loadEntries(dataSource);
		if(entries.size() > 0)
		{
			// set list visible
			recyclerView.setVisibility(View.VISIBLE);
			emptyCard.setVisibility(View.INVISIBLE);
		} //if
		else
		{
			// show empty card if no entries recorded.
			recyclerView.setVisibility(View.INVISIBLE);
			emptyCard.setVisibility(View.VISIBLE);
		} //else
		adapter = createAdapter();
		adapter.setEntries(entries);
		recyclerView.setAdapter(adapter);
	} //refreshList()


	protected abstract BackupStore createDataSource();


	protected abstract List<? extends Measurement> loadEntries(BackupStore backupStore);


	protected abstract EntryAdapter createAdapter();


	protected abstract void onAddClicked();


	protected abstract Measurement saveEntry(Measurement entry);


	/**
	 * Reverses showDeletedSnackbar. The entry returned by saveEntry is put back at its old
	 * position, with its header one slot above. For rows [H1, E1], deleting position 1 also
	 * removes H1, so undo inserts H1 at 0 and E1 at 1.
	 */
	protected void undoDelete(Measurement entry, Date date, int position)
	{
		entry = saveEntry(entry);
		if(date != null)
		{
			adapter.insertHeader(date, position - 1);
		} //if
		adapter.insertEntry(entry, position);

		// A count of two covers the case where the restored header and entry are now the only
		// rows; onResume then reloads the list and hides the empty card.
		if(adapter.getItemCount() == 2)
		{
			onResume();
		} //if
	} //undoDelete(Measurement, Date, int)


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(AppLayouts.ENTRY_LIST, container, false);

		//retrieve components from the view.
		recyclerView = (RecyclerView) rootView.findViewById(AppIds.ENTRY_LIST);
		emptyCard = (CardView) rootView.findViewById(AppIds.EMPTY_CARD);
		FloatingActionButton addFAB = (FloatingActionButton) rootView.findViewById(AppIds.ADD_BUTTON);

		addFAB.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onAddClicked();
			} //onClick(View)
		});

		return rootView;
	} //onCreateView(LayoutInflater, ViewGroup, Bundle)


	/**
	 * Runs after onStart, so the store is open when refreshList loads entries.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		AppCompatActivity activity = (AppCompatActivity) getActivity();

		//set action bar title
		activity.getSupportActionBar().setTitle(AppStrings.ENTRIES_TITLE);

		refreshList();
	} //onResume()


	@Override
	public void onStart()
	{
		super.onStart();
		// load data source when UI is active
		dataSource = createDataSource();
	} //onStart()


	/**
	 * Closes the store opened in onStart; the next onStart creates a new one.
	 */
	@Override
	public void onStop()
	{
		// close data source
		dataSource.close();
		super.onStop();
	} //onStop()
} //class EntryListFragment
