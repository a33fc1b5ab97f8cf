/*
 * Holds two lists of Quiz objects. The no-argument constructor starts both empty, and the other
 * constructor stores the lists it is given.
 */
package weltavik.ir.hadi.inbox.model;

import weltavik.ir.hadi.data.model.Quiz;

import java.util.ArrayList;
import java.util.List;

public final class InboxState {
    private List<Quiz> pending = new ArrayList<Quiz>();
    public List<Quiz> items = new ArrayList<Quiz>();

    public InboxState(List<Quiz> pending, List<Quiz> items) {
        this.pending = pending;
        this.items = items;
    }

    public InboxState() {
    }
}
