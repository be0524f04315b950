package com.norritec.misc;

public class ColorChannels
{
    /**
     * get red component from 0x00rrggbb
     * @param col color value
     * @return red component (0-255)
     */
    static public int red(int col)
    {
        // Bits 16-23 hold red. Any alpha byte is ignored.
        return (col & 0xff0000) >> 16;
    }

    static public int green(int col)
    {
        return (col & 0x00ff00) >> 8;
    }

    static public int blue(int col)
    {
        return (col & 0x0000ff);
    }

    /**
     * combine alpha with col, swapping the red and blue bytes: 0x00rrggbb becomes 0xaabbggrr
     */
    static public int packArgb(int col, int alpha)
    {
        int result = 0;
        // Alpha takes the top byte and red and blue swap places: 0x00112233 with alpha 0xFF gives
        // 0xFF332211.
        result |= (alpha & 0x000000FF) << 24;
        result |= (col & 0x00FF0000) >> 16;
        result |= col & 0x0000FF00;
        result |= (col & 0x000000FF) << 16;
        return result;
    }

}
