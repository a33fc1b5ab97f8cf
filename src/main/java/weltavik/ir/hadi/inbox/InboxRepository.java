/*
 * Builds the inbox stream from two sources, server messages and quiz answers, each fetched with
 * the user id and token and zipped with its local copy. RxJava functions in this package do each
 * stage: error mappers turn failures into empty responses, mergers set the seen state, and sync
 * mappers write results back before the static helpers here turn them into InboxMessage items. A
 * final zip joins both lists newest first.
 */
package weltavik.ir.hadi.inbox;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.data.dao.ProductDao;
import weltavik.ir.hadi.data.dao.ProductsByIdsCallable;
import weltavik.ir.hadi.data.message.model.Message;
import weltavik.ir.hadi.data.message.repo.MessageRepository;
import weltavik.ir.hadi.data.model.ProductListResponse;
import weltavik.ir.hadi.data.model.Quiz;
import weltavik.ir.hadi.data.product.repository.ProductRepository;
import weltavik.ir.hadi.inbox.model.InboxMessage;
import weltavik.ir.hadi.utils.AppPreferences;
import weltavik.ir.hadi.utils.AppUtils;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class InboxRepository {


     Context context ;

     ProductRepository quizNetwork ;

     final MessageRepository messageStore;
    private final DatabaseHelper database;

    DateFormat dateFormat;
    /**
     * Together give the message fetch cutoff: calendar is moved 30 days back once in the
     * constructor, so a long-lived repository keeps the cutoff of its creation time.
     */
    Calendar calendar;
    final String userId;
    final String userToken;


    public InboxRepository(Context context) {

        this.context = context;
        this. quizNetwork = new ProductRepository(context);
        this.database = DatabaseHelper.getInstance(context);
        messageStore = new MessageRepository(this.database);

        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        this.calendar = Calendar.getInstance();
        this.calendar.add(Calendar.DAY_OF_MONTH, -30);
        this.userId = AppUtils.getDeviceId(context);
        this.userToken = AppUtils.getSignInToken(context);

    }



    /**
     * Fetched messages and quiz answers, each merged with the stored copies for their seen state
     * and written back, then joined newest first. On the first inbox download every item counts
     * as seen and the stored rows are replaced instead of updated.
     */
    public final Observable<List<InboxMessage>> loadInboxMessageAndQuizes() {
        // Read once per call; for messages it marks every item seen and makes the sync step call
        // replaceMessage, for quizzes it marks every quiz seen and picks saveQuizzes.
        boolean firstTime = AppPreferences.isFirstTimeDownloadMessageInbox(context);
        // zip pairs the fetched list with the stored list so status merging sees both; a fetch
        // failure becomes an empty fetched list rather than an error.
        Observable<List<InboxMessage>> messages = Observable.zip(
                messageStore.fetchMessages(userId, userToken, dateFormat.format(calendar.getTime()))
                        .onErrorResumeNext(new MessageErrorMapper(this))
                        .flatMap(new MessageListExtractor(this)),
                messageStore.getMessages().flatMap(new MessageListLogger(this)),
                new MessageStatusMerger(this, firstTime))
                .flatMap(new MessageSyncMapper(this, firstTime));
        Observable<List<InboxMessage>> quizzes = Observable.zip(
                quizNetwork.fetchQuizzes(userId, userToken)
                        .onErrorResumeNext(new QuizErrorMapper(this))
                        .flatMap(new QuizListExtractor(this)),
                quizNetwork.loadQuizzes().flatMap(new QuizListUnwrapper(this)),
                new QuizResponseMerger(this, firstTime))
                .flatMap(new InboxLoadMapper(this, firstTime));
        // Emits once both streams have produced a list; MessageMerger puts messages before quizzes
        // and sorts them by expiry.
        return Observable.zip(messages, quizzes, new MessageMerger(this));
    }

    /**
     * Clears the first-time inbox flag once a result arrives, so later loads update the stored
     * rows.
     */
    final Consumer createMessageOpenedListner() {
        return new FirstTimeFlagSaver(this);
    }

    /**
     * The locally stored products with the given ids; an empty list gives every product.
     */
    final Observable<ProductListResponse> getCachedProducts(List<Integer> productIds) {
        // fromCallable runs the query on subscription, not when this method is called.
        return Observable.fromCallable(new ProductsByIdsCallable(new ProductDao(), database, productIds));
    }

    /**
     * Unwraps the products of a response for the row subtitles.
     */
    final Function createProductRetrieverListener() {
        return new ItemListExtractor(this);
    }

    /**
     * Turns message records into inbox items: expiry holds the parsed time used for sorting,
     * hidden the seen flag, status the product type and priority the record id.
     */
    static List<InboxMessage> createMessageItems(List<Message> items) {
        List<InboxMessage> messages = new ArrayList<>();

        for (Message item : items) {
            InboxMessage message = new InboxMessage(item.msgBody, item.msgResponse,
                   item.productId, 1);
            message.expiry = (AppUtils.parseLongSafe(item.time));
            message.hidden = item.sent;
            message.status = item.productType;

            message.priority = item.id;

            new StringBuilder().append("createMessageItem: data seen ").append(item.sent).toString();
            // message types 2 and 3 are shown as item types 3 and 4
            if (item.msgType == 2)
                message.type = 3;
            else if (item.msgType == 3)
                message.type = 4;
            else {
                // other messages are listed only when they have a response
                try {
                    // A null response throws here and the empty catch drops the message.
                    if (item.msgResponse.length() > 0)
                    messages.add(message);

                } catch (Exception e) {
                }
                // Skips the shared add below, which only types 2 and 3 reach.
                continue;
            }

            messages.add(message);
        }

        return messages;
    }

    /**
     * Seen state of a bundle message (type 2): with markSeen it is seen; otherwise it copies the
     * stored copy's flag, is unseen when not stored, and becomes unseen again when the stored time
     * differs. If ids repeat in the stored list, the last match decides.
     */
    static void updateBundleMessageStatus(List stored, Message message, boolean markSeen) {
        if (markSeen) {
            message.sent = true;
            return;
        }
        message.sent = false;
        for (Message old : (List<Message>) stored) {
            if (old.id == message.id) {
                new StringBuilder().append("processMssagesPublic:found old message , seen ").append(old.sent).toString();
                message.sent = old.sent;
                if (AppUtils.parseLongSafe(old.time) != AppUtils.parseLongSafe(message.time)) {
                    message.sent = false;
                }
            }
        }
    }

    /**
     * Quiz answers become type 2 items with the admin reply as text and the user's answer as
     * title, and their time as both expiry and timestamp; only answers with a non-empty admin
     * reply are kept, a null reply throwing and being skipped.
     */
    static ObservableSource<List<InboxMessage>> convertQuizItems(List<Quiz> quizzes) {
        List<InboxMessage> items = new ArrayList<>();

        for (Quiz item : quizzes) {

            InboxMessage message = new InboxMessage(item.question,
                    item.adminText, item.productId, 2);
           message.expiry = (item.time);
            message.hidden = item.hidden;
            message.priority = item.id;
            message.timestamp =(item.time);

            message.text =(item.adminText);
            message.title =(item.userAnswer);

            try {
                if (item.adminText.length() > 0)

                    items.add(message);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return Observable.just(items);
    }

    /**
     * Like updateBundleMessageStatus, except that a stored public message counts as seen whatever
     * its stored flag, unless its time changed: stored time 100 and fetched 100 gives seen,
     * fetched 120 gives unseen.
     */
    static void updatePublicMessageStatus(List stored, Message message, boolean markSeen) {
        if (markSeen) {
            message.sent = true;
            return;
        }
        message.sent = false;
        for (Message old : (List<Message>) stored) {
            if (old.id == message.id) {
                new StringBuilder().append("processMessagesPublic:found old message , seen ").append(old.sent).toString();
                message.sent = true;
                if (AppUtils.parseLongSafe(old.time) != AppUtils.parseLongSafe(message.time)) {
                    message.sent = false;
                }
            }
        }
    }

    /**
     * Copies quizzes for storage, keeping the seen flag and only those whose admin reply is
     * non-null and non-empty, the same filter convertQuizItems applies.
     */
    static List copyQuizzes(List quizzes) {
        List copies = new ArrayList<>();
        for (Quiz item : (List<Quiz>) quizzes) {
            Quiz copy = new Quiz(item.id, item.type, item.quizId, item.userAnswer, item.adminText,
                    item.time, item.productId, item.question);
            copy.hidden = item.hidden;
            copy.hidden = item.hidden;
            if (item.adminText != null && item.adminText.length() > 0) {
                copies.add(copy);
            }
        }
        return copies;
    }

    /**
     * Same rule as updateBundleMessageStatus, used for every message type other than 2 and 3.
     */
    static void checkMessageDataStatus(List stored, Message message, boolean markSeen) {
        new StringBuilder().append("checkMessageDataStatus: message text ").append(message.msgBody).toString();
        if (markSeen) {
            message.sent = true;
            return;
        }
        message.sent = false;
        for (Message old : (List<Message>) stored) {
            if (old.id == message.id) {
                new StringBuilder().append("checkMessageDataStatus: found old message , seen ").append(old.sent).toString();
                message.sent = old.sent;
                if (AppUtils.parseLongSafe(old.time) != AppUtils.parseLongSafe(message.time)) {
                    message.sent = false;
                }
            }
        }
    }

}
