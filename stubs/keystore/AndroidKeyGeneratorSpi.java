// Stand-in for the device's Android keystore: the "AES" KeyGenerator of the "AndroidKeyStore" provider.
// Initialised with an android.security.keystore.KeyGenParameterSpec, it makes a random AES key of the
// spec's size (128 bits when unset, as on a device) and keeps it under the spec's alias. The spec is read
// by reflection, so the provider works whichever class loader (host or Robolectric sandbox) installed it.
package keystore;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyGeneratorSpi extends KeyGeneratorSpi {
    private String alias;
    private int keySize;
    private SecureRandom random;

    @Override
    protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
        try {
            this.alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
            this.keySize = (Integer) params.getClass().getMethod("getKeySize").invoke(params);
        } catch (ReflectiveOperationException e) {
            throw new InvalidAlgorithmParameterException("Cannot initialize without a KeyGenParameterSpec parameter", e);
        }
        this.random = random != null ? random : new SecureRandom();
    }

    @Override
    protected void engineInit(SecureRandom random) {
        throw new UnsupportedOperationException("Cannot initialize without a KeyGenParameterSpec parameter");
    }

    @Override
    protected void engineInit(int keySize, SecureRandom random) {
        throw new UnsupportedOperationException("Cannot initialize without a KeyGenParameterSpec parameter");
    }

    @Override
    protected SecretKey engineGenerateKey() {
        if (alias == null) {
            throw new IllegalStateException("Not initialized");
        }
        byte[] bytes = new byte[(keySize < 0 ? 128 : keySize) / 8];
        random.nextBytes(bytes);
        SecretKey key = new SecretKeySpec(bytes, "AES");
        AndroidKeyStoreSpi.store(alias, key);
        return key;
    }
}
