/*
 * Shows and edits the signed-in user's profile. onCreate wires up the form and then checks
 * internet access. If the device is online it fetches the profile and fills the fields; if it is
 * offline, or any load step fails, it shows a toast, swaps the form for the empty card and
 * finishes itself half a second later. The send card checks the names, posts the form to the
 * server off the main thread, and on success copies the fields into BirthDatePrefs before closing.
 * Results are observed on the main thread so the callbacks can touch views directly.
 */
package weltavik.ir.hadi.profile;

import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.data.profile.model.ProfileResponse;
import weltavik.ir.hadi.data.profile.source.ProfileRepository;
import weltavik.ir.hadi.productListening.ListningActivity;
import weltavik.ir.hadi.productShow.ViewAnimations;
import weltavik.ir.hadi.utils.AppUtils;
import weltavik.ir.hadi.utils.DateUtils;
import weltavik.ir.hadi.utils.JalaliCalendar;
import weltavik.ir.hadi.utils.MessageUtils;
import weltavik.ir.hadi.utils.NetworkChecker;
import weltavik.ir.hadi.views.DialogHelper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the empty ProfilePresenterListener so the activity itself can be passed to
 * ProfilePresenter, which casts its listener argument to that type.
 */
public class ProfileActivity extends AppCompatActivity implements ProfilePresenter.ProfilePresenterListener {
    Disposable disposable ;
    private String defaultText = "" ;
    private View emptyView;
    private Button retryButton;
    ScrollView scrollContainer ;
    NumberPicker dayPicker , monthPicker , yearPicker ;
    EditText nameInput , lastNameInput , emailInput , countryInput , provinceInput , cityInput ;
    ProgressBar progressBar ;
    CompositeDisposable disposables ;
    CardView emptyContainer ;
    String gender ;
    Spinner genderSpinner ;
    private ProfilePresenter presenter;
    private ProfileRepository profileRepository;
    private Intent subscriptionIntent;
    private boolean cameFromSubscription;
    private CardView sendCard;
    private TextView phoneText;
    /**
     * The pattern is case-insensitive: a local part of letters, digits and . _ % + -, then an @, a
     * domain, and a final label of 2 to 6 letters. Because ^ and $ anchor both ends, find() only
     * succeeds when the whole string matches.
     */
    public static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$",
            Pattern.CASE_INSENSITIVE);
    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        setContentView(R.layout.activity_profile2);
        setTitle(getString(R.string.profile));

        if (getIntent()!=null){
            // The launching intent is kept in subscriptionIntent only when the
            // COME_FROM_SUBSCRIPTION extra is true; a missing extra counts as false.
            cameFromSubscription = getIntent().getBooleanExtra("COME_FROM_SUBSCRIPTION" , false) ;
            if (cameFromSubscription)
                subscriptionIntent = getIntent() ;
        }
        profileRepository = new ProfileRepository(this);
        phoneText = (TextView) findViewById(R.id.profile_phone_number_text);
        // The stored phone number is shown as-is, and "0000" is displayed when none has been
        // saved.
        String oldPhoneNumber = PreferenceManager.getDefaultSharedPreferences(ProfileActivity.this).getString("shared_preferances_user_phone_number", "0000");
        scrollContainer = (ScrollView) findViewById(R.id.profile_container) ;
        emptyView = findViewById(R.id.profile_empty_string);
        retryButton = (Button) findViewById(R.id.profile_empty_retry);

        dayPicker = (NumberPicker) findViewById(R.id.custom_date_picker_day);
        monthPicker = (NumberPicker) findViewById(R.id.custom_date_picker_month);
        yearPicker = (NumberPicker) findViewById(R.id.custom_date_picker_year);
        // The limits are set before the starting values because NumberPicker keeps its value
        // inside min and max. With wrapping turned off, the wheels stop at their ends, so the year
        // cannot roll from 1390 back to 1320.
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(31);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        yearPicker.setMinValue(1320);
        yearPicker.setMaxValue(1390);
        dayPicker.setValue(1);
        monthPicker.setValue(1);
        yearPicker.setValue(1365);
        dayPicker.setWrapSelectorWheel(false);
        monthPicker.setWrapSelectorWheel(false);
        yearPicker.setWrapSelectorWheel(false);

        phoneText.setText(String.valueOf(oldPhoneNumber));

        progressBar = (ProgressBar) findViewById(R.id.prodile_progressBar);
        sendCard = (CardView) findViewById(R.id.profile_send_id);
        emptyContainer = (CardView) findViewById(R.id.profile_empty_container);
        nameInput = (EditText) findViewById(R.id.text_namew);
        lastNameInput = (EditText) findViewById(R.id.text_last_namew);
        countryInput = (EditText) findViewById(R.id.profile_text_country);
        emailInput = (EditText) findViewById(R.id.text_email);
        provinceInput = (EditText) findViewById(R.id.profile_text_provincew);
        cityInput = (EditText) findViewById(R.id.profile_text_cityw);
        // This is only the starting value. The spinner listener overwrites it with the selected
        // item's text, and a save sends whatever gender holds when the send runnable executes.
        gender = "آقا";
        genderSpinner = (Spinner) findViewById(R.id.profile_gender);
        // The item order matters: the profile loader selects index 0 or 1 by matching these
        // labels.
        final List<String> spinnerArray = new ArrayList<String>();
        spinnerArray.add("آقای");
        spinnerArray.add("خانم");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(adapter);
        disposables = new CompositeDisposable();
        // The activity is passed both as the context and as the listener; the presenter also
        // builds a TimedDialog from the context.
        presenter = new ProfilePresenter(this , this);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // just create new activity
                Intent intent = new Intent(ProfileActivity.this ,  ProfileActivity.class);
                startActivity(intent);
                finish();
            }
        });
        sendCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The bar fades in over 126 ms while the form is read and sent 50 ms later.
                    ViewAnimations.fadeInWithDuration(progressBar , 126);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                 // A Handler created without a Looper binds to the calling thread's looper, which
                 // here is the main thread running the click. The delayed runnable therefore reads
                 // and updates views on the main thread.
                 Handler handler = new Handler() ;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {


                // Fields are read and trimmed when the runnable runs, not at the moment of the
                // click. The final copies are captured by the response observer below.
                final String name = nameInput.getText().toString().trim();
               final String lastName = lastNameInput.getText().toString().trim();
               String email = emailInput.getText().toString().trim();
               final String country = countryInput.getText().toString().trim();
               final String province = provinceInput.getText().toString().trim();
               final String city = cityInput.getText().toString().trim();
                        StringBuilder sb ;
                        sb = new StringBuilder() ;
                        sb.append("run: gender : ").append(gender);
                        // Snapshotting gender means a spinner change made while the request is in
                        // flight does not alter the value saved locally in onNext.
                        final String genderString = gender ;
               int selectedYear = yearPicker.getValue() ;
               int selectedMonth = monthPicker.getValue() ;
               int selectedDay = dayPicker.getValue() ;
               // The month is shifted down by one going in and up by one coming out, treating the
               // calendar's month field as zero-based like java.util.Calendar's. For example,
               // picker values 1365, 3 and 5 become JalaliCalendar(1365, 2, 5), which is read back
               // as "1365/3/5".
               JalaliCalendar jalaliCalendar = new JalaliCalendar(selectedYear , (selectedMonth - 1) , selectedDay);
               String birthDate =( jalaliCalendar.get(Calendar.YEAR)  + "/"+ (jalaliCalendar.get(Calendar.MONTH) + 1 ) +"/"+ jalaliCalendar.get(Calendar.DAY_OF_MONTH)); ;
                String deviceID = AppUtils.getDeviceId(ProfileActivity.this);
                String token = AppUtils.getSignInToken(ProfileActivity.this);
                Matcher matcher = EMAIL_PATTERN.matcher("user@mail.example");
                boolean emailPatternValidator = matcher.find();
                // Each failed check shows a toast, hides the progress bar and returns before any
                // request is made.
                if (birthDate.length() == 0 ){
                    MessageUtils.showToast (ProfileActivity.this , "لطفا تاریخ تولد خود را وارد کنید");
                    try {
                        ViewAnimations.fadeOutAndHide(progressBar);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // Names must be at least 3 characters after trimming, so " Al " becomes "Al" with
                // length 2 and is rejected. Email, country, province and city are sent without any
                // check here.
                if (name.length() < 3 ){
                    MessageUtils.showToast(ProfileActivity.this , "لطفا نام خود را به شکل صحیح وارد کنید");
                    try {
                        ViewAnimations.fadeOutAndHide(progressBar);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                        if (lastName.length() < 3 ){
                            MessageUtils.showToast(ProfileActivity.this , "لطفا نام حانوادگی  خود را به شکل صحیح وارد کنید");
                            try {
                                ViewAnimations.fadeOutAndHide(progressBar);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                // The request runs on the io scheduler and its callbacks run on the main thread.
                // The server receives birthDate in the picker's year/month/day slash form, while
                // local storage gets a separately converted Gregorian string.
                ProfileRepository.saveProfile( deviceID,
                                 token,
                        name,
                        lastName,
                             email,
                                 country,
                                 province,
                                 city,
                                 genderString,
                                 birthDate
                                 )

                        .subscribeOn(Schedulers.io()).observeOn(
                                AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {
                            @Override
                            public void onNext(Object o) {
                                ProfileResponse p = (ProfileResponse) o;
                                StringBuilder sb ;
                                try {
                                    ViewAnimations.fadeOutAndHide(progressBar);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Status 1 means success. Status -2 shows a message asking the
                                // user to complete the fields. Any other status only hides the
                                // progress bar.
                                if (p.status == 1 ) {
                                    MessageUtils.showMessage(ProfileActivity.this,
                                        getCurrentFocus(),
                                       "اطلاعات به روز شد");
                                    // The pickers are read again at response time rather than
                                    // reusing the values captured at send time. The stored string
                                    // is what BirthDatePrefs later checks to decide on the
                                    // birthday dialog.
                                    BirthDatePrefs.saveBirthDate(ProfileActivity.this ,
                                            DateUtils.toGregorianDateString(yearPicker.getValue() , monthPicker.getValue() , dayPicker.getValue()));
                                    sb = new StringBuilder() ;
                                    sb.append("saveDataInLocalCashe: year " ).append(yearPicker.getValue());
                                    sb = new StringBuilder();
                                    sb.append("saveDataInLocalCashe: month " ).append(monthPicker.getValue());
                                    sb = new StringBuilder() ;
                                    sb.append("saveDataInLocalCashe: day " ).append(dayPicker.getValue());
                                    BirthDatePrefs.saveBirthCity(ProfileActivity.this , city);
                                    BirthDatePrefs.saveBirthState(ProfileActivity.this , province);
                                    BirthDatePrefs.saveBirthGender(ProfileActivity.this , genderString);
                                    BirthDatePrefs.saveBirthCountry(ProfileActivity.this ,  country);
                                    BirthDatePrefs.saveBirthLastName(ProfileActivity.this , lastName);
                                    BirthDatePrefs.saveBirthName(ProfileActivity.this , name);
                                    // The activity closes after 1000 ms, which leaves the success
                                    // message on screen for that long first.
                                    Handler handler = new Handler() ;
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    } , 1000);
                                }else {
                                    sb = new StringBuilder() ;
                                    sb.append("onNext: error : ").append(p.status);
                                    if (p.status == -2){
                                        MessageUtils.showMessage(ProfileActivity.this,
                                getCurrentFocus(),
                                        "لطفا موارد خواسته شده را به دقت و کامل کامل نمایید");
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                try {
                                    ViewAnimations.fadeOutAndHide(progressBar);
                                } catch (Exception se) {
                                    se.printStackTrace();
                                }
                                MessageUtils.showMessage(ProfileActivity.this,
                        getCurrentFocus(),
                                "مشکل در ارسال اطلاعات");
                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                               // Only the latest save handle is kept; onPause disposes it.
                               disposable = d ;
                            }

                            // This also hides the bar when the stream completes without emitting
                            // any response.
                            @Override
                            public void onComplete() {
                                try {
                                    ViewAnimations.fadeOutAndHide(progressBar);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });}
                }, 50);
            }
        });




        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the selected item's text is kept, and that text is what gets sent as the
                // gender.
                gender = adapterView.getItemAtPosition(i).toString() ;
                gender.contains("آقا");
                StringBuilder sb ;
                sb = new StringBuilder() ;
                sb.append("onItemSelected: gender " ).append(gender);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The phone number opens ListningActivity on top of this activity without
                // finishing it.
                Intent intent = new Intent(ProfileActivity.this , ListningActivity.class);
                startActivity(intent);

                       }
        });
        try {
            // The progress bar stays visible during the network check and the profile load; it is
            // hidden on completion or on failure.
            ViewAnimations.fadeInAndShow(progressBar);
        } catch (Exception e) {
            e.printStackTrace();
        }
         // The internet check emits a Boolean, which is cast in onSuccess. Its handle, like the
         // profile-load handle, is collected in disposables.
         NetworkChecker.observeInternetAccess().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver() {
             @Override
             public void onSubscribe(Disposable d) {
                 disposables.add(d);
             }

             @Override
             public void onSuccess(Object aBoolean) {
        if ((Boolean) aBoolean){
                ProfileRepository.getProfile( AppUtils.getDeviceId(ProfileActivity.this),
                                 AppUtils.getSignInToken(ProfileActivity.this)
                       )
                        .subscribeOn(Schedulers.io()).observeOn(
                        AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {
                            @Override
                            public void onNext(Object o) {
                                ProfileResponse p = (ProfileResponse) o;
                                if (p.status == 1) {
                                      try {

                                          // Only the first profile in the list is used. A null or
                                          // empty list leaves every field at its default.
                                          if (p.profiles != null && p.profiles.size() > 0) {
                                              nameInput.setText(p.profiles.get(0).firstName);
                                              lastNameInput.setText(p.profiles.get(0).lastName);
                                              // The email field is left empty when the server
                                              // returns this fixed address, compared without
                                              // regard to case.
                                              if (!p.profiles.get(0).email.equalsIgnoreCase("api@app.example"))
                                                    emailInput.setText(p.profiles.get(0).email);
                                              // date birth
                                           try {
                                                String receivedBirthDate = p.profiles.get(0).birthday  ;
                                                // "-" is tested before "/". For example,
                                                // "1365-03-05" splits on "-" into 1365, 3 and 5, and
                                                // "1365/3/5" splits on "/".
                                                String delimiter = null ;
                                                if (receivedBirthDate != null ){
                                                    if (receivedBirthDate.contains("-"))
                                                        delimiter = "-" ;
                                                    else if (receivedBirthDate.contains("/")){
                                                        delimiter = "/" ;
                                                    }
                                                    // without a known delimiter the pickers keep their values
                                                    if (delimiter != null) {
                                                    // split takes a regex, but neither "-" nor "/" is
                                                    // special in a regex. A value with fewer than three
                                                    // parts throws ArrayIndexOutOfBoundsException, which
                                                    // the outer catch absorbs, so the country, province,
                                                    // city and gender fields below are still filled.
                                                    String[] parts = receivedBirthDate.split(delimiter);
                                                    try {
                                                        // Because wrapping is off, NumberPicker clamps
                                                        // out-of-range numbers; a year above 1390, for
                                                        // example, is shown as 1390.
                                                        yearPicker.setValue(Integer.parseInt(parts[0]));
                                                        monthPicker.setValue(Integer.parseInt(parts[1]));
                                                        dayPicker.setValue(Integer.parseInt(parts[2]));
                                                    } catch (NumberFormatException e) {
                                                        e.printStackTrace();
                                                    }
                                                    }

                                                }

                                               } catch (Exception e) {
                                                    e.printStackTrace();
                                            }
                                              countryInput.setText(p.profiles.get(0).country);
                                             provinceInput.setText(p.profiles.get(0).state);
                                              cityInput.setText(p.profiles.get(0).city)
                                              ;
                                              // The title is matched by substring to select
                                              // spinner item 0 or 1. A title that matches neither
                                              // label, or a null title, leaves the current
                                              // selection unchanged.
                                              String receivedGender = p.profiles.get(0).title  ;
                                              if (receivedGender != null && receivedGender.contains("اقا")){
                                                  genderSpinner.setSelection(0);
                                              }else if (receivedGender != null && receivedGender.contains("خانم")){
                                                  genderSpinner.setSelection(1);
                                              }

                                          }
                                      }catch (Exception e){
                                          e.printStackTrace();
                                      }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                try {
                                    // Finishing is scheduled first and fires 500 ms later, so the
                                    // toast and the fades below run before the activity closes.
                                    Handler handler = new Handler() ;
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ProfileActivity.this.finish();
                                        }
                                    } , 500);
                                    MessageUtils.showToast(ProfileActivity.this, getString(R.string.network_problem));
                                    ViewAnimations.fadeOutWithOption(ProfileActivity.this.scrollContainer, true, 350);
                                    ViewAnimations.fadeOutWithOption(progressBar, true, 350);
                                    // The empty card fades in over 200 ms while the form and
                                    // progress bar fade out over 350 ms.
                                    ViewAnimations.fadeInWithDuration(ProfileActivity.this.emptyContainer, 200);
                                    ViewAnimations.fadeOutAndHide(progressBar);
                                } catch (Exception se) {
                                    se.printStackTrace();
                                }
                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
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
             } else{
                 // The offline branch repeats the load-error handling except for the final
                 // fadeOutAndHide of the progress bar.
                 try {
                     Handler handler = new Handler() ;
                     handler.postDelayed(new Runnable() {
                         @Override
                         public void run() {

                             ProfileActivity.this.finish();
                         }
                     } , 500);
                     MessageUtils.showToast(ProfileActivity.this, getString(R.string.network_problem));
                     ViewAnimations.fadeOutWithOption(ProfileActivity.this.scrollContainer, true, 350);
                     ViewAnimations.fadeOutWithOption(progressBar, true, 350);
                     ViewAnimations.fadeInWithDuration(ProfileActivity.this.emptyContainer, 200);
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
             }
             }

             @Override
             public void onError(Throwable e) {
                 // A failure of the internet check itself is handled the same way as being
                 // offline.
                 try {
                     Handler handler = new Handler() ;
                     handler.postDelayed(new Runnable() {
                         @Override
                         public void run() {

                             ProfileActivity.this.finish();
                         }
                     } , 500);
                     MessageUtils.showToast(ProfileActivity.this, getString(R.string.network_problem));
                     ViewAnimations.fadeOutWithOption(ProfileActivity.this.scrollContainer, true, 350);
                     ViewAnimations.fadeOutWithOption(progressBar, true, 350);
                     ViewAnimations.fadeInWithDuration(ProfileActivity.this.emptyContainer, 200);
                 } catch (Exception se) {
                     se.printStackTrace();
                 }
             }
         });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_menu, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true for every item reports unmatched ids as handled as well.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_profile_helper:
                DialogHelper.showProductDescriptionDialog(getString(R.string.profile_helper_dialg_text), ProfileActivity.this);
                break;

        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the save handle is disposed here; the handles collected in disposables are left as
        // they are.
        if (disposable != null )
            disposable.dispose();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
