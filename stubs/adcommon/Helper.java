// Stand-in for the Google Mobile Ads SDK's VideoController (not served), which the app's
// MediaViewWrapper creates for a native ad. The stand-in ads have no video to control.
package adcommon;

public final class Helper {
}
