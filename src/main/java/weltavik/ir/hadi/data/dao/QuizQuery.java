/*
 * Reads the quiz table into a QuizListResponse, optionally limited to one product and ordered by
 * time_updated ascending. Each cursor row is mapped column by column to a Quiz, whose flag fields
 * come from 0/1 integer columns, and the cursor is closed before returning. Status and message
 * tell a filled result (1, "from db") from an empty one (-7, "empty table"). In both cases data is
 * set to a list.
 */
package weltavik.ir.hadi.data.dao;

import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.data.model.Quiz;
import weltavik.ir.hadi.data.model.QuizListResponse;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public final class QuizQuery {

    /**
     * Returns 0 instead of throwing when the text is not a valid long. Long.parseLong reports null
     * the same way, so null also gives 0.
     */
    private static long parseLongOrZero(String string) {
        long result = 0L;
        try {
            result = Long.parseLong(string);
        } catch (NumberFormatException ignore) {
        }
        return result;
    }

    static QuizListResponse queryQuizzes(DatabaseHelper helper, int productId) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String selection = "";

        // A negative productId leaves the selection empty, so the query returns quizzes of every
        // product.
        if (productId >= 0) {
            if (selection.length() > 0) {
                selection += " AND ";
            }
            selection = "product_id = " + productId;
        }

        Cursor c = db.query(
                "quiz",                     // The table to query
                null,               // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                "time_updated"           // The sort order
        );
        QuizListResponse response = new QuizListResponse();
        response.status = 1;
        response.message = "from db";
        List<Quiz> list = new ArrayList<>();
        // A null cursor, or one with no rows, takes the else branch and marks the response empty.
        if (c != null && c.getCount() > 0) {
            if (!c.moveToFirst()) {
                throw new IllegalArgumentException("can't move to first");
            }
            while (!c.isAfterLast()) {
                //MAPPING DATABASE TO MODEL
                int id = c.getInt(c.getColumnIndexOrThrow("id"));
                int quizProductId = c.getInt(c.getColumnIndexOrThrow("product_id"));
                String text = c.getString(c.getColumnIndexOrThrow("text"));
                int inPush = c.getInt(c.getColumnIndexOrThrow("push_seen"));
                String answer = c.getString(c.getColumnIndexOrThrow("answer"));
                String teacherOpinion = c.getString(c.getColumnIndexOrThrow("teacher_opinion"));
                // The long is turned into text and parsed back by parseLongOrZero, so the stored
                // value reaches the Quiz unchanged.
                String string_updatedTime = String.valueOf(c.getLong(c.getColumnIndexOrThrow("time_updated")));
                int type = c.getInt(c.getColumnIndexOrThrow("type"));
                String lastModified = c.getString(c.getColumnIndexOrThrow("last_modified"));
                int isSeen = c.getInt(c.getColumnIndexOrThrow("is_seen"));
                int isPop = c.getInt(c.getColumnIndexOrThrow("is_pop"));
                // The row id is passed both as the int id and as its string form, and the numeric
                // type is passed as a string.
                Quiz quiz = new Quiz(id, String.valueOf(type), String.valueOf(id),
                        answer, teacherOpinion, parseLongOrZero(string_updatedTime), quizProductId, text);
                quiz.lastModified = lastModified;
                quiz.generalType = 1;
                quiz.viewedInPush = inPush == 1;
                quiz.pop = isPop == 1;
                // viewed and hidden are both driven by is_seen, so a seen quiz is also hidden. Any
                // value other than 1 counts as false.
                quiz.viewed = isSeen == 1;
                quiz.hidden = isSeen == 1;

                list.add(quiz);
                c.moveToNext();
            }
        } else {
            response.status = -7;
            response.message = "empty table";
        }
        //set list to response
        response.data = list;
        // A closing error is printed and swallowed, so the built response is still returned.
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }

}
