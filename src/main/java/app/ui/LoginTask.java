/*
 * Signs in to a panel. It checks connectivity, calls the account API, and decides from user_info
 * whether the account may be used; if so, it fetches live streams and categories. Success posts
 * LoginSuccessTask to the UI thread. Every failure, including a rejected account, goes through the
 * single catch, which posts ConnectionResultTask with flags that tell the cause.
 */
package app.ui;

import android.widget.TextView;

import com.vtechhub.ott.MainActivity;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.loader.XtreamClient;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final class LoginTask implements Function0 {

    public final MainActivity activity;
    public final String username;
    public final String password;
    public final String portal;
    public final int requestId;
    public final boolean rememberMe;
    public final boolean restoring;
    public final TextView statusView;

    public LoginTask(MainActivity activity, String username, String password,
                           String portal, int requestId, boolean rememberMe, boolean restoring,
                           TextView statusView) {
        this.activity = activity;
        this.username = username;
        this.password = password;
        this.portal = portal;
        this.requestId = requestId;
        this.rememberMe = rememberMe;
        this.restoring = restoring;
        this.statusView = statusView;
    }

    @Override
    public final Object invoke() {
        MainActivity activity = this.activity;
        String username = this.username;
        String password = this.password;
        String portal = this.portal;
        int requestId = this.requestId;
        boolean rememberMe = this.rememberMe;
        // These refs keep their initial false values and default message except on the rejection
        // path. ConnectionResultTask reads them to tell a rejection apart from other failures.
        Ref.BooleanRef accountRejected = new Ref.BooleanRef();
        Ref.BooleanRef accountExpired = new Ref.BooleanRef();
        Ref.ObjectRef rejectMessage = new Ref.ObjectRef();
        rejectMessage.element = "Incorrect username or password. Please try again.";

        boolean isNetworkIssue = false;
        boolean accountUnavailable = false;
        try {
            if (activity.hasInternetConnection()) {
                XtreamClient panel = new XtreamClient(portal, username, password);
                String loginResponse = XtreamClient.executeApi$default(panel, null, 3);
                JSONObject account = new JSONObject(loginResponse).optJSONObject("user_info");
                MainActivity.logExpiryDiagnostics(account);
                // A missing user_info gives a null status, which is turned into "" below, so the
                // comparisons never see null.
                String accountStatus = account != null ? StringsKt.trim(account.optString("status", "")).toString() : null;
                if (accountStatus == null) {
                    accountStatus = "";
                }
                // A missing or non-numeric exp_date parses to null and never counts as expired by
                // date.
                Long parsedExpiry = account != null ? StringsKt.toLongOrNull(account.optString("exp_date", "")) : null;
                // Expired when the expiry time (epoch seconds) has passed or the status says so
                boolean isExpired = (parsedExpiry != null && parsedExpiry.longValue() > 0
                        && parsedExpiry.longValue() <= System.currentTimeMillis() / 1000)
                        || accountStatus.equalsIgnoreCase("Expired");
                boolean isDisabled = accountStatus.equalsIgnoreCase("Disabled") || accountStatus.equalsIgnoreCase("Banned");
                // auth must be exactly 1. A missing key reads as 0, which rejects the account.
                if (account == null || account.optInt("auth", 0) != 1) {
                    accountUnavailable = true;
                }
                // Worked example: exp_date "1000" with the clock at 2000 seconds gives isExpired
                // true. exp_date "0" is ignored because of the > 0 test.
                if (isExpired) {
                    accountUnavailable = true;
                }
                if (isDisabled) {
                    accountUnavailable = true;
                }
                if (accountUnavailable) {
                    accountRejected.element = true;
                    // accountExpired is true only when the account is expired and not also
                    // disabled or banned. The message below, however, uses the expired text
                    // whenever isExpired holds.
                    boolean accountIsExpired = isExpired && !isDisabled;
                    accountExpired.element = accountIsExpired;
                    rejectMessage.element = isExpired
                            ? "Your ExampleTV subscription has expired. Please renew or contact support."
                            : (isDisabled
                                    ? "This account is unavailable. Please contact ExampleTV support."
                                    : "Incorrect username or password. Please try again.");
                    // This exception is thrown into this method's own catch, which passes on the
                    // flags and message set above.
                    throw new IllegalStateException("Account rejected");
                }
                // The stream and category calls run only after the account has passed. A malformed
                // reply raises JSONException, which is reported as a panel error.
                String streamsJson = XtreamClient.executeApi$default(panel, "get_live_streams", 2);
                JSONArray streamArray = new JSONArray(streamsJson);
                String categoriesJson = XtreamClient.executeApi$default(panel, "get_live_categories", 2);
                JSONArray categoryArray = new JSONArray(categoriesJson);
                activity.runOnUiThread(new LoginSuccessTask(
                        requestId, activity, username, account, portal, password, rememberMe, panel, streamArray, categoryArray));
            } else {
                // A missing connection also goes through the catch. Because it is an
                // IllegalStateException with this message, it sets neither isNetworkIssue nor
                // isPanelError.
                throw new IllegalStateException("No Internet Connection");
            }
        } catch (Exception error) {
            // Only host lookup, connection, timeout and TLS failures count as network issues.
            isNetworkIssue = (error instanceof UnknownHostException) || (error instanceof ConnectException) || (error instanceof SocketTimeoutException) || (error instanceof SSLException);
            String errMsg = error.getMessage();
            // "Account rejected" matches neither test, so a rejection reaches ConnectionResultTask
            // with both flags false and accountRejected set to true.
            boolean isPanelError = (errMsg != null && StringsKt.startsWith(errMsg, "Panel HTTP ", false)) || Intrinsics.areEqual(error.getMessage(), "Empty panel response") || (error instanceof JSONException);
            boolean restoring = this.restoring;
            TextView statusView = this.statusView;
            activity.runOnUiThread(new ConnectionResultTask(requestId, activity, accountRejected, accountExpired, portal, username, password, rememberMe, rejectMessage, isNetworkIssue, isPanelError, restoring, statusView));
        }
        return Unit.INSTANCE;
    }
}
