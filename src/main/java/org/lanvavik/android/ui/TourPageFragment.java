/*
 * Shows one tour page made of a layout, a title, a description and an image. It also records
 * whether the page is a premium page and holds the indicator dot that TourFragment attaches.
 * newInstance stores the values in fields, and the onSaveInstanceState and onCreate pair carries
 * them across recreation.
 */
package org.lanvavik.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.lanvavik.android.R;

public class TourPageFragment extends Fragment
{
	private int resource;

	private String title;

	private String description;

	private int drawable;

	private boolean isPremiumPage;

	/**
	 * Set by TourFragment after creation and not saved to the bundle, so it exists only while that
	 * fragment holds this instance.
	 */
	private TourFragment.CircleIndicator circleIndicator;

	/**
	 * Values go into plain fields rather than fragment arguments, so the saved-state bundle is
	 * what restores them after the fragment is recreated.
	 */
	public static TourPageFragment newInstance(int resource, int drawable, boolean isPremiumPage, String title, String description)
	{
		TourPageFragment fragment = new TourPageFragment();
		fragment.setResource(resource);
		fragment.setTitle(title);
		fragment.setDescription(description);
		fragment.setIsPremiumPage(isPremiumPage);
		fragment.setDrawable(drawable);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Restores the five fields that onSaveInstanceState wrote; the keys must match exactly.
		if (savedInstanceState != null)
		{
			resource = savedInstanceState.getInt("resource");
			title = savedInstanceState.getString("title");
			description = savedInstanceState.getString("description");
			isPremiumPage = savedInstanceState.getBoolean("isPremiumPage");
			drawable = savedInstanceState.getInt("drawable");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("resource", resource);
		outState.putString("title", title);
		outState.putString("description", description);
		outState.putBoolean("isPremiumPage", isPremiumPage);
		outState.putInt("drawable", drawable);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The given layout must contain skuTitleTextView, skuDescriptionTextView and
		// tourPageImageView, or the lookups below return null.
		View view = inflater.inflate(resource, container, false);
		TextView skuTitleTextView = view.findViewById(R.id.skuTitleTextView);
		skuTitleTextView.setText(title);
		TextView skuDescriptionTextView = view.findViewById(R.id.skuDescriptionTextView);
		skuDescriptionTextView.setText(description);
		ImageView tourPageImageView = view.findViewById(R.id.tourPageImageView);
		tourPageImageView.setImageResource(drawable);
		return view;
	}

	public TourFragment.CircleIndicator getCircleIndicator()
	{
		return circleIndicator;
	}

	public void setCircleIndicator(TourFragment.CircleIndicator circleIndicator)
	{
		this.circleIndicator = circleIndicator;
	}

	public void setResource(int resource)
	{
		this.resource = resource;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setIsPremiumPage(boolean isPremiumPage)
	{
		this.isPremiumPage = isPremiumPage;
	}

	/**
	 * Read by TourFragment on each page change to choose which bottom button is visible.
	 */
	public boolean isPremiumPage()
	{
		return isPremiumPage;
	}

	public void setDrawable(int drawable)
	{
		this.drawable = drawable;
	}
}
