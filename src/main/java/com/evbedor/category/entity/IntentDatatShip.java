/*
 * Parcelable carrier for two integer-keyed maps and two string lists, so all four can travel
 * together through an Intent or Bundle. writeToParcel writes the four collections in a fixed
 * order, and the CREATOR reads them back in that same order into a new instance.
 */
package com.evbedor.category.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IntentDatatShip implements Parcelable{
	public Map<Integer,String> mapShip_IS = new HashMap<Integer, String>();
	public Map<Integer,Integer> mapShip_II = new HashMap<Integer, Integer>();
	public ArrayList<String> listShip = new ArrayList<String>();
	public ArrayList<String> listShip_B = new ArrayList<String>();

	public static final Creator<IntentDatatShip> CREATOR = new Creator<IntentDatatShip>() {

		@Override
		public IntentDatatShip createFromParcel(Parcel source) {
			// The new instance's field initializers run first, but every collection is then
			// replaced by the one read from the parcel.
			IntentDatatShip intentDatat = new IntentDatatShip();

			// Reads must follow the write order: the maps first (IS, then II), then the two lists;
			// swapping any pair puts values into the wrong field with no error.
			intentDatat.mapShip_IS = source.readHashMap(HashMap.class.getClassLoader());
			intentDatat.mapShip_II = source.readHashMap(HashMap.class.getClassLoader());

			intentDatat.listShip = source.readArrayList(ArrayList.class.getClassLoader());
			intentDatat.listShip_B = source.readArrayList(ArrayList.class.getClassLoader());

			return intentDatat;
		}

		@Override
		public IntentDatatShip[] newArray(int size) {
			return null;
		}
	};


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeMap(mapShip_IS);
		dest.writeMap(mapShip_II);
		dest.writeList(listShip);
		dest.writeList(listShip_B);
	}
}
