/*
 * Stand-in for the ImageSelector library's image entry (com.donkingliang.imageselector), which no
 * registry serves: one picked file, an image or (with a positive duration in ms) a video.
 */
package com.donkingliang.imageselector.entry;

public class Image {

    private final String path;
    private final long videoDuration;

    /** time, name and mimeType describe the file; the app reads only the path and duration. */
    public Image(String path, long time, String name, String mimeType, long videoDuration) {
        this.path = path;
        this.videoDuration = videoDuration;
    }

    public String getPath() {
        return path;
    }

    public long getVideoDuration() {
        return videoDuration;
    }
}
