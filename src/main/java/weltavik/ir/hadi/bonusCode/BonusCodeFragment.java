/*
 * Lets the user enter a bonus code and submits it through a BonusCodeRepository, animating a
 * circular progress button while the request runs. When the view is created, it finds its views,
 * builds the repository and a CompositeDisposable, and fades the container in. A click on the
 * button reads the code, starts the button animation, then subscribes to submitCode after a short
 * delay. Each subscription's Disposable goes into the shared CompositeDisposable. onDestroy
 * disposes it, so no callback touches the views after teardown. The numeric status in the
 * BonusResponse selects either the success path, which finishes the host activity, or a specific
 * error toast.
 */
package weltavik.ir.hadi.bonusCode;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.data.wallet.model.BonusResponse;
import weltavik.ir.hadi.productShow.ViewAnimations;
import weltavik.ir.hadi.utils.MessageUtils;
import weltavik.ir.hadi.views.circularButton.ButtonAnimators;
import weltavik.ir.hadi.views.circularButton.CircularProgressButton;
import weltavik.ir.hadi.views.circularButton.IconAnimator;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public final class BonusCodeFragment extends Fragment {

    CircularProgressButton sendCodeButton;
    EditText codeEditText;
    ConstraintLayout mainContainer;
    BonusCodeRepository bonusRepository;
    CompositeDisposable disposables;
    String code;

    /**
     * The argument bundle is empty, so the fragment carries no configuration from its caller.
     */
    public static BonusCodeFragment newInstance() {
        BonusCodeFragment fragment = new BonusCodeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bonus, container, false);
    }

    /**
     * Teardown order matters: subscriptions are disposed first so no late onNext or onError runs
     * against the views, and then the button and its animators are stopped and released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception in the teardown is printed and swallowed, so onDestroy always returns
        // normally. For example, a field that is still null because onViewCreated never ran ends
        // up here.
        try {
            disposables.dispose();
            // The button is put through the same state -1 and reset sequence the click handler
            // uses before it starts an animation.
            sendCodeButton.state = -1;
            sendCodeButton.reset();
            // release the button's animators
            if (sendCodeButton.buttonAnimators != null) {
                ButtonAnimators animators = sendCodeButton.buttonAnimators;
                // end() moves the animator to its final value while its update listeners are still
                // attached. Removing the listeners afterwards means the following cancel()
                // notifies none of them.
                if (animators.startAnimator != null) {
                    animators.startAnimator.end();
                    animators.startAnimator.removeAllUpdateListeners();
                    animators.startAnimator.cancel();
                }
                animators.startAnimator = null;
                if (animators.finishAnimator != null) {
                    animators.finishAnimator.end();
                    animators.finishAnimator.removeAllUpdateListeners();
                    animators.finishAnimator.cancel();
                }
                animators.finishAnimator = null;
                if (animators.progressAnimator != null) {
                    // The progress animator is only ended if it is running; its listeners are
                    // removed and it is cancelled in every case.
                    if (animators.progressAnimator.isRunning()) {
                        animators.progressAnimator.end();
                    }
                    animators.progressAnimator.removeAllUpdateListeners();
                    animators.progressAnimator.cancel();
                }
                if (animators.animatorSet != null) {
                    animators.animatorSet.end();
                    animators.animatorSet.cancel();
                }
            }
            if (sendCodeButton.iconAnimator != null) {
                IconAnimator iconAnimator = sendCodeButton.iconAnimator;
                if (iconAnimator.animator != null) {
                    iconAnimator.animator.end();
                    iconAnimator.animator.removeAllUpdateListeners();
                    iconAnimator.animator.cancel();
                }
                iconAnimator.animator = null;
            }
            // Dropping the reference lets the button and its animators be collected with the
            // fragment.
            sendCodeButton = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views can only be found here, after onCreateView has inflated the layout.
        sendCodeButton = view.findViewById(R.id.fragmnet_send_code);
        codeEditText = view.findViewById(R.id.fragmnet_code_edit_text);
        mainContainer = view.findViewById(R.id.fragment_bonus_code_main_container);
        // The repository and the disposable container are rebuilt each time the view is created,
        // so they match the current view.
        bonusRepository = new BonusCodeRepositoryImpl(getContext());
        disposables = new CompositeDisposable();

        // The fade-in starts 200 ms after creation and runs for 650 ms, so the container is fully
        // shown at about 850 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewAnimations.fadeInWithDuration(mainContainer, 650);
            }
        }, 200);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 850);


        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                code = codeEditText.getText().toString();
                // Empty input only shows a toast; no request is sent and the button is not
                // animated.
                if (code == null || code.length() == 0) {
                    MessageUtils.showToast(getContext(), getString(R.string.please_fill_neccesary_fields_first));
                } else {
                    sendCodeButton.state = -1;
                    sendCodeButton.reset();
                    sendCodeButton.startAnimation();
                    // The request starts 450 ms after the button animation begins, so the
                    // animation is visible before any result arrives.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The request runs on the io scheduler, and results come back on the
                            // main thread, where the button and toasts can be updated.
                            bonusRepository.submitCode(code)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer() {
                                        @Override
                                        public void onSubscribe(Disposable disposable) {
                                            // Keeping every Disposable in the shared container is
                                            // what lets onDestroy cancel an outstanding
                                            // submission.
                                            disposables.add(disposable);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            sendCodeButton.reset();
                                            MessageUtils.showToast(getContext(), getString(R.string.network_problem));
                                            doNothing();
                                        }

                                        @Override
                                        public void onComplete() {
                                            doNothing();
                                        }

                                        @Override
                                        public void onNext(Object value) {
                                            BonusResponse bonusResponse = (BonusResponse) value;
                                            // Status 1 is success: the button shows a green done
                                            // icon, a toast confirms, and the activity finishes
                                            // 1200 ms later so the result stays visible briefly.
                                            if (bonusResponse.status == 1) {
                                                sendCodeButton.showDone(getResources().getColor(R.color.phosphoreGreen),
                                                        BitmapFactory.decodeResource(getResources(), R.drawable.ic_done_white_48dp));
                                                try {
                                                    MessageUtils.showToast(getContext(), getString(R.string.bonus_code_registered));
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                // The activity finish is wrapped in try/catch, so if
                                                                // the fragment has already been detached by then,
                                                                // the exception is only printed.
                                                                getActivity().finish();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }, 1200);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }


                                            } else {
                                                // Any status other than 1 resets the button, so the
                                                // user can try again.
                                                sendCodeButton.reset();
                                                new StringBuilder("showProblem: status ").append(bonusResponse.status);
                                                new StringBuilder("showProblem: message ").append(bonusResponse.message);
                                                if (bonusResponse != null) {
                                                    // Status -1 gives an authentication toast, -2 an
                                                    // already-submitted toast, and -3 or -4 a not-found
                                                    // toast. Any other value falls to the
                                                    // unknown-problem toast. BonusCodeRepositoryImpl
                                                    // turns request failures into status -9, so those
                                                    // failures end up on that last branch rather than in
                                                    // onError.
                                                    if (bonusResponse.status == -1) {
                                                        MessageUtils.showToast(getContext(), getString(R.string.authrnticatio_error));
                                                    } else if (bonusResponse.status == -2) {
                                                        MessageUtils.showToast(getContext(), getString(R.string.bonus_already_submitted));
                                                    } else if (bonusResponse.status == -4 || bonusResponse.status == -3) {
                                                        MessageUtils.showToast(getContext(), getString(R.string.binus_not_found));
                                                    } else {
                                                        MessageUtils.showToast(getContext(), getString(R.string.unknwon_problem));
                                                    }
                                                }
                                            }
                                        }
                                    });
                        }
                    }, 450);

                }


            }
        });


    }

    static void doNothing() {

    }
}
