/*
 * Provides a preference row that shows a "more apps" text with a small "Ad" label pinned to its
 * top right corner, built once when the preference is created. Tapping the text searches the app
 * store for the publisher name held in a string resource, falls back to the store's web search,
 * and shows a toast if neither can be opened.
 */
package livewallpaper.custom.customPreferences;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import livewallpaper.R;

public class MoreAppsPreference extends Preference implements View.OnClickListener
{
	TextView      txtPreferenceText;
	RelativeLayout rlParent;
	View moreAppsHolder;
	View mustIncludeView;

	LinearLayout llMustViewAdTextHolder;
	RelativeLayout rlMustViewHolder;
	TextView txtNativeAdText;
	
	public MoreAppsPreference(Context context)
	{
		super(context);
				
		init();
	}
	
	/**
	 * Both layouts are inflated without a parent and placed inside one RelativeLayout;
	 * onCreateView later returns that same layout each time.
	 */
	private void init()
	{
		LayoutInflater li = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		moreAppsHolder = li.inflate(R.layout.more_apps_custom_item, null, false);

		txtPreferenceText = moreAppsHolder.findViewById(R.id.txtPreferenceText);		
				
		txtPreferenceText.setOnClickListener(this);

		mustIncludeView = li.inflate(R.layout.must_include_view_layout, null, false);
		llMustViewAdTextHolder = mustIncludeView.findViewById(R.id.llMustViewAdTextHolder);
		llMustViewAdTextHolder.setBackground(null);

		txtNativeAdText = mustIncludeView.findViewById(R.id.txtNativeAdText);

		rlMustViewHolder = mustIncludeView.findViewById(R.id.rlMustViewHolder);

		txtNativeAdText.setText("Ad");
		txtNativeAdText.setTextColor(getContext().getResources().getColor(R.color.more_apps_text_color));

		rlParent = new RelativeLayout(getContext());
		rlParent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT));
		rlParent.addView(moreAppsHolder);
		rlParent.addView(mustIncludeView);
		((RelativeLayout.LayoutParams)mustIncludeView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		((RelativeLayout.LayoutParams)mustIncludeView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);

		rlParent.setBackgroundColor(getContext().getResources().getColor(R.color.more_apps_background_color));
	}
	
	@Override
	protected View onCreateView(ViewGroup parent)
	{		
		// The view built by super is discarded; the preference always shows rlParent.
		super.onCreateView(parent);			

		return rlParent;
	}

	@Override
	public void onClick(View v)
	{		
		// Only the text view has this listener, so other clicks do nothing.
		if(v.getId() == R.id.txtPreferenceText)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);        
			intent.setData(Uri.parse("market://search?q=pub:" + getContext().getString(R.string.moreWallpapers)));

			try
			{
				// startActivity throws when no app handles the store link; the catch then reuses
				// the same intent with the web address.
				getContext().startActivity(intent);
			}
			catch(Exception e)
			{
				try
				{
					// try to display in google play in web browser
					intent.setData(Uri.parse("http://play.google.com/store/search?q=pub:" + getContext().getString(R.string.moreWallpapers)));
					getContext().startActivity(intent);
				}
				catch(Exception ex)
				{
					// Reached only when neither the store app nor a browser can open the search.
					Toast.makeText(getContext(), getContext().getString(R.string.gp_error), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
