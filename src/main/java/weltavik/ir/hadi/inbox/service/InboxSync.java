/*
 * Builds the inbox list by joining messages and quizzes, each taken from a remote fetch and from
 * local storage. loadInbox zips loadMessages with loadQuizzes. Each of those zips a remote stream,
 * in which a network error becomes an empty list, with the stored items. It then works out each
 * item's seen state, writes copies marked seen back to storage, and maps the originals to
 * InboxMessage objects. Whether stored data is replaced or updated depends on the first-download
 * preference. After the joined list is emitted, that preference key is written as false.
 */
package weltavik.ir.hadi.inbox.service;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.data.message.model.Message;
import weltavik.ir.hadi.data.message.model.MessageListResponse;
import weltavik.ir.hadi.data.message.repo.MessageRepository;
import weltavik.ir.hadi.data.model.Product;
import weltavik.ir.hadi.data.model.ProductListResponse;
import weltavik.ir.hadi.data.model.Quiz;
import weltavik.ir.hadi.data.model.QuizListResponse;
import weltavik.ir.hadi.data.product.repository.ProductRepository;
import weltavik.ir.hadi.inbox.InboxResult;
import weltavik.ir.hadi.inbox.model.InboxMessage;
import weltavik.ir.hadi.inbox.model.InboxState;
import weltavik.ir.hadi.utils.AppPreferences;
import weltavik.ir.hadi.utils.AppUtils;

import android.content.Context;
import android.preference.PreferenceManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class InboxSync {
    private final String userId;
    private final String userToken;
    MessageRepository messageRepository;
    ProductRepository quizRepository;
    private final DatabaseHelper database;
    Context context;
    /**
     * Used only by getTenDaysAgoDate, together with calendar.
     */
    private DateFormat dateFormat;
    /**
     * Moved back ten days once, in the constructor, and never updated, so a long-lived instance
     * keeps sending the same cut-off date.
     */
    private Calendar calendar;

    /**
     * Subtracting 10 days from day 3 of a month rolls the calendar into the previous month,
     * because Calendar.add carries across month boundaries.
     */
    public InboxSync(Context context) {
        this.context = context;
        this.quizRepository = new ProductRepository(context);
        this.database = DatabaseHelper.getInstance(context);
        this.messageRepository = new MessageRepository(database);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -10);
        userId = AppUtils.getDeviceId(context);
        userToken = AppUtils.getSignInToken(context);
    }

    /**
     * zip emits only once both sources emit. A remote failure has already become an empty list,
     * but an error from loadMessagesCached has no fallback and ends the stream. flush chooses
     * between replacing and updating stored messages.
     */
    private Observable<List<InboxMessage>> loadMessages(final boolean flush) {
        return Observable.zip(fetchMessagesRemote(), loadMessagesCached(), new BiFunction<List<Message>, List<Message>, InboxResult>() {
            @Override
            public InboxResult apply(List<Message> fetched, List<Message> stored) {
                // take over the seen state of messages that are already stored
                for (Message fetchedItem : fetched) {
                    // Messages of type 2 are always marked failed = true and are never compared
                    // with stored messages.
                    if (fetchedItem.msgType == 2) {
                        fetchedItem.failed = true;
                    } else {
                        // On later downloads a fetched message is unseen unless a stored message
                        // with the same id and time is marked seen; a reply changes the time. With
                        // duplicate stored ids, the last match wins. On the first download every
                        // fetched message counts as seen, so the initial sync raises no unread items.
                        if (!AppPreferences.isFirstTimeDownloadMessageService(context)) {
                            // Reset first, so a fetched message with no stored match stays false.
                            fetchedItem.failed = false;
                            for (Message storedItem : stored) {
                                if (storedItem.id == fetchedItem.id) {
                                    fetchedItem.failed = storedItem.failed && String.valueOf(storedItem.time).equals(fetchedItem.time);
                                }
                            }

                        } else {
                            fetchedItem.failed = true;
                        }
                    }

                }
                // The fetched list must be the second argument, because the next step reads
                // inboxResults.fetchedMessages.
                return new InboxResult(stored,fetched);
            }
        }).flatMap(new Function<InboxResult, ObservableSource<List<InboxMessage>>>() {

            @Override
            public ObservableSource<List<InboxMessage>> apply(InboxResult inboxResults) {
                if (true) {
                    // Copies of every fetched message, each with failed = true, are what gets
                    // stored. The list emitted below uses the originals, so the flags computed
                    // above reach the UI while storage records everything as seen.
                    MessageListResponse messageListResponse = new MessageListResponse();
                    messageListResponse.status = 0;
                    messageListResponse.message = "";

                    List<Message> messages = inboxResults.fetchedMessages;
                    List<Message> copies = new ArrayList<>();
                    for (Message message : messages) {
                        Message copy = new Message(message.id, message.msgType, message.status, message.productId, message.msgBody,
                                message.msgResponse, message.time);
                        copy.failed = true;
                        copies.add(copy);

                    }
                    messageListResponse.data = copies;

                    // The second argument, 13, is passed unchanged to both repository calls.
                    if (flush) {
                        messageRepository.replaceMessage(messageListResponse, 13);
                    } else {
                        messageRepository.updateMessage(messageListResponse, 13);
                    }
                }
                // Built from the uncopied messages, so each item's seen value is the failed flag
                // computed in the zip step.
                return Observable.just(toInboxMessages(inboxResults.fetchedMessages));
            }
        });
    }

    /**
     * Each message becomes an InboxMessage of kind 1. expiry comes from parseLongSafe(time), seen
     * from failed and priority from id. Type 2 messages are always kept and get type 3. Other
     * messages are kept only when msgResponse has at least one character: "" is dropped, and a
     * null msgResponse throws inside the try and is dropped as well.
     */
    static List<InboxMessage> toInboxMessages(List<Message> messages) {
        List<InboxMessage> result = new ArrayList<>();
        for (Message message : messages) {
            InboxMessage iMessage = new InboxMessage(message.msgBody, message.msgResponse,
                    message.productId, 1);
            iMessage.expiry = AppUtils.parseLongSafe(message.time);
            iMessage.seen = message.failed;
            iMessage.priority = message.id;
            if (message.msgType == 2) {
                iMessage.type = 3;
                result.add(iMessage);
            } else {
                try {
                    if (message.msgResponse.length() > 0) {
                        result.add(iMessage);
                    }
                } catch (Exception ignored) {
                }
            }

        }

        return result;
    }

    /**
     * Follows loadMessages, but with answered as the seen flag. On the first download every
     * fetched quiz counts as answered. Otherwise a quiz counts as answered only when the last
     * stored quiz with the same id has the same time: stored time 100 against fetched time 120
     * leaves it false, so it shows as unseen.
     */
    private Observable<List<InboxMessage>> loadQuizzes(final boolean flush) {
        return Observable.zip(fetchQuizzesRemote(), loadQuizzesCached(), new BiFunction<List<Quiz>, List<Quiz>, InboxState>() {
            @Override
            public InboxState apply(List<Quiz> items, List<Quiz> stored) {
                for (Quiz item : items) {
                    if (AppPreferences.isFirstTimeDownloadMessageService(context)) {
                        item.answered = true;
                    } else {
                        item.answered = false;
                        for (Quiz storedItem : stored) {
                            if (storedItem.id == item.id) {

                                try {
                                    if ((item.adminText != null) && (item.adminText.length() > 0)) {
                                        item.answered = false;
                                    }
                                } catch (Exception ignore) {
                                }
                                if (storedItem.time != item.time) {
                                    item.answered = false;
                                } else {
                                    item.answered = true;
                                }
                            }
                        }
                    }

                }
                // Stored items come first and fetched items second. The flatMap below reads
                // state.items.
                return new InboxState(stored, items);
            }
        }).flatMap(new Function<InboxState, ObservableSource<List<InboxMessage>>>() {
            @Override
            public ObservableSource<List<InboxMessage>> apply(InboxState state) {
                if (true) {
                    // Only quizzes with a non-null, non-empty adminText are copied and saved. Each
                    // copy keeps hidden and is forced to answered = true. flush chooses
                    // saveQuizzes over saveQuizItemsPage, which receives -1 and 13.
                    List<Quiz> copyItems = new ArrayList<>();
                    for (Quiz item : state.items) {
                        Quiz copyItem = new Quiz(item.id, item.type, item.quizId, item.userAnswer, item.adminText, item.time, item.productId, item.question);
                        copyItem.hidden = item.hidden;
                        copyItem.answered = true;
                        if ((item.adminText != null) && (item.adminText.length() > 0)) {

                            copyItems.add(copyItem);

                        }
                    }

                    if (flush)
                        quizRepository.saveQuizzes(copyItems, 13);
                    else
                        quizRepository.saveQuizItemsPage(copyItems, -1, 13);
                }
                // Maps the uncopied quizzes, so their computed answered values become seen.
                return toInboxQuizzes(state.items);

            }
        });
    }

    /**
     * Each quiz becomes an InboxMessage of kind 2. text is adminText, title is userAnswer, expiry
     * is time, seen is answered and priority is id. Quizzes with an empty adminText are dropped,
     * and so are those with a null one, whose NPE is caught.
     */
    static ObservableSource<List<InboxMessage>> toInboxQuizzes(List<Quiz> quizzes) {
        List<InboxMessage> result = new ArrayList<>();
        for (Quiz quiz : quizzes) {
            InboxMessage iQuiz = new InboxMessage(quiz.question, quiz.adminText, quiz.productId, 2);
            iQuiz.expiry = quiz.time;
            iQuiz.seen = quiz.answered;
            iQuiz.priority = quiz.id;
            iQuiz.text = quiz.adminText;
            iQuiz.title = quiz.userAnswer;
            try {
                if (quiz.adminText.length() > 0) result.add(iQuiz);
            } catch (Exception ignored) {
            }

        }
        return Observable.just(result);
    }

    /**
     * A failed fetch is replaced by a response with status -9, the error text and an empty data
     * list. Downstream therefore still runs, with no remote quizzes, and loadInbox still emits.
     */
    private Observable<List<Quiz>> fetchQuizzesRemote() {
        return quizRepository.fetchQuizzes(this.userId, this.userToken)
                .onErrorResumeNext(new Function<Throwable, ObservableSource<QuizListResponse>>() {
                    @Override
                    public ObservableSource<QuizListResponse> apply(Throwable error) {
                        QuizListResponse presult = new QuizListResponse();
                        presult.status = -9;
                        presult.message = error.toString();
                        presult.data = new ArrayList<>();
                        return Observable.just(presult);
                    }
                })
                .flatMap(new Function<QuizListResponse, ObservableSource<List<Quiz>>>() {
                    @Override
                    public ObservableSource<List<Quiz>> apply(QuizListResponse quizListResponse) {
                        return Observable.just(quizListResponse.data);
                    }
                });
    }

    /**
     * Unwraps the data list from the stored quizzes. An error here has no fallback and ends the
     * zip in loadQuizzes.
     */
    private Observable<List<Quiz>> loadQuizzesCached() {
        final String userId = AppUtils.getDeviceId(context);
        final String signInToken = AppUtils.getSignInToken(context);

        return quizRepository.loadQuizzes()
                .flatMap(new Function<QuizListResponse, ObservableSource<List<Quiz>>>() {
                    @Override
                    public ObservableSource<List<Quiz>> apply(QuizListResponse presult) {
                        return Observable.just(presult.data);
                    }
                });
    }

    /**
     * Reads the device id and sign-in token from context again on each call instead of using the
     * fields. It passes the cut-off date formatted as yyyy-MM-dd. Errors are turned into an empty
     * list the same way as in fetchQuizzesRemote.
     */
    private ObservableSource<List<Message>> fetchMessagesRemote() {
        return messageRepository.fetchMessages(AppUtils.getDeviceId(context), AppUtils.getSignInToken(context), getTenDaysAgoDate())
                .onErrorResumeNext(new Function<Throwable, ObservableSource<MessageListResponse>>() {
                    @Override
                    public ObservableSource<MessageListResponse> apply(Throwable error) {
                        MessageListResponse presult = new MessageListResponse();
                        presult.status = -9;
                        presult.message = error.toString();
                        presult.data = new ArrayList<>();
                        return Observable.just(presult);
                    }
                })
                .flatMap(new Function<MessageListResponse, ObservableSource<List<Message>>>() {
                    @Override
                    public ObservableSource<List<Message>> apply(MessageListResponse messageListResponse) {
                        return Observable.just(messageListResponse.data);
                    }
                });
    }

    private Observable<List<Message>> loadMessagesCached() {
        return messageRepository.getMessages()
                .flatMap(new Function<MessageListResponse, ObservableSource<List<Message>>>() {
                    @Override
                    public ObservableSource<List<Message>> apply(MessageListResponse presult) {
                        return Observable.just(presult.data);
                    }
                });
    }

    /**
     * Always formats the calendar value fixed at construction, as a four-digit year, two-digit
     * month and two-digit day joined by dashes.
     */
    private String getTenDaysAgoDate() {
        return dateFormat.format(calendar.getTime());
    }

    /**
     * flush is read when loadInbox is called, but the zip steps inside loadMessages and
     * loadQuizzes read the preference again when they run. The storage writes in both flatMaps
     * happen before the joined list reaches doOnNext, so the key is written false only after both
     * writes have run.
     */
    public final Observable<List<InboxMessage>> loadInbox() {
        // stored data is replaced on the first download
        boolean flush = AppPreferences.isFirstTimeDownloadMessageService(context);
        return Observable.zip(loadMessages(flush), loadQuizzes(flush), new BiFunction<List<InboxMessage>, List<InboxMessage>, List<InboxMessage>>() {
            @Override
            public List<InboxMessage> apply(List<InboxMessage> messages, List<InboxMessage> quizzes) {
                List<InboxMessage> parts = new ArrayList<>();
                // Messages come first and quizzes after them, so the list is ordered by source and
                // not by time.
                parts.addAll(messages);
                parts.addAll(quizzes);
                return parts;
            }
        }).doOnNext(new Consumer<List<InboxMessage>>() {
            @Override
            public void accept(List<InboxMessage> inboxMessages) {
                // apply() saves the change asynchronously. Each emission writes the same false
                // value again.
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putBoolean("PREFS_IS_FIRST_TIME_DOWNLOAD_MESSAGE_SERVICE", false)
                        .apply();
            }
        });
    }

    /**
     * Unwraps the data list from loadProductDetails(-1), with no error fallback.
     */
    public final Observable<List<Product>> loadNotices() {
        return this.quizRepository.loadProductDetails(-1)
                .flatMap(new Function<ProductListResponse, ObservableSource<List<Product>>>() {
                    @Override
                    public ObservableSource<List<Product>> apply(ProductListResponse listResponse) {
                        return Observable.just(listResponse.data);
                    }
                });
    }

}
