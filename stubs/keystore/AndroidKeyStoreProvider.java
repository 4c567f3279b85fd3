// Stand-in for the device's Android keystore: a JCA provider named "AndroidKeyStore" that offers the
// KeyStore of that name and AES keys made with a KeyGenParameterSpec, kept in memory for the process.
// The host's part installs it (install()); the app only uses the Android API.
package keystore;

import java.security.Provider;
import java.security.Security;

public final class AndroidKeyStoreProvider extends Provider {
    public static final String NAME = "AndroidKeyStore";

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "Stand-in for the device's Android keystore");
        put("KeyStore." + NAME, AndroidKeyStoreSpi.class.getName());
        put("KeyGenerator.AES", AndroidKeyGeneratorSpi.class.getName());
    }

    /** Adds the provider once (at the end of the list, so plain JCA requests keep their usual providers). */
    public static synchronized void install() {
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
    }
}
