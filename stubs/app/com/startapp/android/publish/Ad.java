// Stand-in for the StartApp ad SDK: an ad as handed to AdEventListener. The stand-in never has one.
package com.startapp.android.publish;

public class Ad {
}
