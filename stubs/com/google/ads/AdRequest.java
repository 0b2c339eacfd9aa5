// Stand-in for the Google AdMob SDK's AdRequest: an empty request; no network is asked.
package com.google.ads;

public class AdRequest {
}
