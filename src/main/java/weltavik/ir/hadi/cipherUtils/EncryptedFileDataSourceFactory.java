package weltavik.ir.hadi.cipherUtils;

import com.google.android.exoplayer2.j.g;
import com.google.android.exoplayer2.j.s;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptedFileDataSourceFactory implements g.a_2 {
    private s<? super g> listener;
    private Cipher cipher;
    private SecretKeySpec keySpec;
    private IvParameterSpec ivSpec;

    public EncryptedFileDataSourceFactory(Cipher cipher, SecretKeySpec keySpec, IvParameterSpec ivSpec, s<? super g> listener) {
        this.cipher = cipher;
        this.keySpec = keySpec;
        this.ivSpec = ivSpec;
        this.listener = listener;
    }

    @Override
    public g a() {
        return new EncryptedFileDataSource(cipher, keySpec, ivSpec, listener);
    }
}
