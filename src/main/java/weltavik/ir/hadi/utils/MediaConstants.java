/*
 * Holds the media file extension "mp4" as a public static field.
 */
package weltavik.ir.hadi.utils;

public final class MediaConstants {

    public static CharSequence extension = "mp4";
}
