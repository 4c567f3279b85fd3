/*
 * Runs after a sign-in or reconnect attempt and turns its outcome, read from the shared Ref
 * holders and the flags, into what the user sees. A result whose requestId no longer matches
 * activity.signInAttempt is dropped. A login that succeeded but failed verification goes back to
 * the login screen, and a verified login builds the subscription-expired renewal screen. A failed
 * login picks a message from connectivity and the serverUnavailable and accountInvalid flags, then
 * shows it on the login screen, on a reconnect screen while restoring, or in the given status
 * view. It builds views and calls setContentView, so it must run on the UI thread.
 */
package app.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vtechhub.ott.MainActivity;

import kotlin.jvm.internal.Ref;

public final class ConnectionResultTask implements Runnable {
    public final int requestId;
    public final MainActivity activity;
    /**
     * The success flags are read through element only when run() executes, so they hold whatever
     * value the producing code left in them by then.
     */
    public final Ref.BooleanRef loginResult;
    public final Ref.BooleanRef verifyResult;
    public final String portal;
    public final String username;
    public final String password;
    public final boolean rememberLogin;
    /**
     * Its element is cast to String and shown on the login screen only in the logged-in but
     * unverified case.
     */
    public final Ref.ObjectRef errorHolder;
    public final boolean serverUnavailable;
    public final boolean accountInvalid;
    /**
     * Only matters for failures without accountInvalid: it chooses the reconnect screen over a
     * status-view message.
     */
    public final boolean restoring;
    /**
     * May be null, and then a plain connection failure outside restore changes nothing on screen.
     */
    public final TextView statusView;

    public ConnectionResultTask(final int requestId, final MainActivity activity, final Ref.BooleanRef loginResult, final Ref.BooleanRef verifyResult, final String portal, final String username, final String password, final boolean rememberLogin, final Ref.ObjectRef errorHolder, final boolean serverUnavailable, final boolean accountInvalid, final boolean restoring, final TextView statusView) {
        this.requestId = requestId;
        this.activity = activity;
        this.loginResult = loginResult;
        this.verifyResult = verifyResult;
        this.portal = portal;
        this.username = username;
        this.password = password;
        this.rememberLogin = rememberLogin;
        this.errorHolder = errorHolder;
        this.serverUnavailable = serverUnavailable;
        this.accountInvalid = accountInvalid;
        this.restoring = restoring;
        this.statusView = statusView;
    }

    @Override
    public final void run() {
        // A newer sign-in has started since this one, so its result must not replace the newer
        // screen.
        if (this.requestId != this.activity.signInAttempt) {
            return;
        }
        final boolean loggedIn = this.loginResult.element;
        // Captured once and used for every secondary label on both the renewal and reconnect
        // screens.
        final int mutedText = this.activity.mutedTextColor;
        if (loggedIn) {
            // Logged in but not verified: preferences are cleared and the login screen shows
            // errorHolder.element as a String.
            if (!this.verifyResult.element) {
                this.activity.clearSavedLogin();
                this.activity.showLoginScreen((String) this.errorHolder.element);
                return;
            }
            this.activity.screen = "renewal";
            // The renewal screen replaces whatever was on screen, so the player is released before
            // the new content view is set.
            this.activity.releasePlayer();
            final LinearLayout root = new LinearLayout(this.activity);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER);
            root.setPadding(this.activity.dp(24), this.activity.dp(24), this.activity.dp(24), this.activity.dp(24));
            root.setBackgroundColor(this.activity.backgroundColor);
            final LinearLayout card = new LinearLayout(this.activity);
            card.setOrientation(LinearLayout.VERTICAL);
            card.setGravity(Gravity.CENTER_HORIZONTAL);
            card.setPadding(this.activity.dp(22), this.activity.dp(22), this.activity.dp(22), this.activity.dp(22));
            card.setBackground(this.activity.createRoundedBackground(Color.rgb(16, 24, 39), 18, Color.rgb(50, 62, 85)));
            final ImageView logo = this.activity.createLogo(140);
            final LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(this.activity.dp(140), this.activity.dp(98));
            card.addView(logo, logoParams);
            final TextView title = this.activity.createLabel("SUBSCRIPTION EXPIRED", 25.0f, true);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.rgb(255, 185, 70));
            card.addView(title);
            final TextView message = MainActivity.createLabel(this.activity, "Your ZENTRA subscription has expired. Contact your reseller or ZENTRA support to renew.", 15.0f, 4);
            message.setGravity(Gravity.CENTER);
            message.setTextColor(mutedText);
            card.addView(message);
            final TextView note = MainActivity.createLabel(this.activity, "Renewal prices and original reseller contact details will appear after secure account verification is available.", 13.0f, 4);
            note.setGravity(Gravity.CENTER);
            note.setTextColor(mutedText);
            card.addView(note);
            final LinearLayout prices = this.activity.buildRenewalPricesView();
            final LinearLayout.LayoutParams pricesParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            pricesParams.topMargin = this.activity.dp(12);
            pricesParams.bottomMargin = this.activity.dp(12);
            card.addView(prices, pricesParams);
            // The refresh button gets the same portal, username, password and rememberLogin, so a
            // refresh retries the account that just signed in.
            card.addView(this.activity.createButton("REFRESH SUBSCRIPTION", new SubscriptionRefreshTask(this.activity, this.portal, this.username, this.password, this.rememberLogin)));
            card.addView(this.activity.createButton("BACK TO LOGIN", new MainActionTask(9, this.activity)));
            // fillViewport lets a short card still fill the screen, while a long card scrolls on
            // small displays.
            final ScrollView scrollView = new ScrollView(this.activity);
            scrollView.setFillViewport(true);
            scrollView.addView(card);
            root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            this.activity.setContentView(root);
            return;
        }
        else {
            // Offline always keeps the no-internet text, whatever the flags say. Online,
            // serverUnavailable is checked before accountInvalid, so with both true the text is
            // the server-unavailable one, yet the login screen is still shown below because
            // accountInvalid alone decides that branch.
            final boolean online = this.activity.hasInternetConnection();
            final boolean accountInvalid = this.accountInvalid;
            String message = "No Internet Connection. Check Wi-Fi or Ethernet.";
            if (online) {
                if (this.serverUnavailable) {
                    message = "ZENTRA server temporarily unavailable. Please retry.";
                }
                else if (accountInvalid) {
                    message = "Unable to verify your account. Check your details or contact support.";
                }
                else {
                    message = "Unable to connect to ZENTRA. Please try again.";
                }
            }
            // accountInvalid is checked before restoring, so an invalid account returns to the
            // login screen even during a restore.
            if (this.accountInvalid) {
                this.activity.showLoginScreen(message);
                return;
            }
            // The restore screen does not use message. It re-checks connectivity for its own
            // status text, so serverUnavailable and accountInvalid never change what it says.
            if (this.restoring) {
                this.activity.screen = "restore_error";
                final LinearLayout vertical = MainActivity.newVerticalLayout(this.activity);
                vertical.setGravity(Gravity.CENTER);
                vertical.addView(this.activity.createLogo(120));
                vertical.addView(this.activity.createLabel("Could not reconnect to ZENTRA", 23.0f, true));
                final TextView savedLoginText = MainActivity.createLabel(this.activity, "Your saved login is still on this device.", 14.0f, 4);
                savedLoginText.setTextColor(mutedText);
                vertical.addView(savedLoginText);
                final TextView statusText = MainActivity.createLabel(this.activity, this.activity.hasInternetConnection() ? "ZENTRA service unavailable. Please try again." : "No Internet Connection. Check Wi-Fi or Ethernet.", 13.0f, 4);
                statusText.setTextColor(mutedText);
                vertical.addView(statusText);
                vertical.addView(this.activity.createButton("RETRY CONNECTION", new MainActionTask(7, this.activity)));
                vertical.addView(this.activity.createButton("SIGN IN MANUALLY", new MainActionTask(8, this.activity)));
                this.activity.setContentView(vertical);
                return;
            }
            // The remaining case is a manual sign-in failure, which stays on the current screen
            // and only updates the status text.
            if (this.statusView != null) {
                this.statusView.setText(message);
            }
            return;
        }
    }
}
