/*
 * Wraps androidx's ExifInterface. readExif loads the tags of a file path or a byte array, and
 * getTagIntValue then answers for the orientation tag alone.
 */
package au.com.pelnovan.exif;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads EXIF tags of a picture, through androidx's ExifInterface. Only the orientation tag is
 * offered.
 */
public class ExifInterface {

    /**
     * The EXIF orientation tag (0x0112): 1 upright, 3 turned 180, 6 turned 90, 8 turned 270 degrees.
     */
    public static final int TAG_ORIENTATION = 0x0112;

    /**
     * Null until a readExif call succeeds. A failed call throws before the assignment and leaves
     * any earlier reading in place.
     */
    private androidx.exifinterface.media.ExifInterface exif;

    public void readExif(String path) throws IOException {
        exif = new androidx.exifinterface.media.ExifInterface(path);
    }

    public void readExif(byte[] data) throws IOException {
        exif = new androidx.exifinterface.media.ExifInterface(new ByteArrayInputStream(data));
    }

    /**
     * @return the tag's value, or null when nothing was read or the picture lacks the tag
     */
    public Integer getTagIntValue(int tag) {
        if (exif == null || tag != TAG_ORIENTATION) return null;
        String value = exif.getAttribute(androidx.exifinterface.media.ExifInterface.TAG_ORIENTATION);
        // getAttribute is checked first, so a missing tag yields null instead of getAttributeInt's
        // default of 0; a stored "6" gives 6.
        return value == null ? null : exif.getAttributeInt(androidx.exifinterface.media.ExifInterface.TAG_ORIENTATION, 0);
    }
}
