// Stand-in for one of the registries the Google Mobile Ads SDK's client keeps (not served), which
// the app's ClientServices creates. The stand-in SDK registers nothing, so it holds nothing.
package adbinder;

public final class UtilityRegistry {
}
