/*
 * Combines network and local storage for messages. fetchMessages calls the uploader's Retrofit
 * service, passes each response through SubmitMessagesFunction, then rewraps it. getMessages reads
 * every stored message through a callable. The save, popup and flag methods hand their arguments
 * unchanged to the writer and return its Completable.
 */
package weltavik.ir.hadi.data.message.repo;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.functions.Function;

import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.data.message.model.MessageListResponse;
import weltavik.ir.hadi.data.message.local.MessageReaderAllCallable;
import weltavik.ir.hadi.data.message.local.MessageWriter;
import weltavik.ir.hadi.data.message.remote.MessageUploader;
import weltavik.ir.hadi.data.message.remote.SubmitMessagesFunction;

/**
 * Local storage goes through MessageWriter and network calls through MessageUploader. Each
 * repository creates its own pair.
 */
public final class MessageRepository {
    public final MessageWriter writer;
    public final MessageUploader remote;

    public MessageRepository(DatabaseHelper databaseHelper) {
        this.writer = new MessageWriter(databaseHelper);
        this.remote = new MessageUploader();
    }

    public final Observable<MessageListResponse> fetchMessages(String deviceId, String apiToken, String fromDate) {
        // Kept in a local variable because the same uploader supplies both the service call and
        // the SubmitMessagesFunction step.
        MessageUploader messageUploader = this.remote;
        // Network results first pass through the uploader's SubmitMessagesFunction step, and then
        // each one is rewrapped with Observable.just.
        return messageUploader.service.getMessageList(deviceId, apiToken, fromDate).flatMap(new SubmitMessagesFunction(messageUploader)).flatMap(new Function() {
            @Override
            public final Object apply(Object response) {
                // The cast assumes the previous step emits MessageListResponse; any other type
                // throws ClassCastException inside the stream.
                return Observable.just((MessageListResponse) response);
            }
        });
    }

    public final Observable<MessageListResponse> getMessages() {
        // fromCallable defers the local read until subscription and emits the callable's single
        // result.
        return Observable.fromCallable(new MessageReaderAllCallable(this.writer.reader));
    }

    public final Completable updateMessage(MessageListResponse messageListResponse, int type) {
        // Goes to saveMessagesByCaller, while replaceMessage below uses saveMessages; the type
        // argument is passed through unchanged in both.
        return this.writer.saveMessagesByCaller(messageListResponse, type);
    }

    public final Completable replaceMessage(MessageListResponse messageListResponse, int type) {
        return this.writer.saveMessages(messageListResponse, type);
    }

    public final Completable setPopupSeen(int messageId) {
        return this.writer.setPopupSeen(messageId);
    }

    public final Completable updateProductFlags(int productId, int isSeen, int popup, int pushSeen) {
        return this.writer.updateProductFlags(productId, isSeen, popup, pushSeen);
    }
}
