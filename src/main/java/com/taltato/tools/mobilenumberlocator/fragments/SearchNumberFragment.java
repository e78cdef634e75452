/*
 * Screen where the user types a phone number and sees what the database knows about it. A search
 * button click reads the text and builds a PhoneInfo. If the number has a prefix, LocatorDatabase
 * fills it in, and a dialog then offers call, SMS and contact buttons wired to the matching click
 * listeners. A number passed in the arguments is read in onCreate and looked up once the activity
 * exists. The hosting activity must be a HomeActivity.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.taltato.tools.mobilenumberlocator.ads.AdHelper;
import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.activities.HomeActivity;
import com.taltato.tools.mobilenumberlocator.colorpicker.ToastUtils;
import com.taltato.tools.mobilenumberlocator.contacts.PhoneInfo;
import com.taltato.tools.mobilenumberlocator.database.LocatorDatabase;
import com.google.android.gms.ads.InterstitialAd;

public class SearchNumberFragment extends Fragment implements View.OnClickListener {

	private final Object lookupLock = new Object();
	private FloatingActionButton searchFab;
	private EditText numberInput;
	/**
	 * Number taken from the fragment arguments; stays null when none was given.
	 */
	private String phoneNumber;

	/**
	 * Created only by loadAd and null until then, which showInterstitialIfLoaded checks.
	 */
	private InterstitialAd interstitialAd;

	/* Creates the interstitial Ad and loads it with an ad request */
	private void loadAd() {
		interstitialAd = new InterstitialAd(getActivity());
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		interstitialAd.loadAd(AdHelper.createAdRequest());
	}

	/**
	 * Returns false both when no ad was ever requested and when the request has not finished
	 * loading; the ad is shown only when this returns true.
	 */
	public boolean showInterstitialIfLoaded() {
		boolean adLoaded = false;
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			adLoaded = true;
			interstitialAd.show();
		}
		return adLoaded;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_search_number, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Both views are set here because onActivityCreated, which runs later, uses them for a
		// preset number.
		numberInput = (EditText) view.findViewById(R.id.et_number);
		numberInput.setOnClickListener(this);
		searchFab = (FloatingActionButton) view.findViewById(R.id.fab_search);
		searchFab.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();
		if (arguments != null) {
			// A number passed in here makes onActivityCreated run the lookup at once instead of waiting for input.
			phoneNumber = arguments.getString("EXTRA_PHONE_NUMBER");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast fails if any other activity type hosts this fragment.
		HomeActivity activity = (HomeActivity) getActivity();
		activity.setTitle(getString(R.string.search_number));
		// A preset number fires the lookup through the button, and only this path loads an ad.
		// Without one the banner ad is set up instead.
		if (phoneNumber != null && !phoneNumber.isEmpty()) {
			numberInput.setText(phoneNumber);
			// performClick runs onClick at once, so the lookup and dialog happen before loadAd
			// starts its request.
			searchFab.performClick();
			loadAd();
		} else {
			activity.setupBannerAd();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.fab_search) {
			String number = numberInput.getText().toString();
			// The length test alone decides the outcome: "123" gets the toast, while "1234" goes
			// on to the lookup.
			if (number != null && !number.isEmpty() && number.length() >= 4) {
				synchronized (lookupLock) {
					PhoneInfo numberInfo = new PhoneInfo(number);
					LocatorDatabase database = LocatorDatabase.getInstance(getActivity());
					// The second argument is true when the PhoneInfo has no country. Four characters
					// may still give no prefix, as "0000" does; that number is shown without a lookup.
					if (!numberInfo.getPrefix().isEmpty()) {
						database.fillNumberInfo(numberInfo.getPrefix(), numberInfo.getCountry().isEmpty(), numberInfo);
					}
					showNumberDetails(numberInfo);
				}
			} else {
				ToastUtils.showToast(getActivity(), getString(R.string.enter_at_least_four_digits));
			}
		}
	}

	/**
	 * Builds the dialog view from numberInfo: the operator icon and text, then the number-type
	 * icon and text. A null numberInfo shows nothing. Picasso loads both icons into their views
	 * asynchronously.
	 */
	private void showNumberDetails(PhoneInfo numberInfo) {
		if (numberInfo != null) {
			View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_number_details, null);

			/* set operator */
			ImageView operatorIconView = (ImageView) dialogView.findViewById(R.id.iv_operator);
			Picasso.with(getActivity()).load(numberInfo.getCarrierIcon()).fit().centerInside().into(operatorIconView);

			TextView operatorTextView = (TextView) dialogView.findViewById(R.id.tv_operator);
			String operatorName = numberInfo.getOperator();
			// With operator "Op" the text is "Op, " followed by the describe output. With a null
			// or empty operator, only the description is shown.
			operatorTextView.setText((operatorName == null || operatorName.isEmpty() ? "" : (operatorName + ", "))
					+ PhoneInfo.describe(numberInfo));

			/* set number type */
			ImageView typeIconView = (ImageView) dialogView.findViewById(R.id.iv_number_type);
			Picasso.with(getActivity()).load(numberInfo.getTypeIcon()).fit().centerInside().into(typeIconView);

			TextView typeTextView = (TextView) dialogView.findViewById(R.id.tv_number_type);
			typeTextView.setText(numberInfo.getType());

			// The number becomes the title. Each button gets its own listener holding this
			// fragment and numberInfo, so the action uses the number looked up for this dialog.
			new AlertDialog.Builder(getActivity()).setTitle(numberInfo.getNumber()).setView(dialogView)
					.setPositiveButton(getString(R.string.call), new CallClickListener(this, numberInfo)).setNeutralButton(getString(R.string.sms), new SmsClickListener(this, numberInfo))
					.setNegativeButton(getString(R.string.contact), new ContactClickListener(this, numberInfo)).create().show();
		}
	}
}
