/*
 * Pairs the stored and fetched message lists passed from MessageStatusMerger to MessageSyncMapper;
 * the fields end up referring to the given lists themselves.
 */
package weltavik.ir.hadi.inbox;

import weltavik.ir.hadi.data.message.model.Message;

import java.util.ArrayList;
import java.util.List;

public final class InboxResult {

    public List<Message> storedMessages;
    public List<Message> fetchedMessages;

    public InboxResult( List<Message> storedMessages, List<Message> fetchedMessages) {
        this.storedMessages = new ArrayList();
        this.fetchedMessages = new ArrayList();
        this.storedMessages = storedMessages;
        this.fetchedMessages = fetchedMessages;
    }
}
