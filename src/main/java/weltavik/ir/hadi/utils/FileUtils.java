/*
 * Saves a downloaded HTTP response body as a file in the app's videos directory, acting as an
 * Observable source. The task copies the body stream in chunks into a fresh file and emits that
 * File once on success. On any exception it deletes the partial file and emits an error instead.
 * It never calls onComplete, so a subscriber sees either one item or one error.
 */
package weltavik.ir.hadi.utils;

import android.content.Context;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Headers;
import okhttp3.ResponseBody;
import retrofit2.Response;

public final class FileUtils {

/**
 * Writes the response body to videos/fileName under the data directory and emits that File.
 */
public static final class SaveFileTask implements ObservableOnSubscribe<File> {
    /**
     * The body stream is consumed when subscribe runs, so one instance can save its body only
     * once.
     */
    final Response<ResponseBody> response;
    final Context context;
    final String fileName;

    public SaveFileTask(Response<ResponseBody> response, Context context, String fileName) {
        this.response=response;
        this.context=context;
        this.fileName=fileName;
    }

    @Override
    public void subscribe(ObservableEmitter<File> emitter){

        String key             =  "Content-Length"   ;

        Headers       headers   =                         this.response.raw().headers();

        // A missing Content-Length header gives null here, which parseIntSafe reads as -1.
        String cl		      =	headers.get(key)        ;

        int file_size	      =	VideoUtils.parseIntSafe(cl)        ;

        File dir 			  =	new File(AppUtils.getDataDirectory(context)+"/videos")           ;

        // mkdir creates only the last path part, and its result is not checked.
        dir.mkdir()	        ;

        File temp_dir			= new File(AppUtils.getDataDirectory(context)+"/VideosTemp")           ;

        temp_dir.mkdir()	        ;

        // The target is the videos directory plus fileName; for example, fileName a.mp4 gives the
        // data directory followed by /videos/a.mp4.
        File fl				  =  new File(AppUtils.getDataDirectory(context)+"/videos/"+this.fileName);

        new StringBuilder("subscribe: ").append(headers.toString());

        // Deletes an earlier file of the same name, so the copy starts from an empty file.
        if(fl.exists()){

            fl.delete();

        }

        new StringBuilder("subscribe: file description : ").append(this.response.raw().code())	         ;

        // Copies in 24576-byte chunks.
        byte[] data 	= new byte[24576];

        BufferedOutputStream  output           = null ;

        BufferedInputStream     input               = null       ;

        try {
            // A null body makes this line throw NullPointerException, which the second catch turns
            // into a deleted file and an error.
            input = new BufferedInputStream(this.response.body().byteStream());

            // FileOutputStream creates or truncates the file. If the videos directory does not
            // exist, it throws FileNotFoundException, an IOException handled by the first catch.
            output  		= new BufferedOutputStream(new FileOutputStream(fl));

            int count      = -1;

            // A read may fill less than the buffer, so only the first count bytes are written.
            while ((count = input.read(data)) != -1) {

                output.write(data, 0, count);

            }

            // Flushing inside the try means a failure while writing the last buffered bytes still
            // goes through a catch and deletes the file.
            output.flush()   	;


        } catch (IOException e) {
            e.printStackTrace();
            fl.delete();
            // The return skips onNext, and the finally block still closes both streams before the
            // method exits.
            emitter.onError(e);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            fl.delete();
            emitter.onError(e);
            return;
        }finally{
            // Both streams are closed on every path; errors while closing are only printed.
            try {
                if(output != null) {
                    output.flush();
                    output.close();
                }
                if(input != null)
                    input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only when the whole body was copied; a failed copy is deleted and reported as
        // an error instead.
        emitter.onNext(fl);
    }
}
}
