/*
 * Stand-in for the Audience Network ad SDK: it serves no ad.
 */
package com.facebook.ads;

/**
 * No error code or message accessors here, unlike the SDK's AdError.
 */
public class AdError {
}
