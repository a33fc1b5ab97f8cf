package weltavik.ir.hadi.inbox;

import a.b.d.f;
import a.b.h_2;

import weltavik.ir.hadi.data.message.model.MessageListResponse;

final class MessageListExtractor implements f
{
    final InboxRepository repository;

    MessageListExtractor(InboxRepository repository)
    {
        this.repository = repository;
    }

    @Override
    public final Object a(Object obj)
    {
        // Passes on only the message data list; status and message are dropped.
        return h_2.a(((MessageListResponse)obj).data);
    }
}
