/*
 * Sets the seen flag (hidden) of each fetched quiz in place against the stored quizzes, then wraps
 * both lists in an InboxState for InboxLoadMapper.
 */
package weltavik.ir.hadi.inbox;

import io.reactivex.functions.BiFunction;

import weltavik.ir.hadi.data.model.Quiz;
import weltavik.ir.hadi.inbox.model.InboxState;

import java.util.List;

final class QuizResponseMerger implements BiFunction
{
    final InboxRepository repository;
    /**
     * The first-time flag: when true every fetched quiz is marked seen and the stored quizzes are
     * not consulted.
     */
    final boolean save;

    QuizResponseMerger(InboxRepository repository, boolean save)
    {
        this.repository = repository;
        this.save = save;
    }

    @Override
    public final Object apply(Object fetchedItems, Object storedItems)
    {
        List fetched = (List)fetchedItems;
        List stored = (List)storedItems;
        for (Quiz quiz : (List<Quiz>) fetched)
        {
            if (save)
            {
                quiz.hidden = true;
                continue;
            }
            // Unseen unless a stored quiz with the same id says otherwise: stored id 5, seen at
            // time 100, and fetched id 5 at time 100 stays seen, while fetched time 120 makes it
            // unseen. With repeated ids the last match decides.
            quiz.hidden = false;
            for (Quiz storedQuiz : (List<Quiz>) stored)
            {
                if (storedQuiz.id == quiz.id)
                {
                    (new StringBuilder("checkQuizResponseStatus: similar found from db , seen ")).append(storedQuiz.hidden).toString();
                    quiz.hidden = storedQuiz.hidden;
                    // an answer updated since it was stored counts as unseen
                    if (storedQuiz.time != quiz.time)
                    {
                        (new StringBuilder("checkQuizResponseStatus: update time old ")).append(storedQuiz.time).toString();
                        (new StringBuilder("checkQuizResponseStatus: update time new  ")).append(quiz.time).toString();
                        quiz.hidden = false;
                    }
                }
            }
        }
        return new InboxState(stored, fetched);
    }
}
