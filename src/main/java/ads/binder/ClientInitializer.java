/*
 * Loads configuration once, when the class is first initialized, and makes each new instance pass
 * through a lock shared by all callers.
 */
package ads.binder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import config.ConfigLoader;

public final class ClientInitializer
{
    private static final Object lock = new Object();

    static
    {
        ConfigLoader.load();
        new HashSet<>(Arrays.asList(new String[0]));
    }

    public ClientInitializer()
    {
        ensureInitialized();
        new ArrayList<>();
    }

    public static void ensureInitialized()
    {
        synchronized (lock)
        {

        }
    }
}
