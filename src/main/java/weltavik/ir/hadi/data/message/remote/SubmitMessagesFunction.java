package weltavik.ir.hadi.data.message.remote;

import a.b.d.f;

import weltavik.ir.hadi.data.message.model.MessageListResponse;

/**
 * Casts its input to MessageListResponse and hands it to MessageUploader.submitMessages. Any other
 * input type throws ClassCastException.
 */
public final class SubmitMessagesFunction implements f {


    final MessageUploader uploader;

    public SubmitMessagesFunction(MessageUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public final Object a(final Object input) {
        final MessageListResponse response = (MessageListResponse) input;
        return MessageUploader.submitMessages(response);
    }
}
