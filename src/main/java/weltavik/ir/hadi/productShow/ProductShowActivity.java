/*
 * Shows one product in a fragment, taking the product from the launching intent and, when an id
 * extra is set, reloading it through the view model on an io thread. onCreate reads the extras,
 * starts the loads and builds the fragment, and each load that returns the requested id replaces
 * the held product and tries to place the fragment again. The fragment's saved position passes
 * through the instance state bundle. The options menu goes back, or deletes the product's
 * downloaded video file after confirmation. Every subscription is added to one CompositeDisposable
 * that onDestroy disposes.
 */
package weltavik.ir.hadi.productShow;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.data.model.ProductFile;
import weltavik.ir.hadi.mainCategoryShow.CategorySection;
import weltavik.ir.hadi.utils.AppUtils;
import weltavik.ir.hadi.utils.MessageUtils;
import weltavik.ir.hadi.views.DialogHelper;
import weltavik.ir.hadi.views.TimedDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProductShowActivity extends AppCompatActivity implements ProductCallback {

    /**
     * Product ids read from intent extras. 0 is the default when an extra is absent and means that
     * source was not used.
     */
    private int urlRouterProductId;
    private int callCenterProblemSolvingId;
    private int callCenterId;
    private int subscriptionId;

    ProductShowViewModel viewModel;
    CompositeDisposable disposables;
    private CategorySection product;
    ProductShowFragment fragment;


    /**
     * Which extra launched the screen; it picks the type handed to the fragment. When several id
     * extras are positive, the last one checked in onCreate, call center, wins.
     */
    int sourceType = SourceType.DEFAULT;
    /**
     * Product the delete menu action works on: first the parcelled product's id, then the id of
     * the last load started. While it is 0, delete does nothing.
     */
    int currentProductId = 0;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_show);
        setTitle("");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // init rx
        disposables  = new CompositeDisposable();

        // getSupportActionBar can return null, and the catch keeps a missing bar from stopping
        // onCreate.
        try {
            getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Created before the extras are read, because loadProduct uses it.
        viewModel = new ProductShowViewModel(this);

        Intent intent = getIntent();
        if (intent != null) {


            // Missing extras read as 0, so each later check needs a positive id before it loads.
            urlRouterProductId =  intent.getIntExtra("EXTRA_URL_ROUTER_PRODUCT_ID",0);

            product =  intent.getParcelableExtra("ProductShowActivity_EXTRA_PRODUCT");
            if (product != null)  currentProductId = product.id;

            // getInt from call frag
            callCenterId = intent.getIntExtra("extra_called_from_call_center",0);
            callCenterProblemSolvingId = intent.getIntExtra("EXTRA_CALLED_FROM_CALL_CENTER_PROBLEM_SOLVING",0);
            // from subscription
            subscriptionId = intent.getIntExtra("extra_called_from_subcription",0);

            // The loads start in this order, so sourceType and currentProductId end on the last
            // positive id. For example, subscription 7 and call center 9 leave CALL_CENTER and 9.
            // Each result is applied on the main thread after onCreate returns.
            if (urlRouterProductId > 0) {
                loadProduct(urlRouterProductId);
            }

            if (this.subscriptionId > 0) {
                sourceType = SourceType.SUBSCRIPTION;
                loadProduct(subscriptionId);
            }
            if (this.callCenterProblemSolvingId > 0) {
                sourceType = SourceType.CALL_CENTER_PROBLEM_SOLVING;
                loadProduct(callCenterProblemSolvingId);
            }
            if (this.callCenterId > 0) {
                sourceType = SourceType.CALL_CENTER;
                loadProduct(callCenterId);
            }
        }

        // Keeps the display awake while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Runs before any load returns, so a product passed in the intent is shown at once. With
        // no product and no fragment in the container it returns null.
        try {
            fragment = findOrCreateFragment();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A fragment already in the container is returned unchanged, so a later load only replaces the
     * product field and does not rebuild the page. A new fragment is made only when the container
     * is empty and a product is held.
     */
    private ProductShowFragment findOrCreateFragment() {

        ProductShowFragment f = (ProductShowFragment) getSupportFragmentManager().findFragmentById(R.id.product_show_layout_containet);
        if (f == null && product != null) {

            // A url router id forces type 0, whatever sourceType says.
            if (urlRouterProductId > 0) {


                f = ProductShowFragment.newInstance(product, 0);

            } else {

                // fragment type: 1 call center, 2 subscription, 3 call center problem solving, 0 otherwise
                int type = 0;
                // Maps sourceType to the fragment type, and DEFAULT keeps 0. For example,
                // SUBSCRIPTION gives type 2.
                if (sourceType == SourceType.SUBSCRIPTION) {
                    type = 2;
                } else if (sourceType == SourceType.CALL_CENTER) {
                    type = 1;
                } else if (sourceType == SourceType.CALL_CENTER_PROBLEM_SOLVING) {
                    type = 3;
                }
                if (type != 0) f = ProductShowFragment.newInstance(product, type);
                else f = ProductShowFragment.newInstance(product, 0);
            }

            // A failed commit is dropped; f is still returned and stored in fragment.
            try {
                getSupportFragmentManager().beginTransaction().replace(R.id.product_show_layout_containet, f).commit();
            } catch (Exception ignored) {


            }
        }
        return f;
    }

    private void loadProduct(int productId) {
        // Set before the result arrives, so delete targets this id even if the load fails.
        currentProductId = productId;
        // Kept in disposables, so that leaving the screen drops a load still running.
        disposables.add(viewModel.getProductInfo(productId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((p) -> {
                    // Compared with this call's own id, not with currentProductId, so a reply to
                    // any started load is applied when its id matches.
                    if (p != null && p.id == productId) {
                        product = p;
                        fragment = findOrCreateFragment();
                    }
                }, (error) -> {
                    // A failed load leaves the page as it was.
                    error.printStackTrace();
                }));
    }

    /**
     * Int codes for the launch source. DEFAULT means no id extra set it.
     */
    final static class SourceType {
        public static final int CALL_CENTER = 1;
        public static final int SUBSCRIPTION = 2;
        public static final int CALL_CENTER_PROBLEM_SOLVING = 3;
        public static final int DEFAULT = 4;

        private static final int[] VALUES = new int[]{CALL_CENTER, SUBSCRIPTION, CALL_CENTER_PROBLEM_SOLVING, DEFAULT};
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the position written in onSaveInstanceState, or 0 if the key is absent. It is
        // skipped when no fragment was found or created in onCreate.
        if (fragment != null) {
            fragment.savedPosition = savedInstanceState.getLong("savedinstance_current_position", 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels product loads and media file queries that are still running, so their callbacks
        // never reach a destroyed activity.
        disposables.dispose();
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onRestoreInstanceState.
        if (fragment != null) outState.putLong("savedinstance_current_position", fragment.savedPosition);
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

        // The toolbar up arrow acts like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.menu_product_show_delete) {


            // The first listener only closes the dialog. The second starts the delete query and
            // closes the dialog at once, without waiting for the result.
            final TimedDialog dialog = new TimedDialog(this);

            DialogHelper.showConfirmDialog(this,
                    dialog,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    },


                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With no product id nothing is queried, and the dialog just closes.
                            if (currentProductId != 0) {
                                List<Integer> ids = new ArrayList<>();
                                ids.add(Integer.valueOf(currentProductId));
                                viewModel.repository.loadMediaFiles(ids)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Observer<List<ProductFile>>() {
                                            @Override
                                            public void onSubscribe(Disposable d) {
                                                // Tracked so that onDestroy cancels a query that is
                                                // still running.
                                                disposables.add(d);
                                            }

                                            @Override
                                            public void onNext(List<ProductFile> files) {

                                                try {
                                                    // The lesson file is used, else the first file, at
                                                    // data dir/videos/disk name. An empty list throws here
                                                    // and the catch swallows it, so nothing is deleted.
                                                    ProductFile lesson = files.get(0);
                                                    // The loop keeps overwriting, so the last file whose
                                                    // name contains the marker wins.
                                                    for (ProductFile candidate : files) if (candidate.getFileName().contains("clesson")) lesson = candidate;
                                                    File file = new File(AppUtils.getDataDirectory(ProductShowActivity.this) + File.separator + "videos" + File.separator + lesson.getDiskName());
                                                    // A missing file or a failed delete shows nothing
                                                    // and leaves the screen open. The toast and finish
                                                    // follow only a successful delete.
                                                    if (file.exists()) {
                                                        if (file.delete()) {
                                                            MessageUtils.showToast(ProductShowActivity.this, getString(R.string.deleted));
                                                            ProductShowActivity.this.finish();
                                                        }
                                                    }
                                                } catch (Exception ignored) {
                                                }
                                            }

                                            // A query error is ignored: no message is shown, and
                                            // the dialog is already closed.
                                            @Override
                                            public void onError(Throwable th) {

                                            }

                                            @Override
                                            public void onComplete() {

                                            }
                                        });
                            }

                            dialog.dismiss();

                        }
                    }, getString(R.string.delete_product),getString(R.string.delete_product_message),getString(R.string.no_str),getString(R.string.yes_str));

            return true;
        }

        // Other items get the default handling.
        return super.onOptionsItemSelected(item);
    }
}
