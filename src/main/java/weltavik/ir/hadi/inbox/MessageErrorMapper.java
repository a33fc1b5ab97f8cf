package weltavik.ir.hadi.inbox;

import a.b.d.f;
import a.b.h_2;

import weltavik.ir.hadi.data.message.model.MessageListResponse;

import java.util.ArrayList;

final class MessageErrorMapper implements f
{
    final InboxRepository repository;

    MessageErrorMapper(InboxRepository repository)
    {
        this.repository = repository;
    }

    @Override
    public final Object a(Object obj)
    {
        // Turns any failure into an empty response with status -9 and the error text, so later
        // steps see no messages instead of the error.
        obj = (Throwable)obj;
        MessageListResponse messagelistresponse = new MessageListResponse();
        messagelistresponse.status = -9;
        messagelistresponse.message = ((Throwable) (obj)).toString();
        messagelistresponse.data = new ArrayList();
        return h_2.a(messagelistresponse);
    }
}
