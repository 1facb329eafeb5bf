/*
 * Set only through the constructor: it takes the file and its pixel width and height, and only
 * getters follow.
 */
package au.com.pelnovan.listitem;

import java.io.File;

/**
 * A picture taken or picked by the user, saved to a file, with its size in pixels.
 */
public class ImageItem {

    private File file;
    private int width;
    private int height;

    public ImageItem(File file, int width, int height) {
        this.file = file;
        this.width = width;
        this.height = height;
    }

    public File getFile() {
        return file;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
