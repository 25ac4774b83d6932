/*
 * Settings screen that shows a banner ad, a list of actions and a version label, and turns a tap
 * on list rows 0 to 5 into an outside intent: share text, store page, developer page, two social
 * pages or a feedback email. onCreate starts the ads SDK before onCreateView builds the views and
 * requests the banner. Later lifecycle callbacks pass resume, pause and destroy on to that banner.
 */
package com.midevio.musicallydownloader.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.midevio.musicallydownloader.R;

public class SettingFragment extends Fragment implements AdapterView.OnItemClickListener
{

	/**
	 * Filled from the "param1" and "param2" arguments in onCreate, and null when the fragment has
	 * no arguments bundle.
	 */
	private String firstArg;
	private String secondArg;
	/**
	 * Set in onAttach only when the host implements SettingListener, and cleared in onDetach.
	 */
	private SettingListener listener;
	private View rootView;
	/**
	 * Assigned in loadBannerAd during onCreateView, so it is null until the view exists; the
	 * lifecycle methods below check for that.
	 */
	private AdView bannerAd;
	private ListView settingList;


	/**
	 * Method implementation to share application
	 */
	private void shareApp()
	{
		// A plain-text ACTION_SEND lets any sharing app receive the store link as its body.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.videodownloader");
		intent.setType("text/plain");

		// resolveActivity returns null when no installed app can handle the intent, and skipping
		// the start then avoids an ActivityNotFoundException; every action below uses the same
		// guard.
		if (intent.resolveActivity(getContext().getPackageManager()) != null)
		{
			// createChooser makes the system ask each time instead of using a saved default app.
			this.startActivity(Intent.createChooser(intent, getString(R.string.share_video)));
		}
	}


	private void rateApp()
	{
		Intent intent = new Intent();
		// ACTION_VIEW on an https link goes to a browser or to any app that claims that link.
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.videodownloader"));
		if (intent.resolveActivity(getContext().getPackageManager()) != null)
		{
			this.startActivity(Intent.createChooser(intent, getString(R.string.complete_action_using)));
		}
	}


	private void openDeveloperPage()
	{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
		if (intent.resolveActivity(getContext().getPackageManager()) != null)
		{
			this.startActivity(Intent.createChooser(intent, getString(R.string.complete_action_using)));
		}
	}


	private void openFacebookPage()
	{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://www.facebook.com/exampledeveloper/"));
		if (intent.resolveActivity(getContext().getPackageManager()) != null)
		{
			this.startActivity(Intent.createChooser(intent, getString(R.string.complete_action_using)));
		}
	}


	private void openTwitterPage()
	{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://twitter.com/exampledeveloper"));
		if (intent.resolveActivity(getContext().getPackageManager()) != null)
		{
			this.startActivity(Intent.createChooser(intent, getString(R.string.complete_action_using)));
		}
	}


	private void sendFeedbackEmail()
	{
		// EXTRA_EMAIL must be a String array, so the single recipient goes into a one-element
		// array.
		String[] devEmails = new String[1];
		devEmails[0] = "feedback@mail.example";
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:")); // only email apps should handle this
		intent.putExtra(Intent.EXTRA_EMAIL, devEmails);
		if (intent.resolveActivity(getContext().getPackageManager()) != null)
		{
			this.startActivity(Intent.createChooser(intent, getString(R.string.complete_action_using)));
		}
	}


	/**
	 * Must run after rootView is inflated, since every view lookup goes through it; the banner is
	 * requested first.
	 */
	private void initViews()
	{

		//Load Banner Ad
		loadBannerAd();

		// List view for settings
		settingList = (ListView) rootView.findViewById(R.id.setting_listView);
		settingList.setOnItemClickListener(this);

		// Version name text view
		TextView versionView = rootView.findViewById(R.id.version_textView);

		// Starts empty so that if the package lookup throws, the label still shows just "v".
		String versionName = "";

		// Read the version name from the package manager
		try
		{
			// Flags 0 asks only for basic package info, which is enough to read versionName.
			PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
			versionName = pInfo.versionName;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// versionName is null when the manifest defines none; the label then keeps its layout
		// text.
		if (versionName != null)
		{
			versionView.setText("v" + versionName);
		}
	}


	/**
	 * Requests a banner at once, then attaches the listener that handles later ad events.
	 */
	private void loadBannerAd()
	{
		bannerAd = rootView.findViewById(R.id.adView_Banner);
		AdRequest adRequest = new AdRequest.Builder().build();
		bannerAd.loadAd(adRequest);

		bannerAd.setAdListener(new AdListener()
		{
			// Shows the banner view when this callback fires.
			@Override
			public void a()
			{
				bannerAd.setVisibility(View.VISIBLE);
			}


			// Requests a new ad straight after any failure, whatever the error code.
			@Override
			public void onAdFailedToLoad(int errorCode)
			{
				bannerAd.loadAd(new AdRequest.Builder().build());
			}


			// Requests a new ad from this callback as well.
			@Override
			public void c()
			{
				bannerAd.loadAd(new AdRequest.Builder().build());
			}
		});
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_setting, container, false);
		// initViews reads rootView, so the inflate above must come first.
		initViews();
		return rootView;
	}


	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// A host that does not implement SettingListener is accepted; listener then stays null.
		if (context instanceof SettingListener)
		{
			listener = (SettingListener) context;
		}

	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			firstArg = getArguments().getString("param1");
			secondArg = getArguments().getString("param2");
		}

		/** Initialize mobile ads sdk with app id **/
		MobileAds.initialize(getContext(), "ca-app-pub-0000000000000000~0000000000");
	}


	@Override
	public void onDetach()
	{
		super.onDetach();
		listener = null;
	}


	/**
	 * The row position picks the action: 0 share, 1 rate, 2 developer page, 3 and 4 social pages,
	 * 5 feedback email. Any other position does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		switch (position)
		{
			case 0:
				shareApp();
				break;

			case 1:
				rateApp();
				break;

			case 2:
				openDeveloperPage();
				break;

			case 3:
				openFacebookPage();
				break;

			case 4:
				openTwitterPage();
				break;

			case 5:
				sendFeedbackEmail();
				break;
		}
	}


	@Override
	public void onResume()
	{
		// The banner resumes before super here and pauses before super in onPause; the null check
		// covers a fragment whose view was never created.
		if (bannerAd != null)
		{
			bannerAd.resume();
		}
		super.onResume();
	}


	@Override
	public void onPause()
	{
		if (bannerAd != null)
		{
			bannerAd.pause();
		}
		super.onPause();
	}


	@Override
	public void onDestroy()
	{
		if (bannerAd != null)
		{
			// Destroying the AdView releases its resources, so the banner must not be used after
			// this.
			bannerAd.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Empty interface: onAttach only checks whether the host implements it.
	 */
	public interface SettingListener {}

}
