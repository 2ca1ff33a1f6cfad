// Stand-in for the measurement SDK's facade (Google Analytics for Firebase, not served), as the
// app's AnalyticsServiceAdapter calls it. It keeps what the app sets in memory and sends nothing:
// events are dropped, properties and the current screen can be read back, and a reset forgets them.
package m2;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class u_2 {
    private static final int MAX_USER_PROPERTIES = 25;

    private final Map<String, Object> userProperties = new HashMap<>();
    private final List<Bundle> conditionalProperties = new ArrayList<>();
    private final Bundle defaultParameters = new Bundle();
    private final long sessionId = System.currentTimeMillis() / 1000;
    private String appInstanceId = UUID.randomUUID().toString();
    private String screenClass;

    public synchronized void w(Activity activity, String screenName, String screenClass) {
        this.screenClass = screenClass;
    }

    public synchronized void x(String name, String origin, Object value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    public void f(Bundle params, String origin, String name) {
    }

    public void g(String duration) {
    }

    public synchronized void q(Bundle property, String origin, String name) {
        conditionalProperties.add(new Bundle(property));
    }

    public synchronized void s(Bundle property) {
        for (int i = conditionalProperties.size() - 1; i >= 0; i--) {
            if (String.valueOf(conditionalProperties.get(i).get("name")).equals(String.valueOf(property.get("name")))) {
                conditionalProperties.remove(i);
            }
        }
    }

    public synchronized void u(Bundle parameters) {
        defaultParameters.putAll(parameters);
    }

    public void v(Bundle action) {
    }

    public long h() {
        return sessionId;
    }

    public synchronized String j() {
        return appInstanceId;
    }

    public String n() {
        return null;
    }

    public synchronized String l() {
        return screenClass;
    }

    public String i() {
        return null;
    }

    public int o(String origin) {
        return MAX_USER_PROPERTIES;
    }

    public synchronized Bundle t(Bundle request) {
        Bundle result = new Bundle();
        result.putParcelableArrayList("r", new ArrayList<>(conditionalProperties));
        return result;
    }

    public synchronized String m() {
        return appInstanceId;
    }

    public synchronized List k(String origin, String prefix) {
        return new ArrayList<>(conditionalProperties);
    }

    public synchronized Map p(String origin, String prefix, boolean includeInternal) {
        return new HashMap<>(userProperties);
    }

    public synchronized void e(String origin) {
        userProperties.clear();
        conditionalProperties.clear();
        defaultParameters.clear();
        appInstanceId = UUID.randomUUID().toString();
    }
}
