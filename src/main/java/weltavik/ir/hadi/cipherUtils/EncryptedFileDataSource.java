/*
 * Exposes a local encrypted file to ExoPlayer as plain bytes by reading it through a
 * CipherInputStream, with random access done by recomputing the CTR counter. open wraps a
 * FileInputStream, seeks to the requested position and works out how many bytes remain. read hands
 * out decrypted bytes and counts that budget down. close releases the stream and reports the end
 * of the transfer. The Cipher passed in is shared with the wrapper and re-initialized on every
 * open.
 */
package weltavik.ir.hadi.cipherUtils;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptedFileDataSource extends BaseDataSource {

    public static final class EncryptedFileException extends IOException {

        public EncryptedFileException(IOException cause) {
            super(cause);
        }
    }

    private final TransferListener listener;
    private Cipher cipher;
    private SecretKeySpec keySpec;
    private IvParameterSpec ivSpec;
    private CipherInputStreamWrapper cipherStream;
    private boolean opened;
    private Uri uri;
    /**
     * Holds the bytes still to serve, or -1 when the length is unknown; read stops at 0.
     */
    private long bytesRemaining;

    public EncryptedFileDataSource(Cipher cipher, SecretKeySpec keySpec, IvParameterSpec ivSpec, TransferListener listener) {
        super(false);
        this.cipher = cipher;
        this.keySpec = keySpec;
        this.ivSpec = ivSpec;
        this.listener = listener;
        if (listener != null) {
            addTransferListener(listener);
        }
    }

    @Override
    public long open(DataSpec dataSpec) throws EncryptedFileException {
        // A second open before close returns the current count without reopening or signalling a
        // new transfer.
        if (opened) {
            return bytesRemaining;
        }

        transferInitializing(dataSpec);
        this.uri = dataSpec.uri;
        try {
            // Only the URI's path is used, so the data must be a file on local storage.
            File file = new File(uri.getPath());
            FileInputStream fileStream = new FileInputStream(file);
            cipherStream = new CipherInputStreamWrapper(fileStream, cipher, keySpec, ivSpec);
            // The position is a plaintext offset; this maps directly onto the file because CTR
            // keeps lengths equal. The skipped count returned here is not checked.
            cipherStream.seekToPosition(dataSpec.position);
            if (dataSpec.length != -1L) {
                bytesRemaining = dataSpec.length;
            } else {
                // available comes from the raw file stream after the skip, so it gives the bytes
                // left in the file. Integer.MAX_VALUE is treated as a size that does not fit, and
                // the length is then reported as unknown.
                bytesRemaining = cipherStream.available();
                if (bytesRemaining == Integer.MAX_VALUE) {
                    bytesRemaining = -1L;
                }
            }
        } catch (IOException e) {
            throw new EncryptedFileException(e);
        }

        opened = true;
        transferStarted(dataSpec);

        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws EncryptedFileException {
        // A zero-length request returns 0 even at the end; only a non-zero request on an exhausted
        // known length returns -1.
        if (readLength == 0) {
            return 0;
        } else if (bytesRemaining == 0) {
            return -1;
        }

        int bytesRead;
        if (bytesRemaining != -1L) {
            // Clamps the request to the remaining budget: with 100 bytes left and 4096 asked, at
            // most 100 are read.
            readLength = (int) Math.min(bytesRemaining, readLength);
        }

        try {
            bytesRead = cipherStream.read(buffer, offset, readLength);
        } catch (IOException e) {
            throw new EncryptedFileException(e);
        }

        // An early end while a known count remains means the file is shorter than the DataSpec
        // claimed, so it becomes an EOFException. With an unknown length, -1 is the normal end.
        if (bytesRead == -1) {
            if (bytesRemaining != -1L) {
                throw new EncryptedFileException(new EOFException());
            }
            return -1;
        }


        if (bytesRemaining != -1L) {
            bytesRemaining -= bytesRead;
        }
        bytesTransferred(bytesRead);
        return bytesRead;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws EncryptedFileException {
        // The finally block clears the stream and calls transferEnded only after a successful
        // open, even when closing throws, so the end is reported once.
        uri = null;
        try {
            if (cipherStream != null) {
                cipherStream.close();
            }
        } catch (IOException e) {
            throw new EncryptedFileException(e);
        } finally {
            cipherStream = null;
            if (opened) {
                opened = false;
                transferEnded();
            }
        }
    }

    /**
     * Keeps the raw stream, cipher, key and IV so seekToPosition can skip raw bytes and re-key the
     * shared cipher at any offset.
     */
    public static final class CipherInputStreamWrapper extends CipherInputStream {
        private Cipher cipher;
        private InputStream source;
        private SecretKeySpec keySpec;
        private IvParameterSpec ivSpec;

        public CipherInputStreamWrapper(InputStream in, Cipher cipher, SecretKeySpec keySpec, IvParameterSpec ivSpec) {
            super(in, cipher);
            this.source = in;
            this.cipher = cipher;
            this.keySpec = keySpec;
            this.ivSpec = ivSpec;
        }

        @Override
        public int available() throws IOException {
            // CipherInputStream's own available counts only its decrypted buffer, so this reports
            // the raw stream's count instead.
            return source.available();
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return super.read(b, off, len);
        }

        // Skips the source stream and moves the CTR counter to the matching block and offset.
        public long seekToPosition(long seek) throws IOException {
            // skip may move fewer bytes than asked; ret reports the actual number, but the counter
            // below is still set for the full seek.
            long ret = source.skip(seek);
            try {
                // Example: a seek of 40 gives skip 8, newSeek 32 and a counter step of 2 blocks.
                // The IV plus 2 is used, then 8 keystream bytes are consumed, so the next
                // decrypted byte is plaintext offset 40.
                int skip = (int) (seek % 16L);
                long newSeek = seek - skip;
                long iv = newSeek / 16L;
                byte[] ivBytes = new byte[16];
                // The IV is read as an unsigned 128-bit number. toByteArray may yield fewer than
                // 16 bytes (leading zeros) or 17 (a sign byte), which the branches pad on the left
                // or trim to the low 16. The counter therefore wraps modulo 2^128.
                BigInteger bigIV = new BigInteger(1, ivSpec.getIV()).add(BigInteger.valueOf(iv));
                byte[] bytes = bigIV.toByteArray();
                if (bytes.length < 16) {
                    System.arraycopy(bytes, 0, ivBytes, 16 - bytes.length, bytes.length);
                } else {
                    System.arraycopy(bytes, bytes.length - 16, ivBytes, 0, 16);
                }
                IvParameterSpec newSpec = new IvParameterSpec(ivBytes);
                // In CTR, encryption and decryption are the same keystream XOR, so ENCRYPT_MODE
                // still decrypts the file correctly.
                cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, keySpec, newSpec);
                byte[] tmpBytes = new byte[skip];
                // The output is discarded; the call only advances the keystream by skip bytes
                // within the block.
                cipher.update(tmpBytes, 0, skip, tmpBytes);
                Arrays.fill(tmpBytes, (byte) 0);
            } catch (Exception e) {
                // Any re-keying failure is reported as 0 bytes skipped; open does not look at this
                // value.
                ret = 0L;
            }
            return ret;
        }
    }

}
