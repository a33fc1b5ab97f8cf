/*
 * Reads rows of the message table into MessageListResponse objects, either every row ordered by
 * time or the generalType 2 rows of one product. Both queries follow one pattern: run the query,
 * walk the cursor into Message objects, mark an empty result with status -1, attach the list, and
 * close the cursor before returning. getAllMessages also maps the three stored flag columns onto
 * Message fields and keeps the last push_seen value it read in an instance field.
 */
package weltavik.ir.hadi.data.message.local;

import android.database.Cursor;

import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.data.message.model.Message;
import weltavik.ir.hadi.data.message.model.MessageListResponse;

import java.util.ArrayList;
import java.util.List;

public final class MessageReader {
    private final DatabaseHelper database;

    public MessageReader(DatabaseHelper database) {
        this.database = database;
    }

    /**
     * getAllMessages writes this for each row, so after a call it holds the push_seen of the last
     * row read. An empty table leaves the previous value, and getMessagesByProductId never touches
     * it.
     */
    private int pushSeen;

    final MessageListResponse getAllMessages() {
        // The sort compares the time strings as text, ignoring case, so they order character by
        // character: "10" sorts before "9" because '1' comes before '9'.
        Cursor cursor = database.getReadableDatabase()
                .query(
                        "message",
                        null,
                        "",
                        null,
                        null,
                        null,
                        "time  COLLATE NOCASE ASC "
                );
        MessageListResponse listResponse = new MessageListResponse();
        List<Message> list = new ArrayList<>();
        listResponse.message = "succsesful";
        listResponse.message = "succesful";
        // A null cursor and a zero-row cursor both take the else branch. Callers then get status
        // -1 with an empty, non-null data list rather than an exception.
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                    int tipe = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                    int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                    int productId = cursor.getInt(cursor.getColumnIndexOrThrow("productId"));
                    String body = cursor.getString(cursor.getColumnIndexOrThrow("body"));
                    String response = cursor.getString(cursor.getColumnIndexOrThrow("response"));
                    String time = cursor.getString(cursor.getColumnIndexOrThrow("time"));
                    pushSeen = cursor.getInt(cursor.getColumnIndexOrThrow("push_seen"));
                    int popup = cursor.getInt(cursor.getColumnIndexOrThrow("popup"));
                    int is_seen = cursor.getInt(cursor.getColumnIndexOrThrow("is_seen"));

                    // The three flags are not constructor arguments. They are set after
                    // construction from the stored 0/1 columns, and only the value 1 gives true;
                    // any other integer gives false.
                    Message message = new Message(id, tipe, status, productId, body, response, time);
                    // push_seen maps to failed, popup to loading and is_seen to sent. The final
                    // branch of saveMessagesByCaller writes them back with the same pairing, so a
                    // list read here and saved with a caller code other than 11, 12 or 13 keeps
                    // its flags.
                    message.failed = pushSeen == 1;
                    message.loading = popup == 1;
                    message.sent = is_seen == 1;
                    // 1 means seen by push and 0 means not
                    // 1 means seen on popup (is this message shown on popup or not) and 0 means not
                    new StringBuilder().append("getAllMessage: push ").append(pushSeen);
                    list.add(message);
                    cursor.moveToNext();
                }
            } else {
                // Reached only if the cursor reports rows yet cannot move to its first one.
                throw new IllegalArgumentException("can't move to first");
            }
        } else {
            listResponse.status = -1;
            listResponse.message = "first populate table with remote data";
        }

        listResponse.data = list;

        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return listResponse;
    }

    /**
     * Returns the rows of one product whose generalType is 2, the newest (highest id) first. The
     * push_seen, popup and is_seen columns are not read here.
     */
    final MessageListResponse getMessagesByProductId(int productId) {
        // productId is an int, so the selection text is built directly; for example 42 gives
        // "productId = 42 AND ( generalType = 2) ". Both save methods in MessageWriter store
        // generalType 2, so the rows they write match this filter.
        Cursor cursor = database.getReadableDatabase()
                .query(
                        "message",
                        null,
                        "productId = " + productId
                                + " AND ( generalType = 2) "
                        ,
                        null,
                        null,
                        null,
                        "id DESC"
                );
        MessageListResponse listResponse = new MessageListResponse();
        List<Message> list = new ArrayList<>();
        listResponse.message = "succsesful";
        listResponse.message = "succesful";
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                    int tipe = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                    int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                    String body = cursor.getString(cursor.getColumnIndexOrThrow("body"));
                    String response = cursor.getString(cursor.getColumnIndexOrThrow("response"));
                    String time = cursor.getString(cursor.getColumnIndexOrThrow("time"));
                    // The product id comes from the parameter, which equals the column value
                    // because of the selection.
                    Message message = new Message(id, tipe, status, productId, body, response, time);
                    list.add(message);
                    cursor.moveToNext();
                }
            } else {
                throw new IllegalArgumentException("can't move to first");
            }
        } else {
            listResponse.status = -1;
            listResponse.message = "first populate table with remote data";
        }

        listResponse.data = list;

        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return listResponse;
    }
}
