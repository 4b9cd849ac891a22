package com.selsadex.xtremum;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.selsadex.utils.DeviceUtilities;

/**
 * Retry screen. It hides the button while checking the network and pops the fragment back stack
 * and closes once a network is found. Otherwise the button comes back.
 */
public class NoNetworkActivity extends Activity implements View.OnClickListener
{
	private ProgressBar progressBar;
	private Context context;
	private Button retryButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_no_network);
		context = getApplicationContext();

		progressBar = (ProgressBar) findViewById(R.id.pbLoading);
		retryButton = (Button) findViewById(R.id.btnRetry);
		retryButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnRetry:
		{
			progressBar.setVisibility(View.VISIBLE);
			retryButton.setVisibility(View.GONE);

			/* Check network. */
			if (DeviceUtilities.isNetworkAvailable(context))
			{
				getFragmentManager().popBackStackImmediate();
				finish();
			}
			else
			{
				progressBar.setVisibility(View.GONE);
				retryButton.setVisibility(View.VISIBLE);
			}
		}
			break;
		}
	}
}
