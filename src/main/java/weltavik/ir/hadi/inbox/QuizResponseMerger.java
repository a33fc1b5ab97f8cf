package weltavik.ir.hadi.inbox;

import io.reactivex.functions.BiFunction;

import weltavik.ir.hadi.data.model.Quiz;
import weltavik.ir.hadi.inbox.model.InboxState;

import java.util.List;

/**
 * Takes fetched quizzes first and stored ones second. With save, every fetched quiz is marked
 * hidden, meaning seen. Otherwise a quiz copies the stored flag for its id, and a changed time
 * makes it unseen. With no match it stays unseen.
 */
final class QuizResponseMerger implements BiFunction
{
    final InboxRepository repository;
    final boolean save;

    QuizResponseMerger(InboxRepository repository, boolean save)
    {
        this.repository = repository;
        this.save = save;
    }

    @Override
    public final Object apply(Object obj, Object obj1)
    {
        List list = (List)obj;
        List stored = (List)obj1;
        for (Quiz quiz : (List<Quiz>) list)
        {
            if (save)
            {
                quiz.hidden = true;
                continue;
            }
            quiz.hidden = false;
            for (Quiz quiz1 : (List<Quiz>) stored)
            {
                if (quiz1.id == quiz.id)
                {
                    (new StringBuilder("checkQuizResponseStatus: similar found from db , seen ")).append(quiz1.hidden).toString();
                    quiz.hidden = quiz1.hidden;
                    // an answer updated since it was stored counts as unseen
                    if (quiz1.time != quiz.time)
                    {
                        (new StringBuilder("checkQuizResponseStatus: update time old ")).append(quiz1.time).toString();
                        (new StringBuilder("checkQuizResponseStatus: update time new  ")).append(quiz.time).toString();
                        quiz.hidden = false;
                    }
                }
            }
        }
        // The stored list goes in first and the fetched list second.
        return new InboxState(stored, list);
    }
}
