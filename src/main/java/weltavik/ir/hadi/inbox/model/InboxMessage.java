package weltavik.ir.hadi.inbox.model;

public final class InboxMessage {

    public String title;
    /**
     * text starts as an empty string, not null, when the no-argument constructor is used.
     */
    public String text ="";
    public int id;
    public int courseId, type;
    public boolean seen,deleted, pinned, hidden;
    /**
     * Product type of a message row: 1 opens the product page and 2 the listening screen.
     */
    public int status;

    public InboxMessage() {
    }

    public InboxMessage(String title, String text, int courseId, int type) {
        this.title = title;
        this.text = text;
        this.courseId = courseId;
        this.type = type;
    }

    public int priority;
    public long timestamp, expiry;
}
