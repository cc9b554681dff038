/*
 * A settings-list row that shows a privacy-policy text item and opens the policy address from a
 * string resource when tapped. The whole row is built once in the constructor, and onCreateView
 * returns that stored container.
 */
package livewallpaper.custom.customPreferences;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import livewallpaper.R;

public class PrivacyPolicyPreference extends Preference {
    View privacyPolicyHolder;
    TextView txtPrivacyPolicy;
    RelativeLayout rlParent;

    public PrivacyPolicyPreference(Context context) {
        super(context);
        init();
    }

    private void init(){
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then added directly to rlParent, so it takes
        // RelativeLayout's default params.
        privacyPolicyHolder = layoutInflater.inflate(R.layout.pravicy_policy_custom_item, null, false);
        txtPrivacyPolicy = privacyPolicyHolder.findViewById(R.id.txtPrivacyPolicy);
        txtPrivacyPolicy.setText(getContext().getString(R.string.privacyPolicyText));
        txtPrivacyPolicy.setTextColor(getContext().getResources().getColor(R.color.privacyPolicyTextColorSettings));

        rlParent = new RelativeLayout(getContext());
        rlParent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        rlParent.addView(privacyPolicyHolder);

        // The listener sits on the container view rather than on the preference's own click
        // handling.
        rlParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String privacyPolicyUrl = view.getContext().getString(R.string.privacyPolicyUrl);
                // An empty string resource leaves the tap with no effect.
                if(privacyPolicyUrl != null && privacyPolicyUrl.length()  > 0){
                    // If no activity can handle the intent, for example when no browser is
                    // installed, startActivity throws. The catch shows a short toast instead of
                    // crashing.
                    try{
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl));
                        getContext().startActivity(i);
                    }
                    catch (Exception err){
                        Toast.makeText(getContext(), getContext().getString(R.string.privacy_policy_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The superclass view is created but ignored, and the one container from init is returned.
        super.onCreateView(parent);
        return rlParent;
    }
}
