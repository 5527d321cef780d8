/*
 * Pairs a frame path with a boxed availability flag, which may be null.
 */
package com.galrilor.manshirtphotoeditor.bitmapUtils;

public class FrameModel
{
    public String FramePath;
    public Boolean IsAvailable;

    public FrameModel(String FramePath, Boolean IsAvailable)
    {
        this.FramePath = FramePath;
        this.IsAvailable = IsAvailable;
    }
}
