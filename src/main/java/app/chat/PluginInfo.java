/*
 * Value holder for a plugin's display name, package name and path. Equality and hashing use the
 * package name only, so entries with the same package collapse in sets and maps.
 */
package app.chat;

public final class PluginInfo {
    private final String name;
    private final String packageName;
    public final String path;

    public PluginInfo(final String name, final String pn, final String path) {
        this.name = name;
        packageName = pn;
        this.path = path;
        final int i = pn.indexOf(".buildin.");
        if (i <= 0) {
            pn.equals("com.velbetro.sayhi");
        }
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PluginInfo && packageName.equals(((PluginInfo) o).packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
}
