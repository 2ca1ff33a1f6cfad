package offers;

import android.app.Activity;

import java.util.ArrayList;

import live.brainbattle.R;

/**
 * The offers of the offer wall, kept for the whole process. It stays null until the first list
 * with at least one offer arrives; new offers are merged in by the loader.
 */
public final class OfferCache {

    public static ArrayList<OfferItem> items;

    private OfferCache() {
    }

    /**
     * One offer: an app to install for points. Two items are equal when their ids are, so a
     * reloaded offer is recognised in the cache.
     */
    public static final class OfferItem {
        public final String id;
        public final String title;
        public final String description;
        public final String url;
        public final int points;
        /** The URL of the icon, also the key of its cached bitmap and file. */
        public final String imageKey;

        public OfferItem(Activity activity, String id, String title, String url, int points) {
            this.id = id;
            this.title = title;
            this.url = url;
            this.points = points;
            this.description = activity.getString(R.string.click_to_install);
            this.imageKey = "https://cdn-icons.example/10s/" + id;
        }

        @Override
        public final boolean equals(Object o) {
            return o instanceof OfferItem && id.equals(((OfferItem) o).id);
        }

        @Override
        public final int hashCode() {
            return id.hashCode();
        }
    }
}
