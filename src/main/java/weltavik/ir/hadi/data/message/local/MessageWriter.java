/*
 * Writes message rows to the local message table: full messages from a MessageListResponse, and
 * seen, popup and push flags for one message or for one product. Every method does its database
 * work at once when called and then returns an already completed or already failed Completable, so
 * subscribing neither delays nor repeats the write. Saving inserts with conflicts ignored and,
 * when the insert returns -1, updates the row with the same id, so a stored message is overwritten
 * with the new values. The public reader uses the same DatabaseHelper to read back what was
 * written.
 */
package weltavik.ir.hadi.data.message.local;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import io.reactivex.Completable;

import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.data.message.model.Message;
import weltavik.ir.hadi.data.message.model.MessageListResponse;

import java.util.List;

public final class MessageWriter {
    DatabaseHelper database;
    public final MessageReader reader;

    public MessageWriter(DatabaseHelper database) {
        this.database = database;
        reader = new MessageReader(database);
    }


    public final Completable setPopupSeen(int messageId){
        try {
            DatabaseHelper db = this.database;

            // Only id, popup and is_seen go into the values. A newly inserted row has only these
            // three columns set, and an existing row keeps its body, time and other fields.
            ContentValues contentValues = new ContentValues();
            contentValues.put("id",messageId);
            contentValues.put("popup",1);
            contentValues.put("is_seen", 1);
            long response = db.getWritableDatabase().insertWithOnConflict("message", "id = " +messageId, contentValues, SQLiteDatabase.CONFLICT_IGNORE);

            if (response == -1){
                //the row already exists, so update it instead
                db.getWritableDatabase().updateWithOnConflict("message", contentValues, "id = " +messageId, null, SQLiteDatabase.CONFLICT_IGNORE);
            }
            return Completable.complete();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception is printed and replaced by an error with a fixed message, so the
            // original cause does not reach the subscriber.
            return Completable.error(new Throwable("cant update popup"));
        }
    }
    /**
     * Sets the three flags on every row of the given product. Both result branches complete;
     * only an exception yields the error form.
     */
    public final Completable updateProductFlags(int productId, int is_seen, int popup, int pushSeen){
        try{
            DatabaseHelper db = this.database;

            ContentValues contentValues = new ContentValues();
            // productId is part of the values, so the update rewrites it with the same number. A
            // fallback insert gets a row with the product id and the three flags but no body, time
            // or generalType.
            contentValues.put("productId", productId);
            contentValues.put("push_seen", pushSeen);
            contentValues.put("popup",popup);
            contentValues.put("is_seen", is_seen);
            long response = db.getWritableDatabase().updateWithOnConflict("message", contentValues, "productId = " +productId, null, SQLiteDatabase.CONFLICT_IGNORE);

            if (response == -1){
                response = db.getWritableDatabase().insertWithOnConflict("message", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
            }
            if (response > -1){
                return Completable.complete();
            }else {
                return Completable.complete();
            }
        }catch (Exception ex){
            // Unlike setPopupSeen, this passes the caught exception itself to the error.
            return Completable.error(ex);
        }
    }

    public final Completable saveMessages(MessageListResponse listResponse, int receivedFromCaller){
        try{
            DatabaseHelper writableDatabase = this.database;

            List<Message> messageList = listResponse.data;
            for (Message message : messageList){
                ContentValues contentValues = new ContentValues();
                try{
                    // Codes 11, 12 and 13 all set is_seen and push_seen to 1 for each message. Any
                    // other code leaves both out, so an insert leaves those columns at their table
                    // defaults and an update leaves the stored values untouched. This method never
                    // writes popup.
                    if (receivedFromCaller == 11){
                        contentValues.put("is_seen", 1);
                        contentValues.put("push_seen", 1);
                    }
                    else if (receivedFromCaller == 13){
                        contentValues.put("is_seen", 1);
                        contentValues.put("push_seen", 1);
                    }else if (receivedFromCaller == 12){
                        new StringBuilder().append("determinesBaseOnCallerForFirstTime: inbox type ").append(message.sent);
                        contentValues.put("is_seen", 1);
                        contentValues.put("push_seen", 1);
                    }
                }catch (Exception ee){

                }
                contentValues.put("id", message.id);
                contentValues.put("body", message.msgBody);
                contentValues.put("response", message.msgResponse);
                contentValues.put("type", message.msgType);
                contentValues.put("productId", message.productId);
                contentValues.put("status", message.status);
                contentValues.put("time", message.time);
                contentValues.put("generalType", 2);
                // CONFLICT_IGNORE makes a clash with an existing row return -1 instead of
                // throwing, which sends the message to the update by id. No transaction wraps the
                // loop, so rows already written stay written if a later message throws.
                long response = writableDatabase.getWritableDatabase().insertWithOnConflict("message", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
                if (response == -1){
                    new StringBuilder().append("saveMessage: updateing message ").append(message.id);
                    writableDatabase.getWritableDatabase().updateWithOnConflict("message", contentValues, "id = " +message.id, null , SQLiteDatabase.CONFLICT_IGNORE);
                }else {
                    new StringBuilder().append("SaveMessage: product inserted with message id ").append(message.id);
                }
            }
            return Completable.complete();
        }catch (Exception e){
            // A null data list makes the for-each throw and ends here. The error carries only the
            // exception's toString text.
            return Completable.error(new Throwable(e.toString()));
        }
    }

    public final Completable saveMessagesByCaller(MessageListResponse listResponse, int receivedFromCaller){
        try{
            DatabaseHelper writableDatabase = this.database;

            List<Message> messageList = listResponse.data;

            for (Message message : messageList){
                ContentValues contentValues = new ContentValues();
                contentValues.put("id", message.id);
                contentValues.put("body", message.msgBody);
                contentValues.put("response", message.msgResponse);
                contentValues.put("type", message.msgType);
                contentValues.put("productId", message.productId);
                contentValues.put("status", message.status);
                contentValues.put("time", message.time);
                contentValues.put("generalType", 2);

                // Unlike saveMessages, the flags here depend on both the caller code and the
                // Message fields. For example, a message with sent false saved with code 12 gets
                // push_seen 1 and is_seen 0, while saveMessages would store is_seen 1.
                if (receivedFromCaller == 12){
                    new StringBuilder().append("determinesBaseOnCaller: inbox type ").append(message.sent);
                    contentValues.put("push_seen", 1);
                    contentValues.put("is_seen", message.sent ?  1 : 0);
                }else if (receivedFromCaller == 11){
                    new StringBuilder().append("determinesBaseOnCaller: checker type ").append(message.failed);
                    // Code 11 sets only is_seen, and only for msgType 1. Other types and push_seen
                    // are left out, so an update keeps their stored values.
                    if (message.msgType == 1)
                        contentValues.put("is_seen", message.sent ? 1 : 0);

                }else if (receivedFromCaller == 13){
                    new StringBuilder().append("determinesBaseOnCaller: service type ").append(message.failed);
                    // Code 13 sets push_seen alone and leaves is_seen and popup out of the values.
                    contentValues.put("push_seen", 1);
                }else {
                    // Any other code copies all three flags back, using the same pairing that
                    // getAllMessages reads them with.
                    contentValues.put("push_seen", message.failed ? 1 : 0);
                    contentValues.put("is_seen", message.sent ? 1 : 0);
                    contentValues.put("popup", message.loading ? 1 : 0);
                }

                long response = writableDatabase.getWritableDatabase().insertWithOnConflict("message", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);

                if (response == -1){
                    new StringBuilder().append("saveMessage: updateing message ").append(message.id);
                    writableDatabase.getWritableDatabase().updateWithOnConflict("message", contentValues, "id = " +message.id, null , SQLiteDatabase.CONFLICT_IGNORE);
                }else {
                    new StringBuilder().append("SaveMessage: product inserted with message id ").append(message.id);
                }
            }
            return Completable.complete();
        }catch (Exception e){
            return Completable.error(new Throwable(e.toString()));
        }
    }
}
