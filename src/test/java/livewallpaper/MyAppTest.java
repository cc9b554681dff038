/*
 * Checks the locking of the ten backgrounds that the application sets up when it starts, read back
 * from the shared preferences that HomeActivity names, and the number sort of background names.
 */
package livewallpaper;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import livewallpaper.screens.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

    private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        return app.getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A true backgrounds_bgN marks bgN as locked, and a missing key reads as false.
     */
    private void assertLockedFrom(int firstLocked) {
        for (int i = 1; i <= 10; i++) {
            assertEquals("bg" + i, i >= firstLocked, prefs().getBoolean("backgrounds_bg" + i, false));
        }
    }

    @Test
    public void startCountsBackgroundsAndLocksTheLastNotifications() {
        assertEquals(10, MyApp.TOTAL_NUM_OF_BGDS);
        assertEquals(5, MyApp.NUM_OF_NOTIFICATIONS);
        // Ten backgrounds less five notifications leave bg1 to bg5 open, so bg6 is the first
        // locked and the next to unlock.
        assertLockedFrom(6);
        assertEquals("bg6", MyApp.nextBackgroundToUnlock(app));
    }

    @Test
    public void storedCounterOverridesTheSplitAndStoredStatesStay() {
        // A stored Brojac of 8 takes the place of that split: after start-up runs again over the
        // cleared store, bg1 to bg8 are open.
        prefs().edit().clear().putInt("Brojac", 8).commit();
        app.onCreate();
        assertLockedFrom(9);

        prefs().edit().putBoolean("backgrounds_bg10", false).commit();
        app.onCreate();
        assertEquals(false, prefs().getBoolean("backgrounds_bg10", true));
        assertEquals("bg9", MyApp.nextBackgroundToUnlock(app));
    }

    @Test
    public void backgroundsSortByNumber() {
        // Sorted by number, since as text bg10 would come before bg2.
        assertEquals(Arrays.asList("bg1", "bg2", "bg10"), new ArrayList<>(
                MyApp.getSortedTreeSetFromHashSet(new HashSet<>(Arrays.asList("bg10", "bg2", "bg1")))));
    }
}
