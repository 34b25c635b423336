// Stand-in for the video service's player library: the start result (obfuscated name b) handed to c.b when
// the player fails to start, which the stand-in never does.
package com.google.android.youtube.player;

public class b {
}
