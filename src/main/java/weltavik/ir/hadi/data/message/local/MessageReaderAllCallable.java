/*
 * Defers MessageReader.getAllMessages until call() runs, so the database read happens on whichever
 * thread invokes the callable.
 */
package weltavik.ir.hadi.data.message.local;

import java.util.concurrent.Callable;

public final class MessageReaderAllCallable implements Callable {
    final MessageReader reader;

    public MessageReaderAllCallable(MessageReader reader) {
        this.reader = reader;
    }

    @Override
    public final Object call() {
        return reader.getAllMessages();
    }
}
