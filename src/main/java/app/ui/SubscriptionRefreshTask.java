/*
 * Wraps one sign-in call as a no-argument function: invoke passes the stored portal, username,
 * password and remember choice to the activity's signIn and returns a marker, since the call
 * yields no result.
 */
package app.ui;

import app.common.Done;
import kotlin.jvm.functions.Function0;

import com.vtechhub.ott.MainActivity;

public final class SubscriptionRefreshTask implements Function0 {
   public final MainActivity activity;

   public final String username;

   public final String password;

   public final boolean rememberLogin;

   public final String portal;

   public SubscriptionRefreshTask(MainActivity activity, String portal, String username, String password, boolean rememberLogin) {
      this.activity = activity;
      this.portal = portal;
      this.username = username;
      this.password = password;
      this.rememberLogin = rememberLogin;
   }

   @Override
   public final Object invoke() {
      this.activity.signIn(this.portal, this.username, this.password, this.rememberLogin, true, null);
      // Callers check this marker by identity to tell a finished task that has no result.
      return Done.INSTANCE;
   }
}
