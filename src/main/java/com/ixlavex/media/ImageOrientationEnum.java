/*
 * Image orientations, each paired with an integer code 0 to 5 that fromInteger maps back to the
 * constant.
 */
package com.ixlavex.media;

public enum ImageOrientationEnum {
    NORMAL(0), FLIP(1), MIRROR(2), FLIP_MIRROR(3), ROTATE90(4), ROTATE270(5);

    private int orientation;

    private ImageOrientationEnum(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Inverse of getOrientation: fromInteger(3) gives FLIP_MIRROR, and any value outside 0 to 5
     * returns null, so callers must handle null.
     */
    public static ImageOrientationEnum fromInteger(int x) {
        ImageOrientationEnum ioe = null;
        switch (x) {
            case 0:
                ioe = NORMAL;
                break;
            case 1:
                ioe = FLIP;
                break;
            case 2:
                ioe = MIRROR;
                break;
            case 3:
                ioe = FLIP_MIRROR;
                break;
            case 4:
                ioe = ROTATE90;
                break;
            case 5:
                ioe = ROTATE270;
                break;
        }
        return ioe;
    }
}
