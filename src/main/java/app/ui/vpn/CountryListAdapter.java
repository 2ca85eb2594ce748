package app.ui.vpn;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.MyApplication;
import com.belvetec.ang.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Row adapter for the server picker. countryCodes drives the flag and the default label, and
 * countryNames adds an optional suffix. mode decides how rows are relabelled in high-filtered
 * mode.
 */
public final class CountryListAdapter extends ArrayAdapter<String> {
    public final ArrayList<String> countryCodes;
    public final ArrayList<String> countryNames;
    public final Context context;
    public int mode;

    public CountryListAdapter(Context context, ArrayList arrayList, ArrayList arrayList2, int i) {
        super(context, R.layout.country_list_item, arrayList);
        this.context = context;
        this.countryCodes = arrayList;
        this.countryNames = arrayList2;
        this.mode = i;
    }

    /**
     * Maps a region code to its name in the device locale, e.g. "DE" gives "Germany" in an English
     * locale.
     */
    public final String getCountryName(String str) {
        return new Locale("", str).getDisplayCountry().trim();
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call and the recycled view is ignored.
        View inflate = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.country_list_item, viewGroup, false);
        TextView textView = (TextView) inflate.findViewById(R.id.txtViewCountryName);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.imgViewFlag);
        ((TextView) inflate.findViewById(R.id.txtPing)).setVisibility(8);
        try {
            String trim = this.countryNames.get(i).trim();
            // A blank name shows only the country; otherwise the row reads like "Germany - name".
            if (trim.equals("")) {
                textView.setText(getCountryName(this.countryCodes.get(i)).trim());
            } else {
                textView.setText(getCountryName(this.countryCodes.get(i)).trim() + " - " + trim);
            }
        } catch (Exception unused) {
            // Reached when countryNames is shorter than countryCodes or holds null, so the row
            // falls back to the country name alone.
            textView.setText(getCountryName(this.countryCodes.get(i)).trim());
        }
        String lowerCase = this.countryCodes.get(i).trim().toLowerCase();
        // The flag is looked up by lowercase code, e.g. "DE" becomes drawable/de. getIdentifier
        // returns 0 when there is no such drawable.
        imageView.setImageResource(this.context.getResources().getIdentifier("drawable/" + lowerCase, null, this.context.getPackageName()));
        // This runs after the normal label, so it overrides it. Mode 0 relabels every row "Package
        // N" (1-based, so row 0 is "Package 1"), while mode 2 relabels only row 0 as "Global".
        if (MyApplication.instance.isHighFiltered() && this.mode == 0) {
            String str = "Package " + (i + 1);
            textView.setText(str);
            imageView.setImageResource(this.context.getResources().getIdentifier("drawable/global", null, this.context.getPackageName()));
        } else if (MyApplication.instance.isHighFiltered() && this.mode == 2 && i == 0) {
            String str2 = "Global";
            textView.setText(str2);
            imageView.setImageResource(this.context.getResources().getIdentifier("drawable/global", null, this.context.getPackageName()));
        }
        try {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            // "selected" wins, and "selectedRandom" is used only when "selected" was never stored.
            // The default of -1 matches no row.
            if (defaultSharedPreferences.getInt("selected", defaultSharedPreferences.getInt("selectedRandom", -1)) == i) {
                inflate.setBackgroundColor(Color.parseColor("#ebebeb"));
            }
        } catch (Exception unused2) {
        }
        return inflate;
    }
}
