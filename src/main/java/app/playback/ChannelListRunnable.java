package app.playback;

import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vtechhub.ott.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fills the renewal panel with the prices the pricing service returned: a heading, the country and
 * currency they are for, then one row per package with its name and price. The failure twin is
 * RenewalPanelRunnable mode 0.
 */
public final class ChannelListRunnable implements Runnable {
    public final MainActivity activity;

    public final LinearLayout panel;

    public final boolean countryDetected;

    public final JSONArray packages;

    public final String country;

    public final String currency;

    public ChannelListRunnable(MainActivity activity, LinearLayout panel, boolean countryDetected, JSONArray packages, String country, String currency) {
        this.activity = activity;
        this.panel = panel;
        this.countryDetected = countryDetected;
        this.packages = packages;
        this.country = country;
        this.currency = currency;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        LinearLayout panel = this.panel;
        // The prices may arrive after the activity closes or the panel is removed, and then
        // nothing is drawn.
        if (activity.isFinishing() || panel.getParent() == null) {
            return;
        }
        panel.removeAllViews();
        panel.addView(activity.createLabel("RENEWAL PRICES", 15.0F, true));
        String region = this.countryDetected && this.country.length() > 0 ? "Prices for " + this.country : "Standard prices";
        if (this.currency.length() > 0) {
            region = region + " (" + this.currency + ")";
        }
        TextView regionLabel = MainActivity.createLabel(activity, region, 13.0F, 4);
        regionLabel.setTextColor(activity.mutedTextColor);
        panel.addView(regionLabel);
        int count = this.packages.length();
        if (count == 0) {
            TextView empty = MainActivity.createLabel(activity, "No renewal prices are listed right now. Contact NOVA support.", 13.0F, 4);
            empty.setTextColor(activity.mutedTextColor);
            panel.addView(empty);
            return;
        }
        for (int index = 0; index < count; index++) {
            JSONObject pack = this.packages.optJSONObject(index);
            // Entries that are not objects are skipped.
            if (pack == null) {
                continue;
            }
            // One row: the package name takes the free width, the price sits at the right.
            LinearLayout row = LayoutFactory.createLayout(activity, LinearLayout.HORIZONTAL, Gravity.CENTER_VERTICAL);
            row.setPadding(0, activity.dp(6), 0, activity.dp(6));
            row.addView(activity.createLabel(pack.optString("name"), 14.0F, true), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
            String price = pack.optString("price");
            TextView priceLabel = activity.createLabel(this.currency.length() > 0 ? price + " " + this.currency : price, 14.0F, true);
            priceLabel.setTextColor(activity.secondaryAccentColor);
            row.addView(priceLabel);
            panel.addView(row);
        }
    }
}
