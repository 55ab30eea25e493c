/*
 * Pairs a weight held in pounds with the unit system it should be shown in, formats it as text for
 * display, and can pass between Android components as a Parcelable.
 */
package com.obladex.prometheus.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obladex.prometheus.R;
import com.obladex.prometheus.app.Constants;
import com.obladex.prometheus.app.PrometheusApplication;
import com.obladex.prometheus.common.UnitConverter;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Weight implements Parcelable {
	public int displayUnit;

	public double weightInPounds;

	public Weight(double weightInPounds, int displayUnit) {
		this.weightInPounds = weightInPounds;
		this.displayUnit = displayUnit;
	}

	/**
	 * Rounds to at most one decimal with HALF_DOWN, so 150.25 shows as "150.2 lbs" under the US
	 * system. The metric branch converts to kilograms before formatting, and any other unit value
	 * gives an empty string.
	 */
	public String getHumanWeight() {
		NumberFormat nfDistance = new DecimalFormat();
		nfDistance.setMaximumFractionDigits(1);
		nfDistance.setRoundingMode(RoundingMode.HALF_DOWN);
		if (displayUnit == Constants.UNIT_SYSTEM_US) {
			return nfDistance.format(weightInPounds)
					+ " "
					+ PrometheusApplication.getContext().getResources()
							.getString(R.string.lbs);
		} else if (displayUnit == Constants.UNIT_SYSTEM_METRIC) {
			return nfDistance.format(getWeightInKilogram())
					+ " "
					+ PrometheusApplication.getContext().getResources()
							.getString(R.string.kg);
		}
		return "";
	}

	public double getWeightInKilogram() {
		return UnitConverter.convertPoundToKg(weightInPounds);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes in the same order the private constructor reads, pounds then unit. Changing one side
	 * without the other corrupts the values read back from the parcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(weightInPounds);
		dest.writeInt(displayUnit);
	}

	private Weight(Parcel in) {
		weightInPounds = in.readDouble();
		displayUnit = in.readInt();
	}

	public static final Parcelable.Creator<Weight> CREATOR = new Parcelable.Creator<Weight>() {
		public Weight createFromParcel(Parcel in) {
			return new Weight(in);
		}

		public Weight[] newArray(int size) {
			return new Weight[size];
		}
	};
}
