/*
 * Contract for loading a product's problem messages as a page and for submitting a new problem
 * text, both returned as RxJava Observables.
 */
package weltavik.ir.hadi.productShow.problem;

import io.reactivex.Observable;

import weltavik.ir.hadi.data.message.model.MessageListResponse;

public interface ProblemApi {
    Observable<ProblemPage> loadProblems(int productId);

    Observable<MessageListResponse> submitProblem(String productid, String body);
}
