package weltavik.ir.hadi.productShow.problem;

import weltavik.ir.hadi.data.message.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Problem messages for one product. items starts as an empty list, so a new page is empty.
 */
public final class ProblemPage {

    /**
     * the problem messages passed to the view
     */
    List<Message> items = new ArrayList<>();

    public final boolean isEmpty() {
        return items.size() == 0;
    }
}
