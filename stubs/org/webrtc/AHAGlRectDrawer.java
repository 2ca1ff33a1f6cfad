// Stand-in for the app's fork org.webrtc.AHAGlRectDrawer: the GL drawer handed to a renderer; draws nothing.
package org.webrtc;

public class AHAGlRectDrawer {
}
