/*
 * Shows the quiz flow for one product as Android dialogs. loadQuiz asks the server for the user's
 * earlier answer and teacher opinion for a quiz id. It either shows them or opens a
 * voice-recording quiz dialog or a text quiz dialog. All methods share state through static
 * fields: the current context, the QuizManager, one ExoPlayer, one MediaRecorder, the latest
 * subscription and the recording flags. Each dialog therefore resets them when it opens and tears
 * them down in its dismiss listener. Recorded answers live in the app data directory under a
 * "quiz" folder as QuizAnswerAndroid<quizId>.mp4, and the recording dialog plays, re-records and
 * uploads them.
 */
package weltavik.ir.hadi.productShow.quiz;

import io.reactivex.CompletableObserver;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.data.ServiceGenerator;
import weltavik.ir.hadi.data.api.ShopApi;
import weltavik.ir.hadi.data.model.ProductFile;
import weltavik.ir.hadi.data.model.QuizAnswerResponse;
import weltavik.ir.hadi.data.remote.quiz.QuizApi;
import weltavik.ir.hadi.productShow.ViewAnimations;
import weltavik.ir.hadi.utils.AppUtils;
import weltavik.ir.hadi.utils.MessageUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

/**
 * Holds only static members, so at most one quiz dialog's state is live at a time; opening a new
 * dialog overwrites the fields used by the previous one.
 */
public class quizDialog {

    private static String dirTagRegex = "<!--dir=.+-->";
    /**
     * Quiz media file chosen by containsQuiz; downloadAndPlay reads its path and disk name, and
     * the dismiss listeners reset it to null.
     */
    static ProductFile selectedQuiz;
    /**
     * Context of the activity that opened the latest dialog; the click handlers and file paths use
     * it after the opening method has returned.
     */
    static Context context;
    /**
     * Recreated for each dialog from the opening activity; it does the page refresh and the file
     * download.
     */
    static QuizManager quizController;
    /**
     * The recorder of the current recording round; it is replaced on every start and released and
     * nulled when the recording dialog closes.
     */
    static MediaRecorder recorder;
    /**
     * Holds the latest subscription from the quiz fetch, download or page refresh; the dismiss
     * listeners dispose whatever it holds at that moment.
     */
    static Disposable disposable;
    static CompositeDisposable compositeDisposable;

    /**
     * Single player shared by every dialog; initPlayer replaces it, and playRecordedFile needs it
     * to be non-null.
     */
    static SimpleExoPlayer player;
    static boolean fileDownloaded;
    /**
     * True while the microphone recorder is running; updateTimer and the delayed auto-stop depend
     * on it.
     */
    static boolean recording;
    /**
     * True only after a recording has been stopped, by the user or by the time limit; the send
     * button uploads nothing while it is false.
     */
    static boolean recordSaved;
    /**
     * Toggle for the play-recorded button: true means the next click stops playback instead of
     * starting it.
     */
    static boolean answerPlaying;
    static AlertDialog recordDialog;
    static ProgressBar limitProgress;
    private static CountDownTimer limitTimer;
    private static ImageButton playRecordedButton;
    /**
     * Name of the downloaded quiz file inside the quiz folder; it stays empty until
     * downloadAndPlay runs, which keeps the repeat button inert.
     */
    static String answerFileName = "";
    /**
     * Current quiz id, used to build the answer file name; for id 42 the file is
     * QuizAnswerAndroid42.mp4.
     */
    static int quizId;
    private static String textAlignment;


    /**
     * Sets up the shared controller and fades in the progress bar after 100 ms, then fetches the
     * saved answer for quizId and picks a dialog from the result. The progress bar is faded out
     * 750 ms after any terminal event. quizType 1 means the recording dialog and quizType 2 the
     * text dialog; other values open neither.
     */
    public static void loadQuiz(final int quizType, final Context activity, final String quizQuestion, final String quizAnswer,
                                final List<ProductFile> files, final int quizId, final ProgressBar progressBar, final Handler handler) {
        quizController = new QuizManager(activity);
        quizDialog.quizId = quizId;
        // A fresh container is made on every load.
        compositeDisposable = new CompositeDisposable();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewAnimations.fadeInWithDuration(progressBar, 50);
            }
        }, 100);
        QuizManager manager = quizController;
        String userToken = AppUtils.getSignInToken(manager.context);
        String userId = AppUtils.getDeviceId(manager.context);
        new StringBuilder()
                .append("getQuiz: ")
                .append(userToken)
                .append(" ")
                .append(userId)
                .append(" ")
                .append(quizId);
        // getQuiz runs on the io scheduler, QuizAnswerMapper turns the response into a list of
        // strings, and the observer runs on the main thread so it can build views.
        ServiceGenerator.createService(ShopApi.class).getQuiz(userId, userToken, quizId)
                .doOnNext(new Consumer() {
                    @Override
                    public void accept(Object response) {
                    }
                })
                .flatMap(new QuizAnswerMapper(manager))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // Stored so a dismiss listener can dispose it.
                quizDialog.disposable = disposable;
            }

            @Override
            public void onNext(Object response) {
                // Index 0 is the user's answer text and index 1 the teacher opinion; a shorter
                // list throws here, and the outer catch prints it with no dialog shown.
                List<String> answers = (List<String>) response;
                try {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ViewAnimations.fadeOutWithOption(progressBar, true, 50);
                        }
                    }, 750);
                } catch (Exception e) {

                }
                try {
                    String answerText = answers.get(0);
                    String teacherOpinionStr = answers.get(1);
                    // Refresh the shared context and controller before building anything, because
                    // the static helpers called below read them.
                    context = activity;
                    quizController = new QuizManager(activity);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    // The cast requires the context to be an AppCompatActivity; any other context
                    // throws and is caught by the outer catch.
                    LayoutInflater inflater = ((AppCompatActivity) activity).getLayoutInflater();
                    View dialogLayout = inflater.inflate(R.layout.quiz_answer_view, null, false);
                    final AlertDialog dialog = builder.create();
                    dialog.setView(dialogLayout);
                    CardView answerContainer = (CardView) dialogLayout.findViewById(R.id.quiz_answer_user_answer_container);
                    TextView answer = (TextView) dialogLayout.findViewById(R.id.quiz_answer);
                    PlayerView answerPlayer = (PlayerView) dialogLayout.findViewById(R.id.answer_quiz_player);
                    // These ids exist only in some player layouts, so a missing view is ignored.
                    try {
                        answerPlayer.findViewById(R.id.exo_sound_controller).setVisibility(View.GONE);
                        answerPlayer.findViewById(R.id.exo_fullscreen_button).setVisibility(View.GONE);

                    } catch (Exception e) {

                    }
                    // For a voice quiz the text answer card is hidden and the player shows the
                    // locally saved recording, if one exists on disk.
                    if (quizType == 1) {
                        answerContainer.setVisibility(View.GONE);
                        answerPlayer.setVisibility(View.VISIBLE);
                        if (new File(AppUtils.getDataDirectory(context) + File.separator + "quiz" + File.separator + "QuizAnswerAndroid" + quizDialog.quizId + ".mp4").exists()) {
                            try {
                                // The player must be built before playRecordedFile, which prepares
                                // media on it; isRepeating false leaves it prepared but paused.
                                initPlayer(activity);
                                playRecordedFile(activity, answerPlayer, "QuizAnswerAndroid" + quizDialog.quizId + ".mp4", false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    TextView teacherOpinion = (TextView) dialogLayout.findViewById(R.id.teacher_opinion);
                    CardView cancel = (CardView) dialogLayout.findViewById(R.id.quiz_answer_cancel);
                    CardView newQuestion = (CardView) dialogLayout.findViewById(R.id.quiz_new);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // Three cases: answer and opinion both present show both; only an answer puts
                    // it into the opinion view and leaves the answer view blank; no answer opens
                    // the quiz itself so the user can respond.
                    if (teacherOpinionStr != null && teacherOpinionStr.length() > 0 && answerText != null && answerText.length() > 0) {
                        answer.setText(answerText != null ? (Html.fromHtml(answerText)) : "");
                        teacherOpinion.setText(teacherOpinionStr != null ? (Html.fromHtml(teacherOpinionStr)) : "");
                        dialog.show();
                    } else if (answerText != null && answerText.length() > 0) {
                        teacherOpinion.setText(answerText != null ? (Html.fromHtml(answerText)) : "");
                        try {
                            dialog.show();
                        } catch (Exception e) {

                        }
                    } else {
                        // The answer dialog is built but not shown in this branch; only the quiz
                        // dialog appears.
                        if (quizType == 1) {
                            try {
                                showRecordDialog(activity, quizQuestion, files, quizId);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else if (quizType == 2) {
                            try {
                                showTextQuizDialog(activity, quizQuestion, quizAnswer, files, quizId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    // Asking for a new question refreshes the quiz page for this id and, when that
                    // completes, reopens the matching quiz dialog; a refresh error leaves the
                    // answer dialog open.
                    newQuestion.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            quizController.fetchPage(quizId)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new CompletableObserver() {
                                        @Override
                                        public void onSubscribe(Disposable d) {
                                        }

                                        @Override
                                        public void onComplete() {
                                            if (quizType == 1) {
                                                try {
                                                    // Dismissing first lets this dialog's dismiss
                                                    // listener stop the current player before
                                                    // showRecordDialog builds its own.
                                                    dialog.dismiss();
                                                    showRecordDialog(activity, quizQuestion, files, quizId);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            } else if (quizType == 2) {
                                                try {
                                                    showTextQuizDialog(activity, quizQuestion, quizAnswer, files, quizId);
                                                    dialog.dismiss();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            new StringBuilder()
                                                    .append("onError: can't update quiz for product  id ")
                                                    .append(quizId);
                                        }
                                    });
                        }
                    });
                    // Closing the answer dialog clears the selected quiz file and stops the shared
                    // player without releasing it.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            selectedQuiz = null;
                            try {
                                if (player != null) {
                                    player.stop();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable e) {
                try {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ViewAnimations.fadeOutWithOption(progressBar, true, 50);
                        }
                    }, 750);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Only an error whose text contains "-3" opens the quiz dialog; every other error
                // just hides the progress bar.
                if (e.toString().contains("-3")) {
                    if (quizType == 1) {
                        try {
                            showRecordDialog(activity, quizQuestion, files, quizId);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    } else if (quizType == 2) {
                        try {
                            showTextQuizDialog(activity, quizQuestion, quizAnswer, files, quizId);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onComplete() {
                try {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ViewAnimations.fadeOutWithOption(progressBar, true, 50);
                        }
                    }, 750);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Builds a new SimpleExoPlayer with an adaptive track selector and stores it in the shared
     * player field, replacing the previous reference.
     */
    private static void initPlayer(Context context) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        player = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
    }

    /**
     * Downloads selectedQuiz and prepares it in playerView once it arrives. The caller must first
     * have called containsQuiz, so that selectedQuiz is set, and initPlayer. The progress bar is
     * hidden on success, error or completion.
     */
    private static void downloadAndPlay(final Context context, final PlayerView playerView, final String fileName, final ProgressBar progressBar) {
        answerFileName = fileName;
        // The native library must be loaded before getDowloadPath, a native method, is called on
        // the next line.
        System.loadLibrary("CPP");
        // The URL is the native base path plus the file's path, and the disk name is passed as the
        // local file name.
        quizController.downloadQuizFile(getDowloadPath() + selectedQuiz.getPath(), selectedQuiz.getDiskName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Object response) {
                        File filePath = (File) response;
                        new StringBuilder()
                                .append("onNext: file path ")
                                .append(filePath.getPath());
                        try {
                            // Plays by disk name from the quiz folder and does not autostart;
                            // fileDownloaded is set only when a file arrives.
                            playRecordedFile(context, playerView, fileName, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        progressBar.setVisibility(View.GONE);
                        fileDownloaded = true;

                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {
                        progressBar.setVisibility(View.GONE);

                    }
                });
    }

    /**
     * Resolves fileName inside the data directory's quiz folder, wraps it in a progressive media
     * source and prepares the shared player on it. The player is then attached to playerView with
     * fill resize. Playback starts at once only when isRepeating is true; otherwise the view's
     * controls start it.
     */
    public static void playRecordedFile(final Context context, PlayerView playerView, String fileName, boolean isRepeating) {
        Uri audioFileUri = Uri.fromFile(new File(AppUtils.getDataDirectory(context)
                + File.separator + "quiz" + File.separator + fileName));
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(context, Util.getUserAgent(context, "hadi"));
        ProgressiveMediaSource mediaSource =
                new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(audioFileUri));
        player.prepare(mediaSource);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        playerView.setPlayer(player);
        if (isRepeating) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Starts the countdown and shows the limit bar while recording, otherwise cancels it;
     * limitTimer and limitProgress exist only after showRecordDialog has run.
     */
    static void updateTimer() {
        if (recording) {
            limitProgress.setVisibility(View.VISIBLE);
            limitTimer.start();
        } else {
            limitTimer.cancel();
        }
    }

    /**
     * Builds and shows the recording dialog. It lets the user hear the quiz media if the product
     * has a file named with "quiz", record a spoken answer with a time limit, replay the recording
     * and upload it. The shared player, recorder, timer and subscription are torn down when the
     * dialog is dismissed.
     */
    public static void showRecordDialog(final Context activity, String quizQuestion, List<ProductFile> files,
                                        final int quizId) throws IOException {
        context = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = ((AppCompatActivity) activity).getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.quiz_record_view, null, false);
        recordDialog = builder.create();
        // Window styling can fail; the error is printed and the dialog still opens with its
        // default look.
        try {
            recordDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            recordDialog.getWindow().setDimAmount(.6f);
        } catch (Exception e) {
            e.printStackTrace();
        }

        recordDialog.setView(dialogLayout);

        quizDialog.quizId = quizId;
        // A new dialog has no recording of its own to send yet.
        recordSaved = false;
        quizController = new QuizManager(activity);
        try {
            initPlayer(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageButton recordButton = (ImageButton) dialogLayout.findViewById(R.id.record_play);
        final CardView reapeatPlayButton = (CardView) dialogLayout.findViewById(R.id.record_repeat);
        final ImageButton recordSound = (ImageButton) dialogLayout.findViewById(R.id.quiz_answer_scroll);
        final ImageButton sendSound = (ImageButton) dialogLayout.findViewById(R.id.record_send);
        TextView quizQuestionView = (TextView) dialogLayout.findViewById(R.id.quiz_scroll_text);
        limitProgress = (ProgressBar) dialogLayout.findViewById(R.id.limit_counter);
        playRecordedButton = (ImageButton) dialogLayout.findViewById(R.id.record_play_recorded_sound);
        TextView quizTextSendView = (TextView) dialogLayout.findViewById(R.id.quiz_submit_text);
        // The bar's maximum is 215 units while the timer runs 220 s, so the bar is already full
        // for the last 5 seconds.
        limitProgress.setMax(215);
        // 20000 * 11 = 220000 ms with a tick every second; onTick sets progress to elapsed whole
        // seconds, so with 100000 ms left the progress is (220000 - 100000) / 1000 = 120.
        limitTimer = new CountDownTimer(20000 * 11, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                limitProgress.setProgress((int) ((220000 - millisUntilFinished) / 1000));
            }

            @Override
            public void onFinish() {
                limitProgress.setVisibility(View.INVISIBLE);
            }
        };

        // Without a question the text view keeps its layout text and alignment.
        if (quizQuestion != null && quizQuestion.length() > 0) {
            setTextGravity(quizQuestion, quizQuestionView, null);
            quizQuestionView.setText(Html.fromHtml(quizQuestion));
        }
        final ProgressBar quizProgress = (ProgressBar) dialogLayout.findViewById(R.id.record_progressBar);
        final PlayerView playerView = (PlayerView) dialogLayout.findViewById(R.id.quiz_player);
        try {
            playerView.findViewById(R.id.exo_sound_controller).setVisibility(View.GONE);
            playerView.findViewById(R.id.exo_fullscreen_button).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Dismissing stops and releases the player, cancels the timer, disposes the latest
        // subscription and clears the selected file and answer name. All of that is skipped when
        // the player is null. The recording state and the recorder are then reset whatever the
        // player state.
        recordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                // The steps share one try, so if an earlier one throws, the later ones are skipped
                // silently.
                if (player != null) {
                    try {
                        player.stop();
                        player.release();
                        limitTimer.cancel();
                        if (disposable != null)
                            disposable.dispose();
                        selectedQuiz = null;
                        answerFileName = "";
                    } catch (Exception e) {

                    }
                }
                // A recording cut short by closing the dialog is over.
                recording = false;
                if (recorder != null) {
                    try {
                        recorder.release();
                        recorder = null;
                    } catch (Exception e) {

                    }
                }
            }
        });
        try {
            recordDialog.show();
        } catch (Exception e) {

        }

        // Replays the downloaded quiz file from the start with autoplay; nothing happens until
        // downloadAndPlay has set answerFileName.
        reapeatPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting this makes the next play-recorded click start the user's recording
                // instead of stopping playback.
                answerPlaying = false;
                if (player != null && answerFileName.length() > 0) {
                    player.seekTo(0L);
                    try {
                        playRecordedFile(context, playerView, answerFileName, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        // Toggles recording: a click while recording stops and marks the file as ready to send;
        // otherwise a new recording starts with a limit of about 220 s. Every exception is
        // swallowed, so a failed start leaves the UI unchanged.
        recordSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (recording) {

                        try {
                            // stop can throw if the recorder never really started; the round still
                            // counts as saved.
                            recorder.stop();
                        } catch (Exception e) {
                            //do nothing
                        }
                        recording = false;
                        recordSaved = true;

                    } else {
                        // A new MediaRecorder is made on every start. The one from the previous
                        // round is not reused, and its file is no longer the one to send.
                        recorder = new MediaRecorder();
                        recordSaved = false;
                        // Captured so the delayed stop below can tell whether this is still the
                        // active recording.
                        final MediaRecorder started = recorder;
                        try {
                            // MediaRecorder needs the source, then the format, before the encoder
                            // and output file; a failure here returns with recording still false.
                            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                        } catch (Exception e) {
                            return;
                        }

                        // Creates the quiz folder if it is missing, and deletes any earlier answer
                        // so this round writes a fresh file at the same path.
                        new File(AppUtils.getDataDirectory(context) + File.separator + "quiz").mkdir();
                        File file = new File(AppUtils.getDataDirectory(context) + File.separator + "quiz" + File.separator + "QuizAnswerAndroid" + quizDialog.quizId + ".mp4");
                        if (file.exists()) {
                            file.delete();
                        }
                        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                        recorder.setOutputFile(AppUtils.getDataDirectory(context) + File.separator + "quiz" + File.separator + "QuizAnswerAndroid" + quizDialog.quizId + ".mp4");
                        try {
                            recorder.prepare();
                            // recording is false on this branch, so start runs whenever prepare
                            // succeeds; if prepare throws, recording stays false.
                            if (!recording)
                                recorder.start();
                            recording = true;
                        } catch (IOException e) {

                        }
                        // stops this recording once the time limit has passed, unless a newer
                        // one has started since
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Runs 220020 ms after the start, 20 ms after the 220000 ms
                                    // countdown ends. It stops only if the same recorder is still
                                    // recording, so a round the user already stopped, or a newer
                                    // one, is left alone.
                                    if (recording && recorder == started) {
                                        limitProgress.setVisibility(View.INVISIBLE);
                                        limitProgress.setProgress(0);
                                        recording = false;
                                        recordSaved = true;
                                        // recording is already false here, so updateTimer cancels
                                        // the countdown.
                                        updateTimer();
                                        recorder.stop();
                                    }
                                } catch (Exception e) {
                                    //do nothing
                                }
                            }
                        }, 220020);
                    }
                    // Runs after either branch, so the countdown starts on a new recording and is
                    // cancelled on a stop.
                    updateTimer();

                } catch (Exception e) {
                    //do nothing
                }

            }
        });
        // Uploads the saved answer file for the current quiz id with an empty text field; clicks
        // before a recording has been stopped do nothing.
        sendSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recordSaved) {
                    try {
                        File file = new File(AppUtils.getDataDirectory(context) + File.separator + "quiz" + File.separator + "QuizAnswerAndroid" + quizDialog.quizId + ".mp4");
                        new StringBuilder()
                                .append("sendVoiceFile: file send with size = ")
                                .append(file.length() / 1024);
                        QuizManager manager = quizController;
                        int answerQuizId = quizDialog.quizId;
                        String path = file.getPath();
                        String userToken = AppUtils.getSignInToken(manager.context);
                        String userId = AppUtils.getDeviceId(manager.context);
                        // Credentials come from the stored sign-in token and the device id, the
                        // same pair loadQuiz sends.
                        QuizApi.uploadAnswer(manager.context, userId, userToken, answerQuizId, "", path).doOnNext(new Consumer() {
                            @Override
                            public void accept(Object response) {

                            }
                        })

                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Object response) {
                                QuizAnswerResponse quizAnswerModel = (QuizAnswerResponse) response;
                                // On success a fixed message is shown and the dialog is dismissed,
                                // which runs its teardown listener.
                                MessageUtils.showToast(context, "\u0628\u0647 \u0632\u0648\u062f\u06cc \u0646\u062a\u06cc\u062c\u0647 \u0622\u0632\u0645\u0648\u0646 \u0628\u0647 \u0634\u0645\u0627 \u0627\u0639\u0644\u0627\u0645 \u0645\u06cc\u0634\u0648\u062f");
                                recordDialog.dismiss();
                                long time = Calendar.getInstance().getTime().getTime();
                                // The server's quiz id is parsed from text; a non-numeric value
                                // leaves 0, and no refresh follows.
                                int quizId = 0;
                                try {
                                    quizId = Integer.parseInt(quizAnswerModel.data.quizId);
                                } catch (NumberFormatException e) {

                                }
                                if (quizId != 0) {
                                    final int finalQuizId = quizId;
                                    // Refreshes the quiz page for the returned id; the result is
                                    // not shown, and the subscription becomes the one the next
                                    // dismiss disposes.
                                    quizController.fetchPage(quizId)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new CompletableObserver() {
                                                @Override
                                                public void onSubscribe(Disposable d) {
                                                    disposable = d;
                                                }

                                                @Override
                                                public void onComplete() {
                                                    new StringBuilder()
                                                            .append("onComplete: quizUpdated id ")
                                                            .append(finalQuizId);
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    new StringBuilder()
                                                            .append("onError: can't update quiz id :")
                                                            .append(finalQuizId);
                                                }
                                            });

                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                // Any upload failure shows a fixed message and leaves the dialog
                                // open, so the user can send again.
                                MessageUtils.showToast(context, "\u0627\u0634\u06a9\u0627\u0644 \u062f\u0631 \u0633\u0631\u0648\u0631 \u060c \u0644\u0637\u0641\u0627 \u0645\u062c\u062f\u062f\u0627 \u0633\u0639\u06cc \u06a9\u0646\u06cc\u062f");
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        // Toggles playback of the user's own recording; the player is always stopped first, so a
        // click never overlaps two playbacks.
        playRecordedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null) {
                    player.stop();
                }
                if (!answerPlaying) {
                    answerPlaying = true;
                    // With no recording on disk, or no player, it returns with answerPlaying
                    // already true, so the next click takes the stop branch.
                    if (!new File(AppUtils.getDataDirectory(context) + File.separator + "quiz" + File.separator + "QuizAnswerAndroid" + quizDialog.quizId + ".mp4").exists())
                        return;
                    if (player == null)
                        return;
                    player.stop();
                    try {
                        playRecordedFile(context, playerView, "QuizAnswerAndroid" + quizId + ".mp4", true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    answerPlaying = false;
                    if (player != null) {
                        player.stop();

                    }


                }


            }
        });
        // When a quiz file is attached, the progress bar shows while it downloads into the player;
        // a failure while starting the download closes the dialog.
        if (containsQuiz(files)) {
            quizProgress.setVisibility(View.VISIBLE);
            try {
                downloadAndPlay(activity, playerView, quizDialog.selectedQuiz.getDiskName(), quizProgress);
            } catch (Exception e) {
                e.printStackTrace();
                recordDialog.dismiss();
            }
        } else {
            // Without quiz media the repeat button and player are hidden.
            reapeatPlayButton.setVisibility(View.INVISIBLE);
            playerView.setVisibility(View.GONE);
        }
        // An answer already saved on disk brings the player back into view, even when the product
        // has no quiz file.
        if (new File(AppUtils.getDataDirectory(context) + File.separator + "quiz" + File.separator + "QuizAnswerAndroid" + quizId + ".mp4").exists())
            playerView.setVisibility(View.VISIBLE);

    }

    /**
     * Sets the gravity of one or two text views from the dir tag at the start of quizQuestion. The
     * default is "left" when parsing throws. An empty parse result, such as a question with no
     * tag, matches no branch and leaves the gravity unchanged. Matching ignores case, so "RIGHT"
     * and "right" both right-align.
     */
    private static void setTextGravity(String quizQuestion, TextView view1, TextView view2) {
        textAlignment = "left";
        try {
            textAlignment = parseDirTag(quizQuestion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (textAlignment.equalsIgnoreCase("right")) {
            view1.setGravity(Gravity.RIGHT);
            if (view2 != null) {
                view2.setGravity(Gravity.RIGHT);
            }
        } else if (textAlignment.equalsIgnoreCase("center")) {
            view1.setGravity(Gravity.CENTER);
            if (view2 != null) {
                view2.setGravity(Gravity.CENTER);
            }
        } else if (textAlignment.equalsIgnoreCase("left")) {
            view1.setGravity(Gravity.LEFT);
            if (view2 != null) {
                view2.setGravity(Gravity.LEFT);
            }
        }
    }

    /**
     * Returns true and sets selectedQuiz to the first file whose name contains "quiz"
     * (case-sensitive); a null or empty list, or no match, returns false and leaves selectedQuiz
     * unchanged.
     */
    private static boolean containsQuiz(List<ProductFile> quizFiles) {
        if (quizFiles == null)
            return false;
        if (quizFiles.size() == 0) {
            return false;
        }
        for (ProductFile item : quizFiles) {
            if (item.getFileName().contains("quiz")) {
                selectedQuiz = item;
                return true;
            }
        }
        return false;
    }


    /**
     * Shows the text quiz: the question is visible and the answer stays hidden until the send card
     * is tapped. If the question or the answer is null or empty, a fixed message and a button that
     * only closes the dialog are shown instead. Any quiz media file is downloaded and played in
     * the dialog's player.
     */
    public static void showTextQuizDialog(final Context activity, String quizQuestion, final String quizAnswer,
                                          final List<ProductFile> files, int quizId) {
        context = activity;
        quizDialog.quizId = quizId;
        // Builds the player before downloadAndPlay can prepare media on it.
        initPlayer(context);
        quizController = new QuizManager(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = ((AppCompatActivity) activity).getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.quiz_text_view, null, false);
        final AlertDialog dialog = builder.create();
        // The no-title window feature has to be requested before the dialog is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.getWindow().setDimAmount(.6f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.setView(dialogLayout);
        TextView quizQuestionText = (TextView) dialogLayout.findViewById(R.id.quiz_text);
        final TextView quizSendText = (TextView) dialogLayout.findViewById(R.id.quiz_send_text);
        final CardView send = (CardView) dialogLayout.findViewById(R.id.quiz_send);
        final TextView answerText = (TextView) dialogLayout.findViewById(R.id.quiz_answer);
        // INVISIBLE rather than GONE keeps the answer's space in the layout, so revealing it does
        // not shift the dialog.
        answerText.setVisibility(View.INVISIBLE);

        final ProgressBar quizProgress = (ProgressBar) dialogLayout.findViewById(R.id.quiz_progress);
        final PlayerView playerView = (PlayerView) dialogLayout.findViewById(R.id.quiz_player);
        View.OnClickListener listener;

        if (quizAnswer != null && quizQuestion != null) {
            if (quizAnswer.length() == 0 || quizQuestion.length() == 0) {
                quizQuestionText.setText("\u062f\u0631 \u062d\u0627\u0644 \u062d\u0627\u0636\u0631 \u0627\u0631\u062a\u0628\u0627\u0637 \u0628\u0627 \u0627\u0633\u062a\u0627\u062f \u0645\u06cc\u0633\u0631 \u0646\u06cc\u0633\u062a");
                quizSendText.setText("\u0628\u0627\u0632\u06af\u0634\u062a");
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                    }
                };
            } else {
                // Both views take the question's dir tag, so the answer is aligned like the
                // question.
                setTextGravity(quizQuestion, quizQuestionText, answerText);
                quizQuestionText.setText(Html.fromHtml(quizQuestion));
                answerText.setText(Html.fromHtml(quizAnswer));
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Html.fromHtml(quizAnswer);
                            // Reveals the answer text that was already set; it can be tapped any
                            // number of times.
                            answerText.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
            }
        } else {
            quizQuestionText.setText("\u062f\u0631 \u062d\u0627\u0644 \u062d\u0627\u0636\u0631 \u0627\u0631\u062a\u0628\u0627\u0637 \u0628\u0627 \u0627\u0633\u062a\u0627\u062f \u0645\u06cc\u0633\u0631 \u0646\u06cc\u0633\u062a");
            quizSendText.setText("\u0628\u0627\u0632\u06af\u0634\u062a");
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            };
        }

        send.setOnClickListener(listener);
        dialog.show();


        // Download starts after show, so the progress bar appears in a visible dialog.
        if (containsQuiz(files)) {
            quizProgress.setVisibility(View.VISIBLE);
            downloadAndPlay(context, playerView, selectedQuiz.getDiskName(), quizProgress);
        } else {
            playerView.setVisibility(View.GONE);
        }
        // Closing clears the selected file and stops and releases the player before disposing the
        // latest subscription; a null subscription throws inside the try and is ignored.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (player != null) {
                    selectedQuiz = null;
                    try {
                        player.stop();
                        player.release();
                        disposable.dispose();
                    } catch (Exception e) {

                    }
                }
            }
        });

    }

    // reads the alignment from a leading <!--dir=...--> tag
    private static String parseDirTag(String html) {

        new StringBuilder()
                .append("processHtml: start of string ")
                .append(html.substring(0, 20));
        // Expects the tag at the very start of the string: the check looks anywhere, but the read
        // always begins at index 8, just past "<!--dir=".
        StringBuffer alignment = new StringBuffer();
        if (html.contains("<!--dir=")) {
            // Copies characters from index 8 until the first '-', at most 15 (indices 8 to 22);
            // for "<!--dir=center-->" it reads c,e,n,t,e,r and stops at index 14, returning
            // "center".
            for (int i = 8; i < 23; i++) {
                if (html.charAt(i) == '-')
                    break;
                alignment.append(html.charAt(i));
            }
        }
        // Returns an empty string when the tag is absent.
        return alignment.toString();
    }

    /**
     * Native method from the library loaded in downloadAndPlay; its result is used as the prefix
     * of the quiz file download URL.
     */
    public native static String getDowloadPath();

}
