/*
 * Mutable holder of public fields with no logic; callers fill and read it directly.
 */
package app.chat;

public final class PromptRecord {

    public long timestamp;
    public String name;
    public String summary;
    public String tag;
    public int level;
    public int count;
    public String extra;
    public String[] items;
}
