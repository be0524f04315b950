/*
 * Serves a fixed, looping script of NMEA 0183 text sentences, one at a time. The sentences array
 * is the script and index is a cursor into it. current reads the sentence under the cursor, next
 * advances it, isEnd tells whether the cursor lies outside the array, and setIndex moves it
 * anywhere. Because next wraps to the start, a caller that only uses current and next cycles
 * through the script forever. isEnd only turns true after setIndex or a direct write to index puts
 * the cursor out of range.
 */
package com.norritec.Service;

public class NmeaSentences {
    /**
     * Entries are returned exactly in array order, and groups of sentences recur along it. Each
     * entry is one complete sentence, from the leading dollar sign to the asterisk and two hex
     * checksum digits. No line terminator is appended here, so any framing is up to the caller.
     */
    final String[] sentences={
            "$GPGSA,A,1,,,,,,,,,,,,,,,*1E",
            "$GPVTG,,T,,M,,N,,K,N*2C",
            "$GPRMC,,V,,,,,,,,,,N*53","$GPGGA,,,,,,0,,,,,,,,*66",
            "$GPGSV,3,1,20,01,17,178,,07,25,323,,08,75,327,,09,37,268,*7F",
            "$GPGSV,3,2,20,11,40,185,,16,26,050,,22,00,000,,23,40,224,*75",
            "$GPGSV,3,3,20,26,09,073,,27,48,026,,30,00,000,,31,00,000,*7E",
            "$GLGSV,2,1,20,74,33,347,,73,48,060,,80,13,112,,84,86,125,*65",
            "$GLGSV,2,2,20,83,31,028,,85,34,203,,71,01,222,,72,04,267,*68",

            "$GPGSA,A,1,,,,,,,,,,,,,,,*1E",
            "$GPVTG,,T,,M,,N,,K,N*2C",
            "$GPRMC,,V,,,,,,,,,,N*53","$GPGGA,,,,,,0,,,,,,,,*66",
            "$GPGSA,A,1,,,,,,,,,,,,,,,*1E",
            "$GPVTG,,T,,M,,N,,K,N*2C",
            "$GPRMC,,V,,,,,,,,,,N*53","$GPGGA,,,,,,0,,,,,,,,*66",
            "$GPGSV,3,1,20,01,17,178,,07,25,323,,08,75,327,,09,37,268,*7F",
            "$GPGSV,3,2,20,11,40,185,,16,26,050,,22,00,000,,23,40,224,*75",
            "$GPGSV,3,3,20,26,09,073,,27,48,026,,30,00,000,,31,00,000,*7E",
            "$GLGSV,2,1,20,74,33,347,,73,48,060,,80,13,112,,84,86,125,*65",
            "$GLGSV,2,2,20,83,31,028,,85,34,203,,71,01,222,,72,04,267,*68",

            "$GPGSA,A,1,,,,,,,,,,,,,,,*1E","$GPVTG,,T,,M,,N,,K,N*2C",
            "$GPRMC,,V,,,,,,,,,,N*53","$GPGGA,,,,,,0,,,,,,,,*66",
            "$GPGSA,A,1,,,,,,,,,,,,,,,*1E","$GPVTG,,T,,M,,N,,K,N*2C",
            "$GPRMC,,V,,,,,,,,,,N*53","$GPGGA,,,,,,0,,,,,,,,*66",
            "$GPGSV,3,1,20,01,17,178,,07,25,323,,08,75,327,,09,37,268,*7F",
            "$GPGSV,3,2,20,11,40,185,,16,26,050,,22,00,000,,23,40,224,*75",
            "$GPGSV,3,3,20,26,09,073,,27,48,026,,30,00,000,,31,00,000,*7E",
            "$GLGSV,2,1,20,74,33,347,,73,48,060,,80,13,112,,84,86,125,*65",
            "$GLGSV,2,2,20,83,31,028,,85,34,203,,71,01,222,,72,04,267,*68",

            "$GPGSA,A,1,,,,,,,,,,,,,,,*1E","$GPVTG,,T,,M,,N,,K,N*2C",
            "$GPRMC,,V,,,,,,,,,,N*53","$GPGGA,,,,,,0,,,,,,,,*66",
            "$GPGSA,A,1,,,,,,,,,,,,,,,*1E","$GPVTG,,T,,M,,N,,K,N*2C",
            "$GPRMC,,V,,,,,,,,,,N*53","$GPGGA,,,,,,0,,,,,,,,*66",
            "$GPGSV,3,1,20,01,17,178,,07,25,323,,08,75,327,,09,37,268,*7F",
            "$GPGSV,3,2,20,11,40,185,,16,26,050,,22,00,000,,23,40,224,*75",
            "$GPGSV,3,3,20,26,09,073,,27,48,026,,30,00,000,,31,00,000,*7E",
            "$GLGSV,2,1,20,74,33,347,,73,48,060,,80,13,112,,84,86,125,*65",
            "$GLGSV,2,2,20,83,31,028,,85,34,203,,71,01,222,,72,04,267,*68",

            "$GPGSA,A,1,,,,,,,,,,,,,,,*1E","$GPVTG,,T,,M,,N,,K,N*2C",
            "$GPRMC,,V,,,,,,,,,,N*53","$GPGGA,,,,,,0,,,,,,,,*66",
            "$GPGSA,A,1,,,,,,,,,,,,,,,*1E","$GPVTG,,T,,M,,N,,K,N*2C",
            "$GPRMC,,V,,,,,,,,,,N*53","$GPGGA,,,,,,0,,,,,,,,*66",
            "$GPGSV,3,1,20,01,18,178,,07,25,323,,08,75,327,,09,37,268,*70",
            "$GPGSV,3,2,20,11,40,185,,16,26,050,,22,00,000,,23,40,224,*75",
            "$GPGSV,3,3,20,26,09,073,,27,48,026,,30,00,000,,31,00,000,*7E",
            "$GLGSV,2,1,20,74,33,347,,73,48,060,,80,13,112,,84,86,123,*63",
            "$GLGSV,2,2,20,83,31,028,,85,34,203,,71,01,222,,72,04,267,*68",

            "$GPGSA,A,1,,,,,,,,,,,,,,,*1E","$GPVTG,,T,,M,,N,,K,N*2C",
            "$GPRMC,,V,,,,,,,,,,N*53","$GPGGA,,,,,,0,,,,,,,,*66",
            "$GPGSV,3,1,20,01,18,178,,07,25,323,,08,75,327,,09,37,268,*70",
            "$GPGSV,3,2,20,11,40,185,,16,26,050,,22,00,000,,23,40,224,*75",
            "$GPGSV,3,3,20,26,09,073,,27,48,026,,30,00,000,,31,00,000,*7E",
            "$GLGSV,2,1,20,74,33,347,,73,48,060,,80,13,112,,84,86,123,*63",
            "$GLGSV,2,2,20,83,31,028,,85,34,203,,71,01,222,,72,04,267,*68",

            "$GPGSA,A,1,,,,,,,,,,,,,,,*1E","$GPVTG,,T,,M,,N,,K,N*2C",
            "$GPRMC,,V,,,,,,,,,,N*53","$GPGGA,,,,,,0,,,,,,,,*66",
            "$GPGSV,3,1,20,01,18,178,,07,25,323,,08,75,327,,09,37,268,*70",
            "$GPGSV,3,2,20,11,40,185,,16,26,050,,22,00,000,,23,40,224,*75",
            "$GPGSV,3,3,20,26,09,073,,27,48,026,,30,00,000,,31,00,000,*7E",
            "$GLGSV,2,1,20,74,33,347,,73,48,060,,80,13,112,,84,86,123,*63",
            "$GLGSV,2,2,20,83,31,028,,85,34,203,,71,01,222,,72,04,267,*68",

            "$GPGSA,A,1,,,,,,,,,,,,,,,*1E","$GPVTG,,T,,M,,N,,K,N*2C",
            "$GPRMC,,V,,,,,,,,,,N*53","$GPGGA,,,,,,0,,,,,,,,*66",
            "$GPGSA,A,1,,,,,,,,,,,,,,,*1E","$GPVTG,,T,,M,,N,,K,N*2C",
            "$GPRMC,,V,,,,,,,,,,N*53","$GPGGA,,,,,,0,,,,,,,,*66",
            "$GPGSA,A,1,,,,,,,,,,,,,,,*1E","$GPVTG,,T,,M,,N,,K,N*2C",
            "$GPRMC,,V,,,,,,,,,,N*53","$GPGGA,,,,,,0,,,,,,,,*66",
            "$GPGSV,3,1,20,01,18,178,,07,25,323,,08,75,327,,09,37,268,*70",
            "$GPGSV,3,2,20,11,40,185,,16,26,050,,22,00,000,,23,40,224,*75",
            "$GPGSV,3,3,20,26,09,073,,27,48,026,,30,00,000,,31,00,000,*7E",
            "$GLGSV,2,1,20,74,33,347,,73,48,060,,80,14,112,,84,86,123,*64",
            "$GLGSV,2,2,20,83,31,026,,85,34,203,,71,01,222,,72,03,267,*61",
            "$GPGSA,A,1,,,,,,,,,,,,,,,*1E",
            "$GPVTG,,T,,M,,N,,K,N*2C","$GPRMC,,V,,,,,,,,,,N*53","$GPGGA,,,,,,0,,,,,,,,*66",
    };
    /**
     * Cursor shared by all four methods. It starts at the first sentence, and nothing here limits
     * the values setIndex may store.
     */
    int index=0;
    public String current()
    {
      // Guards both ends so an out-of-range cursor yields an empty string instead of an
      // ArrayIndexOutOfBoundsException. Callers can only tell this case from a real sentence by
      // its being empty.
      if ( (index>=0)&& (index<sentences.length))
          return sentences[index];
      else
          return "";
    }
    public void next()
    {
        // Stepping past the last entry wraps to zero, so with length n the step from n-1 lands on
        // 0. Likewise any cursor at or beyond n goes straight to 0 on the next call.
        index++;
        // A negative cursor is not lifted here. From -2 it takes two calls, through -1, to reach
        // 0, and current returns an empty string meanwhile.
        if (index>=sentences.length)
            index=0;
    }
    public boolean isEnd()
    {
        // True exactly when current would return the empty string.
        if ( (index<0) || (index>=sentences.length))
            return true;
        else
            return false;
    }
    public void setIndex(int i)
    {
        // No range check. Out-of-range values are tolerated by current and isEnd and brought back
        // in range by later calls to next, as traced above.
        index=i;
    }
}
