/*
 * Stand-in for a class of Google's ads SDK, which no registry here serves; ad services are not
 * rebuilt. It loads nothing, so no ad is ever loaded or shown.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
