package app.vpn;

import android.content.Context;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

/** Decides the default high filtering from the country of the device's network, else its SIM. */
public class RegionFilter {
    /** The regions of the languages MySetting2's default list names ("fa,zh"). */
    static final String HIGH_FILTERED_REGIONS = "ir,cn";
    public final Context context;

    public RegionFilter(Context context) {
        this.context = context;
    }

    public void updateRegionFilter() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony.getNetworkCountryIso();
        if (country == null || country.isEmpty()) country = telephony.getSimCountryIso();
        boolean high = country != null && !country.isEmpty() && HIGH_FILTERED_REGIONS.contains(country.toLowerCase());
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isHighFilteredDefault", high).commit();
    }
}
