/*
 * Defers the quiz read until call(), on the calling thread, with the helper fixed at construction.
 */
package weltavik.ir.hadi.data.dao;

import weltavik.ir.hadi.data.DatabaseHelper;

import java.util.concurrent.Callable;

/**
 * productId is fixed at -1, so each call loads every quiz with no product filter.
 */
public final class QuizzesCallable implements Callable {
    final QuizQuery quizQuery;
    final DatabaseHelper helper;
    final int productId;

    public QuizzesCallable(QuizQuery quizQuery, DatabaseHelper helper) {
        this.quizQuery = quizQuery;
        this.helper = helper;
        // No constructor takes an id, so -1 is the only value this class ever sends.
        productId = -1;
    }

    @Override
    public final Object call() {
        return QuizQuery.queryQuizzes(helper, productId);
    }
}
