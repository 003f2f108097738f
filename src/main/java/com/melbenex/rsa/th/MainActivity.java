/*
 * Hosts the app's screens. onCreate builds the custom action bar and the bottom menu and reads the
 * launch intent. On a fresh start it then picks the first screen, may open the campaign pager, and
 * starts three refresh tasks. Every screen change goes through replaceRoot, which clears the back
 * stack and puts the new fragment in R.id.frameContent, so each menu screen is a root.
 * bottomMenuItemSelected records which root is showing, and onBackPressed uses it to decide
 * between returning to Home and leaving. Fragments control the action bar and the bottom menu
 * through the public setters.
 */
package com.melbenex.rsa.th;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.melbenex.rsa.pushcampaign.RsaPushCampaign;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.fragment.AroundMeFragmentNew;
import com.melbenex.rsa.th.fragment.CallCenterListFragment;
import com.melbenex.rsa.th.fragment.DealerFragment;
import com.melbenex.rsa.th.fragment.FindMyCarFragment;
import com.melbenex.rsa.th.fragment.HomeFragment;
import com.melbenex.rsa.th.fragment.HondaUpdateListFragment;
import com.melbenex.rsa.th.fragment.LiveTrafficFragment;
import com.melbenex.rsa.th.fragment.PrivacyFragment;
import com.melbenex.rsa.th.fragment.RegisterVehicleFragment;
import com.melbenex.rsa.th.fragment.SettingsListFragment;
import com.melbenex.rsa.th.fragment.VehicleListFragment;
import com.melbenex.rsa.th.utilities.CallCenterListAsync;
import com.melbenex.rsa.th.utilities.CarModelListAsync;
import com.melbenex.rsa.th.utilities.ConstantsUtil;
import com.melbenex.rsa.th.utilities.ConstantsUtil.BottomMenuItem;
import com.melbenex.rsa.th.utilities.ConstantsUtil.SubMenuItem;
import com.melbenex.rsa.th.utilities.FontManager;
import com.melbenex.rsa.th.utilities.HelperUtil;
import com.melbenex.rsa.th.utilities.ObjHolder;
import com.melbenex.rsa.th.utilities.ProblemListAsync;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;

/**
 * The hub: the custom action bar, the fragment container R.id.frameContent and the bottom menu.
 */
public class MainActivity extends SherlockFragmentActivity implements View.OnClickListener {

	private TextView absTitle;
	private ImageView absBack;
	private ImageButton absSearch;
	private ImageButton absClose;
	private ImageView absRefresh;
	private ProgressBar absProgressBar;
	private View bottomMenu;

	/**
	 * Starts as Home. showStartScreen sets it to Registration when the user must register first,
	 * and onBackPressed then lets back leave the activity instead of showing Home.
	 */
	private BottomMenuItem bottomMenuItemSelected = BottomMenuItem.Home;
	/**
	 * Only stored and returned here; fragments set it and read it back.
	 */
	private SubMenuItem subMenuItemSelected;
	/** The "hondalink" bundle from SelectorActivity, handed to Home as its arguments. */
	private Bundle hondaLinkBundle;
	/** The campaign index of a push-campaign notification, 0 for none. */
	private int pushCampaignIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first and cleared in onDestroy, so this flag is true only while this activity
		// exists.
		ObjHolder.MainActivityIsInStack = true;
		setContentView(R.layout.activity_main);
		initActionBar();
		initBottomMenu();
		// Read before showStartScreen, so Home receives the hondalink bundle and showPushCampaign
		// sees the campaign index.
		readIntent(getIntent());
		// On recreation the fragment manager restores the screens, so the start screen, the pager
		// and the refresh tasks run only on a fresh start.
		if (savedInstanceState == null) {
			showStartScreen();
			showPushCampaign();
			// Refreshes the saved content lists that CallCenterListFragment, VehicleModelListFragment
			// and ProblemListFragment read.
			new CallCenterListAsync(this).execute();
			new CarModelListAsync(this).execute();
			new ProblemListAsync(this).execute();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent returning the newest intent.
		setIntent(intent);
		readIntent(intent);
		// readIntent replaces hondaLinkBundle on every intent. An intent without the bundle leaves
		// the field null and keeps the current screen; an intent with it rebuilds the start screen
		// so that Home gets the bundle.
		if (hondaLinkBundle != null) {
			showStartScreen();
		}
		// Runs for every new intent. The index changes only on a from_notify intent and is reset
		// after use, so each notification opens the pager once.
		showPushCampaign();
	}

	@Override
	protected void onDestroy() {
		ObjHolder.MainActivityIsInStack = false;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void readIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		// Overwritten on each intent, and null when the extra is missing.
		hondaLinkBundle = intent.getBundleExtra("hondalink");
		// Without from_notify the previous index is kept. With from_notify but no index extra, the
		// index becomes 0 and nothing is shown.
		if (intent.getBooleanExtra("from_notify", false)) {
			pushCampaignIndex = intent.getIntExtra(FCMMessagingService.EXTRA_KEY_PUSH_CAMPAIGN_INDEX, 0);
		}
	}

	/** A campaign push's index names a campaign: authenticate, load the list, show the pager there. */
	private void showPushCampaign() {
		// Only a positive index counts. For example, 3 opens the pager on the campaign whose id is
		// 3. The reset stops a later intent from showing the same campaign again.
		if (pushCampaignIndex > 0) {
			RsaPushCampaign.showCampaigns(this, pushCampaignIndex);
			pushCampaignIndex = 0;
		}
	}

	/**
	 * First start (nothing registered): the privacy statement that leads into registration; a
	 * registered profile without a vehicle: the vehicle form; otherwise Home.
	 */
	private void showStartScreen() {
		// The profile is checked before the vehicle, so an unregistered user always sees the
		// privacy page first, whatever the vehicle flag says.
		if (!SharedPreferencesUtil.getIsRegisteredProfile(this)) {
			bottomMenuItemSelected = BottomMenuItem.Registration;
			// Registration screens hide the bottom menu; showMenuScreen shows it again.
			hideBottomMenu();
			replaceRoot(PrivacyFragment.newInstance(false), PrivacyFragment.class.getSimpleName());
		} else if (!SharedPreferencesUtil.getIsRegisteredVehicle(this)) {
			bottomMenuItemSelected = BottomMenuItem.Registration;
			hideBottomMenu();
			replaceRoot(new RegisterVehicleFragment(), RegisterVehicleFragment.TAG);
		} else {
			showMenuScreen(BottomMenuItem.Home);
		}
	}

	private void replaceRoot(Fragment fragment, String tag) {
		FragmentManager fm = getSupportFragmentManager();
		// A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, so the new
		// fragment becomes the only screen, and back cannot return to the one it replaced.
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.frameContent, fragment, tag);
		// A plain commit, so this must run before the activity's state is saved; after that point
		// commit throws.
		ft.commit();
	}

	private void showMenuScreen(BottomMenuItem item) {
		Fragment fragment;
		String tag;
		switch (item) {
		case Setting:
			fragment = new SettingsListFragment();
			Bundle args = new Bundle();
			// Settings receives the VehicleListFragment flag KEY_ARGUMENT_SHOW_FROM_SETTING, set
			// to true, in its arguments.
			args.putBoolean(VehicleListFragment.KEY_ARGUMENT_SHOW_FROM_SETTING, true);
			fragment.setArguments(args);
			tag = SettingsListFragment.TAG;
			break;
		case AroundMe:
			fragment = new AroundMeFragmentNew();
			tag = AroundMeFragmentNew.TAG;
			break;
		case DealersSearch:
			fragment = new DealerFragment();
			tag = DealerFragment.TAG;
			break;
		case LiveTraffic:
			fragment = new LiveTrafficFragment();
			tag = LiveTrafficFragment.TAG;
			break;
		case FindMyCar:
			fragment = new FindMyCarFragment();
			tag = FindMyCarFragment.TAG;
			break;
		case HondaUpdate:
			fragment = new HondaUpdateListFragment();
			tag = HondaUpdateListFragment.TAG;
			break;
		case CallCenter:
			fragment = new CallCenterListFragment();
			tag = CallCenterListFragment.TAG;
			break;
		// Covers Home, Registration and any other item. The item is rewritten to Home, so this
		// method never leaves Registration selected.
		default:
			item = BottomMenuItem.Home;
			fragment = new HomeFragment();
			// The hondalink bundle, which may be null, becomes Home's arguments.
			fragment.setArguments(hondaLinkBundle);
			tag = HomeFragment.TAG;
			break;
		}
		// Recorded before the swap so that onBackPressed and getBottomMenuItemSelected see the new
		// screen.
		bottomMenuItemSelected = item;
		// Each menu screen starts with the search, close and refresh buttons and the progress bar
		// hidden; the fragment shows the ones it needs.
		hideAllButtonOnActionBar();
		showBottomMenu();
		replaceRoot(fragment, tag);
	}

	private void initBottomMenu() {
		bottomMenu = findViewById(R.id.bottomMenu);
		// Each of these eight buttons calls onClick on this activity.
		int[] ids = { R.id.btnMenuHome, R.id.btnMenuAroundMe, R.id.btnMenuDealer, R.id.btnMenuLiveTraffic,
				R.id.btnMenuFindMyCar, R.id.btnMenuUpdate, R.id.btnMenuCallCenter, R.id.btnMenuSettings };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnMenuAroundMe) {
			showMenuScreen(BottomMenuItem.AroundMe);
		} else if (id == R.id.btnMenuDealer) {
			showMenuScreen(BottomMenuItem.DealersSearch);
		} else if (id == R.id.btnMenuLiveTraffic) {
			showMenuScreen(BottomMenuItem.LiveTraffic);
		} else if (id == R.id.btnMenuFindMyCar) {
			showMenuScreen(BottomMenuItem.FindMyCar);
		} else if (id == R.id.btnMenuUpdate) {
			showMenuScreen(BottomMenuItem.HondaUpdate);
		} else if (id == R.id.btnMenuCallCenter) {
			showMenuScreen(BottomMenuItem.CallCenter);
		} else if (id == R.id.btnMenuSettings) {
			showMenuScreen(BottomMenuItem.Setting);
		} else {
			// Reached by btnMenuHome and by any other view that uses this listener.
			showMenuScreen(BottomMenuItem.Home);
		}
	}

	@Override
	public void onBackPressed() {
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.frameContent);
		// When handlerWebViewCanBack returns true on the privacy page, the press is consumed here.
		if (current instanceof PrivacyFragment && ((PrivacyFragment) current).handlerWebViewCanBack()) {
			return;
		}
		// On a root screen other than Home, back shows Home instead of closing. During
		// Registration it falls through to the default handling. For example, on Dealers with an
		// empty stack, one press shows Home and a second press on Home closes the activity.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0 && !(current instanceof HomeFragment)
				&& bottomMenuItemSelected != BottomMenuItem.Registration) {
			showMenuScreen(BottomMenuItem.Home);
			return;
		}
		super.onBackPressed();
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setBackgroundDrawable(null);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setIcon(null);
		actionBar.setLogo(null);
		actionBar.setStackedBackgroundDrawable(null);
		// DISPLAY_SHOW_CUSTOM is the only option set, so the bar shows just the abs_layout view
		// found below.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.abs_layout);
		View actionBarView = actionBar.getCustomView();
		absTitle = (TextView) actionBarView.findViewById(R.id.absTitle);
		absProgressBar = (ProgressBar) actionBarView.findViewById(R.id.absProgressBar);
		absRefresh = (ImageView) actionBarView.findViewById(R.id.absRefresh);
		absSearch = (ImageButton) actionBarView.findViewById(R.id.absSearch);
		absClose = (ImageButton) actionBarView.findViewById(R.id.absClose);
		absBack = (ImageView) actionBarView.findViewById(R.id.absBack);
		absBack.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Tints the back icon gray while a finger is down; any other action, such as up,
				// move or cancel, clears the tint. Returning false lets the click listener still
				// fire.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					absBack.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
				} else {
					absBack.setColorFilter(null);
				}
				return false;
			}
		});
		absBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard before the screen changes, so it does not stay over the next
				// screen.
				HelperUtil.hideKeyboard(MainActivity.this, v);
				onBackPressed();
			}
		});
		setActionBarTitle(getResources().getString(R.string.abs_home));
		hideAllButtonOnActionBar();
	}

	public void setActionBarTitle(String text) {
		// Guards against calls made before initActionBar has found the title view.
		if (absTitle == null) {
			return;
		}
		absTitle.setText(text);
		absTitle.setTextColor(getResources().getColor(R.color.home_title));
		String _langCode = SharedPreferencesUtil.getSelectedLanguage(this);
		// English titles use 16sp; every other language uses 25sp.
		int fontSize = _langCode.equals(ConstantsUtil.LANGUAGE_CODE.ENGLISH.toString()) ? 16 : 25;
		absTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		absTitle.setTypeface(FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(this));
	}

	/**
	 * Ignores a null view. GONE also frees the hidden view's space in the layout.
	 */
	private static void setVisible(View view, boolean isShow) {
		if (view != null) {
			view.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	public void setDisplayAbsBackButton(boolean isShow) {
		setVisible(absBack, isShow);
	}

	public void setDisplayAbsSearchButton(boolean isShow) {
		setVisible(absSearch, isShow);
	}

	public void setDisplayAbsCloseButton(boolean isShow) {
		setVisible(absClose, isShow);
	}

	public void setDisplayAbsRefreshButton(boolean isShow) {
		setVisible(absRefresh, isShow);
	}

	public void setDisplayAbsProgressBar(boolean isShow) {
		setVisible(absProgressBar, isShow);
	}

	/**
	 * Leaves the back button and the title unchanged; only the optional controls are hidden.
	 */
	public void hideAllButtonOnActionBar() {
		setDisplayAbsSearchButton(false);
		setDisplayAbsCloseButton(false);
		setDisplayAbsRefreshButton(false);
		setDisplayAbsProgressBar(false);
	}

	public ImageButton getAbsSearchButton() {
		return absSearch;
	}

	public ImageButton getAbsCloseButton() {
		return absClose;
	}

	public ImageView getAbsRefreshButton() {
		return absRefresh;
	}

	public void hideBottomMenu() {
		setVisible(bottomMenu, false);
	}

	public void showBottomMenu() {
		setVisible(bottomMenu, true);
	}

	public BottomMenuItem getBottomMenuItemSelected() {
		return bottomMenuItemSelected;
	}

	/**
	 * Fragments use this setter to change what onBackPressed does, for example by setting
	 * Registration so that back leaves the activity.
	 */
	public void setBottomMenuItemSelected(BottomMenuItem item) {
		bottomMenuItemSelected = item;
	}

	public SubMenuItem getSubMenuItemSelected() {
		return subMenuItemSelected;
	}

	public void setSubMenuItemSelected(SubMenuItem item) {
		subMenuItemSelected = item;
	}

	public void goToUserGuidelineActivity() {
		startActivity(new Intent(this, UserGuidelineActivity.class));
	}
}
