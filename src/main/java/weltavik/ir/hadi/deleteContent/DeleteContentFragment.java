/*
 * Lists categories and lets the user delete the stored videos of one category tree or of the whole
 * videos folder. onViewCreated builds the repository, adapter and click handlers, then loads
 * categories in the background and shows them on the main thread; an empty list or a load error
 * closes the activity. A tapped row arrives in onCategoryClick, which asks for confirmation before
 * calling deleteContent, and both subscriptions go into the CompositeDisposable made in
 * onViewCreated.
 */
package weltavik.ir.hadi.deleteContent;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.utils.AppUtils;
import weltavik.ir.hadi.utils.MessageUtils;
import weltavik.ir.hadi.views.DialogHelper;
import weltavik.ir.hadi.views.TimedDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class DeleteContentFragment extends Fragment implements DeleteContentAdapter.OnCategoryClickListener {
    RecyclerView recyclerView;
    CompositeDisposable disposables;
    DeleteContentAdapter adapter;
    LayoutAnimationController layoutAnimation;
    private Button deleteAllButton;
    List<Integer> categoryIds = new ArrayList<>();
    private DeleteContentDataSource repository;

    /**
     * Arguments are an empty Bundle; the fragment reads nothing from them.
     */
    public static DeleteContentFragment newInstance() {

        Bundle args = new Bundle();

        DeleteContentFragment fragment = new DeleteContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCategoryClick(int categoryId) {
        TimedDialog confirmDialog = new TimedDialog(getContext());
        // The first handler only closes the dialog; the second starts the deletion.
        DialogHelper.showConfirmDialog(getContext(), confirmDialog, v -> confirmDialog.dismiss(),
                v->{
                    // The list starts with the tapped id and the repository appends its
                    // descendants to it, so the deletion covers the tapped category too; the cast
                    // holds because an ArrayList is built here.
                    List<Integer> catIds = new ArrayList<>();
                    catIds.add(categoryId);
                    repository.deleteContent(categoryId,(ArrayList<Integer>) catIds).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(Object deletedCount) {
                            Integer integer = (Integer) deletedCount;
                            new StringBuilder("onNext: number of deleted products ").append(integer);
                            MessageUtils.showToast(getContext(),getString(R.string.operation_succesful));
                            getActivity().finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // An error says so and leaves the screen open.
                            MessageUtils.showToast(getContext(),getString(R.string.operation_failed));
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

                    // The dialog closes right after subscribing; the work goes on in the
                    // background and its result arrives later through the observer.
                    confirmDialog.dismiss();
                },
                getContext().getString(R.string.are_u_sure),
                getString(R.string.all_items_of_categor_will_be_deleted),
                getString(R.string.return_back),
                getString(R.string.delete)

        );
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_f, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_delete_recycler);
        deleteAllButton = (Button) view.findViewById(R.id.fragment_delete_delete_all);
        // Built here with the fragment's context, so the repository, disposables and adapter exist
        // before any click or load uses them.
        repository = new DeleteContentRepository(this.getContext());
        disposables = new CompositeDisposable();
        adapter = new DeleteContentAdapter(this);
        deleteAllButton.setOnClickListener(v->{
            // Removes every entry listed in the videos folder under the app data directory; if the
            // folder is missing or not a directory, nothing happens and no message appears.
            File dataDir = new File(AppUtils.getDataDirectory(this.getContext()) + File.separator + "videos");
            if (dataDir.isDirectory()) {
                int childCount = dataDir.list().length;
                int counter = 0;
                String[] files = dataDir.list();

                for (String child : files) {
                    try {
                        File file = new File(AppUtils.getDataDirectory(this.getContext()) + File.separator + "videos" + File.separator + child);
                        file.delete();
                        counter++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The counter rises unless delete throws, and a false return from delete still
                    // counts, so with three entries the third pass makes counter 3, which meets
                    // childCount 3 and shows success before finishing. An empty folder never
                    // enters the loop, so the screen stays open.
                    if (counter >= childCount) {
                        MessageUtils.showToast(getContext(),getString(R.string.operation_succesful));
                        getActivity().finish();
                    }
                }
            }
        }
        );
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Categories load on the io scheduler and reach onNext on the main thread, where the
        // adapter and views can be touched.
        repository.loadCategories().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(Object categories) {
                CategoryList categoryList = (CategoryList) categories;
                boolean noCategoryExists = categoryList.categories.size() == 0;
                // Nothing to delete closes the screen; the size check below keeps the adapter from
                // being filled in that case.
                if (noCategoryExists) getActivity().finish();

                if (categoryList.categories.size() > 0) {
                    adapter.items = categoryList.categories;
                    layoutAnimation = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_animation_subscribe);
                    recyclerView.setLayoutAnimation(layoutAnimation);
                    // Posting defers the animation start and the refresh to a later main-loop
                    // pass, after the new items and layout animation are in place.
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scheduleLayoutAnimation();
                            adapter.notifyDataSetChanged();
                        }
                    });
                }

            }

            @Override
            public void onError(Throwable e) {
                // Any load error closes the screen without a message.
                getActivity().finish();

            }

            @Override
            public void onComplete() {

            }
        });
    }
}
