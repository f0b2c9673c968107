package com.mi.mobile.patient.act.citychoose.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter for wheel items.
 */
public interface WheelViewAdapter {
	/**
	 * Gets items count
	 * 
	 * @return the count of wheel items
	 */
	public  int getItemsCount();

	/**
	 * Gets a view item
	 * 
	 * @param index
	 *            the item index
	 * @param convertView
	 *            the old view item
	 * @param parent
	 *            the parent view group
	 * @return the item view
	 */
	public  View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * Gets an empty item view
	 * 
	 * @param convertView
	 *            the old view item
	 * @param parent
	 *            the parent view group
	 * @return the empty item view
	 */
	public  View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * Register DataSetObserver for listening data source events.
	 * 
	 * @param observer
	 *            Observer that will receive events.
	 */
	public  void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister DataSetObserver for listening data source events.
	 * 
	 * @param observer
	 *            Observer to unregister.
	 */
	public  void unregisterDataSetObserver(DataSetObserver observer);
}
