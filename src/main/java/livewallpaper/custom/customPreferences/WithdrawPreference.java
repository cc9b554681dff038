/*
 * A settings-list row showing the withdraw-consent text, styled with the same colour resource as
 * the privacy-policy row. init builds the container once, and onCreateView returns it in place of
 * a newly inflated layout.
 */
package livewallpaper.custom.customPreferences;

import android.content.Context;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import livewallpaper.R;

public class WithdrawPreference extends Preference {
    View withdrawHolder;
    RelativeLayout rlParent;
    TextView txtWithdraw;

    public WithdrawPreference(Context context) {
        super(context);
        init();
    }

    private void init(){
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the item takes RelativeLayout defaults when added to
        // rlParent below.
        withdrawHolder = layoutInflater.inflate(R.layout.withdraw_concent_custom_item, null, false);
        txtWithdraw = withdrawHolder.findViewById(R.id.txtWithdrawConsent);
        txtWithdraw.setText(getContext().getString(R.string.ppWithdrawConcent));
        // Reuses the privacy-policy text colour so the two rows match.
        txtWithdraw.setTextColor(getContext().getResources().getColor(R.color.privacyPolicyTextColorSettings));

        rlParent = new RelativeLayout(getContext());
        rlParent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        rlParent.addView(withdrawHolder);

        rlParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Calls super for its side effects, then returns the stored container from init.
        super.onCreateView(parent);
        return rlParent;
    }
}
