package weltavik.ir.hadi.data.message.remote;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import weltavik.ir.hadi.data.ServiceGenerator;
import weltavik.ir.hadi.data.message.api.MessageApi;
import weltavik.ir.hadi.data.message.model.Message;
import weltavik.ir.hadi.data.message.model.MessageListResponse;

import java.util.List;

/**
 * Holds the MessageApi service built once by ServiceGenerator.
 */
public final class MessageUploader {

    public final MessageApi service;

    public MessageUploader() {
        service = ServiceGenerator.createService(MessageApi.class);
    }

    /**
     * Sets position to 2 on every message and emits the same response object. A null
     * list or other failure is printed, and the response is still passed on.
     */
    static ObservableSource<MessageListResponse> submitMessages(MessageListResponse response){
        try {
            List<Message> messages = response.data;
            for (Message message : messages){
                message.position = 2;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return Observable.just(response);
    }
}
