/*
 * Shows and saves a user profile form with name, surname, country, gender, a birth date from three
 * number pickers, and a province and city picked from an expandable list. On create it checks
 * connectivity, then loads the profile and the province list through ProfileLoader, fills the
 * form, preselects the stored province and loads that province's cities with the stored city
 * preselected. Province and city buttons fill the shared LocationAdapter and open the list, and
 * the adapter calls back onSelect, where pickerMode says which field the choice updates. Confirm
 * validates the fields, checks connectivity again, sends the data through
 * ProfileRepository.saveProfile, caches it in BirthDatePrefs and closes the screen.
 */
package weltavik.ir.hadi.profile2;

import io.reactivex.functions.Consumer;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.data.profile.model.ProfileResponse;
import weltavik.ir.hadi.data.profile.source.ProfileRepository;
import weltavik.ir.hadi.data.signInOrUp.model.City;
import weltavik.ir.hadi.data.signInOrUp.model.State;
import weltavik.ir.hadi.productShow.ViewAnimations;
import weltavik.ir.hadi.profile.BirthDatePrefs;
import weltavik.ir.hadi.profile2.location.LocationAdapter;
import weltavik.ir.hadi.profile2.location.LocationItem;
import weltavik.ir.hadi.utils.AppUtils;
import weltavik.ir.hadi.utils.DateUtils;
import weltavik.ir.hadi.utils.JalaliCalendar;
import weltavik.ir.hadi.utils.MessageUtils;
import weltavik.ir.hadi.utils.NetworkChecker;
import weltavik.ir.hadi.views.DialogHelper;
import weltavik.ir.hadi.views.DimenUtils;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Serves as the LocationAdapter listener, so list taps arrive in onSelect, and as the navigator
 * passed to ProfileScreen.
 */
public class Profile2Activity extends AppCompatActivity implements LocationAdapter.Listener, ProfileScreen.Navigator {
    public static final Pattern EMAIL_PATTERN =
            Pattern.compile(
                    "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$",
                    Pattern.CASE_INSENSITIVE);
    /**
     * Text inputs read and trimmed on confirm, and filled from the loaded profile.
     */
    EditText nameEdit, lastNameEdit, countryEdit;
    private Button cityButton;
    private CardView confirmButton;
    private Button provinceButton;
    private ArrayList<String> cityNameList = new ArrayList<>();
    private ArrayList<String> cityIds = new ArrayList<>();
    /**
     * Read from the COME_FROM_SUBSCRIPTION extra, default false, and the launching intent is kept
     * in subscriptionIntent only when it is true.
     */
    private boolean comeFromSubscription;
    Spinner genderSpinner;
    /**
     * Bounded day 1 to 31, month 1 to 12 and year 1320 to 1390 in onCreate, with wrapping off, and
     * fed to JalaliCalendar on save.
     */
    NumberPicker yearPicker, monthPicker, dayPicker;
    private Intent subscriptionIntent;
    private TextView titleView;
    /**
     * Filled in step with provinceIds and provinceItems from the loaded states, and selectProvince
     * indexes the states list by this list's size.
     */
    ArrayList<String> provinceNames = new ArrayList<>();
    NestedScrollView scrollView;
    ArrayList<String> provinceIds = new ArrayList<>();
    /**
     * Snapshots of the form. The text fields are taken on confirm or from the loaded profile,
     * while provinceName and cityName are set only when a province or city is matched or picked,
     * so they may still be null when the cache is written.
     */
    String gender, firstName, lastName, countryName, provinceName, cityName;
    /**
     * True only when the stored phone number starts with "98", and only then is the city block
     * shown and a province and city required.
     */
    boolean isIran;
    private TextView emptyStringsView, separator1View, separator2View, separator3View;
    /**
     * Holds the connectivity check and profile load subscriptions so onPause can cancel them.
     */
    CompositeDisposable compositeDisposable;
    ProfileLoader presenter;
    ProgressBar progressBar;
    ProfileResult profileData;
    /**
     * Zero means nothing chosen, which is what the confirm checks test. A province pick resets
     * cityId to 0 until a city is picked again.
     */
    int cityId, provinceId;
    private ProfileScreen pickerHelper;
    private ProfileActionListener cityStateListener;
    private ConstraintLayout cityContainer;
    ConstraintLayout noNetworkContainer, recyclerContainer;
    /**
     * Layout params of the list container, changed in place by the animators and applied through
     * requestLayout.
     */
    ViewGroup.LayoutParams containerParams;
    /**
     * Replaced on each expand and collapse. The delayed runnable starts whatever animator the
     * field holds when it runs.
     */
    ValueAnimator animator;
    View infoContainer;
    LocationAdapter adapter;
    private RecyclerView recyclerView;
    // 1 while the city list is shown, 2 while the province list is shown
    int pickerMode;
    private int mode = 1;
    private List<City> cities = new ArrayList<>();
    List<State> provinces = new ArrayList<>();
    /**
     * The lists handed to the adapter when a button is pressed. cityItems is replaced with a fresh
     * list on each province pick and refilled by loadCities as results arrive.
     */
    List<LocationItem> cityItems = new ArrayList<>(), provinceItems = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile3);
        // getSupportActionBar can return null when the theme has no action bar, and the catch
        // keeps that from ending onCreate.
        try {
            getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getDelegate().getSupportActionBar().show();
        } catch (Exception e) {
        }
        if (getIntent() != null) {
            comeFromSubscription = getIntent().getBooleanExtra("COME_FROM_SUBSCRIPTION", false);
            if (comeFromSubscription) {
                subscriptionIntent = getIntent();
            }
        }
        progressBar = (ProgressBar) findViewById(R.id.activity_profile_progressbar);
        scrollView = (NestedScrollView) findViewById(R.id.prodile_main_container);
        emptyStringsView = (TextView) findViewById(R.id.profile_empty_strings);
        confirmButton = (CardView) findViewById(R.id.activity_profile_confirm_button);
        genderSpinner = (Spinner) findViewById(R.id.profile_gender);
        pickerHelper = new ProfileScreen(this, this);
        infoContainer = findViewById(R.id.activity_profile_info_container);
        titleView = (TextView) findViewById(R.id.cart_info_fragmee_title);
        noNetworkContainer = (ConstraintLayout) findViewById(R.id.activity_profile_nonetwork_container);
        dayPicker = (NumberPicker) findViewById(R.id.custom_date_picker_day);
        monthPicker = (NumberPicker) findViewById(R.id.custom_date_picker_month);
        yearPicker = (NumberPicker) findViewById(R.id.custom_date_picker_year);
        // With wrapping off, NumberPicker.setValue clamps out-of-range values, so a parsed
        // birthday outside these bounds lands on the nearest limit.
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
        countryEdit = (EditText) findViewById(R.id.cart_info_fragmnt_edit_country);
        nameEdit = (EditText) findViewById(R.id.cart_info_fragmnt_edit_name);
        lastNameEdit = (EditText) findViewById(R.id.cart_info_fragmnt_edit_lastname);
        provinceButton = (Button) findViewById(R.id.cart_info_fragmnt_edit_province);
        cityButton = (Button) findViewById(R.id.cart_info_fragmnt_edit_city);
        separator1View = (TextView) findViewById(R.id.cart_info_fragmnt_edit_sep1);
        separator2View = (TextView) findViewById(R.id.cart_info_fragmnt_edit_sep2);
        separator3View = (TextView) findViewById(R.id.cart_info_fragmnt_edit_sep3);
        cityContainer = (ConstraintLayout) findViewById(R.id.cart_info_fragmnt_edit_city_container);
        recyclerContainer = (ConstraintLayout) findViewById(R.id.cart_info_fragmnt_edit_recycler_container);
        recyclerView = (RecyclerView) findViewById(R.id.cart_info_fragmnt_edit_recycler);
        presenter = new ProfileLoader(this);
        compositeDisposable = new CompositeDisposable();
        adapter = new LocationAdapter(this, this);
        // The spinner offers two fixed entries, indexes 0 and 1, which the profile loader matches
        // against the stored title.
        List genderList = new ArrayList();
        // Starting gender value, replaced by the stored title once a profile loads. On save the
        // spinner's current item is sent instead.
        gender = "\u0622\u0642\u0627";
        genderList.add("\u0622\u0642\u0627\u06cc");
        genderList.add("\u062e\u0627\u0646\u0645");
        ArrayAdapter genderAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, genderList);
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(genderAdapter);
        titleView.setText(AppUtils.getUserPhoneNumber(this));
        // A null phone number throws here and leaves isIran false, so the city block is hidden.
        try {
            isIran = AppUtils.getUserPhoneNumber(this).startsWith("98");
        } catch (Exception e) {
        }
        if (isIran) {
            ViewAnimations.fadeInWithDuration(cityContainer, 200);
        } else {
            ViewAnimations.fadeOutWithOption(cityContainer, true, 200);
        }
        ViewAnimations.fadeInWithDuration(lastNameEdit, 200);
        ViewAnimations.fadeInWithDuration(nameEdit, 200);
        recyclerView.setLayoutManager(new LinearLayoutManager(Profile2Activity.this));
        recyclerView.setAdapter(adapter);
        // Shows the city list. It holds only what loadCities has added so far and is empty until a
        // province's cities arrive.
        cityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.setData(cityItems);
                pickerMode = 1;
                expandRecycler();
            }
        });
        provinceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.setData(provinceItems);
                pickerMode = 2;
                expandRecycler();
            }
        });
        // An empty listener instance of the interface declared at the end of the class.
        cityStateListener = new ProfileActionListener() {
        };
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Checks run in a fixed order and stop at the first failure, so only one toast
                // appears: city, then province (both only when isIran), then name, surname and
                // country.
                if (cityId == 0 && isIran) {
                    MessageUtils.showToast(Profile2Activity.this, getString(R.string.fill_necessary_fields_city));
                    return;
                }
                if (provinceId == 0 && isIran) {
                    MessageUtils.showToast(Profile2Activity.this, getString(R.string.fill_necessary_fields_province));
                    return;
                }
                firstName = nameEdit.getText().toString().trim();
                lastName = lastNameEdit.getText().toString().trim();
                countryName = countryEdit.getText().toString().trim();
                // A name must have at least 3 characters after trimming, so "Al" is rejected. It
                // must also contain none of the characters in the fixed set below, so "Ali2" is
                // rejected at its fourth character.
                if (firstName.equalsIgnoreCase("") || firstName.length() < 3) {
                    MessageUtils.showToast(Profile2Activity.this, getString(R.string.fill_name_correctly));
                    return;
                } else {
                    for (int i = 0; i < firstName.length(); i++) {
                        if ("0123456789!@#$%^&*\u20ac<>=\u00a5\u00ab\u00bb\u00b1\u00bf\u00c4\u00c5\u00c7():'{}()\\/_+~?\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9\u06f0".contains(String.valueOf(firstName.charAt(i)))) {
                            MessageUtils.showToast(Profile2Activity.this, getString(R.string.fill_name_correctly));
                            return;
                        }
                    }
                }

                if (lastName.equalsIgnoreCase("") || lastName.length() < 3) {
                    MessageUtils.showToast(Profile2Activity.this, getString(R.string.fill_lastname_correctly));
                    return;
                } else {
                    for (int i = 0; i < lastName.length(); i++) {
                        if ("0123456789!@#$%^&*\u20ac<>=\u00a5\u00ab\u00bb\u00b1\u00bf\u00c4\u00c5\u00c7():'{}()\\/_+~?\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9\u06f0".contains(String.valueOf(lastName.charAt(i)))) {
                            MessageUtils.showToast(Profile2Activity.this, getString(R.string.fill_lastname_correctly));
                            return;
                        }
                    }
                }

                // Only the length is checked for the country, so digits and symbols pass.
                if (countryName.equalsIgnoreCase("") || countryName.length() < 3) {
                    MessageUtils.showToast(Profile2Activity.this, getString(R.string.fill_country_text));
                    return;
                }

                // The check runs on the io scheduler and the result is handled on the main thread.
                // Nothing keeps its subscription, so onPause does not cancel it.
                NetworkChecker.observeInternetAccess().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {

                    @Override
                    public void accept(Boolean aBoolean) {
                        if (aBoolean) {
                            try {
                                ViewAnimations.fadeInWithDuration(progressBar, 100);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Values are copied into finals so the save observer below can use
                            // them after the fields change.
                            final String first = firstName, last = lastName;
                            final int city = cityId, province = provinceId;
                            final String country = countryName;
                            final int year = yearPicker.getValue(), month = monthPicker.getValue(), day = dayPicker.getValue();
                            // The picker month goes in zero-based and one is added back when
                            // formatting. The string has no zero padding, so year 1365, month 1,
                            // day 1 gives "1365/1/1" if the calendar returns the fields it was
                            // given.
                            JalaliCalendar jalaliDate = new JalaliCalendar(year, month - 1, day);
                            String date = "" + jalaliDate.get(Calendar.YEAR) + "/" + (jalaliDate.get(Calendar.MONTH) + 1) + "/" + jalaliDate.get(Calendar.DAY_OF_MONTH);
                            final String bDate = date;
                            final String gender1 = genderSpinner.getSelectedItem().toString();


                            // Province and city codes go as strings, so an unchosen one is sent as
                            // "0". Its onSubscribe keeps no handle, so leaving the screen does not
                            // stop the save.
                            ProfileRepository.saveProfile(AppUtils.getDeviceId(Profile2Activity.this),
                                    AppUtils.getSignInToken(Profile2Activity.this), first, last, " ", country, String.valueOf(province), String.valueOf(city), gender1, bDate)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<Object>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {
                                        }

                                        @Override
                                        public void onNext(Object response) {
                                            // The cache gets the province and city names tracked
                                            // by selection, not the codes sent to the server.
                                            saveDataInLocalCashe(first, last, country, provinceName, cityName, gender1);
                                            MessageUtils.showToast(Profile2Activity.this, getString(R.string.updated));
                                            // The short delay lets the toast show before the
                                            // activity closes.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    finish();
                                                }
                                            }, 950);
                                        }

                                        @Override
                                        public void onComplete() {
                                            try {
                                                ViewAnimations.fadeOutWithOption(progressBar, true, 100);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // The raw exception text is shown to the user.
                                            MessageUtils.showToast(Profile2Activity.this, e.toString());
                                            try {
                                                ViewAnimations.fadeOutWithOption(progressBar, true, 100);
                                            } catch (Exception e1) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });
                        } else {
                            MessageUtils.showToast(Profile2Activity.this, getString(R.string.network_problem));
                        }
                    }
                });
            }
        });
        // Retrying relaunches this activity with CLEAR_TOP and CLEAR_TASK. The new intent has no
        // COME_FROM_SUBSCRIPTION extra, so the relaunched screen reads it as false.
        noNetworkContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Profile2Activity.this, Profile2Activity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        // The progress bar stays visible until the load completes or fails, or the network check
        // says there is no connection.
        try {
            ViewAnimations.fadeInWithDuration(progressBar, 250);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Initial load: check connectivity, then load the profile if connected, otherwise show the
        // no-network view. Both subscriptions go into compositeDisposable.
        NetworkChecker.observeInternetAccess().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onSuccess(Boolean internetConnected) {
                if (internetConnected) {
                    try {
                        // The surrounding try catches only errors thrown while building or
                        // subscribing the chain. Errors in the stream go to onError.
                        presenter.loadProfile().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                compositeDisposable.add(d);
                            }

                            @Override
                            public void onComplete() {
                                try {
                                    ViewAnimations.fadeOutWithOption(progressBar, true, 250);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                try {
                                    ViewAnimations.fadeOutWithOption(progressBar, true, 250);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }

                            @Override
                            public void onNext(Object result) {
                                ProfileResult response = (ProfileResult) result;
                                // Stops without showing the form when response.loaded is true,
                                // when there is no profile entry, or when the state list is null
                                // or empty. The progress bar is then left to onComplete.
                                boolean failed = response.loaded;
                                if (failed || response.profile.profiles == null || response.profile.profiles.size() == 0 || response.response.states == null ||
                                        response.response.states.size() == 0) {
                                    return;
                                }
                                try {
                                    ViewAnimations.fadeInWithDuration(infoContainer, 400);
                                    ViewAnimations.fadeOutWithOption(noNetworkContainer, true, 250);
                                    ViewAnimations.fadeInWithDuration(scrollView, 400);
                                    profileData = (ProfileResult) result;
                                    try {
                                        ProfileResponse profile = profileData.profile;
                                        // Only the first profile entry with status 1 fills the
                                        // form. Otherwise the fields keep their defaults, but the
                                        // province list is still built below.
                                        if (profile != null && profile.status == 1 && profile.profiles != null && profile.profiles.size() > 0) {
                                            ProfileResponse.ProfileData data = profile.profiles.get(0);
                                            cityId = AppUtils.parseIntSafe(data.city);
                                            provinceId = AppUtils.parseIntSafe(data.state);
                                            firstName = data.firstName;
                                            lastName = data.lastName;
                                            gender = data.title;
                                            countryName = data.country;

                                            lastNameEdit.setText(data.lastName);
                                            nameEdit.setText(data.firstName);
                                            countryEdit.setText(data.country);
                                            // The first tested fragment is the first spinner entry
                                            // without its last character, so stored titles in
                                            // either form select index 0. Titles matching neither
                                            // entry leave the spinner unchanged.
                                            if (gender != null && gender.contains("\u0622\u0642\u0627")) {
                                                genderSpinner.setSelection(0);
                                            } else if (gender != null && gender.contains("\u062e\u0627\u0646\u0645")) {
                                                genderSpinner.setSelection(1);
                                            }

                                            // The labelled block lets a birthday with neither "-"
                                            // nor "/" skip parsing with a break. For example
                                            // "1370-05-12" sets the pickers to 1370, 5 and 12.
                                            birthDate:
                                            try {
                                                String dateString = profile.profiles.get(0).birthday;
                                                if (dateString != null) {
                                                    String regex;
                                                    if (dateString.contains("-")) {
                                                        regex = "-";
                                                    } else if (dateString.contains("/")) {
                                                        regex = "/";
                                                    } else {
                                                        break birthDate;
                                                    }
                                                    String[] parts = dateString.split(regex);
                                                    // A non-numeric part stops parsing at that picker,
                                                    // keeping values already set. Fewer than three parts
                                                    // throws an index error that the outer catch
                                                    // swallows.
                                                    try {
                                                        yearPicker.setValue(Integer.parseInt(parts[0]));
                                                        monthPicker.setValue(Integer.parseInt(parts[1]));
                                                        dayPicker.setValue(Integer.parseInt(parts[2]));
                                                    } catch (NumberFormatException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } catch (Exception exception) {
                                            }
                                            new StringBuilder("populateViews: birth day ").append(data.birthday);

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    // The lists are appended to, not cleared, so they hold one
                                    // copy of the states only while this runs once per screen.
                                    provinces = profileData.response.states;
                                    for (State state : profileData.response.states) {
                                        provinceNames.add(state.name);
                                        provinceIds.add(state.code);
                                        provinceItems.add(new LocationItem(state.code, state.name));
                                    }
                                    // Preselection uses cityId as read from the profile, so
                                    // loadCities can mark the stored city once the province's
                                    // cities arrive.
                                    selectProvince(profileData, profileData.response.states);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        ViewAnimations.fadeOutWithOption(progressBar, true, 250);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        showContent();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                try {
                    ViewAnimations.fadeOutWithOption(progressBar, true, 250);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    showContent();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Despite its name, this shows the no-network view and hides the form and info views. Both
     * failure paths of the initial load call it.
     */
    public final void showContent() {
        ViewAnimations.fadeInWithDuration(noNetworkContainer, 250);
        ViewAnimations.fadeOutWithOption(infoContainer, true, 200);
        ViewAnimations.fadeOutWithOption(scrollView, true, 400);
    }

    /**
     * The birth date is taken from the pickers at call time and converted through
     * DateUtils.toGregorianDateString before it is stored, while the other fields come from the
     * arguments.
     */
    private void saveDataInLocalCashe(String first, String last, String country, String province, String city, String title) {
        BirthDatePrefs.saveBirthDate(this, DateUtils.toGregorianDateString(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue()));
        new StringBuilder("saveDataInLocalCashe: year ").append(yearPicker.getValue());
        new StringBuilder("saveDataInLocalCashe: month ").append(monthPicker.getValue());
        new StringBuilder("saveDataInLocalCashe: day ").append(dayPicker.getValue());
        BirthDatePrefs.saveBirthCity(this, city);
        BirthDatePrefs.saveBirthState(this, province);
        BirthDatePrefs.saveBirthGender(this, title);
        BirthDatePrefs.saveBirthCountry(this, country);
        BirthDatePrefs.saveBirthLastName(this, last);
        BirthDatePrefs.saveBirthName(this, first);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.profile_menu, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_profile_helper:
                DialogHelper.showDescriptionWithBuilder(getString(R.string.profile_helper_dialg_text), this);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
        }
        // Every item, including unknown ones, is reported as handled.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // clear disposes the held subscriptions but leaves the container usable. Nothing is
        // reloaded in onResume, so a load cut off by a pause is not restarted.
        compositeDisposable.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fetches one province's cities, appends them to cityIds and cityItems, and marks the entry
     * whose code equals selectedCity. Passing 0 marks none, which matches the unchosen state the
     * confirm check looks for.
     */
    private void loadCities(int province, final int selectedCity) {
        presenter.loadCities(province).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<City>>() {
            @Override
            public void accept(List<City> result) {
                try {
                    ViewAnimations.fadeOutWithOption(progressBar, true, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                List cityList = new ArrayList();
                List<City> response = result;
                // The fetched list replaces cities, while cityItems is appended to. Callers that
                // want a fresh list must replace cityItems first, as onSelect does.
                cities = response;
                for (int i = 0; i < response.size(); i++) {
                    cityList.add(response.get(i).name);
                }
                for (int i = 0; i < response.size(); i++) {
                    cityIds.add("" + response.get(i).code);
                    cityItems.add(new LocationItem("" + response.get(i).code, response.get(i).name));
                    // On a match cityId, cityName and the button text are set.
                    if (response.get(i).code == selectedCity) {
                        new StringBuilder("prepareCity accept: city ").append(response.get(i).name);
                        Profile2Activity.this.cityId = response.get(i).code;
                        Profile2Activity.this.cityName = response.get(i).name;
                        Profile2Activity.this.cityButton.setText(response.get(i).name);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                // A failed load leaves the city list empty and hides the progress bar.
                try {
                    ViewAnimations.fadeOutWithOption(progressBar, true, 100);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        });
    }

    /**
     * The list container is grown from 0 to 160dp over 400 ms, after a 200 ms delay. The flag is
     * set at once, so a second tap while the list opens or is open does nothing.
     */
    final void expandRecycler() {
        if (expanded) {
            return;
        }
        expanded = !expanded;
        animator = ValueAnimator.ofInt(0, DimenUtils.dpToPx(160));
        animator.setDuration(400);
        containerParams = recyclerContainer.getLayoutParams();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame writes the animated height into the shared params, and requestLayout
                // makes the container resize to it.
                containerParams.height = (int) valueAnimator.getAnimatedValue();
                recyclerContainer.requestLayout();
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animator.start();
            }
        }, 200);
    }
    /**
     * True from the moment the list starts opening until a selection closes it.
     */
    private boolean expanded;
    @Override
    public void onSelect(String id, String name) {
        if (expanded) {
            expanded = !expanded;
            animator = ValueAnimator.ofInt(DimenUtils.dpToPx(160), 0);
            animator.setDuration(400);
            containerParams = recyclerContainer.getLayoutParams();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    containerParams.height = (int) valueAnimator.getAnimatedValue();
                    recyclerContainer.requestLayout();
                }
            });
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animator.start();
                }
            }, 200);
        }
        switch (pickerMode) {
            case 1:
                cityId = AppUtils.parseIntSafe(id);
                cityButton.setText(name);
                this.cityName = name;
                break;
            // A province change clears the chosen city and its button text, replaces cityItems,
            // and loads the new province's cities with none preselected. The progress bar stays up
            // until loadCities hides it.
            case 2:
                provinceId = AppUtils.parseIntSafe(id);
                provinceButton.setText(name);
                this.provinceName = name;
                cityButton.setText(getString(R.string.city));
                cityId = 0;

                try {
                    ViewAnimations.fadeInWithDuration(progressBar, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                new StringBuilder("onProfileCityStateClicked: province ").append(provinceId);
                cityItems = new ArrayList<>();
                loadCities(provinceId, 0);
                break;
        }
    }

    /**
     * Finds the state whose code, parsed as a number, equals the profile's stored state, so "07"
     * and "7" match. It shows that state's name, keeps its id, and loads its cities. The loop
     * bound comes from provinceNames, which onCreate fills from the same list. If no state
     * matches, the province stays unset and no cities load.
     */
    final void selectProvince(ProfileResult data, List<State> provinces) {

        for (int i = 0; i < provinceNames.size(); i++) {
            if (AppUtils.parseIntSafe(data.profile.profiles.get(0).state) == AppUtils.parseIntSafe(provinces.get(i).code)) {
                provinceButton.setText(provinces.get(i).name);
                this.provinceName = provinces.get(i).name;
                this.provinceId = AppUtils.parseIntSafe(data.profile.profiles.get(0).state);
                loadCities(provinceId, cityId);
                return;
            }
        }

    }

    public interface ProfileActionListener {
    }
}
