/*
 * Creates EncryptedFileDataSource instances for ExoPlayer, handing each the same Cipher, key, IV
 * and listener given here. Every source it makes shares that one Cipher object and re-initializes
 * it on open.
 */
package weltavik.ir.hadi.cipherUtils;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptedFileDataSourceFactory implements DataSource.Factory {
    private TransferListener listener;
    private Cipher cipher;
    private SecretKeySpec keySpec;
    private IvParameterSpec ivSpec;

    /**
     * listener may be null; the sources then register no transfer listener.
     */
    public EncryptedFileDataSourceFactory(Cipher cipher, SecretKeySpec keySpec, IvParameterSpec ivSpec, TransferListener listener) {
        this.cipher = cipher;
        this.keySpec = keySpec;
        this.ivSpec = ivSpec;
        this.listener = listener;
    }

    @Override
    public DataSource createDataSource() {
        return new EncryptedFileDataSource(cipher, keySpec, ivSpec, listener);
    }
}
