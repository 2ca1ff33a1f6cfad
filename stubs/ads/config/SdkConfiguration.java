// Stand-in for the Google Mobile Ads SDK's RequestConfiguration (not served), under the name the
// app's code uses: the test device ids and the content ratings from lowest to highest.
package ads.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class SdkConfiguration {
    public static final List<String> orderedValues = Arrays.asList("", "G", "PG", "T", "MA");

    private final List<String> testDeviceIds = new ArrayList<>();

    public List<String> getTestDeviceIds() {
        return Collections.unmodifiableList(testDeviceIds);
    }
}
