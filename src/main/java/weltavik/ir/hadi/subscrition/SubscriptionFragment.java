/*
 * Shows the user's wallet balance and the list of subscription packages, then routes the user to
 * payment, profile, product, listing or cart screens. loadSubscription fetches a
 * SubscriptionBundle on an io thread. On the main thread it animates the balance into cacheView,
 * fills the adapter, and either sends the user to complete the profile or calls handleReturn.
 * handleReturn combines the cart amount from the arguments with three shared-preference markers to
 * decide where to go next, resetting each marker to 0 before leaving. Clicking a package requests
 * a payment through TimeoutRequest, and a status of 1 opens the gateway page in an external
 * viewer. onCreateView must run before any load, because it creates the disposables, the
 * repository and the adapter that the observers use.
 */
package weltavik.ir.hadi.subscrition;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.cart.CartActivity;
import weltavik.ir.hadi.data.profile.model.ProfileResponse;
import weltavik.ir.hadi.data.wallet.model.CategoryListResponse;
import weltavik.ir.hadi.data.wallet.model.PaymentResponse;
import weltavik.ir.hadi.productListening.ListningActivity;
import weltavik.ir.hadi.productShow.ProductShowActivity;
import weltavik.ir.hadi.productShow.ViewAnimations;
import weltavik.ir.hadi.profile2.Profile2Activity;
import weltavik.ir.hadi.utils.AppUtils;
import weltavik.ir.hadi.utils.MessageUtils;
import weltavik.ir.hadi.utils.RequestClient;
import weltavik.ir.hadi.views.DialogHelper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import android.content.Intent;
import android.net.Uri;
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
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final  class SubscriptionFragment extends Fragment implements SubscriptionAdapter.OnSubscriptionClickListener {

    /**
     * Static, so it counts payment failures across all instances for as long as the process lives;
     * nothing in this file resets it.
     */
    public static int failureCount = 0;
    private List<CategoryListResponse> items = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Shows the balance; it holds "_" until the first load fills it.
     */
    TextView cacheView ;
    private CompositeDisposable disposables;
    private SubscriptionAdapter adapter;
    private SubscriptionRepository repository;
    /**
     * Amount to pay for the cart, taken from the arguments; a value above 0 makes handleReturn
     * request a payment.
     */
    private int cartAmount;
    /**
     * When true, handleReturn ignores the product and listing markers.
     */
    private boolean comeFromProducts;
    private ProgressBar progressBar;
    private ConstraintLayout noNetworkLayout;
    /**
     * Set just before the profile screen opens; onResume calls handleReturn only once this is
     * true.
     */
    boolean goToProfile = false;
    private CardView infoCard;


    /**
     * Builds the cart-payment variant; the amount is read back in onCreate into cartAmount.
     */
    public static SubscriptionFragment newInstance(int amount) {
        SubscriptionFragment fragment = new SubscriptionFragment();
        Bundle args = new Bundle();
        args.putInt("EXTRA_COME_FROM_CART_WITH_AMOUNT", amount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the variant with no cart amount, so cartAmount stays 0 and handleReturn never
     * requests a payment.
     */
    public static SubscriptionFragment newInstance(boolean comeFromProducts) {
        SubscriptionFragment fragment = new SubscriptionFragment();
        Bundle args = new Bundle();
        args.putBoolean("extra_come_from_products", comeFromProducts);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Decides the next screen after a load. The order matters: a payment request starts first,
     * then the product marker, then the listing marker (which returns), and finally the cart
     * marker, which is only checked when there is no cart amount. Each marker is a
     * shared-preference int where 0 means unset.
     */
    private void handleReturn() {

        // This only starts an asynchronous request; execution continues to the marker checks
        // below.
        if (cartAmount > 0){
            setPaymentWithAmount(cartAmount);
        }


        // Each marker is read with 0 as the default, so a missing key counts as unset.
        int productId = PreferenceManager.getDefaultSharedPreferences(getContext()).
                getInt("SHARED_PREFERNECE_COME_FROM_PRODUCTS_TO_SUBSCRIPTION", 0);


        int comeFromCart = PreferenceManager.getDefaultSharedPreferences(getContext()).
                getInt("COME_FROM_CART", 0);

        int listeningId = PreferenceManager.getDefaultSharedPreferences(getContext()).
                getInt("SHARED_PREFERNECE_COME_FROM_LISTENING_TO_SUBSCRIPTION",
                        0);

        // A positive product id reopens that product and finishes the activity; this branch does
        // not return.
        if (!(comeFromProducts)){
            if (productId > 0){
                openProductShow(productId);
            }
        }
        if (!(comeFromProducts)) {
            // The listing branch returns, so the cart check below is skipped once a listing is
            // opened.
            if (listeningId > 0){
                openListening(listeningId);
                return;
            }
        }
        // The cart marker is honoured only when no cart amount was passed, so a payment flow never
        // bounces back to the cart.
        if ((cartAmount == 0)){


            if (comeFromCart > 0 ){

                // The marker is cleared before leaving so a later handleReturn does not open the
                // cart again. For example, COME_FROM_CART = 3 becomes 0, the cart opens with
                // come_from_subscription = 1, and this activity finishes.
                PreferenceManager.getDefaultSharedPreferences(getContext()).
                        edit().putInt("COME_FROM_CART",0).
                        apply();
                Intent intent = new Intent(getContext(), CartActivity.class);
                intent.putExtra("come_from_subscription",1);
                startActivity(intent);
                getActivity().finish();
            }

        }

    }



    // The profile counts as complete when none of the required fields of the first profile is empty
    private static boolean isProfileComplete(SubscriptionBundle bundle) {
        ProfileResponse cart = bundle.cart;
        // A bundle without a profile response counts as incomplete.
        if (cart == null) return false;

        try {
            // Each field is checked in order and the first empty one returns false; all five must
            // be non-empty for the method to reach true.
            String name = cart.profiles.get(0).firstName;
            boolean empty = isEmpty(name);
            if (empty) return false;

            String lastName = cart.profiles.get(0).lastName;
            boolean empty2 = isEmpty(lastName);
            if (empty2) return false;

            String cityId = cart.profiles.get(0).city;
            boolean empty3 = isEmpty(cityId);
            if (empty3) return false;

            String provinceId = cart.profiles.get(0).state;
            boolean empty4 = isEmpty(provinceId);
            if (empty4) return false;

            String birthday = cart.profiles.get(0).birthday;
            boolean empty5 = isEmpty(birthday);

            if (empty5) return false;

        } catch (Exception ex) {
            // No first profile to read counts as incomplete.
            ex.printStackTrace();
            return false;
        }


        return true;
    }

    /**
     * Null counts as empty, and so does a String equal to "". Any other value, including " " or a
     * non-String object, counts as filled.
     */
    private static boolean isEmpty(Object value) {
        if (value == null) return true;
        else if (value instanceof String) {
            return ((String) value).equalsIgnoreCase("");
        } else return false;
    }




    /**
     * Runs the repository load off the main thread and handles the result on it. The subscription
     * is added to disposables so onDestroy can cancel it.
     */
    private void loadSubscription() {
        disposables.add(repository.loadAll()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<SubscriptionBundle>() {
                    @Override
                    public final void onNext(SubscriptionBundle subscriptionBundle) {
                        progressBar.setVisibility(View.GONE);

                        // Without wallet data the balance label keeps its previous text.
                        if(subscriptionBundle.wallet.data != null){
                            // The balance update runs 150 ms after the list is shown; any
                            // exception inside it is dropped silently.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        int balance = subscriptionBundle
                                                .wallet.data.amount;
                                        // Integer division drops the last digit before grouping,
                                        // e.g. amount 123456 gives 12345, which is then
                                        // comma-grouped and turned into Persian digits.
                                        final String cache =
                                                AppUtils.formatWithCommas(""
                                                        + balance / 10);
                                        String cs =
                                                AppUtils.
                                                        toPersianDigits(
                                                                getContext()
                                                                , cache);

                                        final
                                        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);

                                        fadeOut.setDuration(1800);
                                        fadeOut.setFillAfter(true);
                                        // The three posts below run in posting order on the main
                                        // looper: the fade-out starts, the text is replaced, then
                                        // the fade-in starts.
                                        new Handler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                cacheView.startAnimation(fadeOut);
                                            }
                                        });

                                        new Handler().post(new Runnable() {
                                            @Override
                                            public void run() {

                                                cacheView.setText("" + cs);

                                            }
                                        });

                                       final
                                        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                                        fadeIn.setDuration(1600);
                                        fadeIn.setFillAfter(true);
                                        new Handler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                cacheView.startAnimation(fadeIn);
                                            }
                                        });

                                    }
                                    catch (Exception ww){
                                    }

                                }
                            },150);
                        }
                        // The list is made visible whether or not package data arrived.
                        recyclerView.setVisibility(View.VISIBLE);
                        List<CategoryListResponse.CategoryItem> subscriptionItems =
                                subscriptionBundle.subscriptions.data;
                        // Null package data leaves the adapter's previous items in place.
                        if (subscriptionItems != null) {
                            adapter.items = subscriptionItems;
                            adapter.notifyDataSetChanged();
                        }

                        // The layout animation is set before notifying and scheduling, so the
                        // refreshed items animate in.
                        LayoutAnimationController controller =
                                AnimationUtils.loadLayoutAnimation(recyclerView.getContext(),
                                        R.anim.layout_animation_subscribe);

                        recyclerView.setLayoutAnimation(controller);
                        recyclerView.getAdapter().notifyDataSetChanged();
                        recyclerView.scheduleLayoutAnimation();

                        // An incomplete profile shows a toast and, 2150 ms later, sets goToProfile
                        // and opens the profile screen. It returns here so handleReturn waits
                        // until onResume after the user comes back.
                        if(!isProfileComplete(subscriptionBundle)){
                            try{

                                final Intent intent
                                        = new Intent(getContext()
                                        , Profile2Activity.class);
                                MessageUtils.
                                        showToast(getContext(),
                                                getString(R.string.please_complete_your_profile_first));

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        goToProfile = true;
                                        try{
                                            startActivity(intent);
                                        }catch (Exception ww){
                                            ww.printStackTrace();
                                        }
                                    }
                                },2150);
                                return;

                            }catch (Exception ff){
                                ff.printStackTrace();
                                return;
                            }
                        }


                        handleReturn();
                    }

                    @Override
                    public final void onError(Throwable throwable) {
                        // Only errors whose text contains "-6 network problem" switch to the
                        // no-network layout; any other error just hides the progress bar.
                        if(throwable.toString().contains("-6 network problem")){
                            infoCard.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);

                            ViewAnimations.fadeInWithDuration(noNetworkLayout,200);
                            // Tapping the no-network layout restarts the host activity with
                            // CLEAR_TOP, which reloads the data through a new fragment.
                            noNetworkLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent
                                            = new Intent(getContext(),
                                            SubscriptionShowActivity.class);

                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    getActivity().startActivity(intent);
                                }
                            });

                        }

                        progressBar.setVisibility(View.GONE);

                    }

                    @Override
                    public final void onComplete() {
                        // The null check lets onComplete run without failing if it is called
                        // before the view fields are set.
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }));
    }

    /**
     * Clears the listing marker before launching, so a later handleReturn does not reopen the same
     * listing. The id goes under two keys and the host activity finishes.
     */
    private void openListening(int parentId) {
        PreferenceManager.getDefaultSharedPreferences(getContext()).
                edit().putInt("SHARED_PREFERNECE_COME_FROM_LISTENING_TO_SUBSCRIPTION",
                0).apply();
        Intent intent = new Intent(getContext(), ListningActivity.class);
        intent.putExtra("EXTRA_CALLED_FROM_SUBCRIPTION", parentId);
        intent.putExtra("PARENT_ID", parentId);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Clears the product marker before launching, then opens the product with its id and finishes
     * the host activity.
     */
    private void openProductShow(int productId) {
        PreferenceManager.getDefaultSharedPreferences(getContext()).
                edit().putInt("SHARED_PREFERNECE_COME_FROM_PRODUCTS_TO_SUBSCRIPTION",
                0).apply();
        Intent intent = new Intent(getContext(), ProductShowActivity.class);
        intent.putExtra("extra_called_from_subcription", productId);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Requests a payment for the amount, sent as a string. Status 1 opens the gateway page for
     * response.data.resNum in an external viewer and finishes the activity.
     */
    private void setPaymentWithAmount(int amount) {

        try{
            // The progress animation can fail, for example when the view is gone; this failure is
            // only printed and the request still goes out.
            ViewAnimations.fadeInAndShow(progressBar);
        }catch (Exception e){
            e.printStackTrace();
        }



        // The amount is sent as its decimal string, e.g. 50000 becomes "50000".
        repository
                .loadSubscriptions( String.valueOf(amount))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PaymentResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {


                    }

                    @Override
                    public void onNext(PaymentResponse response) {

                        // Only status 1 counts as success; any other status takes the failure
                        // branch.
                        if (response.status == 1) {

                            try
                            {
                                Intent intent
                                        = new Intent(Intent.ACTION_VIEW);

                                intent.setData(
                                        Uri.parse("https://www.store.example/gateway/request/"
                                                + String.valueOf(response.data.resNum)));

                                startActivity(intent);
                                getActivity().finish();



                            }catch (Exception ww)
                            {
                                ww.printStackTrace();
                            }

                            // This runs whether or not the viewer launch above succeeded, so the
                            // activity closes after any status-1 response.
                            try {
                                getActivity().finish();
                            }catch (Exception ff)
                            {
                                ff.printStackTrace();
                            }

                        } else {

                            new StringBuilder("setPaymentWithAmount onNext: problem ").append(response.status).append(" ").append(response.message);
                            MessageUtils.
                                    showToast(getContext(), "در حال حاضر امکان اتصال به درگاه پرداخت نیست");
                            // A rejected payment clears the cart amount, comeFromProducts and both
                            // markers, so later handleReturn calls neither retry the payment nor
                            // return to the cart or product.
                            comeFromProducts = false;
                            cartAmount = 0;
                            PreferenceManager.getDefaultSharedPreferences(getContext()).
                                    edit().putInt(
                                    "SHARED_PREFERNECE_COME_FROM_PRODUCTS_TO_SUBSCRIPTION",
                                    0).apply();

                            PreferenceManager.getDefaultSharedPreferences(getContext()).
                                    edit().putInt(
                                    "COME_FROM_CART",
                                    0).apply();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            // A transport error hides the progress bar and shows the same toast,
                            // but leaves cartAmount and the markers unchanged.
                            ViewAnimations.fadeOutAndHide(progressBar);
                        }catch (Exception ee){
                            ee.printStackTrace();
                        }
                        MessageUtils.
                                showToast(getContext(), "در حال حاضر امکان اتصال به درگاه پرداخت نیست");
                    }

                    @Override
                    public void onComplete() {


                        try {
                            ViewAnimations.fadeOutAndHide(progressBar);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Starts a payment for the clicked package using the device id, stored token, and the item's
     * valueNumber and id. Status 1 opens the gateway page. Any other status, or a failed launch,
     * shows the failure dialog for 3800 ms.
     */
    @Override
    public final void onSubscriptionClick(CategoryListResponse.CategoryItem data) {
        new StringBuilder("OnItemClicked: called , carge data = ").append(data.name);

        // The progress bar stays visible until onNext or onError hides it.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Both values are read from the repository's context, so the repository must already be
        // created by onCreateView.
        String token = AppUtils.getSignInToken(repository.context);
        String userId = AppUtils.getDeviceId(repository.context);

       // The request from RequestClient is flat-mapped into TimeoutRequest, which receives the
       // repository, the device id, the token, and the item's valueNumber and id. The subscription
       // is kept in disposables.
       disposables
               .add(RequestClient.getInstance().createRequest()
                       .flatMap(new TimeoutRequest(repository, userId, token, data.valueNumber, data.id))
                       .subscribeOn(Schedulers.io())
                       .observeOn(AndroidSchedulers.mainThread())
                       .subscribeWith(new DisposableObserver<PaymentResponse>() {
                           @Override
                           public final void onNext(PaymentResponse response) {
                               // The progress bar is hidden before the status is checked, so it
                               // disappears on every response.
                               progressBar.setVisibility(View.GONE);

                               if (response.status == 1) {

                                   try
                                   {
                                       Intent intent
                                               = new Intent(Intent.ACTION_VIEW);

                                       intent.setData(
                                               Uri.parse("https://www.store.example/gateway/request/"
                                                       + String.valueOf(response.data.resNum)));

                                       // If opening the viewer throws (for example, with no app
                                       // able to handle the link), the activity stays open and the
                                       // failure dialog is shown instead.
                                       startActivity(intent);
                                       getActivity().finish();

                                   }catch (Exception e)
                                   {
                                       e.printStackTrace();

                                       try
                                       {

                                           DialogHelper
                                                   .showTimedDescriptionDialog(
                                                           getContext()
                                                           , getString(R.string.operation_failed)
                                                           , 3800
                                                   );
                                       }catch (Exception ww){
                                           e.printStackTrace();
                                       }
                                   }

                               } else
                               {
                                   // Any status other than 1 shows operation_failed for 3800 ms
                                   // and keeps the user on this screen.
                                   try
                                   {

                                       DialogHelper
                                               .showTimedDescriptionDialog(
                                                       getContext()
                                                       , getString(R.string.operation_failed)
                                                       , 3800
                                               );
                                   }catch (Exception ww){
                                       ww.printStackTrace();
                                   }
                               }

                               new StringBuilder("onNext: status ").append(response.status);
                           }

                           @Override
                           public void onComplete() {

                           }

                           @Override
                           public final void onError(Throwable e) {
                               new StringBuilder("onError: can't set payment ").append(e.toString());
                               progressBar.setVisibility(View.GONE);

                               ++failureCount;

                               // Only the second failure shows warn_paymeny_count for 5500 ms.
                               // Counts 1 and 3 or more show operation_failed for 3800 ms, e.g.
                               // the third failure goes back to the generic message.
                               if (failureCount == 2)
                               {

                                   try
                                   {

                                       DialogHelper
                                               .showTimedDescriptionDialog(
                                                       getContext()
                                                       , getString(R.string.warn_paymeny_count)
                                                       , 5500
                                               );
                                   }catch (Exception ww){
                                       e.printStackTrace();
                                   }
                               }else {

                                   try
                                   {

                                       DialogHelper
                                               .showTimedDescriptionDialog(
                                                       getContext()
                                                       , getString(R.string.operation_failed)
                                                       , 3800
                                               );
                                   }catch (Exception ww){
                                       e.printStackTrace();
                                   }
                               }

                           }
                       }));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result for request code 12 with a non-null data intent triggers a fresh load of the
        // balance and packages.
        if (requestCode == 12 && data != null) {
            try
            {
                loadSubscription();
            }catch (Exception ww)
            {
                ww.printStackTrace();
            }
        }
    }

    @Override
    public final void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments both values keep their defaults, 0 and false.
            cartAmount = getArguments().getInt("EXTRA_COME_FROM_CART_WITH_AMOUNT",
                    0);
            comeFromProducts = getArguments()
                    .getBoolean("extra_come_from_products",
                            false);
        }
        // Keeps this instance, and with it cartAmount, comeFromProducts and goToProfile, across
        // configuration changes.
        setRetainInstance(true);
    }

    @Override
    public final View onCreateView( LayoutInflater inflater,
                                    final  ViewGroup container,  Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_subscription_i,
                container, false);

        recyclerView = (RecyclerView) root.findViewById(R.id.subscription_recycler_view);
        cacheView = root.findViewById(R.id.subscription_cashe);

        infoCard =  root.findViewById(R.id.subscription_info_card);
        noNetworkLayout =
                (ConstraintLayout) root.findViewById(R.id.subscription_info_no_network);

        progressBar = (ProgressBar) root.findViewById(R.id.subscription_progressbar);
        // Created here rather than in onCreate, so each new view gets its own container; onDestroy
        // disposes it.
        disposables = new CompositeDisposable();
        repository = new SubscriptionRepository(getContext());
       cacheView.setText("_");
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // The fragment is passed as the click listener, so package taps arrive in
        // onSubscriptionClick.
        adapter = new SubscriptionAdapter(getContext(), this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        return root;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancels the load and click requests still running, so their observers no longer touch
        // the views.
        disposables.dispose();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        new StringBuilder("onResume: go to profile ").append(goToProfile);
        new StringBuilder("onResume: amount ").append(cartAmount);

        new StringBuilder("onResume: comeFromProduct ").append(comeFromProducts);

        // After a trip to the profile screen, this resumes the routing that the incomplete-profile
        // branch skipped. Nothing in this file sets goToProfile back to false, so every later
        // resume also runs handleReturn.
        if(goToProfile)
            handleReturn();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // This only requests a collection; the runtime may ignore it.
        System.gc();
    }

    @Override
    public final void onViewCreated( View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try{
            // The load starts once the view exists, because its observer uses the views found in
            // onCreateView.
            loadSubscription();
        }catch (Exception ww){
            ww.printStackTrace();
        }

    }
}
