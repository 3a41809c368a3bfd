/*
 * Stand-in for the FFmpegAndroid library's exception for a device it has no binary for.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
}
