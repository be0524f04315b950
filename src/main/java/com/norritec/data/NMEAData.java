/*
 * Pairs one NMEA sentence string with a long timestamp and makes the pair Parcelable so it can
 * pass between Android components. writeToParcel and the Parcel constructor handle the timestamp
 * first and the sentence second.
 */
package com.norritec.data;

import android.os.Parcel;
import android.os.Parcelable;

public class NMEAData implements Parcelable {
    public long timestamp;
    public String sentence="";

    /**
     * This is a raw Creator, so through the interface its results are typed as Object and must be
     * cast to NMEAData.
     */
    public static final Parcelable.Creator CREATOR =new Parcelable.Creator()
    {
        @Override
        public NMEAData createFromParcel(Parcel in)
        {
            return readFromParcel(in);
        }
        public NMEAData[] newArray(int size)
        {
            return createArray(size);
        }
        public NMEAData readFromParcel(Parcel in)
        {
            return new NMEAData(in);
        }
        public NMEAData[] createArray(int size)
        {
            return new NMEAData[size];
        }

    };

    /**
     * Stores both values as given. The no-argument constructor instead leaves the timestamp at 0
     * and the sentence empty.
     */
    public NMEAData(long time,String msg)
    {
        timestamp=time;
        sentence=msg;
    }

    public NMEAData()
    {

    }

    public NMEAData(Parcel in)
    {
        // order must match the order in writeToParcel
        timestamp= in.readLong();
        sentence=in.readString();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeString(sentence);
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so the content-description bitmask is 0.
        return 0;
    }

}
