/*
 * Snapshot of a contact's id, title, image, gender and subtitle taken when queued, along with the
 * creation time; level starts at the queue index and count at zero, and both can change later.
 */
package app.chat;

public final class QueueEntry {
    public final String id, title, image, subtitle;
    public final int kind;
    public final long time;
    public int level;
    public int count;

    public QueueEntry(Contact contact, int queIndex) {
        id = contact.hiNo;
        title = contact.getTitle();
        image = contact.image;
        kind = contact.gender;
        subtitle = contact.getSubtitle();
        time = System.currentTimeMillis();
        count = 0;
        level = queIndex;
    }
}
