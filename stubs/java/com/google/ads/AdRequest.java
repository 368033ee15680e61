/* Stand-in for the Google ads library: a request for an ad, which nothing serves. */
package com.google.ads;

public class AdRequest {
}
