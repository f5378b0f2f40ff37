/*
 * Supplies a dropdown list of tachometer sensors, each row an icon, name and usage hint kept in
 * three parallel lists. Setting the cylinder count or the fuel type reloads all six sensors. It
 * then drops OBD 2 when fewer than four cylinders are set and drops Piezo for petrol, so both
 * filters always apply together. Until a setter runs, all six sensors show, because the
 * constructor loads them without filtering.
 */
package com.jalvovex.remote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

public class TachoAdapter extends ArrayAdapter<String> {
	/**
	 * Names of the Items in the List
	 */
	private ArrayList<String> names = new ArrayList<>();
	/**
	 * Icons of the Items in the List
	 */
	private ArrayList<Integer> icons = new ArrayList<>();
	/**
	 * Usage of the Items in the List
	 */
	private ArrayList<String> usages = new ArrayList<>();
	/**
	 * Number of the Cylinder for Filtering Sensors
	 */
	private int cylinderCount;
	/**
	 * Fuel type for Filtering Sensors
	 */
	private StatusMessage.FuelType fuelType;

	TachoAdapter(Context activity) {
		// The ArrayAdapter's own item list stays empty. getCount and bindView read the three lists
		// instead.
		super(activity, R.layout.tacho_item);
		loadItems();
	}

	/**
	 * Holds the views of a list row
	 */
	private static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView usage;
	}

	/**
	 * A recycled view reuses the holder stored in its tag, so findViewById runs only on inflation.
	 * position must be valid for the current, possibly filtered, lists.
	 */
	private View bindView(int position, View view, ViewGroup parent, boolean inflate) {
		//the ViewHolder pattern
		ViewHolder holder = new ViewHolder();
		View rowView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			rowView = inflater.inflate(R.layout.tacho_item, parent, false);

			holder.icon = rowView.findViewById(R.id.tachoImage);
			holder.name = rowView.findViewById(R.id.tachoName);
			holder.usage = rowView.findViewById(R.id.tachoUsage);
			rowView.setTag(holder);
		} else {
			rowView = view;
			holder = (ViewHolder) rowView.getTag();
		}

		holder.icon.setImageResource(icons.get(position));
		holder.name.setText(names.get(position));
		holder.usage.setText(usages.get(position));

		return rowView;
	}

	/**
	 * Loads all Sensor Items
	 */
	private void loadItems() {
		// The three arrays are parallel: entry i of each describes the same sensor, so they must
		// keep the same order and length.
		int[] allIcons = new int[]{R.drawable.vib_acoustic_64, R.drawable.vib_acoustic_64, R.drawable.vib_acoustic_64,
				R.drawable.battery_64, R.drawable.piezo, R.drawable.obd};
		String[] allNames = {"Vibration", "Vibration-TR", "Acoustic", "Battery", "Piezo", "OBD 2"};
		String[] allUsage = new String[]{"Place on Engine bolt", "Place on Engine bolt", "Place on Vehicle Bonnet or Engine bolt",
				"Connect to Vehicle Battery or 12V socket", "Fit it to Fuel Injection Pipe Firmly", "Connect to Vehicle's OBD Port"};
		names.clear();
		icons.clear();
		usages.clear();
		Collections.addAll(names, allNames);
		for (int iconId : allIcons) {
			icons.add(iconId);
		}
		Collections.addAll(usages, allUsage);
	}

	/**
	 * indexOf returns -1 for an absent name, and remove(-1) throws. This is called only right
	 * after loadItems, so the name is present. For icons, an ArrayList<Integer>, the int argument
	 * removes by position, not by value.
	 */
	private void removeItem(String name) {
		int index = names.indexOf(name);
		names.remove(index);
		icons.remove(index);
		usages.remove(index);
		notifyDataSetChanged();
	}

	private void refreshItems() {
		loadItems();
		// For example, 2 cylinders with petrol leaves Vibration, Vibration-TR, Acoustic and
		// Battery.
		if (cylinderCount < 4) {
			removeItem("OBD 2");
		}
		if (fuelType == StatusMessage.FuelType.PETROL) {
			removeItem("Piezo");
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns name of the Sensor at the given Index
	 */
	String getName(int position) {
		// Positions refer to the filtered list, so the same position can name a different sensor
		// after a setter runs.
		return names.get(position);
	}

	void setFuelType(StatusMessage.FuelType type) {
		fuelType = type;
		refreshItems();
	}

	void setCylinderCount(int count) {
		cylinderCount = count;
		refreshItems();
	}

	@Override
	public int getCount() {
		return icons.size();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent, false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent, true);
	}
}
