/*
 * Implements ProblemApi by reading a product's messages through the message reader reached via
 * MessageRepository, and by submitting new problems through its remote message service. Both paths
 * turn errors into a MessageListResponse with status -9 and empty data instead of failing the
 * stream, so callers get a value. After a submit that didn't fail, the product's flags are updated
 * with the values 0, 1, 0.
 */
package weltavik.ir.hadi.productShow.problem;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.data.message.model.MessageListResponse;
import weltavik.ir.hadi.data.message.repo.MessageRepository;
import weltavik.ir.hadi.data.message.local.MessageReader;
import weltavik.ir.hadi.data.message.local.MessageReaderByProductIdCallable;
import weltavik.ir.hadi.data.product.repository.ProductRepository;
import weltavik.ir.hadi.utils.AppUtils;

import android.content.Context;

import java.util.ArrayList;

public final class ProblemRepository implements ProblemApi {
    private final Context context;
    final MessageRepository remote;
    ProductRepository localStore;

    DatabaseHelper database;


    /**
     * Builds the MessageRepository on the DatabaseHelper returned by getInstance.
     */
    public ProblemRepository(final Context context) {
        this.context = context;
        this.database = DatabaseHelper.getInstance(context);
        this.remote = new MessageRepository(this.database);
        localStore = new ProductRepository(context);

    }

    @Override
    public final Observable<ProblemPage> loadProblems(int productId) {
        MessageReader reader = remote.writer.reader;
        // The callable runs the read on subscription, on whatever scheduler the caller picks; the
        // dialog uses io.
        return Observable.fromCallable(new MessageReaderByProductIdCallable(reader, productId))
                .onErrorResumeNext(new Function() {
                    @Override
                    public Object apply(Object error) {
                        Throwable throwable = (Throwable) error;
                        MessageListResponse response = new MessageListResponse();
                        response.data = new ArrayList<>();
                        // -9 marks a failed read; the empty data list becomes an empty page, which
                        // the dialog shows as send state.
                        response.status = -9;
                        response.message = throwable.toString();
                        return Observable.just(response);
                    }

                })
                .flatMap(new Function() {
            @Override
            public Object apply(Object loaded) {
                MessageListResponse messageListResponse = (MessageListResponse) loaded;
                ProblemPage page = new ProblemPage();
                // The page holds the response's own list, not a copy.
                page.items = messageListResponse.data;
                return Observable.just(page);
            }
        });

    }

    @Override
    public final Observable<MessageListResponse> submitProblem(final String productId, final String body) {

            MessageRepository messages = remote;

            String deviceid = AppUtils.getDeviceId(context);
            String token = AppUtils.getSignInToken(context);
            // The product id and text are sent together with the device id and sign-in token.
            return messages.remote.service.submitMessage(deviceid, token, productId ,body, "1").onErrorResumeNext(new Function() {
                @Override
                public Object apply(Object error) {
                           // Errors become status -9 with an empty message; the dialog reports
                           // that as a network problem, and the flag update below skips it.
                           MessageListResponse response = new MessageListResponse();
                           response.status = -9;
                           response.message = "";
                           response.data = new ArrayList<>();
                           return Observable.just(response);

                }
            }).flatMap(new Function() {
                @Override
                public Object apply(Object result) {
                    MessageListResponse response = (MessageListResponse) result;
                    // Only submits that didn't fail update the flags; productId is parsed back
                    // from its string form with parseIntSafe.
                    if(response.status != -9)
                        remote.updateProductFlags(AppUtils.parseIntSafe(productId), 0, 1, 0);
                    return Observable.just(response);
                }
            });

    }



}
