/*
 * Shows the unseen-item count from the message check on the footer. A MessagesObserver subscribed
 * to the check forwards each count to showUnseenCount. That method posts the view changes through
 * the handler, so they run on the handler's thread whatever thread emitted the count. The views
 * and the handler are fixed at construction; context is public and read each time a count is
 * shown.
 */
package weltavik.ir.hadi.mainCategoryShow.messages;

import weltavik.ir.hadi.productShow.ViewAnimations;
import weltavik.ir.hadi.utils.AppUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The footer's new-message badge: an indicator showing how many inbox items are not yet seen and
 * a bubble beside it. Both are shown only while that number is above zero.
 */
public final class MessageBubble {

    public Context context;
    public MessagesLoader messagesLoader;
    final TextView indicator;
    final ImageView bubble;
    final Handler handler;

    public MessageBubble(Context context, TextView indicator, ImageView bubble, Handler handler) {
        this.context = context;
        this.indicator = indicator;
        this.bubble = bubble;
        this.handler = handler;
    }

    /**
     * Runs on the handler. A count above zero fades the bubble and the indicator in, with the
     * count in Persian digits; zero hides both.
     */
    final void showUnseenCount(final int count) {
        // Posting instead of touching the views directly lets the observer be called from a
        // background thread. Each posted count replaces whatever the previous post showed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (count > 0) {
                    indicator.setText(AppUtils.toPersianNumber(context, count));
                    ViewAnimations.fadeInAndShow(bubble);
                    ViewAnimations.fadeInAndShow(indicator);
                } else {
                    bubble.setVisibility(View.GONE);
                    indicator.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Receives the number of unseen items from the message check. Errors leave the badge as it
     * is.
     */
    public static final class MessagesObserver implements Observer<Integer> {
        final MessageBubble presenter;

        public MessagesObserver(MessageBubble presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(Integer count) {
            // Every emission updates the badge, so the latest count wins.
            presenter.showUnseenCount(count);
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
        }

        @Override
        public void onComplete() {
        }
    }
}
