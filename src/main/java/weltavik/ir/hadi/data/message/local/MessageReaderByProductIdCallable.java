/*
 * Holds a reader and a product id and runs getMessagesByProductId with them only when call() is
 * invoked, returning the MessageListResponse as a plain Object.
 */
package weltavik.ir.hadi.data.message.local;

import java.util.concurrent.Callable;

public final class MessageReaderByProductIdCallable implements Callable {

    final MessageReader reader;
    final int productId;

    public MessageReaderByProductIdCallable(MessageReader reader, int productId) {
        this.reader = reader;
        this.productId = productId;
    }

    @Override
    public final Object call() {
        return reader.getMessagesByProductId(productId);
    }
}
