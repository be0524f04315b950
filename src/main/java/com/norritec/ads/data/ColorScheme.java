/*
 * Maps a palette choice to a background and text color pair, fixed at construction and read
 * through the two getters. The activity uses LIGHT_GRAY, which gives a light gray row background
 * with black text.
 */
package com.norritec.ads.data;

import android.graphics.Color;

public class ColorScheme {
    Palette palette;
    int backgroundColor, textColor;

    public ColorScheme(Palette p) {
        switch (p) {
            case BLACK:
                backgroundColor = Color.BLACK;
                textColor = Color.WHITE;
                break;

            case WHITE:
                backgroundColor = Color.WHITE;
                textColor = Color.BLACK;
                break;

            case DARK_GRAY:
                backgroundColor = Color.DKGRAY;
                textColor = Color.WHITE;
                break;

            case LIGHT_GRAY:
                backgroundColor = Color.LTGRAY;
                textColor = Color.BLACK;
                break;

            // CUSTOM and any other unmatched value fall back to dark gray with white text.
            default:
                backgroundColor = Color.DKGRAY;
                textColor = Color.WHITE;
                break;
        }
        palette = p;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }


    public enum Palette {
        BLACK, WHITE, DARK_GRAY, LIGHT_GRAY, CUSTOM
    }

}
