package weltavik.ir.hadi.inbox;

import a.b.d.f;
import a.b.h_2;

import weltavik.ir.hadi.data.model.QuizListResponse;

final class QuizListUnwrapper implements f
{
    final InboxRepository repository;

    QuizListUnwrapper(InboxRepository repository)
    {
        this.repository = repository;
    }

    @Override
    public final Object a(Object obj)
    {
        // Passes on only the response's data list; status and message are dropped.
        return h_2.a(((QuizListResponse)obj).data);
    }
}
