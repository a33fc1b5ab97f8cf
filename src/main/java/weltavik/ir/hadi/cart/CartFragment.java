/*
 * Shows the user's cart, totals its price and turns a purchase into a server order. loadCart
 * fetches the cart off the main thread and passes each result to updateView, which splits items by
 * their added flag, computes the total, and then either places the order at once or arms the
 * purchase card. Ordering runs getOfferIds, placeOrder, markOrdersPurchased and deleteAddedItems,
 * and the last of these reloads the cart. A "-2" order status instead checks the wallet and may
 * send the user to the subscription screen. The total also drives a bonus lookup that can slide a
 * promo banner open, and most subscriptions are collected in disposables, which onCreateView
 * creates.
 */
package weltavik.ir.hadi.cart;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.data.ServiceGenerator;
import weltavik.ir.hadi.data.model.AmountResponse;
import weltavik.ir.hadi.data.model.CartItem;
import weltavik.ir.hadi.data.model.Offer;
import weltavik.ir.hadi.data.model.OrderResponse;
import weltavik.ir.hadi.data.product.repository.OrderRepository;
import weltavik.ir.hadi.data.dao.ProductDataStore;
import weltavik.ir.hadi.data.wallet.WalletApi;
import weltavik.ir.hadi.data.wallet.model.BonusResponse;
import weltavik.ir.hadi.data.wallet.repo.api.CashService;
import weltavik.ir.hadi.productShow.ViewAnimations;
import weltavik.ir.hadi.subscrition.SubscriptionShowActivity;
import weltavik.ir.hadi.utils.AppUtils;
import weltavik.ir.hadi.utils.MessageUtils;
import weltavik.ir.hadi.utils.NetworkChecker;
import weltavik.ir.hadi.views.DialogHelper;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public final class CartFragment extends Fragment implements CartAdapter.OnCartItemRemoveListener {


    /**
     * Key for the argument read in onCreate; subscribeToFreePlan also writes it to the default
     * shared preferences, but this class reads comeFromCart only from the arguments.
     */
    private static final String COME_FROM_CART = "COME_FROM_CART";
    private static final String EXTRA_THROW_AWAY_IF_EMPTY = "extra_throw_away_if_empty";
    TextView promoText;
    ConstraintLayout promoContainer;
    /**
     * Created anew by each revealPromo call; it grows promoContainer's height and then fades in
     * promoImage and promoText.
     */
    ValueAnimator promoAnimator;
    View promoImage;

    @Override
    public void onItemRemove(int id, boolean isPaid) {

        // The progress bar is hidden again in every callback of both observers below, so the
        // spinner shows for the whole removal.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        Completable completable;

        CompletableObserver completableObserver;
        // Paid items are removed through the repository; unpaid ones only have their cart_added
        // flag cleared in the local products table.
        if (isPaid) {

            List<Integer> idList = new ArrayList<>();
            idList.add(id);
            completable = presenter.deleteItems(idList)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

            completableObserver = new CompletableObserver() {
                @Override
                public void onSubscribe(Disposable d) {
                    // Each removal replaces subscription, so only the latest removal is held here,
                    // outside the container that is cleared below.
                    subscription = d;
                }

                @Override
                public void onError(Throwable e) {
                    MessageUtils.showToast(getContext(), (id + " اشکال در کارت ، حذف نشد"));
                    progressBar.setVisibility(View.GONE);
                    // Reloading after a failure redraws the list so that it matches what is
                    // actually stored.
                    loadCart();
                }

                @Override
                public void onComplete() {
                    progressBar.setVisibility(View.GONE);
                    loadCart();
                }
            };

        } else {

            // This update runs at once on the calling thread; subscribeOn below only moves the
            // already-finished Completable's signal, not the database write.
            DatabaseHelper database = DatabaseHelper.getInstance(presenter.context);
            ContentValues values = new ContentValues();
            values.put("cart_added", 0);
            // The id is concatenated into the where clause, so it matches the row whose id column
            // equals it; zero matched rows are turned into an error Completable.
            int rowAffected = database.getWritableDatabase().update("products", values, "id = " + id, null);
            if (rowAffected == 0) {
                completable = Completable.error(new Throwable("can't update table product"));
            } else {
                completable = Completable.complete();
            }
            completable = completable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

            completableObserver = new CompletableObserver() {
                @Override
                public void onSubscribe(Disposable d) {
                    subscription = d;
                }

                @Override
                public void onError(Throwable e) {
                    MessageUtils.showToast(getContext(), (id + " اشکال در کارت ، حذف نشد"));
                    progressBar.setVisibility(View.GONE);
                    loadCart();
                }

                @Override
                public void onComplete() {
                    // Only the unpaid path shows a success toast; the paid path above reloads
                    // without one.
                    MessageUtils.showToast(getContext(), (id + " از کارت حذف شد "));
                    progressBar.setVisibility(View.GONE);
                    loadCart();
                }
            };
        }

        completable.subscribe(completableObserver);

        // Clearing disposes the pending loadCart and any order, cash or delete observers added to
        // the container. The removal above is held in subscription, not here, so it keeps running,
        // and the cart is reloaded once it has finished.
        try {
            // clear() disposes the members but leaves the container usable; it is replaced anyway
            // so that later add calls go to a fresh container.
            disposables.clear();
            disposables = new CompositeDisposable();
        } catch (Exception ignored) {
        }

    }

    /**
     * Created in onCreateView; every cart query and removal goes through it, and its context,
     * accessToken and userKey feed the network calls.
     */
    CartRepository presenter;
    private TextView emptyCartText;
    private ImageView emptyTreeImage;
    private CardView purchaseCard;
    TextView wholePriceText;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    /**
     * Created in onCreateView, so loadCart and the order and cash calls must not run before the
     * view exists.
     */
    CompositeDisposable disposables;
    Disposable subscription;
    // non-zero places the order as soon as the cart is loaded
    private int comeFromCart = 0;
    /**
     * Not read or written anywhere in this class.
     */
    private List<String> pendingOfferIds = new ArrayList<>();
    /**
     * Rebuilt by updateView on each load; deleteAddedItems removes exactly these ids after an
     * order succeeds.
     */
    List<CartItem> addedProducts = new ArrayList<>();
    /**
     * Filled by updateView with the items whose added flag is false, and extended by getOfferIds
     * with looked-up products not yet in it; updateTotalPrice skips package prices for ids found
     * here.
     */
    List<CartItem> notAddedProducts = new ArrayList<>();
    private CartAdapter adapter;
    private int listBottomMargin;

    /**
     * The offer price sum divided by 10 with integer division; the wallet and bonus code multiply
     * it back by 10 to compare with server amounts.
     */
    int totalPrice;
    /**
     * Defaults to true when the fragment is built without arguments.
     */
    public boolean throwAwayIfEmpty = true;

    public CartFragment() {
        // Required empty public constructor
    }

    /**
     * A comeFromCart above 0 places the order as soon as the cart loads. A non-zero
     * throwAwayIfEmpty closes the activity when the cart is empty.
     */
    public static CartFragment newInstance(int comeFromCart, int throwAwayIfEmpty) {

        Bundle args = new Bundle();
        // Both values are read back in onCreate under the same keys.
        args.putInt(COME_FROM_CART, comeFromCart);
        args.putInt(EXTRA_THROW_AWAY_IF_EMPTY, throwAwayIfEmpty);
        CartFragment fragment = new CartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            comeFromCart = getArguments().getInt(COME_FROM_CART);
            // Any non-zero argument finishes the activity once the cart is found empty; a missing
            // or zero argument keeps it open.
            throwAwayIfEmpty = getArguments().getInt(EXTRA_THROW_AWAY_IF_EMPTY) != 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart, container, false);

        // The repository and the disposable container are built here, before onViewCreated calls
        // loadCart, which needs both.
        presenter = new CartRepository(getContext());
        disposables = new CompositeDisposable();
        recyclerView = view.findViewById(R.id.cart_recycler_view);
        promoContainer = view.findViewById(R.id.fragment_cart_promo_container);
        promoText = view.findViewById(R.id.fragment_cart_promo_container_text);
        emptyTreeImage = view.findViewById(R.id.emty_tree);

        promoImage = view.findViewById(R.id.fragment_cart_promo_container_img);


        emptyCartText = view.findViewById(R.id.cart_empty_cart_text);
        purchaseCard = view.findViewById(R.id.cart_set_purchase);
        wholePriceText = view.findViewById(R.id.cart_whole_price);
        progressBar = view.findViewById(R.id.cart_progress);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Passing this fragment makes onItemRemove the handler for removals from any row.
        adapter = new CartAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);


        return view;
    }



    ViewGroup.LayoutParams promoLayoutParams;

    private void revealPromo() {

        promoContainer.setVisibility(View.VISIBLE);

        // The end height is 72 dp converted with the system display density; at density 2.0 the
        // banner grows from 1 to 144 pixels over 385 ms.
        promoAnimator = ValueAnimator.ofInt(1, (int) (72 * Resources.getSystem().getDisplayMetrics().density));
        promoAnimator.setDuration(385);

        // The same LayoutParams object is changed in place on each frame and set back so that the
        // new height takes effect.
        promoLayoutParams = promoContainer.getLayoutParams();

        promoAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                promoLayoutParams.height = (int) animation.getAnimatedValue();
                promoContainer.setLayoutParams(promoLayoutParams);
                promoContainer.requestLayout();
            }
        });

        promoAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // The image and text fade in only after the height animation has finished, so they
                // do not appear inside a half-open banner.
                ViewAnimations.fadeInWithDuration(promoImage, 265);

                ViewAnimations.fadeInWithDuration(promoText, 265);

            }
        });
        promoAnimator.start();

    }

    @Override
    public void onDestroy() {


        super.onDestroy();
        // Stops the cart, order, cash and delete callbacks still pending, so they no longer touch
        // the views after the fragment is gone.
        disposables.clear();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    final void loadCart() {

        new StringBuilder("bindViewModel: came from subscription ").append(comeFromCart == 1);

        // getCart may emit more than once, and each emission redraws the whole screen through
        // updateView.
        Disposable disposable = presenter.getCart()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<CartItemList>() {

                    @Override
                    public void onNext(final CartItemList cartItemList) {
                        try {
                            // Any exception while binding is printed and swallowed, so one bad
                            // list does not end the subscription.
                            updateView(cartItemList);

                        } catch (Exception ignored) {
                            ignored.printStackTrace();

                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {


                    }
                });
        // Keeping it in disposables lets onItemRemove and onDestroy cancel a load still in
        // progress.
        disposables.add(disposable);

    }

    private void showBonusMessage(BonusResponse bonusResponse) {
        String msg = "";
        try {

            new StringBuilder("processBonus: type ").append(bonusResponse.data.bonusType);
            // The bonus is converted to Persian digits and then grouped with commas; if any step
            // throws, the text stays empty and an empty banner text is set.
            msg = " دوست گرامی ، " + " مبلغ " + AppUtils.formatWithCommas(AppUtils.toPersianNumber(getContext(), bonusResponse.bonus)) + " ریال بابت ثبت کد تخفیف به شما تعلق میگیرد " + ".";
        } catch (Exception ignored) {

        }
        promoText.setText(msg);

    }


    private void reduceCredit(final int offerPrice) {

        // Each true emission from the connectivity check starts one bonus lookup; this
        // subscription is not added to disposables.
        NetworkChecker.observeInternetAccess()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object aBoolean) {

                        // The raw Consumer receives Object, so the value is cast to Boolean; false
                        // emissions do nothing.
                        if ((Boolean) aBoolean) {


                            try {

                                fetchBonus(offerPrice);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }

    private void showNotEnoughMoneyDialog(final int calculatedPrice, final int currCash) {


        // The first listener only dismisses; the second, under the "ادامه" button, goes to
        // subscription with the shortfall.
        DialogHelper.showOkCancelDialog(getContext(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                subscribeToFreePlan(calculatedPrice);
            }
        }, ""
                , getContext().getResources().getString(R.string.subscription_not_enough_money) +
                        "جهت پرداخت ادامه را کلیک نمایید. \n\nموجودی فعلی شما :" + currCash / 10 + " تومان " +
                        "\nکسری موجودی: " + (calculatedPrice) / 10 + "  تومان ", "ادامه");


    }

    private void subscribeToFreePlan(int calculatedPrice) {
        Intent intent = new Intent(getContext(), SubscriptionShowActivity.class);

        // The shortfall is passed to SubscriptionShowActivity under EXTRA_SUBSCRIPTION.
        intent.putExtra("EXTRA_SUBSCRIPTION", calculatedPrice);
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt(COME_FROM_CART, 1).apply();
        startActivityForResult(intent, 121);
        // The host activity finishes right after the subscription screen starts.
        getActivity().finish();
    }


    private static void fadeOut(View view) {

        ViewAnimations.fadeOutWithOption(view, true, 450);

    }

    /**
     * Returns a copy of the list without the items whose added flag is false and whose productId
     * equals the id of an added item; for example, an added item with id 5 drops an unadded item
     * with productId 5.
     */
    private static List<CartItem> excludeAddedProducts(List<CartItem> originalItems, List<CartItem> addedProducts) {
        List<CartItem> filteredItemList = new ArrayList<>();
        filteredItemList.addAll(originalItems);

        // The loop walks the original list while removing from the copy, so removals never disturb
        // the iteration.
        for (CartItem item : originalItems) {

            if (!item.added) {
                for (CartItem innerItem : addedProducts) {

                    if (item.productId == innerItem.id) {
                        // remove uses equals and drops the first matching element of the copy.
                        filteredItemList.remove(item);
                    }
                }
            }


        }

        return filteredItemList;
    }

    private void placeOrder(ArrayList<String> offerIds) {

        try {
            // Animation failures are printed and ignored so that they never stop the order
            // request.
            ViewAnimations.fadeInAndShow(progressBar);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CartRepository repository = presenter;
        // The order is sent with the device id, the sign-in token and the offer ids, then passed
        // through OrderResponseFunction with flatMap before it reaches the main thread.
        OrderRepository.placeOrder(AppUtils.getDeviceId(repository.context), AppUtils.getSignInToken(repository.context), offerIds)
                .flatMap(new OrderResponseFunction(repository))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OrderResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The order subscription joins disposables, so a removal or onDestroy that
                        // runs while it is pending cancels it.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(OrderResponse orderResponse) {

                        new StringBuilder("order onNext: called ").append(orderResponse.message);

                        // Status "1" marks the ordered products as purchased and then clears the
                        // added items from the cart.
                        if (orderResponse.status.equalsIgnoreCase("1")) {
                            try {
                                markOrdersPurchased(orderResponse.data);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (orderResponse.status.equalsIgnoreCase("2")) {
                            new StringBuilder("oorder nNext: order status ").append(orderResponse.status).append(" ").append(orderResponse.message);
                            MessageUtils.showToast(getContext(), "در حال حاضر این ایتم ها برای شما آماده نیست");
                        } else if (orderResponse.status.equalsIgnoreCase("-1")) {
                            new StringBuilder("onNext: order status ").append(orderResponse.status).append(" ").append(orderResponse.message);
                            MessageUtils.showToast(getContext(), "مشکل در شناسایی");

                        } else if (orderResponse.status.equalsIgnoreCase("-2")) {
                            new StringBuilder("order onNext: order status ").append(orderResponse.status).append(" ").append(orderResponse.message);

                            new StringBuilder("onNext:  not enough money whole price ").append(totalPrice);
                            try {
                                loadCash();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (orderResponse.status.equalsIgnoreCase("-3")) {
                            new StringBuilder("order onNext: order status ").append(orderResponse.status).append(" ").append(orderResponse.message);
                            MessageUtils.showToast(getContext(), "احتمالا این ایتم را قبلا خریداری کرده اید");

                        } else {
                            new StringBuilder("order onNext: order status ").append(orderResponse.status).append(" ").append(orderResponse.message);
                            MessageUtils.showToast(getContext(), "خطای ناشناخته");

                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            // The progress bar is hidden both on error and on completion, so it
                            // does not stay on screen after the request ends.
                            ViewAnimations.fadeOutAndHide(progressBar);
                        } catch (Exception ex) {
                            e.printStackTrace();
                        }

                        new StringBuilder(" oreder onError: ").append(e.toString());
                        MessageUtils.showMessage(getActivity(), getActivity().getCurrentFocus(), "مشکل در ایجاد پرداخت");
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                        try {
                            ViewAnimations.fadeOutAndHide(progressBar);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Calculates the total price of the cart items and shows it.
     */
    private void updateTotalPrice(List<CartItem> cartItems) {
        // Sums the main-offer prices of the items whose added flag is false; items with added set
        // are priced later from a lookup by id.
        int addedProductPriceSum = 0;

        for (CartItem originCartItem : cartItems
                ) {
            if (!originCartItem.added) {
                addedProductPriceSum += getMainPrice(originCartItem);
            }
        }


        List<Integer> productCatCount = new ArrayList<>();

        //filter categories from products products

        for (CartItem originCartItem: cartItems
             ) {

            if (originCartItem.added) {

                productCatCount.add(originCartItem.id);

            }
        }

        // With no added items the total is final here: offer prices of 25000 and 12005 give 37005,
        // stored as 3700, and the bonus check starts right away.
        if (productCatCount.size() == 0) {

            try {
                wholePriceText.setText(AppUtils.toPersianNumber(getContext(), addedProductPriceSum / 10));
            } catch (Exception ignored) {

            }
            this.totalPrice = addedProductPriceSum / 10;
            reduceCredit(this.totalPrice);
            return;

        }

        // The partial total is stored now; the lookup below adds package prices to it once it
        // arrives.
        this.totalPrice = addedProductPriceSum / 10;

        presenter.getProductsByIds(productCatCount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<CartItem>>() {

                    @Override
                    public void accept(List<CartItem> productCatsCart) {
                        int productCatPriceSum = 0;

                        for (CartItem cats : productCatsCart
                                ) {
                            if (!cats.added) {
                                // A looked-up product whose id is already among notAddedProducts
                                // has its price counted in the first loop, so it is skipped here.
                                if (!getPackageOfferIdContained(notAddedProducts, cats.id)) {
                                    int packPrice = getPackagePrice(cats);
                                    new StringBuilder("calculateCartPrice accept: category products found ").append(cats.name).append(" price = ").append(packPrice);
                                    productCatPriceSum += packPrice;
                                }
                            }
                        }

                        // Package prices are also divided by 10 before being added, so the total
                        // stays in the same unit as above.
                        totalPrice += (productCatPriceSum / 10);
                        reduceCredit(totalPrice);
                        wholePriceText.setText(AppUtils.toPersianNumber(getContext(), totalPrice));
                    }
                });


    }

    /**
     * Returns whether the list holds an item with the given id.
     */
    private static boolean getPackageOfferIdContained(List<CartItem> notAddedProducts, int id) {

        for (CartItem item : notAddedProducts
                ) {
            if (item.id == id) {
                return true;
            }

        }

        return false;
    }

    /**
     * Returns 0 when there are no offers; otherwise returns the price of the first offer named
     * "package", ignoring case, or else the first offer's price.
     */
    public static int getPackagePrice(CartItem cartItem) {

        if (cartItem.offers.size() == 0) {
            return 0;
        }

        for (Offer offer : cartItem.offers
                ) {

            if (offer.name.equalsIgnoreCase("package")) {
                new StringBuilder("getMainPrice: find package offer price ").append(offer.price);
                return offer.price;
            }

        }

        return cartItem.offers.get(0).price;

    }

    /**
     * Same rule as getPackagePrice, but it looks for an offer named "main".
     */
    private static int getMainPrice(CartItem cartItem) {

        if (cartItem.offers.size() == 0) {
            return 0;
        }

        for (Offer offer : cartItem.offers
                ) {

            if (offer.name.equalsIgnoreCase("main")) {
                new StringBuilder("getMainPrice: find main offer price ").append(offer.price);
                return offer.price;
            }

        }

        return cartItem.offers.get(0).price;

    }

    /**
     * Builds the order's offer ids: the main offer id for each item whose added flag is false,
     * plus package offer ids for the looked-up added items. It returns the list at once, while the
     * branch that waits for the lookup fills it and places the order later, so callers see only
     * the ids collected so far.
     */
    final List<String> getOfferIds(List<CartItem> cartItem) {

        final List<String> offerIds = new ArrayList<>();
        List<Integer> productCatCount = new ArrayList<>();

        //filter offer ids from products category
        for (CartItem originCartItem : cartItem

                ) {

            if (!originCartItem.added) {
                offerIds.add(getMainOfferId(originCartItem));
            }

        }

        //filter categories from products products

        for (CartItem productCat : cartItem
                ) {

            if (productCat.added) {

                productCatCount.add(productCat.id);

            }
        }


        // Without added items no lookup is needed, and the order goes out straight away with the
        // main offer ids.
        if (productCatCount.size() == 0) {
            placeOrder((ArrayList<String>) offerIds);
            return offerIds;
        }


        // This subscription is not added to disposables, so clearing the container does not cancel
        // it.
        presenter.getProductsByIds(productCatCount).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<CartItem>>() {
            @Override
            public void onSubscribe(final Disposable d) {
            }

            @Override
            public void onNext(List<CartItem> productCatsCart) {
                new StringBuilder("onNext: size of productCatsCart ").append(productCatsCart.size());

                for (CartItem productCat : productCatsCart
                        ) {

                    // A package id is added only when neither the product's package nor its main
                    // offer id is already listed, which avoids ordering the same product twice.
                    if (!offerIds.contains(getPackageOfferId(productCat)) && !offerIds.contains(getMainOfferId(productCat))) {
                        new StringBuilder("onNext: adding category package offer id ").append(getPackageOfferId(productCat));
                        offerIds.add(getPackageOfferId(productCat));
                    }

                    // contains relies on CartItem equality; products added here are then skipped
                    // by the package-price loop in updateTotalPrice on a later call.
                    if (!notAddedProducts.contains(productCat)) {
                        notAddedProducts.add(productCat);

                    }
                }

                // No order is placed when the lookup leaves the id list empty.
                if (offerIds.size() != 0) {
                    placeOrder((ArrayList<String>) offerIds);
                }

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });


        new StringBuilder("getItemIds: oferrs size ").append(offerIds.size());
        return offerIds;
    }

    /**
     * Requires at least one offer: with an empty offers list, get(0) throws
     * IndexOutOfBoundsException.
     */
    private static String getPackageOfferId(CartItem cartItem) {

        for (Offer offer : cartItem.offers
                ) {

            if (offer.name.equalsIgnoreCase("package")) {
                return "" + offer.id;

            }

        }

        return "" + cartItem.offers.get(0).id;
    }

    /**
     * Same fallback and the same non-empty precondition as getPackageOfferId, matching an offer
     * named "main" instead.
     */
    private static String getMainOfferId(CartItem cartItem) {

        for (Offer offer : cartItem.offers
                ) {

            if (offer.name.equalsIgnoreCase("main")) {
                return offer.id + "";

            }

        }

        return cartItem.offers.get(0).id + "";
    }

    private void markOrdersPurchased(OrderResponse.OrderList oders) {

        List<String> quizIds = new ArrayList<>();

        for (int i = 0; i < oders.orders.size(); i++) {
            // Each order contributes the product id of its entry, as a string, to the list that is
            // marked purchased.
            quizIds.add("" + oders.orders.get(i).productId);
        }


        ProductDataStore.markPurchased(quizIds, DatabaseHelper.getInstance(presenter.context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(final Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onError(final Throwable e) {

                        // The cart is cleared whether or not marking as purchased succeeded, so a
                        // failed local mark still empties the cart.
                        deleteAddedItems();
                    }

                    @Override
                    public void onComplete() {

                        deleteAddedItems();

                    }

                });


    }

    private void deleteAddedItems() {

        // Uses the addedProducts split from the most recent updateView, not the items sent in the
        // order.
        List<Integer> addedIds = new ArrayList<>();

        for (CartItem addeditems : addedProducts
                ) {
            addedIds.add(addeditems.id);
        }

        presenter.deleteItems(addedIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                        disposables.add(d);

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // The reload waits 400 ms; the Handler is built in a main-thread callback,
                        // so loadCart runs on the main thread.
                        new android.os.Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    loadCart();
                                } catch (Exception ignored) {
                                }
                            }
                        }, 400);
                    }
                });

    }

    private void fetchBonus(int price) {
        CartRepository repository = presenter;
        // repository.accessToken is sent as deviceId and userKey as token, in that order.
        String deviceId = repository.accessToken;
        String token = repository.userKey;
        // The total is multiplied back by 10 before sending; a total of 3700 is sent as "37000".
        String bonusPrice = String.valueOf(price * 10);
        ServiceGenerator.createService(WalletApi.class).getBonus(deviceId, token, bonusPrice)
                .onErrorResumeNext(new BonusErrorFunction(repository))
                .flatMap(new BonusResponseFunction(repository))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BonusResponse>() {
                    @Override
                    public void accept(BonusResponse bonusResponse) {
                        new StringBuilder("accept: called bonus ").append(bonusResponse.bonus);
                        // The banner is shown only for a bonus above zero and below the undivided
                        // total; with a total of 3700, a bonus of 5000 is shown but one of 37000
                        // is not.
                        if (bonusResponse.bonus < totalPrice * 10 && bonusResponse.bonus > 0) {

                            try {
                                showBonusMessage(bonusResponse);
                            } catch (Exception ignored) {
                            }

                            // The banner opens 180 ms after its text is set.
                            new android.os.Handler().postDelayed(new Runnable() {
                                public void run() {
                                    try {
                                        revealPromo();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 180);
                        }

                    }
                });

    }


    private void loadCash() {
        CartRepository repository = presenter;
        CashService.fetchCash(AppUtils.getDeviceId(repository.context), AppUtils.getSignInToken(repository.context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AmountResponse>() {
                    @Override
                    public void onNext(final AmountResponse value) {

                        if (value.status == 1) {
                            int cashInCent = value.data.amount;

                            // Cash equal to the total also opens the dialog, with a shortfall of
                            // 0; only strictly more cash ends quietly. With a total of 3700 and
                            // cash of 20000, the shortfall is 37000 - 20000 = 17000.
                            if (cashInCent <= (totalPrice * 10)) {

                                new StringBuilder("setUpChargeList onNext: calculated price to send to subscription ").append((totalPrice * 10) - cashInCent);
                                showNotEnoughMoneyDialog((totalPrice * 10) - cashInCent, cashInCent);

                            } else {
                                new StringBuilder("onNext: cash is greater than price cash = ").append(cashInCent).append(" price = ").append(totalPrice * 10);
                            }
                        } else {
                            // A status other than 1 is ignored, and no dialog is shown.
                            new StringBuilder("setUpChargeList  onNext , error: status = ").append(value.status);

                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        try {
                            // Network failures show a retry dialog; if the fragment is no longer
                            // attached, the resulting exception is printed and ignored.
                            DialogHelper.showDescriptionDialog(getContext(), getString(R.string.network_problem_try_again));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }
                });
    }




    private void updateView(final CartItemList cartItemList) {
        // A null list is treated like an empty cart.
        if (cartItemList != null && cartItemList.items.size() > 0) {
            new StringBuilder("updateView: cartItems count : ").append(cartItemList.items.size());

            ViewAnimations.fadeInWithDuration(recyclerView, 450);
            fadeOut(emptyTreeImage);
            fadeOut(emptyCartText);


            //split the added and not added products, afresh on each load
            addedProducts.clear();
            notAddedProducts.clear();
            for (CartItem item : cartItemList.items) {
                if (item.added) {
                    addedProducts.add(item);
                } else {

                    notAddedProducts.add(item);
                }
            }


            // Must follow the split above, because the package-price lookup reads
            // notAddedProducts.
            updateTotalPrice(cartItemList.items);

            if (comeFromCart > 0) {
                getOfferIds(cartItemList.items);
                // The order is placed once; a later reload waits for a tap.
                comeFromCart = 0;

            } else {
                // The listener captures this load's items; each reload replaces it, so a tap
                // always orders the latest list.
                purchaseCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getOfferIds(cartItemList.items);
                    }
                });
            }

            // The layout animation is set before the data change, and scheduleLayoutAnimation is
            // posted so that it plays on the next pass of the main loop.
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(recyclerView.getContext(), R.anim.layout_animation_cart);
            recyclerView.setLayoutAnimation(controller);
            recyclerView.getAdapter().notifyDataSetChanged();

            new Handler().post(new Runnable() {
                @Override
                public void run() {

                    recyclerView.scheduleLayoutAnimation();
                }
            });


            // The adapter shows the cart without the unadded items already covered by an added
            // item in the same cart.
            adapter.setItems(excludeAddedProducts(cartItemList.items, addedProducts));


        } else {


            // The adapter receives null for an empty cart, so CartAdapter must accept a null list.
            adapter.setItems(null);
            fadeOut(recyclerView);
            ViewAnimations.fadeInWithDuration(emptyTreeImage, 450);
            ViewAnimations.fadeInWithDuration(emptyCartText, 450);

            purchaseCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageUtils.showToast(getContext(), getContext().getResources().getString(R.string.empty_cart));
                }
            });
            try {

                // Resets the price text to a Persian zero, because the last shown total would
                // otherwise remain.
                wholePriceText.setText(AppUtils.toPersianNumber(getContext(), 0));
            } catch (Exception ignored) {

            }

            if (throwAwayIfEmpty) {
                // The one-second delay lets the empty-cart views fade in before the activity
                // closes; if the fragment has detached by then, the exception is swallowed.
                new android.os.Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            getActivity().finish();
                        } catch (Exception ignored) {
                        }
                    }
                }, 1000);

            }
        }
    }


    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        try {
            // The first cart load starts here, once the view and the objects from onCreateView
            // exist.
            loadCart();

        } catch (Exception e) {
            e.printStackTrace();
        }


        //bottom margin of the list, derived from the measured view height
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int viewHeight = view.getMeasuredHeight();

                if (viewHeight > 0) {
                    // The listener stays registered and recomputes the margin on every layout
                    // pass; a measured height of 1400 gives 1400 / 7 + 30 = 230.
                    listBottomMargin = (viewHeight / 7) + 30;

                }
            }
        });


    }
}
