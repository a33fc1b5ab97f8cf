/*
 * Adapts MessageUploader.submitMessages to an RxJava Function. The input is cast to
 * MessageListResponse, each message gets position 2, and the same response is emitted as an
 * ObservableSource.
 */
package weltavik.ir.hadi.data.message.remote;

import io.reactivex.functions.Function;

import weltavik.ir.hadi.data.message.model.MessageListResponse;

public final class SubmitMessagesFunction implements Function {


    final MessageUploader uploader;

    public SubmitMessagesFunction(MessageUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public final Object apply(final Object input) {
        final MessageListResponse response = (MessageListResponse) input;
        return MessageUploader.submitMessages(response);
    }
}
