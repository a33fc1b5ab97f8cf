package weltavik.ir.hadi.productShow.problem;

import a.b.h_2;

import weltavik.ir.hadi.data.message.model.MessageListResponse;

/**
 * Loads the problem messages for a product and submits a new problem text.
 */
public interface ProblemApi {
    h_2<ProblemPage> loadProblems(int productId);

    h_2<MessageListResponse> submitProblem(String productid, String body);
}
