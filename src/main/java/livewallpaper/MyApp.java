/*
 * Counts the "bg"-prefixed images in the gfx asset folder at startup, limits the notification
 * count against that total, sizes stickers from the screen width, and on first run stores a locked
 * or free flag for each background in shared preferences. The static helpers share one ordering:
 * asset names lose their four-character extension and are sorted by the number after "bg".
 * setupBackgroundsStates writes flags in that order, and nextBackgroundToUnlock reads them in the
 * same order to find the first locked one. The other helpers open the store's publisher page,
 * shorten titles and find the Activity behind a Context.
 */
package livewallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.multidex.MultiDexApplication;

import java.io.IOException;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

import livewallpaper.screens.HomeActivity;

public class MyApp extends MultiDexApplication {

    public static final String BGD_TO_UNLOCK_INDEX = "bd_unlock_index";

    //Notifications
    public static final String CUSTOM_INTENT_ACTION = "custom_intent_action";

    //If numberOfNotifications >= all backgrounds -> adjust numberOfNotifications to backgrounds / 2

    //If numberOfNotifications < count(backgrounds) -> set first backgrounds from 1->count(backgrounds) - numberOfNotifications to be free
    public static int NUM_OF_NOTIFICATIONS = 5;

    /**
     * Default only; onCreate replaces it with the number of "bg" assets found in gfx, which can be
     * zero.
     */
    public static int TOTAL_NUM_OF_BGDS = 10;

    Handler handler  = new Handler();
    int toastCounter = 0;
    Runnable runnable;

    /**
     * Sticker edge in pixels, set in onCreate to one fifth of the screen width, e.g. 1080 px wide
     * gives 216.
     */
    public static int stickeeSize;

    @Override
    public void onCreate() {
        super.onCreate();
        // The resource must parse as an integer, or startup throws NumberFormatException.
        NUM_OF_NOTIFICATIONS = Integer.parseInt(getApplicationContext().getResources().getString(R.string.number_of_notifications));

        TOTAL_NUM_OF_BGDS = getMapOfBackgrounds(getApplicationContext(),"gfx").size();

        //Calculate width of stickees
        DisplayMetrics displayMetrics = getBaseContext().getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;

        stickeeSize = Math.round(width / 5f);

        //Adjust numberOfNotifications
        if(TOTAL_NUM_OF_BGDS <= NUM_OF_NOTIFICATIONS){

            //Adjust numberOfNotifications
            NUM_OF_NOTIFICATIONS = TOTAL_NUM_OF_BGDS / 2;
        }

        // Must run after the limit above, because the first-run split uses TOTAL_NUM_OF_BGDS minus
        // NUM_OF_NOTIFICATIONS; e.g. 4 backgrounds with 5 notifications drops the count to 2, so
        // bg1 and bg2 become free and bg3 and bg4 locked.
        setupBackgroundsStates();
    }

    /**
     * Does its work only when no "backgrounds_bg1" key exists, so flags stored on an earlier
     * launch are kept. A stored "Brojac" count decides how many backgrounds in numeric order are
     * free; without it, the total minus the notification count decides.
     */
    private void setupBackgroundsStates(){
        //Load list of backgrounds -> order them -> store which of them are locked (true) or free (false)


        int whichBackgroundsAreUnlocked = getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, MODE_PRIVATE).getInt("Brojac",-1);

        if(!getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, MODE_PRIVATE).contains("backgrounds_bg1")){
            //Background states are not stored yet. Initialize them.

            TreeSet<String> sortedBackgrounds =  getSortedTreeSetFromHashSet(getMapOfBackgrounds(getApplicationContext(),"gfx"));

            // x is the 1-based position in numeric order, compared against the free count.
            int x = 0;
            for (String background : sortedBackgrounds) {
                x++;
                // A stored count of 3 over bg1..bg10 writes false for bg1..bg3 and true for
                // bg4..bg10; false means free and true means locked.
                if(whichBackgroundsAreUnlocked > -1  ){
                    // 1. Normal case. Current index indicates how many backgrounds are currently unlocked.

                    if(x <= whichBackgroundsAreUnlocked){
                        // Each flag is committed through its own editor and apply() call, one per
                        // background.
                        getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, MODE_PRIVATE).edit().putBoolean("backgrounds_" + background, false).apply();
                    }
                    else {
                        getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, MODE_PRIVATE).edit().putBoolean("backgrounds_" + background, true).apply();

                    }
                }
                else {
                    // 2. Initialize case.
                    if(x <= (TOTAL_NUM_OF_BGDS - NUM_OF_NOTIFICATIONS)){ //Set first (total - notifications) backgrounds as unlocked
                        // With 10 backgrounds and 5 notifications, bg1..bg5 are written free and
                        // bg6..bg10 locked.
                        getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, MODE_PRIVATE).edit().putBoolean("backgrounds_" + background, false).apply();
                    }
                    else {
                        getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, MODE_PRIVATE).edit().putBoolean("backgrounds_" + background, true).apply();

                    }

                }

            }
        }


    }

    /**
     * Orders names by the integer after "bg", giving bg1, bg2, bg10 instead of the string order
     * bg1, bg10, bg2. A suffix that is not a plain integer throws NumberFormatException, and names
     * with the same number, such as bg1 and bg01, compare equal, so the TreeSet keeps only one of
     * them.
     */
    public static TreeSet<String> getSortedTreeSetFromHashSet(HashSet<String> set){
        TreeSet<String> treeSet = new TreeSet<>(set);

        TreeSet<String> sortedTreeSet = new TreeSet<>(new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Integer.parseInt(a.substring(a.indexOf("bg")+2)) - Integer.parseInt(b.substring(b.indexOf("bg")+2));
            }
        });

        sortedTreeSet.addAll(treeSet);
        return sortedTreeSet;
    }

    /**
     * Returns the first background in numeric order whose flag is true (locked). Returns null when
     * every flag is false or there are no backgrounds; a missing key reads as false and so counts
     * as free.
     */
    public static String nextBackgroundToUnlock (Context context){

        String nextBgdToUnlock = null;

        TreeSet<String> sortedBackgrounds =  getSortedTreeSetFromHashSet(getMapOfBackgrounds(context,"gfx"));

        for (String background : sortedBackgrounds) {
            if(context.getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, MODE_PRIVATE).getBoolean("backgrounds_" + background, false) ){
                nextBgdToUnlock = background;
                break;
            }
        }

        return nextBgdToUnlock;
    }

    /**
     * Keeps only asset names that start with "bg" and drops their last four characters, e.g.
     * "bg3.png" becomes "bg3". On an IOException the error is printed and whatever was collected
     * so far is returned.
     */
    public static HashSet<String> getMapOfBackgrounds (Context context, String folderName){
        HashSet<String> backgroundsHashSet = new HashSet<>();
        try {
                AssetManager asset = context.getAssets();
                String[] assetNames = asset.list(folderName);
                for (String str : assetNames) {
                    if(str.startsWith("bg")){
                        backgroundsHashSet.add( str.substring(0, str.length()-4) );
                    }
                }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return backgroundsHashSet;
    }


    public static void handleMoreApps(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets this start an activity from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String devName = context.getString(R.string.moreWallpapers);
        if (devName.startsWith("http")) { // Check URL is OK. Remove leading url if it was mistakenly provided.
            if (devName.contains("developer?id=")) {
                // For "...developer?id=Name", everything after the first '=' is kept.
                int index = devName.indexOf("=");
                devName = devName.substring(index + 1);
            }
            else if (devName.contains("search?q=pub:")) {
                // For "...search?q=pub:Name", everything after the last ':' is kept.
                int index = devName.lastIndexOf(":");
                devName = devName.substring(index + 1);
            }
        }
        intent.setData(Uri.parse("market://search?q=pub:" + devName));
        try  {
            context.startActivity(intent);
        }
        catch (Exception e) {
            // Fall back to the web store page, or to the store URL itself when one was given.
            if (!context.getString(R.string.moreWallpapers).contains("http")) {
                intent.setData(Uri.parse("http://play.google.com/store/search?q=pub:" + context.getString(R.string.moreWallpapers)));
            }
            else {
                // The fallback reads the resource again rather than the trimmed name, so a
                // configured URL is opened exactly as given.
                intent.setData(Uri.parse(context.getString(R.string.moreWallpapers)));
            }
            try {
                context.startActivity(intent);
            }
            catch (Exception e2) {
                // Reached only when neither the market link nor the web link could be started.
                Toast.makeText(context, context.getString(R.string.gp_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Cuts strings longer than 20 characters to their first 20 plus an ellipsis, so a 25-character
     * title becomes 21 characters; null, empty and short strings are returned unchanged.
     */
    public static String formatTitleText(String str) {
		if (str != null && !str.equalsIgnoreCase("")) {
            if (str.length() > 20) {
                return str.subSequence(0, 20) + "\u2026";
            }
		}
		return str;
	}

    /**
     * Unwraps base contexts recursively until an Activity is found. Returns null for a null
     * context, or when the chain ends in a context that is not a ContextWrapper.
     */
    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            } else {
                return getActivity(((ContextWrapper) context).getBaseContext());
            }
        }

        return null;
    }

}
