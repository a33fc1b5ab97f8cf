/*
 * Shows the user's inbox messages in a list and reacts to taps on them. Once the view exists, it
 * watches internet access. When connected, it loads messages through InboxRepository, looks up
 * cached products by each message's courseId, and hands both lists to the adapter. An empty or
 * failed load shows the empty-inbox state, and having no connection shows a retry panel. A tap
 * branches on the message type: it records seen or flag state in storage, then opens a product
 * screen, a listing screen, a dialog or an ad screen. Every subscription goes into one
 * CompositeDisposable, which is created in onViewCreated and disposed in onDestroy.
 */
package weltavik.ir.hadi.inbox;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.inbox.model.InboxMessage;
import weltavik.ir.hadi.inbox.ad.InboxAdActivity;
import weltavik.ir.hadi.productListening.ListningActivity;
import weltavik.ir.hadi.productShow.ProductShowActivity;
import weltavik.ir.hadi.productShow.ViewAnimations;
import weltavik.ir.hadi.utils.NetworkChecker;
import weltavik.ir.hadi.views.DialogHelper;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import java.util.ArrayList;
import java.util.List;

public final class InboxFragment extends Fragment implements InboxAdapter.InboxItemListener {

    private View titleView;
    RecyclerView recyclerView;
    InboxAdapter adapter;
    View noMessageTextView;
    View emptyImageView;
    View progressBar;
    /**
     * Supplies the message and product streams and the messageStore used by the tap handlers; a
     * new one is built in each onViewCreated.
     */
    InboxRepository presenter;
    ConstraintLayout noNetworkLayout;
    /**
     * Holds the disposable of every Rx subscription this fragment starts, including those started
     * from taps, so all of them end together in onDestroy.
     */
    CompositeDisposable disposables;

    /**
     * Arguments are an empty Bundle; nothing is read from them.
     */
    public static InboxFragment newInstance() {
        InboxFragment inboxFragment = new InboxFragment();
        inboxFragment.setArguments(new Bundle());
        return inboxFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it, because the fragment manager adds it to the
        // container itself.
        return inflater.inflate(R.layout.fragment_inbox, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops results from pending loads and store writes from reaching views of a
        // fragment that is gone.
        disposables.dispose();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before any subscription below is added to it.
        disposables = new CompositeDisposable();
        // Create a new Presenter
        presenter = new InboxRepository(getContext());

        adapter = new InboxAdapter(getContext(), this);

        recyclerView = (RecyclerView) view.findViewById(R.id.inbox_recycler);
        titleView = view.findViewById(R.id.inbox_title);
        emptyImageView = view.findViewById(R.id.inbox_emty_image);
        noMessageTextView = view.findViewById(R.id.inbox_no_message_text);
        progressBar = view.findViewById(R.id.inbox_progressbar);
        noNetworkLayout = (ConstraintLayout) view.findViewById(R.id.fragment_inbox_no_network);

        // The retry panel relaunches InboxActivity with FLAG_ACTIVITY_CLEAR_TOP. The screen is
        // then rebuilt and the connection check and load start over.
        noNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), InboxActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // The spinner shows while connectivity is checked; each path below fades it out again.
        ViewAnimations.fadeInWithDuration(progressBar, 30);
        // The connectivity check runs on the io scheduler and its result arrives on the main
        // thread. Each emitted value is handled on its own, so every true value starts a full
        // load.
        disposables.add(NetworkChecker.observeInternetAccess()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object isConnected) {
                        // The raw Consumer receives an Object, so the Boolean cast relies on
                        // NetworkChecker emitting Boolean values.
                        if ((Boolean) isConnected) {
                            // The doOnNext listener sits before subscribeOn, so it sees each
                            // message list on the io thread before the list reaches the
                            // main-thread observer below.
                            presenter.loadInboxMessageAndQuizes()
                                    .doOnNext(presenter.createMessageOpenedListner())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer() {
                                        @Override
                                        public void onSubscribe(Disposable disposable) {
                                            // Registering the inner subscription lets onDestroy
                                            // cancel a load that is still running.
                                            disposables.add(disposable);
                                        }

                                        @Override
                                        public void onNext(Object messages) {
                                            final List<InboxMessage> messageList = (List<InboxMessage>) messages;
                                            // An empty result shows the empty-inbox state and
                                            // hides the list, spinner and retry panel; nothing
                                            // more is loaded.
                                            if ((messageList == null || messageList.size() == 0)) {
                                                ViewAnimations.fadeOutWithOption(progressBar, true, 100);
                                                ViewAnimations.fadeOutWithOption(recyclerView, true, 100);
                                                ViewAnimations.fadeOutWithOption(noNetworkLayout, true, 100);
                                                ViewAnimations.fadeInWithDuration(noMessageTextView, 200);
                                                ViewAnimations.fadeInWithDuration(emptyImageView, 200);
                                                return;
                                            }
                                            // Builds one courseId per message in list order,
                                            // keeping duplicates. For example, messages for
                                            // courses 5, 5 and 9 give [5, 5, 9].
                                            List<Integer> productIds = new ArrayList<>();
                                            for (InboxMessage message : messageList) {
                                                new StringBuilder("createProductIdList: product id ").append(message.courseId);
                                                productIds.add(message.courseId);
                                            }
                                            // The cached-product lookup is flat-mapped through the
                                            // repository's retriever. The list it emits becomes
                                            // the adapter's labels, beside the message list
                                            // captured above.
                                            presenter.getCachedProducts(productIds)
                                                    .flatMap(presenter.createProductRetrieverListener())
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new Observer() {
                                                        @Override
                                                        public void onSubscribe(Disposable disposable) {
                                                            disposables.add(disposable);
                                                        }

                                                        @Override
                                                        public void onNext(Object products) {
                                                            // Raw List: the element type is whatever the
                                                            // retriever emits.
                                                            List labels = (List) products;
                                                            new StringBuilder("geetProduct onNext: called with product count ").append(labels.size());
                                                            new StringBuilder("onNext: messages  size ").append(labels.size());
                                                            ViewAnimations.fadeInWithDuration(recyclerView, 120);
                                                            // Labels and items are replaced together, and the
                                                            // layout animation is scheduled before
                                                            // notifyDataSetChanged, so the new rows animate in
                                                            // as they bind.
                                                            adapter.labels = labels;
                                                            adapter.items = messageList;
                                                            LayoutAnimationController controller =
                                                                    AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_animation_cart);
                                                            recyclerView.setLayoutAnimation(controller);
                                                            recyclerView.scheduleLayoutAnimation();
                                                            recyclerView.getAdapter().notifyDataSetChanged();
                                                        }

                                                        @Override
                                                        public void onError(Throwable throwable) {
                                                            // On failure only the spinner goes away; the list
                                                            // keeps whatever it showed before, which on the
                                                            // first load is nothing.
                                                            ViewAnimations.fadeOutWithOption(progressBar, true, 120);
                                                        }

                                                        @Override
                                                        public void onComplete() {
                                                            // The spinner is hidden only when the product stream
                                                            // ends, not in onNext, so it stays visible over the
                                                            // filled list until completion.
                                                            ViewAnimations.fadeOutWithOption(progressBar, true, 120);
                                                        }
                                                    });
                                        }

                                        @Override
                                        public void onError(Throwable throwable) {
                                            // A failed message load shows the same empty-inbox
                                            // state as an empty result, so the user sees no error
                                            // text.
                                            ViewAnimations.fadeOutWithOption(progressBar, true, 120);
                                            ViewAnimations.fadeOutWithOption(progressBar, true, 100);
                                            ViewAnimations.fadeOutWithOption(recyclerView, true, 100);
                                            ViewAnimations.fadeOutWithOption(noNetworkLayout, true, 100);
                                            ViewAnimations.fadeInWithDuration(noMessageTextView, 200);
                                            ViewAnimations.fadeInWithDuration(emptyImageView, 200);
                                        }

                                        // Nothing to do: onNext has already either filled the list
                                        // or shown the empty state.
                                        @Override
                                        public void onComplete() {
                                        }
                                    });
                        } else {
                            // Offline: the list and the empty state are hidden and only the
                            // tappable retry panel is shown.
                            ViewAnimations.fadeOutWithOption(progressBar, true, 100);
                            ViewAnimations.fadeOutWithOption(recyclerView, true, 100);
                            ViewAnimations.fadeOutWithOption(emptyImageView, true, 100);
                            ViewAnimations.fadeOutWithOption(noMessageTextView, true, 100);
                            ViewAnimations.fadeInWithDuration(noNetworkLayout, 200);
                        }
                    }
                }));
    }

    /**
     * The type checks are separate ifs, but a message has one type, so at most one branch runs. A
     * type outside 1 to 4 does nothing.
     */
    @Override
    public void onItemClick(final InboxMessage message) {
        // Type 2: writes a quiz row keyed by message.priority with both seen flags set. With
        // CONFLICT_IGNORE, an insert that hits an existing id returns -1, and the update by that
        // id is tried instead. For example, if priority 7 already exists, the insert gives -1 and
        // the row "id = 7" is updated. Both writes run on the calling main thread. The Completable
        // only delivers the outcome.
        if (message.type == 2) { // show the course
            // mark the quiz as seen before opening the course
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getContext());
            ContentValues values = new ContentValues();
            values.put("id", message.priority);
            values.put("time_updated", message.timestamp);
            values.put("push_seen", 1);
            values.put("is_seen", 1);
            boolean saved = databaseHelper.getWritableDatabase()
                    .insertWithOnConflict("quiz", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1L
                    || databaseHelper.getWritableDatabase()
                    .updateWithOnConflict("quiz", values, "id = ".concat(String.valueOf(message.priority)), null,
                            SQLiteDatabase.CONFLICT_IGNORE) != -1L;
            (saved ? Completable.complete() : Completable.error(new Throwable("can't udpate quiz db "))).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            disposables.add(disposable);
                        }

                        @Override
                        public void onComplete() {
                            //close the activity
                            Intent intent = new Intent(getActivity(), ProductShowActivity.class);
                            // The product screen receives the courseId under
                            // "extra_called_from_call_center", and the host activity is closed.
                            intent.putExtra("extra_called_from_call_center", message.courseId);
                            startActivity(intent);
                            getActivity().finish();
                        }

                        // If the write fails, the tap has no visible effect and the inbox stays
                        // open.
                        @Override
                        public void onError(Throwable throwable) {

                        }
                    }
            );
        }
        // Type 1: sets the product flags for courseId to 1, 0, 1 through the message store. It
        // then navigates by message.status in both onComplete and onError, so navigation does not
        // depend on the write succeeding.
        if (message.type == 1) {
            presenter.messageStore.updateProductFlags(message.courseId, 1, 0, 1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            disposables.add(disposable);
                        }

                        @Override
                        public void onComplete() {
                            // Status 1 opens the product screen with the problem-solving extra.
                            // Status 2 opens the listing screen. Any other status does nothing,
                            // and the inbox stays open.
                            if (message.status == 1) {
                                Intent intent = new Intent(getActivity(), ProductShowActivity.class);
                                intent.putExtra("EXTRA_CALLED_FROM_CALL_CENTER_PROBLEM_SOLVING", message.courseId);
                                startActivity(intent);
                                getActivity().finish();
                            } else if (message.status == 2) {
                                Intent POST_CALL_intent = new Intent(getActivity(), ListningActivity.class);
                                POST_CALL_intent.putExtra("EXTRA_CALL_FROM_CALL_CENTER", message.courseId);
                                // The same courseId is passed as both the call extra and
                                // PARENT_ID.
                                POST_CALL_intent.putExtra("PARENT_ID", message.courseId);
                                startActivity(POST_CALL_intent);
                                getActivity().finish();
                            }
                        }

                        // Mirrors onComplete, so a failed flag update still opens the same screen.
                        @Override
                        public void onError(Throwable throwable) {
                            if (message.status == 1) {
                                Intent intent = new Intent(getActivity(), ProductShowActivity.class);
                                intent.putExtra("EXTRA_CALLED_FROM_CALL_CENTER_PROBLEM_SOLVING", message.courseId);
                                startActivity(intent);
                                getActivity().finish();
                            } else if (message.status == 2) {
                                Intent POST_CALL_intent = new Intent(getActivity(), ListningActivity.class);
                                POST_CALL_intent.putExtra("EXTRA_CALL_FROM_CALL_CENTER", message.courseId);
                                POST_CALL_intent.putExtra("PARENT_ID", message.courseId);
                                startActivity(POST_CALL_intent);
                                getActivity().finish();
                            }
                        }
                    }
            );
        }

        if (message.type == 3) {
            // Type 3 marks the stored message seen by priority, then shows its title as a dialog with
            // HTML markup stripped.
            presenter.messageStore.setPopupSeen(message.priority).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            disposables.add(disposable);
                        }

                        @Override
                        public void onComplete() {
                            // Any exception from converting the title or showing the dialog is
                            // swallowed, and the tap then shows nothing.
                            try {
                                DialogHelper.showDescriptionWithBuilder(Html.fromHtml(message.title).toString(), getContext());
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // The dialog is shown even when the write fails.
                            try {
                                DialogHelper.showDescriptionWithBuilder(Html.fromHtml(message.title).toString(), getContext());
                            } catch (Exception e) {

                            }
                        }
                    }
            );
        }
        // Type 4: nothing is written to storage. The title is passed with its HTML markup intact,
        // and the activity is not finished, so going back returns to the inbox.
        if (message.type == 4) {
            Intent intent = new Intent(getContext(), InboxAdActivity.class);
            intent.putExtra("EXTRA_CONTENT", message.title);
            startActivity(intent);
        }
    }

}
