/*
 * Dialog for one product's problem thread: it shows the latest question with its answer or waiting
 * note, or an input for sending a new problem. When the view is created, it builds the repository
 * and the disposable set and binds the views. It then loads messages on an io thread and, on the
 * main thread, picks one of three states: waiting for an answer, answered, or send. Submitting
 * requires non-empty text; the text is posted, a toast reports the outcome, and the dialog
 * dismisses itself on status 1. Every subscription goes into one CompositeDisposable, which is
 * disposed on detach.
 */
package weltavik.ir.hadi.productShow.problem;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.data.message.model.Message;
import weltavik.ir.hadi.data.message.model.MessageListResponse;
import weltavik.ir.hadi.productShow.ViewAnimations;
import weltavik.ir.hadi.utils.MessageUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public final class ProblemDialog extends DialogFragment {

    TextView submitText;
    CardView submitButton;
    EditText answerInput;
    ConstraintLayout textContainer;
    TextView answerText;
    TextView questionText;
    ConstraintLayout editContainer;
    private ImageView cancelButton;

        ProblemApi repository;
        CompositeDisposable disposables;
/**
 * Product whose problems are loaded and submitted; it is read from the arguments in onCreate and
 * stays 0 when there are none.
 */
int productId;
    /**
     * Puts the id under EXTRA_PRODUCT_ID in the arguments bundle, which the fragment keeps across
     * recreation, so onCreate can read it back.
     */
    public static ProblemDialog newInstance(int productId) {

        ProblemDialog fragment = new ProblemDialog();
        Bundle args = new Bundle();
        args.putInt("EXTRA_PRODUCT_ID", productId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }


    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment; the
     * product id travels through newInstance's arguments instead.
     */
    public ProblemDialog() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            productId = getArguments().getInt("EXTRA_PRODUCT_ID", 0);
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_problem_solvong, container, false);

        try {
            // Sets a light dim and a transparent window background, so only the inflated layout's
            // own shapes show. getDialog() can be null when the fragment isn't shown as a dialog,
            // and the catch absorbs that.
            getDialog().getWindow().setDimAmount(0.1f);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getActivity().getResources().getColor(R.color.transparent)));
        }catch (Exception e){

        }

        return view;
    }



    @Override
    public void onDetach() {
        super.onDetach();

        // Disposing cancels any running load or submit, so their callbacks don't reach the views
        // of a detached fragment.
        disposables.dispose();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Repository and disposables are created here, before any subscription below adds to them.
        repository = new ProblemRepository(getContext());
        disposables = new CompositeDisposable();

        submitButton = (CardView) view.findViewById(R.id.fragment_problem_solving_submit);
        answerInput = (EditText) view.findViewById(R.id.fragment_problem_solving_edit_text);
        textContainer = (ConstraintLayout) view.findViewById(R.id.fragment_problem_solving_text_container);
        submitText = (TextView) view.findViewById(R.id.fragment_problem_solving_fragment_problem_solving_submit_text);
        answerText = (TextView) view.findViewById(R.id.fragment_problem_solving_text_anser);
        questionText = (TextView) view.findViewById(R.id.fragment_problem_solving_text_question);
        editContainer = (ConstraintLayout) view.findViewById(R.id.fragment_problem_solving_edit_text_container);
        cancelButton = (ImageView) view.findViewById(R.id.fragment_problem_solving_cancel);



        // Initial submit handler, active while messages load; every load result replaces it,
        // either with a switch to send state or with showSendState's equivalent handler.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // nothing entered
                if(answerInput.getText().toString().length() == 0){
                    MessageUtils.showToast(getContext(),getString(R.string.fill_necessary_fields));
                    return;
                }


                // The product id is sent as a string; the work runs on the io scheduler and
                // results arrive on the main thread, so the toasts and dismiss can touch the UI.
                repository.submitProblem(productId+"", answerInput.getText().toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // Disposed when the dialog is detached.
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(Object result) {
                                MessageListResponse responso = (MessageListResponse) result;

                                new StringBuilder("onSumbitClicked onNext: status ").append(responso.status);
                                new StringBuilder("onSumbitClicked onNext: message ").append(responso.message);
                                // Status 1 counts as accepted: confirm and close. Any other
                                // status, including the -9 the repository returns on failure,
                                // shows a network-problem toast and keeps the dialog open with the
                                // entered text.
                                if(responso.status == 1){
                                    try {
                                        MessageUtils.showToast(getContext(), getString(R.string.we_respond_soon));
                                    }catch (Exception e){e.printStackTrace();}
                                    dismiss();
                                }
                                else{
                                    try {
                                        MessageUtils.showToast(getContext(), getString(R.string.network_problem));
                                    }catch (Exception e){e.printStackTrace();}                                }

                            }

                            // The toast is wrapped because getString throws once the fragment is
                            // no longer attached.
                            @Override
                            public void onError(Throwable e) {
                                try {
                                    MessageUtils.showToast(getContext(), getString(R.string.network_problem));
                                }catch (Exception e1){e1.printStackTrace();}
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        // Loads the product's messages; only the first item decides what is shown.
        repository.loadProblems(productId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Object loaded) {
                        ProblemPage page = (ProblemPage) loaded;

                        // An empty page leaves message null, and every use of it below sits inside
                        // the non-empty check.
                        Message message = page.isEmpty() ? null : page.items.get(0);

                        try {
                            new StringBuilder("updateView: data size ").append(page.items.size());
                        }catch (Exception e){e.printStackTrace();}

                        if(!page.isEmpty()) {

                            // check if message is in waiting state or not
                            boolean isMessage = message.msgBody != null && message.msgResponse != null &&
                                    message.msgBody.length() > 0 && message.msgResponse.length() == 0;

                            // Waiting state, meaning a non-empty body with an empty response: the
                            // input is hidden, the question shows with a waiting note as its
                            // answer, and the button becomes a new-item button that switches to
                            // send state instead of submitting.
                            if (isMessage) {
                                ViewAnimations.fadeOutWithOption(editContainer, true,400);
                                ViewAnimations.fadeInWithDuration(submitButton, 400);
                                ViewAnimations.fadeInWithDuration(textContainer, 400);
                                submitText.setText(getString(R.string.newItem));
                                submitButton.setCardBackgroundColor(getContext().getResources().getColor(R.color.confirm_button_color));
                                answerText.setText(getString(R.string.waiting));
                                questionText.setText(Html.fromHtml(message.msgBody));

                                submitButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showSendState();
                                    }
                                });
                                // The return skips the answered check and the send-state fallback.
                                return;
                            }

                            // check if message is in answered state or not
                            boolean isAnsweredMesaage = message.msgBody != null && message.msgResponse != null && message.msgResponse.length() > 0
                                    && message.msgBody.length() > 0;

                            // Answered state, meaning body and response are both non-empty: both
                            // are rendered from HTML, and the button again leads to send state.
                            if (isAnsweredMesaage) {
                                ViewAnimations.fadeOutWithOption(editContainer, true,400);
                                ViewAnimations.fadeInWithDuration(submitButton, 400);
                                ViewAnimations.fadeInWithDuration(textContainer, 400);
                                questionText.setText(Html.fromHtml(message.msgBody));
                                answerText.setText(Html.fromHtml(message.msgResponse));
                                submitText.setText(getString(R.string.newItem));
                                submitButton.setCardBackgroundColor(getContext().getResources().getColor(R.color.confirm_button_color));

                                submitButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showSendState();

                                    }
                                });

                                return;
                            }
                        }

                        // Reached for an empty page, or for a first message that fits neither
                        // state, such as one with a null body or response or an empty body.
                        showSendState();

                    }

                    // The repository turns read failures into an empty page, which leads to send
                    // state; errors that still get here are ignored, so the initial submit handler
                    // stays in place.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }


    /**
     * Switches to composing: it shows the input and button, removes the question and answer block
     * with GONE, labels and colours the button for sending, and installs a submit handler that
     * works like the first one in onViewCreated. It is called from the load result or from the
     * new-item button.
     */
    void showSendState() {
        ViewAnimations.fadeInWithDuration(editContainer,400);
        ViewAnimations.fadeInWithDuration(submitButton,400);
        ViewAnimations.fadeOutWithOption(textContainer, true,400);
        submitText.setText(getString(R.string.send_question));
        submitButton.setCardBackgroundColor(getContext().getResources().getColor(R.color.record_button_press));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // nothing entered
                if(answerInput.getText().toString().length() == 0){
                    MessageUtils.showToast(getContext(),getString(R.string.fill_necessary_fields));
                    return;
                }


                // Same flow as the initial handler: status 1 dismisses, while any other status or
                // an error shows a network-problem toast.
                repository.submitProblem(productId+"", answerInput.getText().toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // Disposed when the dialog is detached.
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(Object result) {
                                MessageListResponse responso = (MessageListResponse) result;

                                new StringBuilder("onSumbitClicked onNext: status ").append(responso.status);
                                new StringBuilder("onSumbitClicked onNext: message ").append(responso.message);
                                if(responso.status == 1){
                                    try {
                                        MessageUtils.showToast(getContext(), getString(R.string.we_respond_soon));
                                    }catch (Exception e){e.printStackTrace();}
                                    // Dismisses only after success; on failure the entered text
                                    // stays so the user can send it again.
                                    dismiss();
                                }
                                else{
                                    try {
                                        MessageUtils.showToast(getContext(), getString(R.string.network_problem));
                                    }catch (Exception e){e.printStackTrace();}                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                try {
                                    MessageUtils.showToast(getContext(), getString(R.string.network_problem));
                                }catch (Exception e1){e1.printStackTrace();}
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        });
    }

}
