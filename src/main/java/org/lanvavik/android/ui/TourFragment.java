/*
 * Runs a paged product tour and a premium purchase screen in one fragment. onCreateView builds the
 * list of TourPageFragment pages, hands it to a ViewPager adapter, gives each page a
 * CircleIndicator dot and, on every page change, moves the highlight and swaps the Get Started and
 * Unlock Premium buttons by the page's premium flag. The unlock button opens a dialog with one row
 * per SKU from the activity's inventory, and starts the billing purchase flow for SKUs not yet
 * bought. The onlyPremium flag must be set before the view is created, and it survives recreation
 * through the saved bundle.
 */
package org.lanvavik.android.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.lanvavik.android.MainActivity;
import org.lanvavik.android.R;
import org.lanvavik.android.utils.UserPreferences;
import org.lanvavik.android.utils.billing.IabHelper;
import org.lanvavik.android.utils.billing.IabResult;
import org.lanvavik.android.utils.billing.Purchase;
import org.lanvavik.android.utils.billing.SkuDetails;

public class TourFragment extends Fragment
{

	/**
	 * Bundle key under which onlyPremium is saved and restored.
	 */
	public static final String TAG = "PREMIUM_DETAILS";

	private UserPreferences userPreferences;

	/**
	 * Pages in pager order, so list index equals pager position; both the adapter and the page
	 * listener read from it.
	 */
	private List<TourPageFragment> tourPageFragments = new ArrayList<>();

	/**
	 * Page whose indicator is drawn highlighted; onPageSelected resets its dot before replacing
	 * it.
	 */
	private TourPageFragment currentTourPageFragment;

	private Button getStartedButton;

	private Button unlockPremiumButton;

	/**
	 * When true, only the two premium pages are shown, the toolbar gets an up arrow and the unlock
	 * button is visible from the start.
	 */
	private boolean onlyPremium;

	private MainActivity mainActivity;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// The toolbar belongs to the activity, so it is cleared here and its title and navigation
		// are set again for this screen.
		menu.clear();
		Toolbar toolbar = mainActivity.getToolbar();
		if (onlyPremium)
		{
			toolbar.setTitle(getString(R.string.premium_details));
			toolbar.setNavigationIcon(R.drawable.ic_white_up);
			toolbar.setNavigationOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					getFragmentManager().popBackStackImmediate();
				}
			});
		} else
		{
			toolbar.setNavigationIcon(null);
		}

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Restores the flag so a recreated fragment rebuilds the same set of pages.
		if (savedInstanceState != null)
		{
			onlyPremium = savedInstanceState.getBoolean(TAG);
		}
		setHasOptionsMenu(true);
		mainActivity = (MainActivity) getActivity();
		userPreferences = mainActivity.getUserPreferences();
		View rootView = inflater.inflate(R.layout.tour_view, container, false);
		ViewPager pager = rootView.findViewById(R.id.premium_view_pager);
		// onCreateView can run again on the same instance, for example when it comes back from the
		// back stack; clearing stops a second set of pages from being appended.
		tourPageFragments.clear();
		if (!onlyPremium)
		{
			tourPageFragments.add(TourPageFragment.newInstance(R.layout.tour_page_view, R.drawable.get_access_to_wifi, false, getString(R.string.find_venues_with_wifi),
					getString(R.string.get_access_to_millions_wifi)));
		}
		// With onlyPremium false the order is wifi, offline, Foursquare, search (four pages); with
		// it true only offline and Foursquare remain.
		tourPageFragments.add(TourPageFragment.newInstance(R.layout.tour_page_view, R.drawable.offline_mode_purchase, true, getString(R.string.use_in_offline),
				getString(R.string.offline_made_purchase_description)));
		tourPageFragments.add(TourPageFragment.newInstance(R.layout.tour_page_view, R.drawable.to_foursquare_purchase, true, getString(R.string.foursquare_linking),
				getString(R.string.to_foursquare_purchase_description)));
		if (!onlyPremium)
		{
			tourPageFragments.add(TourPageFragment.newInstance(R.layout.tour_page_view, R.drawable.search, false, getString(R.string.search_feature),
					getString(R.string.search_feature_description)));
		}
		pager.setAdapter(new ScreenSlidePagerAdapter(getChildFragmentManager()));
		ViewGroup indicatorLayout = rootView.findViewById(R.id.viewPagerIndicator);
		// Each dot is tied to its page fragment so onPageSelected can recolour it through the
		// page.
		for (int i = 0; i < tourPageFragments.size(); i++)
		{
			CircleIndicator circleIndicator = new CircleIndicator(getActivity());
			circleIndicator.setPosition(i);
			circleIndicator.changeColor(R.color.white_pressed);
			indicatorLayout.addView(circleIndicator);
			tourPageFragments.get(i).setCircleIndicator(circleIndicator);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Layout margins are in pixels, so this gap is 8 px, not 8 dp.
			params.leftMargin = 8;
			circleIndicator.setLayoutParams(params);
		}
		// Index 0 always exists because the two premium pages are added unconditionally.
		currentTourPageFragment = tourPageFragments.get(0);
		currentTourPageFragment.getCircleIndicator().changeColor(R.color.green_dark);
		// The listener reads the button fields assigned below; that works because pages are only
		// selected after this method returns.
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
				currentTourPageFragment.getCircleIndicator().changeColor(R.color.white_pressed);
				currentTourPageFragment = tourPageFragments.get(position);
				currentTourPageFragment.getCircleIndicator().changeColor(R.color.green_dark);
				// Premium pages show only the unlock button and other pages only Get Started;
				// INVISIBLE keeps each button's space in the layout.
				boolean premiumPage = currentTourPageFragment.isPremiumPage();
				unlockPremiumButton.setVisibility(premiumPage ? View.VISIBLE : View.INVISIBLE);
				getStartedButton.setVisibility(premiumPage ? View.INVISIBLE : View.VISIBLE);
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});
		getStartedButton = rootView.findViewById(R.id.getStartedButton);
		unlockPremiumButton = rootView.findViewById(R.id.unlockPremiumButton);

		// The first page is premium in this mode, and onPageSelected does not fire for the initial
		// page, so the buttons are set here.
		if (onlyPremium)
		{
			getStartedButton.setVisibility(View.INVISIBLE);
			unlockPremiumButton.setVisibility(View.VISIBLE);
		}
		getStartedButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Leaves the tour and records that it was seen.
				getFragmentManager().popBackStackImmediate();
				userPreferences.setTourIsShown(true);
			}
		});
		unlockPremiumButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A null inventory means the SKU details were never loaded, so the dialog cannot
				// be built and the user is told a connection is needed.
				if (mainActivity.getInventory() != null)
				{
					final LayoutInflater inflater = getLayoutInflater(savedInstanceState);
					View view = inflater.inflate(R.layout.dialog_premium_packages, null);
					final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setView(view).create();
					ViewGroup skusLayout = view.findViewById(R.id.skusLayout);
					// Adds one row per SKU in MainActivity.SKUS, each showing the SKU's title,
					// description and price.
					for (final String sku : MainActivity.SKUS)
					{
						final SkuDetails skuDetails = mainActivity.getInventory().getSkuDetails(sku);
						ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.sku_item_view, null);
						TextView skuTitleTextView = viewGroup.findViewById(R.id.skuTitleTextView);
						String title = skuDetails.getTitle();
						// Keeps the text before the first "(": a title "Offline (App)" splits into
						// "Offline " and "App)", and "Offline " is shown.
						String[] titles = skuDetails.getTitle().split("\\(");
						if (titles.length > 0)
						{
							title = titles[0];
						}
						skuTitleTextView.setText(title);
						TextView skuDescriptionTextView = viewGroup.findViewById(R.id.skuDescriptionTextView);
						skuDescriptionTextView.setText(skuDetails.getDescription());
						final TextView skuPriceTextView = viewGroup.findViewById(R.id.skuPriceTextView);
						skuPriceTextView.setText(skuDetails.getPrice());
						skusLayout.addView(viewGroup);
						final ImageView plusCircleImageView = viewGroup.findViewById(R.id.plusCircleImageView);
						// Bought SKUs get a check icon and the purchased label, and no click
						// listener, so they cannot be bought twice from here.
						if (userPreferences.isSkuPurchased(sku))
						{
							plusCircleImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_check_circle));
							skuPriceTextView.setText(getString(R.string.purchased));
						} else
						{
							viewGroup.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									mainActivity.getIabHelper().launchPurchaseFlow(getActivity(), sku, MainActivity.INAPP_BILLING_REQUEST, new IabHelper.OnIabPurchaseFinishedListener()
									{
										@Override
										public void onIabPurchaseFinished(IabResult result, Purchase info)
										{
											// Ignores the result if the helper has been released
											// since the flow started.
											if (mainActivity.getIabHelper() == null) return;
											if (result.isFailure())
											{
												Toast.makeText(getActivity(), "Error purchasing: " + result, Toast.LENGTH_LONG).show();
											} else
											{
												// Stores the purchase, then updates this row in
												// place so the open dialog shows it as bought.
												userPreferences.setIsSkuPurchased(sku, true);
												plusCircleImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_check_circle));
												skuPriceTextView.setText(getString(R.string.purchased));
											}
										}
									}, "");
								}
							});
						}
					}
					alertDialog.show();
				} else
				{
					Toast.makeText(getActivity(), getActivity().getString(R.string.internet_connection_required), Toast.LENGTH_SHORT).show();
				}
			}
		});


		return rootView;
	}

	/**
	 * Must be called before the fragment's view is created; after that only a later onCreateView
	 * applies the new value.
	 */
	public void setOnlyPremium(boolean onlyPremium)
	{
		this.onlyPremium = onlyPremium;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean(TAG, onlyPremium);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}


	/**
	 * A simple pager adapter that represents TourPageFragment objects, in sequence.
	 */
	public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter
	{
		public ScreenSlidePagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			// Returns the stored instances rather than new ones, so the indicators set on them
			// stay reachable from the page listener.
			return tourPageFragments.get(position);
		}

		@Override
		public int getCount()
		{
			return tourPageFragments.size();
		}
	}

	/**
	 * Dot view for one tour page; its colour is changed through its own copy of the shape
	 * background.
	 */
	public class CircleIndicator extends AppCompatImageView
	{
		private int position;

		public CircleIndicator(Context context)
		{
			super(context);
			// mutate() gives each dot its own drawable state, so recolouring one dot leaves the
			// others that share the resource unchanged.
			setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_indicator_shape).mutate());
		}

		public int getPosition()
		{
			return position;
		}

		public void setPosition(int position)
		{
			this.position = position;
		}

		/**
		 * Takes a colour resource id, not a colour value, and expects the background set in the
		 * constructor to be a GradientDrawable.
		 */
		public void changeColor(int color)
		{
			GradientDrawable bgShape = (GradientDrawable) getBackground();
			bgShape.setColor(getResources().getColor(color));
		}
	}


}
