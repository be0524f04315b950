/*
 * Holds one place as an id and a name, makes it Parcelable for passing between Android components,
 * and offers a comparator that sorts places by name regardless of case. The Parcel constructor
 * must read the id first and then the name, the order in which writeToParcel writes them.
 */
package com.norritec.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class PlaceData implements Parcelable {
    /**
     * The no-argument constructor leaves -1 and an empty name. FilterData also uses -1 as its
     * default place id.
     */
    public long placeId=-1;
    public String placeName="";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(placeId);
        dest.writeString(placeName);
    }

    public PlaceData(long id_, String name_)
    {
        placeId=id_;
        placeName=name_;
    }
    public PlaceData()
    {

    }
    public PlaceData(Parcel in)
    {
        // order must match the order in writeToParcel
        placeId= in.readLong();
        placeName=in.readString();
    }
    public static final Parcelable.Creator<PlaceData> CREATOR =new Parcelable.Creator<PlaceData>()
    {
        @Override
        public PlaceData createFromParcel(Parcel in)
        {
            return readFromParcel(in);
        }
        public PlaceData[] newArray(int size)
        {
            return createArray(size);
        }
        public PlaceData readFromParcel(Parcel in)
        {
            return new PlaceData(in);
        }
        public PlaceData[] createArray(int size)
        {
            return new PlaceData[size];
        }
    };

    /**
     * This is a raw Comparator. Both arguments are cast to PlaceData, and the first one's
     * placeName must not be null.
     */
    public static class PlaceNameComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareNames((PlaceData) o1, (PlaceData) o2);
        }

        public int compareNames(PlaceData a, PlaceData b)
        {
            // Case is folded before comparing, so "Zoo" sorts after "bay", although plain
            // compareTo would put the uppercase Z first.
            return  a.placeName.compareToIgnoreCase(b.placeName);
        }

    }
}
