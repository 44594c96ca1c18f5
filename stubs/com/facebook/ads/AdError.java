// Stand-in for the ad service's SDK, which is not to be had here: no ad network answers.
package com.facebook.ads;

/**
 * Carries no error code or message, unlike the SDK's AdError.
 */
public class AdError {
}
