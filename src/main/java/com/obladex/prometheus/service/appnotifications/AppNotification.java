/*
 * Holds one app's notification setting for one device: package name, on/off flag, LED color code
 * and a sequence number. Instances are stored as JSON by Gson and passed between Android
 * components through a Parcel. The Parcel constructor and writeToParcel must read and write the
 * same fields in the same order. The manager changes entries in place with updateFrom and gives
 * callers copies made by the copy constructor.
 */
package com.obladex.prometheus.service.appnotifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppNotification implements Parcelable {

    public static final int INVALID_SEQUENCE = -1;

    @Expose
    @SerializedName("packageName")
    public String packageName;

    @Expose
    @SerializedName("enabled")
    public boolean enabled;

    @Expose
    @SerializedName("color")
    public int color;

    @Expose
    @SerializedName("sequence")
    public int sequence;

    /**
     * No-argument constructor used by create; Gson can also use it to instantiate objects before
     * filling fields from JSON.
     */
    AppNotification() {}

    AppNotification(String packageName, boolean enabled, int color, int sequence) {
        this.packageName = packageName;
        this.enabled = enabled;
        this.color = color;
        this.sequence = sequence;
    }

    /**
     * Field-by-field copy, so editing the copy leaves the original entry unchanged.
     */
    AppNotification(AppNotification origin) {
        this.packageName = origin.packageName;
        this.enabled = origin.enabled;
        this.color = origin.color;
        this.sequence = origin.sequence;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; any nonzero byte becomes
     * true for enabled.
     */
    AppNotification(Parcel in) {
        this.packageName = in.readString();
        this.enabled = in.readByte() != 0;
        this.color = in.readInt();
        this.sequence = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.packageName);
        // The boolean travels as one byte, 1 or 0, which the Parcel constructor reads back with a
        // nonzero check.
        dest.writeByte((byte) (this.enabled ? 1 : 0));
        dest.writeInt(this.color);
        dest.writeInt(this.sequence);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AppNotification> CREATOR = new Parcelable.Creator<AppNotification>() {
        @Override
        public AppNotification createFromParcel(Parcel in) {
            return new AppNotification(in);
        }

        @Override
        public AppNotification[] newArray(int size) {
            return new AppNotification[size];
        }
    };

    /**
     * Copies everything except packageName, because entries are matched by package name and that
     * identity must stay fixed.
     */
    public void updateFrom(AppNotification from) {
        this.enabled = from.enabled;
        this.color = from.color;
        this.sequence = from.sequence;
    }

    // Create a default notification
    public static AppNotification create(String appPackageName) {
        // New entries start enabled, with color UNKNOWN (code 0, which is not an assignable LED
        // color) and sequence 1.
        AppNotification appNotification = new AppNotification();
        appNotification.packageName = appPackageName;
        appNotification.enabled = true;
        appNotification.color = LedColor.UNKNOWN;
        appNotification.sequence = 1;
        return appNotification;
    }
}
