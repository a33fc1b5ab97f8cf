/*
 * Installs a prebuilt SQLite database from the app's assets and opens it through one shared
 * SQLiteOpenHelper. The constructor works out the databases directory, then prepareDatabase copies
 * the asset there only when no database file exists yet, and finally the helper opens it. The
 * static dbPath is used by every static file check, so those checks only look at the right file
 * after a constructor has run.
 */
package weltavik.ir.hadi.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {
    
    /**
     * Set to true only by onUpgrade, when the opened file reports a lower version than the one
     * passed to the superclass.
     */
    public boolean upgraded = false;
    /**
     * Directory ending in a slash; every file operation below appends the database name to it, so
     * the constructor must set it first.
     */
    public static String dbPath;
    Context context;
    
    private SQLiteDatabase database;
    
    private static DatabaseHelper instance;
    
    
    private DatabaseHelper(Context context) {
        super(context, "hadiDatabase.db", null, 1);
        this.context = context;
        // Above API 17 the path comes from the application's data directory; older releases use
        // the fixed /data/data/<package> layout.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1)
            dbPath = context.getApplicationInfo().dataDir + "/databases/";
        else
            dbPath = "/data/data/" + context.getPackageName() + "/databases/";
        // The copy has to come before the first open, because opening creates the file and
        // databaseExists would then report true and skip the copy.
        prepareDatabase();
        getReadableDatabase();
    }
    
    public static DatabaseHelper getInstance(Context context) {
    
        // Only the first call builds the helper with its Context; later calls return that instance
        // and ignore their argument.
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                instance = new DatabaseHelper(context);
            }
        }
        return instance;
    }
    
    /**
     * Streams the asset to dbPath in chunks of up to 1024 bytes, overwriting any file there; with
     * full reads a 5000-byte asset is written as four 1024-byte chunks and one of 904.
     */
    private void copyFromAssets() throws IOException {
        InputStream assetsDB = context.getAssets().open("hadiDatabase.db");
        OutputStream dbOut = new FileOutputStream(dbPath + "hadiDatabase.db");
        
        byte[] buffer = new byte[1024];
        int total = 0;
        int length;
        while ((length = assetsDB.read(buffer)) > 0) {
            dbOut.write(buffer, 0, length);
            total += length;
        }
        
        assetsDB.close();
        dbOut.flush();
        dbOut.close();
        
        new StringBuilder("copyDB: finish ").append(dbPath).append("hadiDatabase.db");
        new StringBuilder("copyDB: size ").append(total / 1024);
    }
    
    /**
     * Returns true whenever the file existed before delete was called, false otherwise.
     */
    private static boolean deleteExistingDatabase() {
        File file = new File(dbPath + "hadiDatabase.db");
        if (file.exists()) {
            file.delete();
            return true;
        } else return false;
    }
    
    
    private static boolean databaseExists() {
        return new File(dbPath + "hadiDatabase.db").exists();
    }
    
    /**
     * Creates a empty database on the system and rewrites it with your own database.
     */
    public final void prepareDatabase() {
        //Add the database to You phone
        if (!databaseExists()) {
            // Opening and closing the helper makes it create the file and its databases directory,
            // so the FileOutputStream in copyFromAssets has a directory to write into; the empty
            // file is then deleted and replaced by the copy.
            this.getReadableDatabase();
            close();
            try {
                deleteExistingDatabase();
                copyFromAssets();
            } catch (IOException e) {
                // The IOException is printed and swallowed, so the constructor still goes on to
                // open whatever file is at the path, or a new empty one.
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public synchronized void close() {
        
        // Closes the database held in this field, if set, before the superclass closes the
        // connection it opened.
        if (database != null) database.close();
        
        super.close();
        
    }
    
    /**
     * Does nothing; the tables come from the copied asset file, not from SQL run here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion)
            upgraded = true;
        
    }
}
