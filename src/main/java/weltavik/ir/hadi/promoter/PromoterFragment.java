/*
 * Asks the user whether to register a presenter phone number. The no button leaves for the main
 * category screen. The yes button opens the number container, and the send button checks the typed
 * number before passing it to a PromoterRepository. Results are reported with toasts: success
 * returns to the main screen after a pause, while failure reopens the container and offers the no
 * button again as cancel. The expanded flag and the shared heightAnimator and
 * containerLayoutParams fields tie the open and close animations to one state, and disposables
 * holds the request subscription until onDestroy.
 */
package weltavik.ir.hadi.promoter;

import weltavik.ir.hadi.PlaceholderFragment;
import weltavik.ir.hadi.R;
import weltavik.ir.hadi.mainCategoryShow.CategoryShowMainActivityActivity;
import weltavik.ir.hadi.productShow.ViewAnimations;
import weltavik.ir.hadi.utils.MessageUtils;
import weltavik.ir.hadi.views.DimenUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class PromoterFragment extends PlaceholderFragment
{
   ValueAnimator heightAnimator;
   ViewGroup.LayoutParams containerLayoutParams;

   EditText phoneField;
   private EditText prefixField;
   private TextView sendButton;

   ConstraintLayout numberContainer;

   /**
    * True while the number container is open at 140 dp. toggleNumberContainer sets it true, and
    * the send path's close animation sets it back to false.
    */
   boolean expanded;
   ProgressBar progressBar;
   TextView yesButton;
   TextView noButton;
   PromoterRepository promoterRepository;
   CompositeDisposable disposables;
   /**
    * The normalized number that is actually sent. It is a field so the delayed runnable reads the
    * value computed at tap time.
    */
   String phoneInput;
   /**
    * The user's own number from default shared preferences, or an empty string when none is
    * stored.
    */
   String savedPhone;

   public static PromoterFragment newInstance()
   {
      PromoterFragment fragment = new PromoterFragment();
      // The arguments bundle is empty; the fragment needs no parameters.
      Bundle args = new Bundle();

      fragment.setArguments( args );
      return fragment;
   }

   // Shows the error message that matches the status code returned by the server
   private void processResponses(PromoterResponse response)
   {
      // -9 is the status PromoterRemoteRepository gives a failed call, so its message is the error
      // text. Codes without a case show nothing.
      switch ( response.code )
      {
         case -9:
            MessageUtils.showToast( getContext(), response.message );
            break;
         case -3:
            MessageUtils.showToast( getContext(), getString( R.string.prmoter_already_registered ) );
            break;
         case -2:
            MessageUtils.showToast( getContext(), getString( R.string.no_promoter_found ) );
            break;
         case -1:
            MessageUtils.showToast( getContext(), getString( R.string.authrnticatio_error ) );
            break;
         default:
            break;
      }
   }

   /**
    * CLEAR_TOP with SINGLE_TOP reuses a main screen already in the task and removes the activities
    * above it. The host activity is then finished. getActivity() returns null once the fragment is
    * detached, and the delayed success path checks isAdded before calling this.
    */
   final void navigateToMain()
   {
      Intent intent = new Intent( getContext(), CategoryShowMainActivityActivity.class );
      intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_SINGLE_TOP );
      startActivity( intent );
      getActivity().finish();
   }

   /**
    * This only opens the container. If expanded is already true it returns at once; otherwise it
    * animates from the current height to 140 dp over 450 ms and sets expanded to true.
    */
   final void toggleNumberContainer()
   {
      if (expanded)
         return ;

      heightAnimator = ValueAnimator
            .ofInt( numberContainer.getHeight(), DimenUtils.dpToPx( 140 ) );
      heightAnimator.setDuration( 450 );

      // The same LayoutParams object is changed on every frame and set back, so the parent lays
      // out the container at each animated height.
      containerLayoutParams = numberContainer.getLayoutParams();

      heightAnimator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener()
      {
         @Override
         public final void onAnimationUpdate(ValueAnimator animation)
         {
            containerLayoutParams.height = (int) animation.getAnimatedValue();
            numberContainer.setLayoutParams( containerLayoutParams );
            numberContainer.requestLayout();
         }
      } );
      heightAnimator.start();

      expanded = !expanded;
   }

   @Override
   public final void onCreate(Bundle savedInstanceState)
   {
      super.onCreate( savedInstanceState );

      getArguments();
   }


   @Override
   public final View onCreateView(
         LayoutInflater inflater,
         final ViewGroup container,
         Bundle savedInstanceState)
   {
      LayoutInflater layoutInflater = LayoutInflater.from( getContext() );

      // Inflated with no parent and attachToRoot false; the fragment framework adds the returned
      // view to the container itself.
      View view = layoutInflater.inflate( R.layout.fragment_promoter, null, false );
      return view;
   }

   @Override
   public final void onDestroy()
   {
      super.onDestroy();
      // A request still running is dropped with the screen.
      disposables.dispose();
   }

   @Override
   public final void onResume()
   {
      super.onResume();
   }

   @Override
   public final void onViewCreated(View view, Bundle savedInstanceState)
   {
      super.onViewCreated( view, savedInstanceState );


      progressBar          = view.findViewById( R.id.promoter_fragment_progrss );
      yesButton            = view.findViewById(  R.id.fragment_promoter_yes_button   );
      noButton             = view.findViewById( R.id.fragment_promoter_no_button );
      prefixField = view.findViewById( R.id.fragment_promoter_number_container_prefix );
      phoneField           = view.findViewById( R.id.fragment_promoter_number_container_phone_number );
      sendButton           = view.findViewById( R.id.fragment_promoter_number_container_send );
      numberContainer      = view.findViewById( R.id.fragment_promoter_number_container );
      // Created together with the views, so the send path's subscription always has a container
      // that onDestroy can dispose.
      disposables = new CompositeDisposable();

      // The repository reads the device id and sign-in token once, here, when the view is created.
      promoterRepository    = new PromoterRemoteRepository( getContext() );

      noButton.setOnClickListener( new View.OnClickListener()
      {
         @Override
         public final void onClick(View v)
         {
            try
            {
               navigateToMain();
            }catch (Exception e){}
         }
      } );

      yesButton.setOnClickListener( new View.OnClickListener()
      {
         @Override
         public final void onClick(View v)
         {
            // Opens the number container and hands both choice buttons to ViewAnimations'
            // fade-out, leaving only the number entry visible.
            toggleNumberContainer();
            ViewAnimations.fadeOutWithOption( yesButton, true, 180  );
            ViewAnimations.fadeOutWithOption( noButton      , false, 180 );
         }
      } );

      sendButton.setOnClickListener( new View.OnClickListener()
      {
         @Override
         public final void onClick(View v)
         {
             try
             {
                 // The typed number is trimmed before any checks, so stray spaces around it do not
                 // affect the length test.
                 phoneInput = phoneField.getText().toString().trim();
                 savedPhone = PreferenceManager.getDefaultSharedPreferences( getContext() )
                 .getString( "shared_preferances_user_phone_number", "" )
                 .trim();

                 boolean hsdPhoneNumberError = false;

                 // Normalization runs only when the stored number begins with "98". For example,
                 // input "01234567890" loses its leading 0, becoming "1234567890", then gains the
                 // prefix to become "981234567890", which has 12 characters and passes. Input
                 // "0123456789" ends as "98123456789", 11 characters, and is rejected.
                 if ( savedPhone.startsWith("98") )
                 {
                     if ( phoneInput.startsWith("0"))
                     {
                         phoneInput = phoneInput.substring(1);
                     }
                     if ( !phoneInput.startsWith("98"))
                     {
                         phoneInput = "98" + phoneInput;
                     }
                     if ( phoneInput.length() != 12 )
                     {
                         hsdPhoneNumberError = true;
                     }

                 }

                 // The user cannot submit their own stored number. When nothing is stored, an
                 // empty input equals the "" default and is rejected too.
                 if ( savedPhone.equalsIgnoreCase( phoneInput ) )
                 {
                     hsdPhoneNumberError = true;
                 }

                 // On valid input, the container is closed from 140 dp to 0 over 450 ms if it is
                 // open, and expanded goes back to false.
                 if ( !hsdPhoneNumberError )
                 {
                     if ( expanded )
                     {
                         heightAnimator = ValueAnimator.ofInt( DimenUtils.dpToPx(140) , 0 );
                         heightAnimator.setDuration( 450 );

                         containerLayoutParams = numberContainer.getLayoutParams();

                         heightAnimator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener()
                         {
                             @Override
                             public final void onAnimationUpdate(ValueAnimator animation)
                             {
                                 containerLayoutParams.height = (int) animation.getAnimatedValue();
                                 numberContainer.setLayoutParams( containerLayoutParams );
                                 numberContainer.requestLayout();
                             }
                         });

                         heightAnimator.start();
                         expanded = !expanded;
                     }
                 }
                 else
                 {
                     MessageUtils.showToast( getContext(), getString( R.string.please_correct_phone_number ) );
                     // On invalid input nothing is sent, and the yes button keeps its listener.
                     return;
                 }

                 // The progress bar appears before the request starts and is faded out again in
                 // both onNext branches and in onError.
                 ViewAnimations.fadeInWithDuration( progressBar, 30 );

                 // The 500 ms delay outlasts the 450 ms close animation, so the request starts
                 // after the container has finished shrinking.
                 new Handler().postDelayed(
                         new Runnable()
                         {
                             @Override
                             public final void run()
                             {
                                 promoterRepository.sendPromoter( phoneInput )
                                         .subscribeOn( Schedulers.io() )
                                         .observeOn( AndroidSchedulers.mainThread() )
                                         .subscribe( new Observer<PromoterResponse>() {
                                             @Override
                                             public final void onSubscribe(
                                                     Disposable d)
                                             {
                                                 // Kept in disposables so that onDestroy can cancel a
                                                 // request still in flight.
                                                 disposables.add( d );
                                             }

                                             @Override
                                             public final void onComplete()
                                             {
                                             }

                                             @Override
                                             public final void onNext(
                                                     PromoterResponse response)
                                             {
                                                 // success is true only when the server status was 1,
                                                 // as mapped in PromoterRemoteRepository.
                                                 if ( response.success )
                                                 {
                                                     MessageUtils.showToast( getContext(), getString( R.string.presenter_code_registered ) );
                                                     // Navigation waits 1000 ms after the success toast,
                                                     // unless the screen was left meanwhile.
                                                     new Handler().postDelayed(
                                                           new Runnable()
                                                           {
                                                               @Override
                                                               public final void run()
                                                               {
                                                                   if ( isAdded() )
                                                                   {
                                                                       navigateToMain();
                                                                   }
                                                               }
                                                           }
                                                     , 1000 );
                                                 }
                                                 else
                                                 {
                                                     // On failure, the status-specific toast is shown.
                                                     // toggleNumberContainer then reopens the container,
                                                     // since the close step set expanded to false, and
                                                     // the no button returns labelled cancel.
                                                     processResponses( response );

                                                     toggleNumberContainer();
                                                     noButton.setText( getString( R.string.cancel ) );
                                                     ViewAnimations.fadeInWithDuration( noButton, 180 );
                                                 }
                                                 ViewAnimations.fadeOutWithOption( progressBar , true , 30 );
                                             }

                                             @Override
                                             public final void onError(
                                                     Throwable e)
                                             {
                                                 // Errors that reach this point hide the progress bar
                                                 // and offer cancel, but they neither show a toast
                                                 // nor reopen the container.
                                                 ViewAnimations.fadeOutWithOption( progressBar, true, 30 );
                                                 noButton.setText( getString( R.string.cancel ) );
                                                 ViewAnimations.fadeInWithDuration( noButton, 180 );
                                             }
                                         } );
                             }
                         }

                 ,500 );

                 // Reached only after a valid number has been sent; from then on the yes button no
                 // longer responds.
                 yesButton.setOnClickListener( null );
             }
             catch ( Exception e )
             {
             }
         }
      } );
   }

}
