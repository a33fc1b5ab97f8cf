/*
 * Supplies each step of the message check as a separate RxJava function that the caller chains
 * together. There are two parallel branches. In the first, the fetched and stored messages are
 * each unwrapped to lists, MessagesZipper marks which fetched ones are new, and
 * MessagesFirstTimeHandler stores them and builds inbox rows. The quiz branch does the same
 * through ResultsZipper and ResultsFirstTimeHandler. AllMessagesZipper joins the two row lists,
 * and CombinedResultMapper reduces them to the unseen count. firstTime decides both how a zipper
 * marks items and whether its handler replaces or updates the store, so a zipper and a handler in
 * one branch agree only when given the same value.
 */
package weltavik.ir.hadi.mainCategoryShow.messages;

import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.data.message.model.Message;
import weltavik.ir.hadi.data.message.model.MessageListResponse;
import weltavik.ir.hadi.data.message.repo.MessageRepository;
import weltavik.ir.hadi.data.model.Quiz;
import weltavik.ir.hadi.data.model.QuizListResponse;
import weltavik.ir.hadi.data.product.repository.ProductRepository;
import weltavik.ir.hadi.inbox.model.InboxMessage;
import weltavik.ir.hadi.utils.AppUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import android.content.Context;
import android.preference.PreferenceManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Sources and steps of the main screen's message check. Messages (rpsapi_get_message_list) and
 * quiz answers (rpsapi_quiz_list) are fetched, merged with the stored copies to settle which are
 * new, written back under caller code 11, and counted for the footer badge. On the first check
 * every item counts as seen and the fetched lists replace the stored ones.
 */
public final class MessagesLoader {

    /**
     * Caller code of the message checker in the message and quiz stores.
     */
    static final int CALLER_MESSAGE_CHECKER = 11;

    public Context context;
    public Calendar calendar;
    public DateFormat dateFormat;
    public MessageRepository messageService;
    public ProductRepository resultService;

    /**
     * The message list is requested from ten days before construction.
     */
    public MessagesLoader(Context context) {
        this.context = context;
        // Each loader opens its own repositories, and every step object reaches them through the
        // loader it holds.
        this.messageService = new MessageRepository(DatabaseHelper.getInstance(context));
        this.resultService = new ProductRepository(context);
        // Formats dates as four-digit year, then two-digit month and day, separated by dashes.
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        this.calendar = Calendar.getInstance();
        // The calendar is moved back only once, at construction, so a loader kept across days
        // keeps its original start. For example, a loader built on the 15th of a month points at
        // the 5th.
        this.calendar.add(Calendar.DAY_OF_MONTH, -10);
    }

    /**
     * A failed message request becomes an empty response with status -9 and the error text.
     */
    public static final class MessagesRequestMapper implements Function<Throwable, ObservableSource<MessageListResponse>> {
        final MessagesLoader loader;

        public MessagesRequestMapper(MessagesLoader loader) {
            this.loader = loader;
        }

        @Override
        public ObservableSource<MessageListResponse> apply(Throwable error) {
            // Emitting an empty response instead of the error keeps the branch alive. A failed
            // request then yields no fetched messages instead of ending the whole check.
            MessageListResponse response = new MessageListResponse();
            response.status = -9;
            response.message = error.toString();
            response.data = new ArrayList<>();
            return Observable.just(response);
        }
    }

    /**
     * Passes on the fetched messages; a null list becomes empty.
     */
    public static final class MessagesResponseHandler implements Function<MessageListResponse, ObservableSource<List<Message>>> {
        final MessagesLoader loader;

        public MessagesResponseHandler(MessagesLoader loader) {
            this.loader = loader;
        }

        @Override
        public ObservableSource<List<Message>> apply(MessageListResponse response) {
            // Only data is passed on, and status and message are dropped. From here on, the -9
            // fallback from MessagesRequestMapper looks exactly like an empty fetch.
            return Observable.just(response.data != null ? response.data : new ArrayList<Message>());
        }
    }

    /**
     * Passes on the stored messages with their seen state; a null list becomes empty.
     */
    public static final class MessageStatusMapper implements Function<MessageListResponse, ObservableSource<List<Message>>> {
        final MessagesLoader loader;

        public MessageStatusMapper(MessagesLoader loader) {
            this.loader = loader;
        }

        @Override
        public ObservableSource<List<Message>> apply(MessageListResponse stored) {
            // Same unwrapping as for the fetched list, applied to what the store returned, so the
            // zipper always receives two non-null lists.
            return Observable.just(stored.data != null ? stored.data : new ArrayList<Message>());
        }
    }

    /**
     * Takes the fetched messages first and the stored ones second, and sets each fetched
     * message's seen flag (sent). On the first check every message is seen. Otherwise a message
     * takes the stored flag of the same id, a type 3 message counts as seen once stored, and a
     * changed time makes it unseen again. A message with no stored copy is unseen.
     */
    public static final class MessagesZipper implements BiFunction<List<Message>, List<Message>, List<Message>> {
        final MessagesLoader loader;
        final boolean firstTime;

        public MessagesZipper(MessagesLoader loader, boolean firstTime) {
            this.loader = loader;
            this.firstTime = firstTime;
        }

        @Override
        public List<Message> apply(List<Message> fetched, List<Message> stored) {
            for (Message message : fetched) {
                // The flag is overwritten on every fetched message before the lookup, so a value
                // that came with the fetched message is never kept.
                message.sent = firstTime;
                if (firstTime) {
                    continue;
                }
                // Every stored entry is scanned with no break. If an id repeats in the store, the
                // last match decides. The cost is fetched times stored comparisons.
                for (Message old : stored) {
                    if (old.id == message.id) {
                        // Example: a message stored as seen, with the same time, stays seen. One
                        // stored as unseen but of type 3 becomes seen. One stored as seen whose
                        // time changed from 100 to 200 becomes unseen, because the time check
                        // below runs afterwards and overrides.
                        message.sent = message.msgType == 3 || old.sent;
                        if (AppUtils.parseLongSafe(old.time) != AppUtils.parseLongSafe(message.time)) {
                            message.sent = false;
                        }
                    }
                }
            }
            // The fetched list is changed in place and returned; the stored entries are only read.
            return fetched;
        }
    }

    /**
     * Stores the merged messages, replacing the stored list on the first check and updating it
     * afterwards, then turns them into inbox rows: type 2 and 3 messages always, others only with
     * a non-empty response.
     */
    public static final class MessagesFirstTimeHandler implements Function<List<Message>, ObservableSource<List<InboxMessage>>> {
        final MessagesLoader loader;
        final boolean firstTime;

        public MessagesFirstTimeHandler(MessagesLoader loader, boolean firstTime) {
            this.loader = loader;
            this.firstTime = firstTime;
        }

        @Override
        public ObservableSource<List<InboxMessage>> apply(List<Message> messages) {
            // The merged list is wrapped in a status 0 response because both store methods below
            // take a whole response.
            MessageListResponse response = new MessageListResponse();
            response.status = 0;
            response.message = "";
            response.data = messages;
            // All merged messages are written here, before the filtering below. The store
            // therefore holds seen flags even for messages that produce no inbox row.
            if (firstTime) {
                loader.messageService.replaceMessage(response, CALLER_MESSAGE_CHECKER);
            } else {
                loader.messageService.updateMessage(response, CALLER_MESSAGE_CHECKER);
            }

            List<InboxMessage> rows = new ArrayList<>();
            for (Message message : messages) {
                InboxMessage row = new InboxMessage(message.msgBody, message.msgResponse, message.productId, 1);
                // expiry holds the message time parsed to a long, and priority holds the message
                // id, so each row keeps its source's id.
                row.expiry = AppUtils.parseLongSafe(message.time);
                // CombinedResultMapper counts only rows whose hidden flag is false, so a seen
                // message adds nothing to the badge.
                row.hidden = message.sent;
                row.priority = message.id;
                if (message.msgType == 2 || message.msgType == 3) {
                    // Types 2 and 3 become row types 3 and 4; for example, msgType 3 gives type 4.
                    // Rows for other messages keep the type set by the constructor.
                    row.type = message.msgType + 1;
                    rows.add(row);
                } else if (message.msgResponse != null && message.msgResponse.length() > 0) {
                    rows.add(row);
                }
            }
            return Observable.just(rows);
        }
    }

    /**
     * A failed quiz request becomes an empty response with status -9 and the error text.
     */
    public static final class ResultsRequestMapper implements Function<Throwable, ObservableSource<QuizListResponse>> {
        final MessagesLoader loader;

        public ResultsRequestMapper(MessagesLoader loader) {
            this.loader = loader;
        }

        @Override
        public ObservableSource<QuizListResponse> apply(Throwable error) {
            // Same fallback as for messages: a failed quiz request continues as an empty list, so
            // the message rows can still be counted.
            QuizListResponse response = new QuizListResponse();
            response.status = -9;
            response.message = error.toString();
            response.data = new ArrayList<>();
            return Observable.just(response);
        }
    }

    /**
     * Passes on the fetched quiz answers; a null list becomes empty.
     */
    public static final class ResultsResponseHandler implements Function<QuizListResponse, ObservableSource<List<Quiz>>> {
        final MessagesLoader loader;

        public ResultsResponseHandler(MessagesLoader loader) {
            this.loader = loader;
        }

        @Override
        public ObservableSource<List<Quiz>> apply(QuizListResponse response) {
            // Status and message are dropped here as on the message side, so the -9 fallback reads
            // as an empty fetch.
            return Observable.just(response.data != null ? response.data : new ArrayList<Quiz>());
        }
    }

    /**
     * Passes on the stored quiz answers with their seen state; a null list becomes empty.
     */
    public static final class ResultStatusMapper implements Function<QuizListResponse, ObservableSource<List<Quiz>>> {
        final MessagesLoader loader;

        public ResultStatusMapper(MessagesLoader loader) {
            this.loader = loader;
        }

        @Override
        public ObservableSource<List<Quiz>> apply(QuizListResponse stored) {
            // Gives the quiz zipper a non-null stored list even when nothing has been saved.
            return Observable.just(stored.data != null ? stored.data : new ArrayList<Quiz>());
        }
    }

    /**
     * Takes the fetched answers first and the stored ones second, and sets each fetched answer's
     * seen flag (hidden). On the first check every answer is seen. Otherwise an answer takes the
     * stored flag of the same id, and a changed time makes it unseen again.
     */
    public static final class ResultsZipper implements BiFunction<List<Quiz>, List<Quiz>, List<Quiz>> {
        final MessagesLoader loader;
        final boolean firstTime;

        public ResultsZipper(MessagesLoader loader, boolean firstTime) {
            this.loader = loader;
            this.firstTime = firstTime;
        }

        @Override
        public List<Quiz> apply(List<Quiz> fetched, List<Quiz> stored) {
            for (Quiz quiz : fetched) {
                // Unlike MessagesZipper, no answer type counts as seen just because a copy is
                // stored.
                quiz.hidden = firstTime;
                if (firstTime) {
                    continue;
                }
                for (Quiz old : stored) {
                    if (old.id == quiz.id) {
                        // An answer stays seen only if its stored copy was seen and the times are
                        // equal. For example, a stored seen answer at time 500 stays seen when
                        // fetched at 500, and becomes unseen when fetched at 600. With repeated
                        // ids, the last stored match decides.
                        quiz.hidden = old.hidden && old.time == quiz.time;
                    }
                }
            }
            // The fetched answers are changed in place and returned.
            return fetched;
        }
    }

    /**
     * Keeps the answers that carry a teacher's text, stores them (saveQuizzes on the first check,
     * saveQuizItemsPage afterwards) and turns them into inbox rows.
     */
    public static final class ResultsFirstTimeHandler implements Function<List<Quiz>, ObservableSource<List<InboxMessage>>> {
        final MessagesLoader loader;
        final boolean firstTime;

        public ResultsFirstTimeHandler(MessagesLoader loader, boolean firstTime) {
            this.loader = loader;
            this.firstTime = firstTime;
        }

        @Override
        public ObservableSource<List<InboxMessage>> apply(List<Quiz> quizzes) {
            List<Quiz> answered = new ArrayList<>();
            List<InboxMessage> rows = new ArrayList<>();
            for (Quiz quiz : quizzes) {
                // Answers with no admin text are skipped both for the store and for the rows. An
                // unanswered quiz is therefore never saved by this step and never counted.
                if (quiz.adminText == null || quiz.adminText.length() == 0) {
                    continue;
                }
                answered.add(quiz);
                // The user's answer takes the place of a message body, and the admin text takes
                // the place of its response.
                InboxMessage row = new InboxMessage(quiz.userAnswer, quiz.adminText, quiz.productId, 2);
                // Both expiry and timestamp take the quiz time, whereas message rows set only
                // expiry.
                row.expiry = quiz.time;
                row.timestamp = quiz.time;
                row.hidden = quiz.hidden;
                row.priority = quiz.id;
                rows.add(row);
            }
            // Storing happens inside this map step, so it runs on whichever scheduler the chain
            // uses at this point, before any row is emitted.
            if (firstTime) {
                loader.resultService.saveQuizzes(answered, CALLER_MESSAGE_CHECKER);
            } else {
                loader.resultService.saveQuizItemsPage(answered, -1, CALLER_MESSAGE_CHECKER);
            }
            return Observable.just(rows);
        }
    }

    /**
     * Joins the message rows and the answer rows, messages first.
     */
    public static final class AllMessagesZipper implements BiFunction<List<InboxMessage>, List<InboxMessage>, List<InboxMessage>> {
        final MessagesLoader loader;

        public AllMessagesZipper(MessagesLoader loader) {
            this.loader = loader;
        }

        @Override
        public List<InboxMessage> apply(List<InboxMessage> messages, List<InboxMessage> results) {
            // A new list is built, so neither input is changed. When one branch is empty, the
            // other passes through in its own order.
            List<InboxMessage> all = new ArrayList<>(messages);
            all.addAll(results);
            return all;
        }
    }

    /**
     * Counts the rows not yet seen, and clears the first-time flag of the message check so that
     * later checks compare against the stored copies.
     */
    public static final class CombinedResultMapper implements Function<List<InboxMessage>, ObservableSource<Integer>> {
        final MessagesLoader loader;

        public CombinedResultMapper(MessagesLoader loader) {
            this.loader = loader;
        }

        @Override
        public ObservableSource<Integer> apply(List<InboxMessage> rows) {
            // The flag is cleared on every run, even when both branches fell back to empty lists
            // after request errors. A failed first check therefore still ends first-time mode.
            PreferenceManager.getDefaultSharedPreferences(loader.context).edit()
                    .putBoolean("PREFS_IS_FIRST_TIME_DOWNLOAD_MESSAGE_MESSAGE_CHECKER", false)
                    .apply();
            // Example: three message rows with one of them seen, plus two unseen answer rows, give
            // 2 + 2 = 4.
            int unseen = 0;
            for (InboxMessage row : rows) {
                if (!row.hidden) {
                    unseen++;
                }
            }
            return Observable.just(unseen);
        }
    }
}
