/*
 * Pairs a sticker path with a primitive availability flag set at construction.
 */
package com.galrilor.manshirtphotoeditor.stickers;

public class HsItem {
    public String path;
    public boolean isAvailable;

    public HsItem(String path, boolean isAvail) {
        this.path = path;
        isAvailable = isAvail;
    }

}
