package weltavik.ir.hadi.inbox;

import a.b.d.f;
import a.b.h_2;

import weltavik.ir.hadi.data.model.ProductListResponse;

final class ItemListExtractor implements f
{
    final InboxRepository repository;

    ItemListExtractor(InboxRepository repository)
    {
        this.repository = repository;
    }

    @Override
    public final Object a(Object obj)
    {
        // Passes on only the product data list; status and message are dropped.
        return h_2.a(((ProductListResponse)obj).data);
    }
}
