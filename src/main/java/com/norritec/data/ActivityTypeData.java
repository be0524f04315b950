/*
 * Holds one activity type as an id and a name, lets it travel between Android components through a
 * Parcel, and sorts lists of such types by name without regard to case. writeToParcel and the
 * Parcel constructor must handle the same two fields in the same order, and CREATOR builds single
 * instances and arrays through that constructor.
 */
package com.norritec.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class ActivityTypeData implements Parcelable {
    /**
     * The no-argument constructor leaves this -1 and the name empty; only the two-argument and
     * Parcel constructors set real values.
     */
    public long typeId=-1;
    public String typeName="";

        @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(typeId);
        dest.writeString(typeName);
    }

    public ActivityTypeData(long id_, String name_)
    {
        typeId=id_;
        typeName=name_;
    }
    public ActivityTypeData()
    {

    }
    public ActivityTypeData(Parcel in)
    {
            // order must match the order in writeToParcel
        typeId= in.readLong();
        typeName=in.readString();
    }
    public static final Parcelable.Creator<ActivityTypeData> CREATOR =new Parcelable.Creator<ActivityTypeData>()
    {
        @Override
        public ActivityTypeData createFromParcel(Parcel in)
        {
            return readFromParcel(in);
        }
        public ActivityTypeData[] newArray(int size)
        {
            return createArray(size);
        }
        public ActivityTypeData readFromParcel(Parcel in)
        {
            return new ActivityTypeData(in);
        }
        public ActivityTypeData[] createArray(int size)
        {
            return new ActivityTypeData[size];
        }
    };

    /**
     * This is a raw Comparator, so both arguments are cast to ActivityTypeData and anything else
     * throws ClassCastException. The first argument's typeName must not be null.
     */
    public static class ActivityTypeNameComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareNames((ActivityTypeData) o1, (ActivityTypeData) o2);
        }

        public int compareNames(ActivityTypeData a, ActivityTypeData b)
        {
            // Letter case is ignored, so "running" and "Running" compare as 0 and keep whatever
            // relative order a stable sort gives them.
            return  a.typeName.compareToIgnoreCase(b.typeName);
        }

    }
}
