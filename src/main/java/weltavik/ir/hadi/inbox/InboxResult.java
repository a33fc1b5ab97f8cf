package weltavik.ir.hadi.inbox;

import weltavik.ir.hadi.data.message.model.Message;

import java.util.ArrayList;
import java.util.List;

public final class InboxResult {

    public List<Message> messages;
    public List<Message> storedMessages;

    /**
     * Keeps the caller's lists themselves, so later changes to those lists show here.
     */
    public InboxResult( List<Message> messages, List<Message> storedMessages) {
        this.messages = new ArrayList();
        this.storedMessages = new ArrayList();
        this.messages = messages;
        this.storedMessages = storedMessages;
    }
}
