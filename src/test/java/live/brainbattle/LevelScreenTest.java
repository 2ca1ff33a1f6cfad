/*
 * Follows the home screen's avatar to my profile and the profile's level badge to LevelActivity.
 * At each hop it checks the started intent's target class, then builds the next activity from that
 * intent by hand, because Robolectric only records started activities.
 */
package live.brainbattle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.profile.MyProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Level screen: my profile's level badge opens LevelActivity with the levels reached so far. */
@RunWith(RobolectricTestRunner.class)
public class LevelScreenTest {

    @Test
    public void levelBadgeOpensTheLevels() throws Exception {
        final MainActivity home = RandomMatchTest.home();
        home.findViewById(R.id.iv_avatar).performClick();
        final Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(MyProfileActivity.class.getName(), open.getComponent().getClassName());
        final MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class, open).setup().get();
        profile.findViewById(R.id.iv_level).performClick();
        final Intent levels = shadowOf(profile).getNextStartedActivity();
        assertEquals(LevelActivity.class.getName(), levels.getComponent().getClassName());
        final LevelActivity level = Robolectric.buildActivity(LevelActivity.class, levels).setup().get();
        // a new user is on the first level: it and the next, still hidden, are listed
        assertEquals(level.getString(R.string.level_n, "1"), ((TextView) level.findViewById(android.R.id.text1)).getText().toString());
        final RecyclerView list = level.findViewById(R.id.list);
        // 1 << 30 is MeasureSpec.EXACTLY, so the list is measured at exactly 1080 by 1920; without
        // measure and layout a RecyclerView has no children.
        list.measure(1080 | (1 << 30), 1920 | (1 << 30));
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getChildCount());
        // The first row uses the same formatted level string as the header.
        assertEquals(level.getString(R.string.level_n, "1"), ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());
    }
}
