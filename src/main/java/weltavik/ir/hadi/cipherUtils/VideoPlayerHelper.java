package weltavik.ir.hadi.cipherUtils;

import weltavik.ir.hadi.utils.AppUtils;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.e_2;
import com.google.android.exoplayer2.f_2;
import com.google.android.exoplayer2.i_2;
import com.google.android.exoplayer2.j.k;
import com.google.android.exoplayer2.u;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.z;

import java.io.File;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class VideoPlayerHelper {
    static z player;
    public static final z playVideo(SimpleExoPlayerView view, Context context, String movieName, long position) {
        if (movieName.contains("rpsm"))
            movieName = movieName.replace("rpsm", weltavik.ir.hadi.utils.MediaConstants.extension);

        k bandwidthMeter = new k();


        com.google.android.exoplayer2.i.a_2.a_3 videoTrackSelectionFactory = new com.google.android.exoplayer2.i.a_2.a_3(bandwidthMeter);
        com.google.android.exoplayer2.i.c_2 trackSelector = new com.google.android.exoplayer2.i.c_2(videoTrackSelectionFactory);

        e_2 defaultLoadControl = new e_2();

        player = i_2.a(new f_2(context), trackSelector, defaultLoadControl);

        view.setPlayer(player);

        EncryptedFileDataSourceFactory fileDataSourceFactory =
                new EncryptedFileDataSourceFactory(CipherKeyUtils.createCipher(), new SecretKeySpec(CipherKeyUtils.getSecretKeyBytes(), "AES"),
                        new IvParameterSpec(CipherKeyUtils.getIvBytes()), bandwidthMeter);


        com.google.android.exoplayer2.d.c_2 extractorsFactory = new com.google.android.exoplayer2.d.c_2();


        File file = new File(AppUtils.getDataDirectory(context) + File.separator + "videos" + File.separator + movieName);

        new StringBuilder("playVideo: file name = ").append(file.getPath());

        player.a(new u.a_2() {
            @Override
            public final void a(boolean b, int i) {
                super.a(b, i);
                if (i == 4) {
                    try {
                        player.a(false);
                        player.a(1L);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        try {
            Uri fileUri = Uri.fromFile(file);
            com.google.android.exoplayer2.g.d mediaSource = new com.google.android.exoplayer2.g.d(fileUri, fileDataSourceFactory, extractorsFactory);
            view.setResizeMode(0);
            player.a(mediaSource);
            player.a(true);
            player.a(position);
            view.setControllerShowTimeoutMs(20000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return player;
    }

}
