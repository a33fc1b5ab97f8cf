package weltavik.ir.hadi.data.message.repo;

import a.b.d.f;
import a.b.h_2;

import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.data.message.model.MessageListResponse;
import weltavik.ir.hadi.data.message.repo.local.MessageDao;
import weltavik.ir.hadi.data.message.repo.local.MessageDao$2;
import weltavik.ir.hadi.data.message.local.MessageReader;
import weltavik.ir.hadi.data.message.remote.MessageUploader;
import weltavik.ir.hadi.data.message.remote.MessageUploader$1;

/**
 * Local storage goes through MessageReader and network calls through MessageUploader. Each
 * repository creates its own pair.
 */
public final class MessageRepository {
    public final MessageReader reader;
    public final MessageUploader remote;

    public MessageRepository(DatabaseHelper databaseHelper) {
        this.reader = new MessageReader(databaseHelper);
        this.remote = new MessageUploader();
    }

    public final h_2<MessageListResponse> fetchMessages(String deviceId, String apiToken, String fromDate) {
        MessageUploader messageUploader = this.remote;
        // Network results first pass through the uploader's MessageUploader$1 step, and then each
        // one is rewrapped with h_2.a.
        return messageUploader.api.fetchMessages(deviceId, apiToken, fromDate).a(new MessageUploader$1(messageUploader)).a(new f() {
            @Override
            public final Object a(Object obj) {
                return h_2.a((MessageListResponse) obj);
            }
        });
    }

    public final h_2<MessageListResponse> getMessages() {
        MessageDao messageDao = this.reader.dao;
        // Served from the local dao, not the network.
        return h_2.a(new MessageDao$2(messageDao));
    }

    public final a.b.b_2 updateMessage(MessageListResponse messageListResponse, int type) {
        return this.reader.saveMessagesByCaller(messageListResponse, type);
    }

    public final a.b.b_2 replaceMessage(MessageListResponse messageListResponse, int type) {
        return this.reader.saveMessages(messageListResponse, type);
    }

    public final a.b.b_2 deleteMessage(int messageId) {
        // Calls setPopupSeen for this id, and no record is removed in this method.
        return this.reader.setPopupSeen(messageId);
    }

    public final a.b.b_2 insertMessage(int messageId, int msgType, int status, int productId) {
        // Passes all four values unchanged to updateProductFlags.
        return this.reader.updateProductFlags(messageId, msgType, status, productId);
    }
}
