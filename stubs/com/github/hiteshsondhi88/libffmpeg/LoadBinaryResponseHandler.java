/*
 * Stand-in for the FFmpegAndroid library's handler of loadBinary's outcome.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    public void onSuccess() {
    }

    public void onFailure() {
    }
}
