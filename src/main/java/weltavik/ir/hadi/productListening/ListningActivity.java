/*
 * Shows a product's listening screen and lets the user delete that product's downloaded videos.
 * onCreate reads the product id and two caller flags from the intent, places a ListeningFragment
 * built from them into the main container unless one is already there, and keeps the screen on.
 * The delete menu item opens a confirm dialog; on confirmation the product's file list is loaded
 * off the main thread through ListeningViewModel, and matching files under the videos directory
 * are deleted on the main thread.
 */
package weltavik.ir.hadi.productListening;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.data.model.ProductFile;
import weltavik.ir.hadi.utils.AppUtils;
import weltavik.ir.hadi.utils.MessageUtils;
import weltavik.ir.hadi.views.DialogHelper;
import weltavik.ir.hadi.views.TimedDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Hosts the listening fragment of a product and lets the user delete its downloaded videos.
 */
public class ListningActivity extends AppCompatActivity {
    /**
     * Stays 0 when the intent has no PARENT_ID; the delete action then only closes the dialog.
     */
    int parentId;
    ListeningDataSource viewModel;
    private TextView toolbarTitle;
    private ListeningFragment fragment;
    private int calledFromSubscription;
    private int calledFromCallCenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listning);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Any exception while enabling the up button is ignored, leaving the toolbar without it.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {

        }
        toolbarTitle = (TextView) findViewById(R.id.activity_listening_toolbar_title);
        viewModel = new ListeningViewModel(this);
        setTitle("");
        if (getIntent() != null) {
            this.parentId = getIntent().getIntExtra("PARENT_ID", 0);
            this.calledFromSubscription = getIntent().getIntExtra("EXTRA_CALLED_FROM_SUBCRIPTION", 0);
            this.calledFromCallCenter = getIntent().getIntExtra("EXTRA_CALL_FROM_CALL_CENTER", 0);
        }

        // After a configuration change the fragment manager restores the earlier fragment, so a
        // new one is created only when the container is empty; a restored one keeps its own
        // arguments.
        ListeningFragment listeningFragment = (ListeningFragment) getSupportFragmentManager().findFragmentById(R.id.activity_listening_main_container);
        if (listeningFragment == null) {
            listeningFragment =
                    ListeningFragment.newInstance(parentId , calledFromSubscription,calledFromCallCenter);
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_listening_main_container,listeningFragment).commit();
        }
        this.fragment = listeningFragment;

        // Keeps the display from turning off while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.product_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_product_show_delete) {
            //custom dialog
            final TimedDialog dialog = new TimedDialog(this);

            DialogHelper.showConfirmDialog(this, dialog, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(parentId!=0){
                       // The lookup runs on the io scheduler and the list is delivered on the main
                       // thread; the dialog below is dismissed right away without waiting for it.
                       viewModel.getVideoList(parentId)
                       .subscribeOn(Schedulers.io())
                       .observeOn(AndroidSchedulers.mainThread())
                       .subscribe(new Consumer<List<ProductFile>>() {
                           @Override
                           public void accept(List<ProductFile> fileList) {
                               if(fileList==null){
                                   return;
                               }
                               try {
                                   int size = fileList.size();
                                   if(size==0){
                                       return;
                                   }
                                   // Files are resolved under data/videos by disk name, and names
                                   // that canonicalize outside that directory are skipped. After a
                                   // successful delete the toast shows and finish() is called, but
                                   // the loop keeps running, so later files are still deleted and
                                   // each success shows the toast again.
                                   for (ProductFile file : fileList) {
                                       File videoFile=new File(AppUtils.getDataDirectory(ListningActivity.this)+ File.separator+"videos"+ File.separator+file.getDiskName());
                                       if(!isInsideDirectory(new File(AppUtils.getDataDirectory(ListningActivity.this)+ File.separator+"videos"), videoFile)){
                                           continue;
                                       }
                                       new StringBuilder("accept: file ").append(videoFile.getAbsolutePath());
                                       new StringBuilder("accept: name of file ").append(file.getFileName());
                                       if(videoFile.exists()){
                                            if(videoFile.delete()){
                                                MessageUtils.showToast(ListningActivity.this,getString(R.string.deleted));
                                                finish();
                                            }
                                       }
                                   }
                               }catch (Exception e){

                               }
                           }
                       });

                   }
                    dialog.dismiss();
                }
            }, getString(R.string.delete_product), getString(R.string.delete_product_message), getString(R.string.no_str), getString(R.string.yes_str));
            return true;
        }


        // The up button behaves like back.
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Same canonical-path check as in ListeningViewModel: the path must start with the directory
     * plus a separator, and an IOException counts as outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String base = directory.getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public enum QuestionType {FILL_OUT_TEXT, MULTI_CHOICE_QUESTION, MATCH_BOX, MULTI_ANSWER, READING}
}
