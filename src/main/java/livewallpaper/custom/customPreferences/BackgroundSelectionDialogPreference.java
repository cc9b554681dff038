/*
 * Builds the background picker shown inside a dialog preference: one row per background, each with
 * a name, a lock icon and a radio button. A row is locked when the flag "backgrounds_bg<n>" in the
 * HomeActivity shared preferences is true. Tapping an unlocked row saves "bg<n>" under
 * "optionBackground" and closes the dialog. Tapping a locked row shows either a lock alert or a
 * watch-video alert; the second stores the row index under "lastClickedBackgroundID", and
 * unlockBackgroundOnWatchedVideo later reads that index back to unlock and select the row. The
 * host context must implement IBackgroundsDialogChanges and be an Activity, and a native ad can be
 * shown above the list when a resource flag allows it.
 */
package livewallpaper.custom.customPreferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import livewallpaper.MyApp;
import livewallpaper.R;
import livewallpaper.adsHelpers.CustomNativeAdHelper;
import livewallpaper.adsHelpers.CustomVideoRewardManager;
import livewallpaper.screens.HomeActivity;

public class BackgroundSelectionDialogPreference extends DialogPreference implements CustomNativeAdHelper.NativeAdListener
{
    /**
     * Parallel arrays indexed by row i from 0 to TOTAL_NUM_OF_BGDS - 1; row i always stands for
     * the value "bg" + (i + 1).
     */
    String[] bgNames;
    String[] bgValues;
    TextView[] tvBg;
    LinearLayout[] rbBgRow;
    RadioButton[] rbBg;
    ImageView[] lock;

    LinearLayout bgSelectionMain;
    String selectedBg;
    SharedPreferences prefs;
    /**
     * Set in showDialog and cleared in onDismiss, so isShowing reflects only dialogs opened
     * through this preference.
     */
    boolean bgDialogIsShowing = false;
    View.OnClickListener bgOnClickListener;

    FrameLayout frNativeAdLayout;
    /**
     * Becomes true the first time refreshNativeAd puts an ad view into the frame.
     */
    boolean isNativeAdAddedToList;

    String NATIVE_AD_PREFIX = "native_ad_preference_list_prefix_";

    Context context;

    /**
     * Callbacks to the host: one when a background is picked from a row, one whenever the dialog
     * closes.
     */
    public interface IBackgroundsDialogChanges
    {
        public void onBackgroundChosen();
        public void onDialogDismissed();
    }

    IBackgroundsDialogChanges backgroundsDialogChangesListener;

    public BackgroundSelectionDialogPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        // The cast makes the host context a required implementer; any other context throws
        // ClassCastException when the preference is inflated.
        backgroundsDialogChangesListener = (IBackgroundsDialogChanges)context;
    }

    public boolean isNativeAdAddedToList()
    {
        return isNativeAdAddedToList;
    }

    public void setNativeAdAddedToList(boolean nativeAdAddedToList)
    {
        isNativeAdAddedToList = nativeAdAddedToList;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
    {
        super.onPrepareDialogBuilder(builder);

        // A null label leaves the dialog with no positive button, so the only way to choose is
        // tapping a row, whose listener dismisses the dialog itself.
        builder.setPositiveButton(null, null);
    }

    @Override
    protected void onBindDialogView(View view)
    {
        // Runs when the dialog view is bound and builds all rows and arrays from scratch, so
        // unlock methods can only be used after this has run.
        prefs = getSharedPreferences();

        bgNames = new String[MyApp.TOTAL_NUM_OF_BGDS];
        bgValues = new String[MyApp.TOTAL_NUM_OF_BGDS];

        String prefix = context.getResources().getString(R.string.optionBackground);

        for(int i = 0 ; i < bgNames.length; i++)
        {
            // For i = 0 this gives the name "<prefix> 1" and the value "bg1"; names and values
            // always share the same number.
            bgNames[i] = prefix + " " + (i + 1);
            bgValues[i] = "bg" + (i + 1);
        }

        // reading from previous settings
        selectedBg = prefs.getString("optionBackground", bgValues[0]);

        int n = MyApp.TOTAL_NUM_OF_BGDS;

        // main linear layout for settings
        bgSelectionMain = view.findViewById(R.id.bgSelectionMain);

        frNativeAdLayout = view.findViewById(R.id.flNativeItemRoot);

        // The ad frame stays hidden until refreshNativeAd fills it.
        frNativeAdLayout.setVisibility(View.GONE);

        rbBgRow = new LinearLayout[n];
        rbBg = new RadioButton[n];
        tvBg = new TextView[n];
        lock = new ImageView[n];

        // These parameter objects are shared by every row; text and lock split the width left
        // after the radio button in an 8 to 2 ratio.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        ll.setMargins(20,5,20,5);
        ll.gravity = Gravity.CENTER;

        LinearLayout.LayoutParams llTv = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        llTv.leftMargin = 5;
        llTv.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        llTv.weight = 8.0f;

        LinearLayout.LayoutParams rbBtnLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        rbBtnLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

        LinearLayout.LayoutParams ivLockParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        ivLockParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        ivLockParams.weight = 2.0f;

        // Listener for unlocked rows: turns the row tag back into a value, saves it, tells the
        // host and closes the dialog.
        bgOnClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    String tag = (String) v.getTag();
                    int tagId = Integer.parseInt(tag);
                    // A tag of "2" becomes "bg3". If parsing fails, the previous selectedBg is
                    // kept and is still saved below.
                    selectedBg = "bg"+(tagId + 1);
                }
                catch(Exception e)
                {
                    Log.i("MyWallp", "selectedBg parsing int exception");
                }

                updateCheckedButton();

                SharedPreferences.Editor sp = prefs.edit();

                sp.putString("optionBackground", selectedBg);

                // commit writes synchronously, so the new value is stored before the host's
                // onBackgroundChosen runs.
                sp.commit();

                if(backgroundsDialogChangesListener != null)
                {
                    backgroundsDialogChangesListener.onBackgroundChosen();
                }

                // Dismissing triggers onDismiss, which passes selectedBg to the change listener
                // and calls onDialogDismissed.
                getDialog().dismiss();
            }
        };

        View.OnClickListener watchVideoClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Without a rewarded video ready, a locked row can only show the lock alert; no
                // index is stored.
                if (!CustomVideoRewardManager.getInstance().isVideoAvailable())
                {
                    // no video = lock
                    showLockAlert();
                    return;
                }

                int key = -1;

                try
                {
                    // A tag that is not a number ends the click silently, with no alert.
                    key = Integer.parseInt((String) v.getTag());
                    showWatchVideoAlert(key);
                }
                catch(Exception e)
                {
                    return;
                }
            }
        };

        for(int i = 0; i < n; i++)
        {
            rbBgRow[i] = new LinearLayout(this.context);
            rbBgRow[i].setLayoutParams(ll);
            rbBgRow[i].setOrientation(LinearLayout.HORIZONTAL);
            rbBgRow[i].setClickable(true);

            tvBg[i] = new TextView(this.context);
            tvBg[i].setTextSize(20.0f);
            tvBg[i].setLayoutParams(llTv);
            tvBg[i].setClickable(false);
            tvBg[i].setText(bgNames[i]);

            lock[i] = new ImageView(this.context);
            lock[i].setLayoutParams(ivLockParams);
            lock[i].setImageResource(R.drawable.katanac1);
            lock[i].setAdjustViewBounds(true);

            rbBg[i] = new RadioButton(this.context);
            rbBg[i].setLayoutParams(rbBtnLayoutParams);
            rbBg[i].setClickable(false);

            // check locked backgrounds
            if(this.context.getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, Context.MODE_PRIVATE).getBoolean("backgrounds_bg" + (i + 1), false))
            {
                rbBgRow[i].setOnClickListener(watchVideoClickListener);
                // Locked rows keep a visible lock and a disabled radio button; they change only
                // through the unlock methods.
                rbBg[i].setEnabled(false);
            }
            else
            {
                rbBgRow[i].setOnClickListener(bgOnClickListener);
                // INVISIBLE rather than GONE keeps the lock's share of the width, so text and
                // buttons line up across locked and unlocked rows.
                lock[i].setVisibility(View.INVISIBLE);
            }

            // The zero-based index, as a string, is what both click listeners parse back into a
            // row number.
            rbBgRow[i].setTag(""+i);

            rbBgRow[i].addView(tvBg[i]);
            rbBgRow[i].addView(lock[i]);
            rbBgRow[i].addView(rbBg[i]);

            bgSelectionMain.addView(rbBgRow[i]);
        }

        // Checks the button of the stored background once all rows exist.
        updateCheckedButton();

        if(getContext().getResources().getBoolean(R.bool.nativeAdBackgroundsList))
        {
            // The cast requires the context to be an Activity; the ad arrives later through
            // onNativeAdLoaded.
            CustomNativeAdHelper.loadNativeAd( (Activity) context, context.getString(R.string.adMob_native_id), this);
        }

        super.onBindDialogView(view);
    }

    /**
     * Inflates the small ad layout into a new NativeAdView, styles the call-to-action button with
     * a rectangle drawable and hands the views to the helper, which binds the ad's content.
     */
    public void refreshNativeAd(final NativeAd nativeAd)
    {
        frNativeAdLayout.setVisibility(View.VISIBLE);

        setNativeAdAddedToList(true);

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View liCustomPreference = inflater.inflate(R.layout.native_ad_item_small, null);

        NativeAdView nativeAdView = new NativeAdView(getContext());

        nativeAdView.addView(liCustomPreference);

        RelativeLayout mediaContainer = nativeAdView.findViewById(R.id.mediaContainer);
        TextView nativeTitle = nativeAdView.findViewById(R.id.nativeTitle);
        TextView nativeCTA = nativeAdView.findViewById(R.id.nativeCTA);
        RelativeLayout nativeAdLabelContainer = nativeAdView.findViewById(R.id.nativeAdLabelContainer);
        RelativeLayout nativeMustIncludeContainer = nativeAdView.findViewById(R.id.nativeMustIncludeContainer);

        GradientDrawable gd = new GradientDrawable();

        // public void setShape (int shape)
        gd.setShape(GradientDrawable.RECTANGLE);

        if(getContext().getResources().getBoolean(R.bool.nativeAdBackgroundsListCtaRadius))
        {
            // A 5 dp radius given eight times sets the x and y radius for each of the four
            // corners.
            float radius = CustomNativeAdHelper.dipToPixels(getContext(), 5.0f);

            // public void setCornerRadii (float[] radii)
            gd.setCornerRadii(new float[]{radius,radius,radius,radius,radius,radius,radius,radius});
        }

        // public void setColor (@ColorInt int argb)
        gd.setColor(ContextCompat.getColor(getContext(), R.color.settings_backgrounds_action_button_background_color));

        if(getContext().getResources().getBoolean(R.bool.nativeAdBackgroundsListCtaStroke))
        {
            // public void setStroke(int width, @ColorInt int color)
            gd.setStroke(CustomNativeAdHelper.dipToPixels(getContext(), 3.0f), ContextCompat.getColor(getContext(), R.color.settings_backgrounds_native_action_button_stroke_color));
        }

        // public void setBackground (Drawable background)
        nativeCTA.setBackground(gd);

        nativeCTA.setTextColor(ContextCompat.getColor(getContext(), R.color.settings_backgrounds_action_button_text_color));

        nativeTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.settings_backgrounds_native_title_text_color));

        nativeAdView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.settings_backgrounds_native_background_color));

        // The helper receives the ad and the target views; the slot passed as null is filled by
        // nothing here.
        CustomNativeAdHelper.prepareNativeAdView(nativeAd, nativeAdView, null, mediaContainer, nativeTitle, nativeCTA, nativeAdLabelContainer, (Activity) context);

        frNativeAdLayout.addView(nativeAdView);
    }

    /**
     * Clears every button, then checks the first row whose value matches selectedBg ignoring case.
     * A stored value with no matching row, such as "bg9" when there are eight backgrounds, leaves
     * none checked.
     */
    void updateCheckedButton()
    {
        // reset radio buttons
        for(int i = 0; i < rbBg.length; i++)
            rbBg[i].setChecked(false);

        // check where needed
        for(int i = 0; i < rbBg.length; i++)
        {
            if(selectedBg.equalsIgnoreCase(bgValues[i]))
            {
                rbBg[i].setChecked(true);
                break;
            }
        }
    }

    /**
     * Built on first use and kept, so repeated taps reuse one dialog.
     */
    AlertDialog lockBackgroundDialog;

    private void showLockAlert()
    {
        if(lockBackgroundDialog == null)
        {
            lockBackgroundDialog = new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.alert_background_locked_title))
                    .setMessage(context.getString(R.string.alert_background_locked_message))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    })
                    .setCancelable(false)
                    .setIcon(R.drawable.ic_launcher)
                    .create();
        }

        // Skips show() while the alert is already open, so quick repeated taps do not stack it.
        if (!lockBackgroundDialog.isShowing())
            lockBackgroundDialog.show();
    }

    AlertDialog watchVideoToUnlockDialog;

    private void showWatchVideoAlert(int key)
    {
        // Stored with commit before the video is offered, so unlockBackgroundOnWatchedVideo can
        // tell which row the reward is for.
        context.getSharedPreferences(HomeActivity.SHARED_PREFS_NAME,Context.MODE_PRIVATE).edit().putInt("lastClickedBackgroundID", key).commit();

        if(watchVideoToUnlockDialog == null)
        {
            watchVideoToUnlockDialog = new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.alert_background_locked_title))
                    .setMessage(context.getString(R.string.alert_watch_video_to_unlock_message))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // showVideoReward returns false when it cannot play; the user then
                            // gets a toast instead of the video.
                            if(!CustomVideoRewardManager.getInstance().showVideoReward((Activity) getContext()))
                            {
                                Toast.makeText(getContext(), getContext().getString(R.string.video_reward_unavailable), Toast.LENGTH_LONG).show();
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // nothing
                        }
                    })
                    .setCancelable(false)
                    .setIcon(R.drawable.ic_launcher)
                    .create();
        }

        if (!watchVideoToUnlockDialog.isShowing())
            watchVideoToUnlockDialog.show();
    }

    /**
     * Reads the stored row index (0 when absent), clears that row's lock flag, makes it the
     * selected background and rewires the row as unlocked. For an index of 4, "backgrounds_bg5"
     * becomes false and "bg5" is saved. The rows must already exist from onBindDialogView.
     */
    public void unlockBackgroundOnWatchedVideo()
    {
        int keyID = context.getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, Context.MODE_PRIVATE).getInt( "lastClickedBackgroundID", 0);

        SharedPreferences.Editor e = context.getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit();

        // apply saves in the background; the lock flag lives in the HomeActivity file, not in the
        // preference's own storage.
        e.putBoolean("backgrounds_bg" + (keyID + 1), false).apply();

        SharedPreferences.Editor sp = prefs.edit();

        selectedBg = "bg" + (keyID + 1);
        sp.putString("optionBackground", selectedBg);

        sp.commit();

        // Rewiring to bgOnClickListener means the next tap selects the row instead of asking for a
        // video.
        rbBgRow[keyID].setTag("" + keyID);
        rbBgRow[keyID].setOnClickListener(bgOnClickListener);
        lock[keyID].setVisibility(View.INVISIBLE);
        rbBg[keyID].setEnabled(true);

        // selectedBg now names this row, so only its button stays checked.
        updateCheckedButton();
    }

    /**
     * Unlocks the row with the given zero-based index and clears its lock flag, but unlike the
     * video path it leaves the current selection unchanged.
     */
    public void unlockBackgroundOnNotificationReceived(int keyID)
    {
        rbBgRow[keyID].setOnClickListener(bgOnClickListener);
        lock[keyID].setVisibility(View.INVISIBLE);
        rbBg[keyID].setEnabled(true);
        context.getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("backgrounds_bg" + (keyID + 1), false).apply();
    }

    @Override
    protected void showDialog(Bundle state)
    {
        super.showDialog(state);
        bgDialogIsShowing = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Only notifies a change listener; the value itself is saved by the row click handlers.
        callChangeListener(selectedBg);
        bgDialogIsShowing = false;

        if(backgroundsDialogChangesListener != null)
        {
            backgroundsDialogChangesListener.onDialogDismissed();
        }
    }

    public boolean isShowing()
    {
        return bgDialogIsShowing;
    }

    @Override
    public void onNativeAdLoaded(NativeAd ad)
    {
        // A null ad is ignored, so the frame stays hidden.
        if(ad != null)
        {
            refreshNativeAd(ad);
        }
    }

    @Override
    public void onNativeAdFailedToLoad(LoadAdError adError)
    {
    }
}
