/*
 * Converts latitude and longitude, each written as three comma-separated numerator/denominator
 * pairs for degrees, minutes and seconds, into signed decimal degrees. Callers fill in the text
 * and reference fields. getLatitude and getLongitude then reparse both coordinates on every call
 * and return null when any field is null or either coordinate text is empty. Any reference other
 * than exactly "N" or "E" makes the value negative.
 */
package com.norritec.data;

/**
 * Parse coordinate text  -> float
 */
public class GpsCoordinateParser {

    public String rawText = "";
    public String latitudeText = "";
    public String latitudeRef = "";
    public String longitudeText = "";
    public String longitudeRef = "";

    Float latitude = new Float(0.0f);
    Float longitude = new Float(0.0f);


    public boolean parseCoordinates() {
        boolean b=false;
        if (latitudeText==null||latitudeRef==null||longitudeText==null||longitudeRef==null) return false;
        if ((latitudeText.length()==0)||(longitudeText.length()==0)) return false;

        if (latitudeRef.equals("N")) {
            latitude = parseDms(latitudeText);
        } else {
            // Subtracting from 0.0f negates the value, so "S", or any reference other than exactly
            // "N", including lowercase "n", gives a southern latitude.
            latitude = (0.0f - parseDms(latitudeText));
        }
        if (longitudeRef.equals("E")) {
            longitude = parseDms(longitudeText);
        } else {
            longitude = (0.0f - parseDms(longitudeText));
        }

        b=true;
        return b;
    }



    private Float parseDms(String dms)
    {
        // Expects three comma parts, each containing a slash. A missing part or slash throws
        // ArrayIndexOutOfBoundsException, and non-numeric text throws NumberFormatException from
        // the Double constructor.
        String[] parts = dms.split(",", 3);
        String[] deg = parts[0].split("/", 2);
        Double degVal = new Double(deg[0]) / new Double(deg[1]);

        String[] mn = parts[1].split("/", 2);
        Double mnVal = new Double(mn[0]) / new Double(mn[1]);

        String[] sec = parts[2].split("/", 2);
        Double secVal = new Double(sec[0]) / new Double(sec[1]);

        // Example: "51/1,30/1,3600/100" gives 51 + 30/60 + 36/3600 = 51.51 degrees.
        Double result_val = degVal + (mnVal / 60) + (secVal / 3600);

        return new Float(result_val);
    }

    public Float getLatitude()
    {
        if (!parseCoordinates()) return null;
        return latitude;
    }

    public Float getLongitude()
    {
        if (!parseCoordinates()) return null;
        return longitude;
    }
}
