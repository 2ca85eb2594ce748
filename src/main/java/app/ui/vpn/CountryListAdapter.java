/*
 * Builds the rows of a country list. Each position pairs a country code with an optional label
 * from a parallel list, and the code also selects the flag drawable. Display names come from the
 * platform Locale. When MyApplication reports high filtering, mode changes the rows: mode 0 shows
 * numbered packages with a global icon, and mode 2 relabels only the first row as Global. The row
 * whose index matches the saved selection is highlighted.
 */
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

public final class CountryListAdapter extends ArrayAdapter<String> {
    /**
     * This is the list passed to ArrayAdapter, so the row count follows its size. countryNames is
     * read at the same position, and a missing entry there falls back to the plain country name.
     */
    public final ArrayList<String> countryCodes;
    public final ArrayList<String> countryNames;
    public final Context context;
    /**
     * Picks the high-filtered presentation in getView; only the values 0 and 2 change a row.
     */
    public int mode;

    public CountryListAdapter(Context context, ArrayList<String> countryCodes, ArrayList<String> countryNames, int mode) {
        super(context, R.layout.country_list_item, countryCodes);
        this.context = context;
        this.countryCodes = countryCodes;
        this.countryNames = countryNames;
        this.mode = mode;
    }

    public final String getCountryName(String countryCode) {
        // An empty language makes only the region resolve. For example, "de" gives "Germany" when
        // the default locale is English.
        return new Locale("", countryCode).getDisplayCountry().trim();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and convertView is never reused.
        View row = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.country_list_item, parent, false);
        TextView textView = row.findViewById(R.id.txtViewCountryName);
        ImageView imageView = row.findViewById(R.id.imgViewFlag);
        row.findViewById(R.id.txtPing).setVisibility(View.GONE);
        try {
            // A blank label shows just the country name. Otherwise code "de" with label "Fast"
            // becomes "Germany - Fast" in an English locale.
            String name = this.countryNames.get(position).trim();
            if (name.equals("")) {
                textView.setText(getCountryName(this.countryCodes.get(position)).trim());
            } else {
                textView.setText(getCountryName(this.countryCodes.get(position)).trim() + " - " + name);
            }
        } catch (Exception e) {
            textView.setText(getCountryName(this.countryCodes.get(position)).trim());
        }
        String code = this.countryCodes.get(position).trim().toLowerCase();
        // The flag drawable is named after the lower-cased code, so "US" looks up drawable/us. An
        // unknown name gives id 0.
        imageView.setImageResource(this.context.getResources().getIdentifier("drawable/" + code, null, this.context.getPackageName()));
        // In high-filtered mode the text and flag set above are overwritten.
        if (MyApplication.instance.isHighFiltered() && this.mode == 0) {
            textView.setText("Package " + (position + 1));
            imageView.setImageResource(this.context.getResources().getIdentifier("drawable/global", null, this.context.getPackageName()));
        } else if (MyApplication.instance.isHighFiltered() && this.mode == 2 && position == 0) {
            textView.setText("Global");
            imageView.setImageResource(this.context.getResources().getIdentifier("drawable/global", null, this.context.getPackageName()));
        }
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            // The saved "selected" index wins. "selectedRandom" is read only when "selected" is
            // absent, and -1, used when neither is stored, matches no row.
            if (prefs.getInt("selected", prefs.getInt("selectedRandom", -1)) == position) {
                row.setBackgroundColor(Color.parseColor("#ebebeb"));
            }
        } catch (Exception e) {
        }
        return row;
    }
}
