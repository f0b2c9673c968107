package com.mi.mobile.patient.act.citychoose.wheel;

/**
 * Interface for View which needs items and length.
 */
public interface WheelAdapter {

	/**
	 * Returns items count
	 * 
	 * @return the items count
	 */
	public int getItemsCount();

	/**
	 * Returns item by index
	 * 
	 * @param index
	 *            the item index
	 * @return the item or null
	 */
	public String getItem(int index);

	/**
	 * Returns maximum item length. It is used to determine the wheel width. If
	 * -1 is returned there will be used the default wheel width.
	 * 
	 * @return the maximum item length or -1
	 */
	public int getMaximumLength();
}
