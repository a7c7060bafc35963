/*
 * Hosts the app's single-activity shell: a header with left, middle and right slots, a content
 * area whose fragment is swapped through the support FragmentManager, a player strip, and a
 * right-side SlidingMenu whose items are read from a menu XML resource. Menu taps, the menu search
 * box, deep links and push intents all end in addContentFragment or addFillParentFragment. Those
 * methods replace the fragment tagged CONTENT_FRAGMENT or FILL_FRAGMENT and usually push a
 * back-stack entry. The field mGlobalFeeds remembers the last content fragment, so a repeated
 * request for the same class can be merged, and contentBack and onBackPressed unwind the stack.
 * Episode deep links are resolved asynchronously through EpisodeManager, whose callbacks land in
 * getDataSucceeded or getDataFailed.
 */
package com.selrario.menassah;

import Font.Farsi;
import Font.MPCStyles;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrario.menassah.Dialogs.ShareIntentCaller;
import com.selrario.menassah.customviews.AsyncImageView;
import com.selrario.menassah.player.MPCPlayer;
import com.selrario.menassah.sdkExtensions.ConnectionsManager;
import com.slidingmenu.lib.SlidingMenu;

import java.net.URL;
import java.util.ArrayList;

import raldebex.DataTypes.Episode;
import raldebex.DataTypes.Playlist;
import raldebex.Managers.Classes.DownloadsManager;
import raldebex.Managers.Classes.EpisodeManager;
import raldebex.Managers.Classes.UserManager;
import raldebex.Managers.Interfaces.ISecretValueListener;
import raldebex.Managers.Interfaces.OnGetDataFailedListener;
import raldebex.Managers.Interfaces.OnGetDataSucceededListener;

import notification.NotificationHelper;

import org.xmlpull.v1.XmlPullParser;

import playerFragment.PlayerFragment;

import twitterAuth.store.SharedPreferencesCredentialStore;

/**
 * Acts as its own click listener for the header menu button and the menu search button, and as
 * both callbacks for the EpisodeManager requests started in startDeepLinkingGetData.
 */
public class HeaderedActivity extends FragmentActivity implements View.OnClickListener,
SlideMenuInterface.OnSlideMenuItemClickListener, OnGetDataFailedListener,
OnGetDataSucceededListener , FragmentManager.OnBackStackChangedListener {

    /**
     * _showMenu and _menuIcon keep the last values accepted by setAllowedToShowMenu; _showMenu
     * also decides whether the options-menu key opens the sliding menu.
     */
    private boolean _showMenu = true;

    private boolean _menuIcon = true;
    /**
     * These containers are looked up in onCreate and stay null until then, so fragments set up
     * before onCreate receive null from the getters.
     */
    protected ViewGroup _contentParent;
    protected ViewGroup _playerParent;
    protected ViewGroup rl_player_container;
    protected ViewGroup _headerLeft;
    protected ViewGroup _headerMiddle;
    protected ViewGroup _headerRight;
    protected View _leftView;
    protected View _rightView;
    protected View _titleView;
    protected TextView _txtTitle;
    protected ImageButton _btnMenu;
    protected RelativeLayout _btnMenuSearch;
    protected EditText mSearchMenuText;
    /**
     * Starts true to match the player parent being visible; setShowPlayer only touches the view
     * when the value changes, so this flag and the view's visibility must stay in step.
     */
    protected boolean _showPlayer = true;

    SlidingMenu menu;
    /**
     * Filled by parseXml in onCreate in file order; the adapter gets an array in the same order,
     * so a tapped list position maps straight to an item id.
     */
    private ArrayList<SlideMenuItem> menuItemList;



    /**
     * Replaced on each episode deep link; getDataSucceeded and ShowEpisodeDialogChoice read the
     * episode from whichever manager was set last.
     */
    EpisodeManager epMgr;
    Uri targetUri;
    private Typeface tf;
    boolean mTwitterStarted = false;
    private Episode mShareEpisode;
    private String mSharedPlayListID;
    NotificationHelper mNotificationHelper;



    public SlidingMenu getMenu() {
	return menu;
    }

    /**
     * Stores a pending share before an external sign-in; onResume reads the flag and uses the
     * saved episode and playlist ID to finish the share.
     */
    public void setmTwitterStarted(boolean mTwitterStarted,Episode mComingEpisode ,String mComingPlayListID) {
	this.mTwitterStarted = mTwitterStarted;
	mShareEpisode = mComingEpisode;
	mSharedPlayListID = mComingPlayListID;
    }
    public ViewGroup get_contentParent() {
	return _contentParent;
    }
    public ViewGroup getRl_player_container() {
	return rl_player_container;
    }
    public ViewGroup get_playerParent() {
	return _playerParent;
    }

    // Floating
    private boolean _isShowingMenu;
    /**
     * Last fragment placed by addContentFragment. contentBack and the PlayerPlaylistFragment
     * toggle reset it to null, so the next request of any class is added.
     */
    private MPCFragment mGlobalFeeds;

    // SHARED PREFERENCES
    protected SharedPreferences mPreferences;



    public SharedPreferences getmPreferences() {
	return mPreferences;
    }

    public void setmPreferences(SharedPreferences mPreferences) {
	this.mPreferences = mPreferences;
    }

    public MPCFragment getmGlobalFeeds() {
	return mGlobalFeeds;
    }

    /**
     * Name of the private preferences file where onNewIntent stores, under the key mID, the ID of
     * the last deep link it opened.
     */
    public static final String PREFS_facebookLastPlayed = "fblastplayed";
    /**
     * Maps a menu item id to a screen. Content screens get the content and player containers, then
     * are added with a back-stack entry so Back returns to the previous screen. The tutorial
     * covers the whole activity through addFillParentFragment. item_five starts RecordActivity
     * with request code 13, which onActivityResult handles.
     */
    @Override
    public void onSlideMenuItemClick(int itemId) {
	switch (itemId) {
	case R.id.item_one:
	    if (this instanceof HeaderedActivity) {
		GlobalFeedFragment mFragment = new GlobalFeedFragment();
		mFragment.setmViewContainer(get_contentParent(), getRl_player_container());
		addContentFragment(mFragment, true);
	    }
	    break;

	case R.id.item_two:
	    if (this instanceof HeaderedActivity) {
		UserFeedFragment mFragment = new UserFeedFragment();
		mFragment.setmViewContainer(get_contentParent(), getRl_player_container());
		addContentFragment(mFragment,true);
	    }
	    break;

	case R.id.item_three:
	    if (this instanceof HeaderedActivity) {
		DownloadsFragment mFragment = new DownloadsFragment();
		mFragment.setmViewContainer(get_contentParent(), getRl_player_container());
		addContentFragment(mFragment,true);
	    }
	    break;
	case R.id.item_four:
	    if (this instanceof HeaderedActivity) {
		PlaylistsFragment mFragment = new PlaylistsFragment();
		mFragment.setmViewContainer(get_contentParent(), getRl_player_container());
		addContentFragment(mFragment,true);
	    }
	    break;
	case R.id.item_five:
	    Intent mIntent = new Intent(this, RecordActivity.class);
	    startActivityForResult(mIntent, 13);

	    break;
	case R.id.item_six:
	    if (this instanceof HeaderedActivity) {
		ProfileFragment mFragment = new ProfileFragment();
		mFragment.setmViewContainer(get_contentParent(), getRl_player_container());
		addContentFragment(mFragment,true);
	    }
	    break;

	case R.id.sideMenu_settingFragment:
	    if (this instanceof HeaderedActivity) {
		SettingsFragment mFragment = new SettingsFragment();
		mFragment.setmViewContainer(get_contentParent(), getRl_player_container());
		addContentFragment(mFragment,true);

	    }
	    break;
	case R.id.sideMenu_tutorialFragment:
	    if (this instanceof HeaderedActivity) {
		TutorialFragment mFragment = new TutorialFragment();
		addFillParentFragment( mFragment,true);

	    }
	    break;
	case R.id.item_seven:
	    // Exit confirmation. Yes stops playback and cancels the ongoing notification before
	    // finish, so neither outlives the activity; No only cancels the dialog.
	    showAlert(getString(R.string.ExitConfirmMsg),
		    getString(R.string.Yes), getString(R.string.No),
		    null, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			    MPCPlayer.getEpisodesPlayer().stopPlaying();
			    mNotificationHelper.cancelNotification();
			    finish();

			}
		    },new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			    dialog.cancel();
			}
		    },
		    null,null
		    );

	    break;
	default:
	    break;
	}

	// Runs for every id, unknown ones included.
	setShowingMenu(false);
    }

    /**
     * Builds a styled dialog whose body is the text view in alert_layout. Each button is added
     * only when its title is non-null, and a null negative listener is replaced by one that
     * cancels the dialog. The custom title view is used only when mDialogTitle is non-null.
     */
    public void showAlert(String message, String positiveButtonTitle,
	    String negativeButtonTitle, String neutralButtonTitle,
	    DialogInterface.OnClickListener positiveButtonListener,
	    DialogInterface.OnClickListener negativeButtonListener,
	    DialogInterface.OnClickListener neutralButtonListener, String mDialogTitle) {

	AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
	if (mDialogTitle != null) {
	    RelativeLayout mTitle = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.title_dialog_text, null);
	    ((TextView) mTitle.findViewById(R.id.titletextlabel)).setText(mDialogTitle);
	    Farsi.convertViewtoArabic(mTitle);
	    mBuilder.setCustomTitle(mTitle);
	}
	AlertDialog alertDialog = mBuilder.create();
	View view = alertDialog.getLayoutInflater().inflate(
		R.layout.alert_layout, null);
	TextView txt = (TextView) view.findViewById(R.id.text_alertLayout);

	alertDialog.setView(view);
	txt.setText(message);

	if (positiveButtonTitle != null) {

	    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
		    positiveButtonTitle, positiveButtonListener);
	}

	if (negativeButtonTitle != null) {
	    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
		    negativeButtonTitle,
		    negativeButtonListener == null ? new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

		    dialog.cancel();
		}
	    }
	    : negativeButtonListener);
	}

	if (neutralButtonTitle != null) {
	    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
		    neutralButtonTitle, neutralButtonListener);
	}

	Farsi.convertViewtoArabic(view);

	alertDialog.show();
	// Dialog buttons exist only once the dialog is shown, so margins, font and styles are applied
	// after show. getButton returns null for a slot that was never set, hence each check.
	Button temp = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
	if (temp != null) {
	    ((LinearLayout.LayoutParams) temp.getLayoutParams()).setMargins(3, 3, 5, 0);
	    Farsi.convertViewtoArabic(temp);
	    MPCStyles.setButtonStyles(this, temp);
	}
	temp = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
	if (temp != null) {
	    ((LinearLayout.LayoutParams) temp.getLayoutParams()).setMargins(5, 3, 3, 0);
	    Farsi.convertViewtoArabic(temp);
	    MPCStyles.setButtonStyles(this, temp);
	}
	temp = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
	if (temp != null) {
	    ((LinearLayout.LayoutParams) temp.getLayoutParams()).setMargins(5, 3, 5, 0);
	    Farsi.convertViewtoArabic(temp);
	    MPCStyles.setButtonStyles(this, temp);
	}

	Farsi.convertViewtoArabic(view);
    }

    /**
     * Reads the item elements of a compiled menu resource into menuItemList. In compiled XML a
     * reference attribute comes back as "@" followed by the decimal resource id, so stripping "@"
     * and parsing gives the id. A menu id of 0 leaves the list empty. Any exception, such as an
     * item without an icon, ends the parse but keeps the items read so far.
     */
    private void parseXml(int menu) {
	menuItemList = new ArrayList<HeaderedActivity.SlideMenuItem>();
	if (menu != 0) {
	    try {
		XmlResourceParser xpp = getResources().getXml(menu);
		// Moves past the START_DOCUMENT event before the loop starts checking tags.
		xpp.next();
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
		    if ((eventType == XmlPullParser.START_TAG)
			    && (xpp.getName().equals("item"))) {
			String textId = xpp
				.getAttributeValue(
					"http://schemas.android.com/apk/res/android",
					"title");
			String iconId = xpp
				.getAttributeValue(
					"http://schemas.android.com/apk/res/android",
					"icon");
			String resId = xpp
				.getAttributeValue(
					"http://schemas.android.com/apk/res/android",
					"id");
			SlideMenuItem item = new SlideMenuItem();
			item.id = Integer.valueOf(resId.replace("@", ""));
			item.icon = getResources()
				.getDrawable(
					Integer.valueOf(iconId.replace("@", "")));
			item.label = resourceIdToString(textId);
			menuItemList.add(item);

		    }
		    eventType = xpp.next();
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * A title that is a reference contains "@" and is resolved to its string resource; a literal
     * title is returned unchanged.
     */
    private String resourceIdToString(String text) {
	if (text.contains("@")) {
	    String id = text.replace("@", "");
	    text = getResources().getString(Integer.valueOf(id));
	}
	return text;
    }

    /**
     * Order matters here. The splash fragment covers the layout first. The menu list must be
     * parsed before the adapter is built from it. The header and player views must be found before
     * addPlayerFragment and the title setters use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.headered_activity);

	addFillParentFragment(new SplashFragment(), false);

	tf = Farsi.GetFarsiFont(this);
	parseXml(R.menu.slide);

	// configure the SlidingMenu
	menu = new SlidingMenu(this);
	menu.setMode(SlidingMenu.RIGHT);
	menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	menu.setShadowWidthRes(R.dimen.shadow_width);
	menu.setShadowDrawable(R.drawable.shadow);
	menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
	menu.setFadeDegree(0.35f);
	menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
	menu.setMenu(R.layout.slidemenu);
	menu.getMenu().findViewById(R.id.btnMenuSearch).setOnClickListener(this);

	SlideMenuItem[] items = new SlideMenuItem[menuItemList.size()];
	items = menuItemList.toArray(items);
	// With a null font the row labels keep their layout typeface; text conversion happens per row
	// in getView.
	SlideMenuAdapter adap = new SlideMenuAdapter(this, items, null);
	Farsi.convertViewtoArabic(menu.getMenu());
	((ListView) menu.getMenu().findViewById(R.id.menu_listview))
	.setAdapter(adap);
	((ListView) menu.getMenu().findViewById(R.id.menu_listview))
	.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) {
		// Dispatches the id of the item at the tapped position, then closes the menu.
		HeaderedActivity.this
		.onSlideMenuItemClick(menuItemList
			.get(position).id);
		menu.toggle();
	    }
	});

	mSearchMenuText = ((EditText) menu.getMenu().findViewById(R.id.txtMenuSearch));
	MPCStyles.setInputFilter(mSearchMenuText);
	mSearchMenuText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	    @Override
	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled =false;
		// The keyboard's search action reuses the search button's click path. Other actions return
		// false and are left to the default handling.
		if ( actionId == EditorInfo.IME_ACTION_SEARCH ){
		    menu.getMenu().findViewById(R.id.btnMenuSearch).performClick();
		    handled = true;
		}
		return handled;
	    }
	})
	;

	mSearchMenuText.setHorizontallyScrolling(true);
	mSearchMenuText.setVisibility(View.INVISIBLE);

	// Swiping starts disabled; screens turn it on through setAllowedToShowMenu.
	menu.setSlidingEnabled(false);

	_contentParent = (ViewGroup) findViewById(R.id.activity_content_parent);
	_playerParent = (ViewGroup) findViewById(R.id.activity_player_parent);
	rl_player_container = (ViewGroup) findViewById(R.id.rl_player_container);

	// Header

	_headerLeft = (ViewGroup) findViewById(R.id.activity_header_left_parent);
	_headerMiddle = (ViewGroup) findViewById(R.id.activity_header_middle_parent);
	_headerRight = (ViewGroup) findViewById(R.id.activity_header_right_parent);

	_txtTitle = (TextView) findViewById(R.id.activity_header_txtTitle);
	_txtTitle.setTypeface(tf);

	_btnMenu = (ImageButton) findViewById(R.id.activity_btnMenu);
	_btnMenu.setOnClickListener(this);

	addPlayerFragment();

	setmPreferences(PreferenceManager.getDefaultSharedPreferences(this));
	_contentParent.performClick();
	getSupportFragmentManager().addOnBackStackChangedListener(this);
	ViewServer.get(this).addWindow(this);

	mNotificationHelper = new NotificationHelper(this);
	// Posts an ongoing notification titled with the app name; the exit item cancels it.
	mNotificationHelper.setOnGoingNotification(getString(R.string.app_name));
    }
    /**
     * Handles links and notification taps delivered to the running activity. For a view action, or
     * any action containing com.facebook, the link's ID is compared with the one stored under mID.
     * Only a new ID is saved and opened, so the same link delivered twice opens once. Any
     * exception here, including a null data URI for those actions, is logged, and the intent still
     * reaches super.
     */
    @Override
    protected void onNewIntent(Intent intent) {
	targetUri = intent.getData();

	try {

	    Log.i(getClass().getSimpleName(), " on newIntent " +targetUri+ "  muirAction "+ intent.getAction() +"intent data "  +intent.getStringExtra("NotificationMessage"));
	    // This local reads the fblastplayed file, not the default preferences held in the field of
	    // the same name.
	    SharedPreferences mPreferences = getSharedPreferences(PREFS_facebookLastPlayed, Context.MODE_PRIVATE);
	    String mLastID = mPreferences.getString("mID", "0");
	    if (intent.getAction() != null){
		if (intent.getAction().contains("com.facebook") ){
		    if (!mLastID.equals(getURIComingID(targetUri.toString()))){
			SharedPreferences.Editor mEditor = mPreferences.edit();
			mEditor.putString("mID", getURIComingID(targetUri.toString()));
			mEditor.commit();
			deepLinkingURI(targetUri.toString());
		    }
		}
		else if ( intent.getAction().equals(Intent.ACTION_VIEW)){
		    if (!mLastID.equals(getURIComingID(targetUri.toString()))){
			SharedPreferences.Editor mEditor = mPreferences.edit();
			mEditor.putString("mID", getURIComingID(targetUri.toString()));
			mEditor.commit();

			deepLinkingURI(targetUri.toString());
		    }
		}
	    }
	    // A notification intent is recognised by its NotificationURL extra. Local ones do nothing
	    // here. Push ones also need NotificationType, because a missing type throws and ends in
	    // the catch.
	    if (intent.getStringExtra("NotificationURL") != null){
		final String mComingMessage = intent.getStringExtra("NotificationMessage");
		String mNotificationType = intent.getStringExtra("NotificationType");
		final String mNotificationURl = intent.getStringExtra("NotificationURL");
		String mDialogTitle = intent.getStringExtra("DialogTitle");
		int mComingPushType;
		if (mNotificationType.equalsIgnoreCase("local")){
		    // DO NOTHING HERE
		}
		else if (mNotificationType.equalsIgnoreCase("push")){
		    SharedPreferences.Editor mEdit = getSharedPreferences("lastnotifiy", Context.MODE_PRIVATE).edit();
		    // Unread push counter is stored as a string and decremented with a floor at 0, when the
		    // tapped push is the newest. A non-numeric value throws, and the outer catch logs it.
		    int mLastNotification = Integer.parseInt(getSharedPreferences("lastnotifiy", Context.MODE_PRIVATE).getString("notifykey","0"));
		    if (mLastNotification != 0 && intent.getIntExtra("NotificationID", -1) == mLastNotification - 1){
			mLastNotification--;
		    }
		    mEdit.putString("notifykey", String.valueOf(mLastNotification));
		    mEdit.commit();
		    // The URL's kind picks the reaction: 0 asks before opening it in a WebViewFragment, 1
		    // treats it as a deep link, and 2 only shows the message. A null title falls back to
		    // new_notification, and for kind 0 a null message falls back to a fixed text.
		    mComingPushType =  getmComingPushMessageType(mNotificationURl);
		    switch (mComingPushType) {
		    case 0:
			DialogInterface.OnClickListener mPositivelistener = new DialogInterface.OnClickListener() {

			    @Override
			    public void onClick(DialogInterface dialog, int which) {
				WebViewFragment mFragment = new WebViewFragment(mNotificationURl);
				addContentFragment(mFragment, true);
				dialog.cancel();
			    }
			};
			showAlert(mComingMessage==null?"check this, its interesting":mComingMessage
				, getString(R.string.OK), getString(R.string.Cancel), "",
				mPositivelistener, null, null, mDialogTitle==null?getString(R.string.new_notification):mDialogTitle);
			break;
		    case 1:
			deepLinkingURI(mNotificationURl);
			break;
		    case 2:
			showAlert(mComingMessage
				, getString(R.string.OK), getString(R.string.Cancel), "",
				null, null, null, mDialogTitle==null?getString(R.string.new_notification):mDialogTitle);

			break;
		    default:
			break;
		    }
		}
	    }
	} catch (Exception e) {
	    Log.e(getClass().getSimpleName(),e.getMessage());
	}


	super.onNewIntent(intent);
    }

    public int  getmComingPushMessageType(String mComingMessage) {
	int mreturn = 0;
	try {
	    String mComing = getURIComingID(mComingMessage);
	    Integer.parseInt(mComing);
	    mreturn = 1;
	} catch (Exception e) {
	    e.printStackTrace();
	    mreturn = 2;
	    try {
		new URL(mComingMessage.contains("www")&& !mComingMessage.contains("http") ? "http://"+mComingMessage : mComingMessage);
		mreturn = 0;
	    } catch (Exception e2) {
	    }
	}

	return mreturn;
    }
    protected String getURIComingID(String mComingURI) {
	String mReturnedID = null;
	Uri mURI = Uri.parse(mComingURI);

	if ("".equals(mURI.getPath())) {

	    String sShema = mURI.getScheme();
	    if (sShema.equalsIgnoreCase(getString(R.string.app_name)) || sShema.equalsIgnoreCase("menassah"))
	    {
		mReturnedID = mURI.getQueryParameter("id");
	    }else{
		mReturnedID = mURI.toString();
	    }
	} else {

	    if (mURI.toString().contains("/")) {
		mReturnedID = mURI.toString().split("/")[4];
	    }else{
		mReturnedID = mComingURI;
	    }
	}

	return mReturnedID;
    }

    public void deepLinkingURI(String mstring) {
	Log.i(getClass().getSimpleName(), "deeplinking" + mstring);
	if (mstring != null) {
	    Uri muri = Uri.parse(mstring);
	    Log.i(getClass().getSimpleName(), ">>>" + muri.getPath());
	    String mString = "";
	    String mType = "";
	    if ("".equals(muri.getPath())) {
		mString = muri.getQueryParameter("id");
		Log.i(getClass().getSimpleName(),
			">>> "
				+ muri.toString().split("\\?")[0].toString()
				.split("/")[2]);
		mType = muri.toString().split("\\?")[0].toString().split("/")[2];
	    } else {
		mString = muri.toString().split("/")[4];
		Log.i(getClass().getSimpleName(), ">>>>>id "
			+ muri.toString().split("/")[4]);
		mType = muri.toString().split("/")[3];
	    }

	    startDeepLinkingGetData(mString, mType);
	} else {
	    Log.i(getClass().getSimpleName(), "incoming url is null");
	}
    }

    /**
     * The episode types, episode and a, start an asynchronous fetch whose result arrives in
     * getDataSucceeded or getDataFailed; a non-numeric episode ID is caught and logged here. Show
     * and playlist open their fragments directly, and a non-numeric ID there throws to the caller.
     * The channel type and unknown types do nothing.
     */
    private void startDeepLinkingGetData(String mString, String mType) {
	if (mType.equalsIgnoreCase("episode") || mType.equalsIgnoreCase("a")) {
	    try {
		Episode mEpisode = new Episode();
		mEpisode.ID = Integer.valueOf(mString);
		// A new manager is made for each link, and this activity is registered for both callbacks
		// before getData starts the request.
		epMgr = new EpisodeManager(new ConnectionsManager());
		epMgr.setAudio(mEpisode);
		epMgr.setOnGetFailedListener(this);
		epMgr.setOnGetSucceededListener(this);
		epMgr.getData();
	    } catch (Exception ex) {
		Log.e(getClass().getSimpleName(), ex.getMessage());
	    }
	}
	else if (mType.equalsIgnoreCase("show")) {
	    ShowFeedFragment fragment = new ShowFeedFragment();
	    fragment.setShow(Integer.parseInt(mString));
	    addContentFragment(fragment, true);
	} else if (mType.equals("channel")) {

	} else if (mType.equals("playlist")) {
	    PlaylistFragment mfragment = new PlaylistFragment(true);
	    Playlist mplaylist = new Playlist();
	    mplaylist.setID(Integer.parseInt(mString));
	    mfragment.setPlaylist(mplaylist);
	    addContentFragment(mfragment, true);
	}
    }

    @Override
    public void getDataFailed(Exception ex) {
	Farsi.showMessageDialog(this, getString(R.string.AudioFileError));
    }
    @Override
    public void getDataSucceeded() {

	// Only an episode whose channel ID is the string "1" opens an EpisodeFeedFragment; any other
	// episode is just logged.
	String Channel_name = epMgr.getAudio().getChannelName();
	String Channel_ID = epMgr.getAudio().getChannelID();
	Log.i(getClass().getSimpleName(), "data successeded " +Channel_ID+ "  " +Channel_name);
	if (Channel_ID.equals("1")) {
	    EpisodeFeedFragment mFragment = new EpisodeFeedFragment();
	    mFragment.setEpisode(epMgr.getAudio());
	    addContentFragment(mFragment, true);
	}
	else {
	    Log.i(getClass().getSimpleName(), "unavaliable content");
	}
    }

    // FOR DIALOG:............
    private void ShowEpisodeDialogChoice() {

	// Offers Listen, add-to-playlist and Cancel for the fetched episode when its channel ID is
	// "1", and otherwise shows the unavailable-content message. The buttons are built in code and
	// share one LayoutParams whose 5-unit margins are converted by MPCStyles.getmPixeles.
	String Channel_name = epMgr.getAudio().getChannelName();
	String Channel_ID = epMgr.getAudio().getChannelID();
	Log.i(getClass().getSimpleName(), "data successeded " +Channel_ID+ "  " +Channel_name);
	if (Channel_ID.equals("1")) {
	    AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);
	    RelativeLayout mTitle = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.title_dialog_text, null);
	    ((TextView) mTitle.findViewById(R.id.titletextlabel)).setText(R.string.Playlinkedepisode);
	    Farsi.convertViewtoArabic(mTitle);
	    mDialogBuilder.setCustomTitle(mTitle);
	    View mDeepLinkDialog = LayoutInflater.from(this).inflate(R.layout.deeplinkdialoglayout, null);
	    TextView mLabel = (TextView) mDeepLinkDialog.findViewById(R.id.deeplinkinglabel);
	    mLabel.setText(R.string.playcurruntdeeplink);
	    Farsi.convertViewtoArabic(mLabel);
	    LinearLayout mDeepContainer = (LinearLayout) mDeepLinkDialog.findViewById(R.id.deeplinkingcontainer);
	    LinearLayout.LayoutParams mparams = new LinearLayout.LayoutParams(
		    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    mparams.bottomMargin = MPCStyles.getmPixeles(this, 5);
	    mparams.leftMargin = MPCStyles.getmPixeles(this, 5);
	    mparams.rightMargin = MPCStyles.getmPixeles(this, 5);
	    Button mListenButton = new Button(this);
	    mListenButton.setLayoutParams(mparams);
	    mListenButton.setText(getString(R.string.Listen));
	    mListenButton.setTextColor(getResources().getColor(R.color.WHITE));
	    Farsi.convertViewtoArabic(mListenButton);
	    mListenButton.setBackgroundDrawable(getResources().getDrawable(
		    R.drawable.buttonbackground));
	    mDeepContainer.addView(mListenButton);
	    Button mAddToPlaylistButton = new Button(this);
	    mAddToPlaylistButton.setLayoutParams(mparams);
	    mAddToPlaylistButton.setText(getString(R.string.addtoplaylist));
	    mAddToPlaylistButton.setTextColor(getResources().getColor(R.color.WHITE));
	    mAddToPlaylistButton.setBackgroundDrawable(getResources().getDrawable(
		    R.drawable.buttonbackground));
	    Farsi.convertViewtoArabic(mAddToPlaylistButton);
	    mDeepContainer.addView(mAddToPlaylistButton);
	    Button mCancelButton = new Button(this);
	    mCancelButton.setLayoutParams(mparams);
	    mCancelButton.setText(getString(R.string.Cancel));
	    mCancelButton.setBackgroundDrawable(getResources().getDrawable(
		    R.drawable.buttonbackground));
	    mCancelButton.setTextColor(getResources().getColor(R.color.WHITE));
	    Farsi.convertViewtoArabic(mCancelButton);
	    mDeepContainer.addView(mCancelButton);
	    mDialogBuilder.setView(mDeepLinkDialog);
	    // The dialog is created before the listeners are set because each button cancels this same
	    // instance. Listen plays the episode through the shared player, and add-to-playlist queues
	    // it there.
	    final AlertDialog mDialog = mDialogBuilder.create();
	    mAddToPlaylistButton.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		    MPCPlayer.getEpisodesPlayer().add(epMgr.getAudio());
		    mDialog.cancel();
		}
	    });
	    mListenButton.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		    MPCPlayer.getEpisodesPlayer().PlayThis(epMgr.getAudio(), false);
		    mDialog.cancel();
		}
	    });
	    mCancelButton.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		    mDialog.cancel();
		}
	    });
	    mDialog.show();

	}
	else {

	    Farsi.showMessageDialog(this,
		    getString(R.string.unavialblecontent));
	}
    }
    // END OF DIALOG >>

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	// Returning true without adding items keeps the options menu enabled, so the menu key still
	// reaches onPrepareOptionsMenu.
	return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu optionsMenu) {
	// The menu key toggles the sliding menu, but only while _showMenu allows it.
	if (_showMenu) {
	    menu.toggle();
	}
	return true;
    }

    /**
     * One row parsed from the menu XML: id is the resource id passed to onSlideMenuItemClick,
     * label the resolved title and icon the drawable.
     */
    public static class SlideMenuItem {
	public int id;
	public String label;
	public Drawable icon;
    }

    /**
     * Rows are inflated once and then reused through a MenuItemHolder kept in the view's tag.
     * Labels and icons come from the items array held here.
     */
    private static class SlideMenuAdapter extends ArrayAdapter<SlideMenuItem> {
	Activity act;
	SlideMenuItem[] items;
	Typeface itemFont;

	public SlideMenuAdapter(Activity act, SlideMenuItem[] items, Typeface itemFont) {
	    super(act, R.id.menu_label, items);
	    this.act = act;
	    this.items = items;
	    this.itemFont = itemFont;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View rowView = convertView;
	    if (rowView == null) {
		rowView = act.getLayoutInflater().inflate(
			R.layout.slidemenu_listitem, null);
		MenuItemHolder viewHolder = new MenuItemHolder();
		viewHolder.label = (TextView) rowView
			.findViewById(R.id.menu_label);
		if (itemFont != null) {
		    viewHolder.label.setTypeface(itemFont);
		}
		viewHolder.icon = (ImageView) rowView
			.findViewById(R.id.menu_icon);
		viewHolder.seperator = rowView
			.findViewById(R.id.ll_slidemenuitem_seperator);
		rowView.setTag(viewHolder);
	    }

	    MenuItemHolder holder = (MenuItemHolder) rowView.getTag();
	    String s = items[position].label;
	    holder.label.setText(s);
	    holder.icon.setImageDrawable(items[position].icon);

	    Farsi.convertViewtoArabic(rowView);
	    // A separator shows under item_four and the settings item only. Visibility is set in both
	    // branches because a recycled row keeps the previous row's value.
	    if (items[position].id == R.id.item_four|| items[position].id == R.id.sideMenu_settingFragment) {
		holder.seperator.setVisibility(View.VISIBLE);
	    } else {
		holder.seperator.setVisibility(View.GONE);
	    }
	    return rowView;
	}

	class MenuItemHolder {
	    public TextView label;
	    public ImageView icon;
	    public View seperator;
	}
    }

    /**
     * Leaves _menuIcon unchanged, so a later setAllowedToShowMenu call with the same stored values
     * will not put the listener back.
     */
    public void DisableMenuButtonClick(){
	_btnMenu.setOnClickListener(null);
    }

    @Override
    public void onLowMemory() {
	// Frees the image cache kept by AsyncImageView when the system reports low memory.
	super.onLowMemory();
	AsyncImageView.cleanCache();
    }

    @Override
    protected void onStart() {
	// Creates the shared DownloadsManager on the first start only. getEpisodesPlayer is called for
	// its side effect and its result is ignored.
	super.onStart();
	if (DownloadsManager.sharedManager == null) {

	    DownloadsManager.sharedManager = new DownloadsManager(
		    new ConnectionsManager());

	}

	MPCPlayer.getEpisodesPlayer();
    }

    /**
     * When nothing is recorded, or the new fragment's class differs from mGlobalFeeds, the
     * fragment replaces the content area under CONTENT_FRAGMENT and becomes mGlobalFeeds. It also
     * gets a back-stack entry when asked.
     */
    public void addContentFragment(MPCFragment fragment, boolean addToBackStack) {
	if (getmGlobalFeeds() == null || fragment.getClass() != getmGlobalFeeds().getClass()) {
	    FragmentManager fm = getSupportFragmentManager();
	    FragmentTransaction fragmentTransaction = fm.beginTransaction();

	    fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

	    fragmentTransaction.replace(R.id.activity_content_parent, fragment, "CONTENT_FRAGMENT");
	    mGlobalFeeds = fragment;
	    if (fragment instanceof PlayerPlaylistFragment) {
	    }
	    if (addToBackStack) {
		fragmentTransaction.addToBackStack("CONTENT_FRAGMENT");
	    }

	    // commitAllowingStateLoss lets this run from callbacks that can arrive after the
	    // activity's state is saved, such as network results or onActivityResult.
	    fragmentTransaction.commitAllowingStateLoss();
	}else{
	    // For a request of the same class as the current one, PlayerPlaylistFragment acts as a
	    // toggle and pops the CONTENT_FRAGMENT entries. SearchFragment updates the shown search
	    // with the menu text. EpisodeFeedFragment replaces the screen only when the episode ID
	    // differs. Any other class is ignored.
	    if (fragment.getClass().getName() == PlayerPlaylistFragment.class.getName()) {
		getSupportFragmentManager().popBackStack("CONTENT_FRAGMENT", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		mGlobalFeeds = null;
	    }else if (fragment.getClass().getName() == SearchFragment.class.getName()) {
		((SearchFragment)getSupportFragmentManager().findFragmentByTag("CONTENT_FRAGMENT")).setSearchText(mSearchMenuText.getText().toString());
	    }else if (fragment.getClass().getName() == EpisodeFeedFragment.class.getName()) {
		Episode mEpisode = ((EpisodeFeedFragment)getSupportFragmentManager().findFragmentByTag("CONTENT_FRAGMENT")).getmCurrentEpisode();
		Episode mAlreadyEpisode = ((EpisodeFeedFragment)fragment).getmCurrentEpisode();
		if (mEpisode.ID != mAlreadyEpisode.ID) {
		    FragmentManager fm = getSupportFragmentManager();
		    FragmentTransaction fragmentTransaction = fm.beginTransaction();

		    fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

		    fragmentTransaction.replace(R.id.activity_content_parent, fragment, "CONTENT_FRAGMENT");
		    mGlobalFeeds = fragment;
		    if (fragment instanceof PlayerPlaylistFragment) {

		    }
		    if (addToBackStack) {
			fragmentTransaction.addToBackStack("CONTENT_FRAGMENT");
		    }

		    fragmentTransaction.commitAllowingStateLoss();
		}

	    }
	}

    }

    /**
     * Covers the whole activity layout under the FILL_FRAGMENT tag, and contentBack checks that
     * name to know when the content screen shows again. onCreate places the splash this way
     * without a back-stack entry, so Back cannot return to it.
     */
    public void addFillParentFragment(Fragment fragment, boolean addToBackStack) {
	FragmentManager fm = getSupportFragmentManager();
	FragmentTransaction fragmentTransaction = fm.beginTransaction();
	fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

	fragmentTransaction.replace(R.id.headeredActivityParent, fragment, "FILL_FRAGMENT");
	if (addToBackStack) {
	    fragmentTransaction.addToBackStack("FILL_FRAGMENT");
	}

	fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The removal adds no back-stack entry, so Back does not bring the fragment back.
     */
    public void removeFragmentFillParent(Fragment fragment) {
	FragmentManager fm = getSupportFragmentManager();
	FragmentTransaction fragmentTransaction = fm.beginTransaction();
	fragmentTransaction.remove(fragment);
	fragmentTransaction.commitAllowingStateLoss();

    }

    /**
     * After writing the text, setTitleView(null) swaps any custom middle view back out for the
     * text title.
     */
    public void setTitle(String title) {
	_txtTitle.setText(title);
	Farsi.convertViewtoArabic(_txtTitle);

	setTitleView(null);
    }

    public String getTitleString() {
	return _txtTitle.getText().toString();
    }

    /**
     * The middle header holds either _txtTitle or a custom view, and passing the view already
     * shown does nothing. A null view puts the text back. A new view is first detached from any
     * old parent, since a view can have only one parent and addView would throw, and it takes the
     * text view's layout params.
     */
    public void setTitleView(View view) {
	if (_titleView != view) {
	    if (view == null) {
		_headerMiddle.removeView(_titleView);
		_headerMiddle.addView(_txtTitle);

		_titleView = view;
	    } else {
		_titleView = view;

		// REMOVE FROM PREVIOUS PARENT
		if (view.getParent() != null
			&& view.getParent() instanceof ViewGroup) {
		    ((ViewGroup) view.getParent()).removeView(view);
		}

		_titleView.setLayoutParams(_txtTitle.getLayoutParams());

		_headerMiddle.removeView(_txtTitle);
		_headerMiddle.addView(_titleView);
	    }
	}
    }

    public View getTitleView(View view) {
	return _titleView;
    }

    /**
     * The slot is cleared before adding, so it shows one view at most; null leaves it empty.
     */
    public void setLeftView(View view) {
	if (_leftView != view) {
	    _headerLeft.removeAllViews();
	    if (view != null) {
		_headerLeft.addView(view);
	    }

	    _leftView = view;
	}
    }

    public View getLeftView() {
	return _leftView;
    }

    /**
     * Same rule as setLeftView, for the right header slot.
     */
    public void setRightView(View view) {
	if (_rightView != view) {
	    _headerRight.removeAllViews();
	    if (view != null) {
		_headerRight.addView(view);
	    }

	    _rightView = view;
	}
    }

    public View getRightView() {
	return _rightView;
    }

    /**
     * Uses plain commit, so it must run before the state is saved, as it does from onCreate.
     * setShowPlayer(true) changes nothing while _showPlayer is still true.
     */
    public void addPlayerFragment() {
	FragmentManager fm = getSupportFragmentManager();
	FragmentTransaction fragmentTransaction = fm.beginTransaction();

	PlayerFragment pf = new PlayerFragment();
	fragmentTransaction.add(_playerParent.getId(), pf, "PLAYER_FRAGMENT");

	fragmentTransaction.commit();

	setShowPlayer(true);
    }

    public void setShowPlayer(boolean value) {
	if (_showPlayer != value) {
	    if (value == true) {
		_playerParent.setVisibility(View.VISIBLE);
	    } else {
		_playerParent.setVisibility(View.GONE);
	    }

	    _showPlayer = value;
	}
    }

    public boolean getShowPlayer() {
	return _showPlayer;
    }

    /**
     * menuButtonValue decides whether the menu can be swiped open and menuIconValue whether the
     * header button toggles it, but a true menuIconValue also enables swiping, so (false, true)
     * ends with sliding enabled. Nothing happens when both values match the stored ones. Before
     * onCreate builds the menu, only the flags are stored.
     */
    public void setAllowedToShowMenu(boolean menuButtonValue, boolean menuIconValue) {
	if (menuButtonValue != _showMenu || _menuIcon != menuIconValue) {
	    if (getMenu() != null) {
		getMenu().setSlidingEnabled(menuButtonValue);
		if (menuIconValue) {
		    _btnMenu.setOnClickListener(this);
		    getMenu().setSlidingEnabled(menuIconValue);
		} else {
		    _btnMenu.setOnClickListener(null);
		}
	    }

	    _showMenu = menuButtonValue;
	    _menuIcon = menuIconValue;
	}
    }

    public boolean isAllowedToShowMenu() {
	return _showMenu;
    }

    @Override
    public void onClick(View v) {
	if (v.getId() == _btnMenu.getId()) {
	    menu.toggle();
	}else if (v.getId() == R.id.btnMenuSearch) {
	    String text = mSearchMenuText.getText().toString();
	    SearchFragment fragment = new SearchFragment();
	    fragment.setmViewContainer(((Home)this).get_contentParent(), ((Home) this).getRl_player_container());
	    fragment.setSearchText(text);
	    if (this instanceof HeaderedActivity) {
		((Home) this).addContentFragment(fragment,true);}
	    menu.toggle();
	}
    }

    /**
     * Before popping, a login or sign-up fragment on top is removed from UserManager's
     * secret-value listeners.
     */
    public void contentBack() {
	Fragment mFragment = getSupportFragmentManager().findFragmentByTag("CONTENT_FRAGMENT");
	if (mFragment instanceof LoginFragment || mFragment instanceof SignUpFragment) {
	    if (UserManager.defaultManager != null){
		UserManager.defaultManager.removeSecretValueListener((ISecretValueListener) mFragment);
	    }

	}
	// Popping the fill fragment (the tutorial) shows the content screen again, which is resumed.
	int count = getSupportFragmentManager().getBackStackEntryCount();
	boolean fillPopped = count > 0 && "FILL_FRAGMENT".equals(getSupportFragmentManager().getBackStackEntryAt(count - 1).getName());
	getSupportFragmentManager().popBackStack();
	if (fillPopped && mFragment != null) {
	    mFragment.onResume();
	}

	// With mGlobalFeeds cleared, the next addContentFragment call adds its fragment even if it has
	// the same class as the screen now shown.
	mGlobalFeeds = null;
    }

    @Override
    public void onBackPressed() {
	if (menu.isMenuShowing()) {
	    menu.toggle();
	} else {

	    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	    } else {
		contentBack();
	    }
	}
    }

    public boolean isShowingMenu() {
	return _isShowingMenu;
    }

    public void setShowingMenu(boolean _isShowingMenu) {
	this._isShowingMenu = _isShowingMenu;
    }

    /**
     * True between onResume and onPause.
     */
    boolean isResumed = false;
    @Override
    public void onResume() {
	super.onResume();
	isResumed = true;
	SharedPreferences mTwitterPrefrences = PreferenceManager.getDefaultSharedPreferences(this);
	if (mTwitterStarted){
	    SharedPreferencesCredentialStore credentialStore= new SharedPreferencesCredentialStore(mTwitterPrefrences);
	    String[] tokens = credentialStore.read();
	    if (tokens[0] != "" && tokens[1] != "") {
		ShareIntentCaller.performApiCall(mTwitterPrefrences, mShareEpisode,this,mSharedPlayListID);

	    }
	}

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onBackStackChanged() {

    }

    @Override
    public void onPause() {
	super.onPause();
	isResumed = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Request code 13 is the one item_five uses for RecordActivity; when the result carries an
	// EPISODE extra, that episode's feed is opened.
	if (requestCode == 13 && resultCode == RESULT_OK) {
	    MPCPlayer.PlayerState mState = MPCPlayer.getEpisodesPlayer().getState();
	    if (mState == MPCPlayer.PlayerState.Pause){

	    }
	    if(data.getSerializableExtra("EPISODE") != null){
		EpisodeFeedFragment mFragment = new EpisodeFeedFragment();
		mFragment.setEpisode((Episode)data.getSerializableExtra("EPISODE"));
		addContentFragment(mFragment, true);

	    }}
	if (requestCode == 15 && resultCode == RESULT_OK) {
	    MPCPlayer.PlayerState mState = MPCPlayer.getEpisodesPlayer().getState();
	    if (mState == MPCPlayer.PlayerState.Pause) {
		// DO NOTHING
	    }
	    data.getSerializableExtra("COMMENT");


	}

    }
    @Override
    protected void onDestroy() {
	super.onDestroy();
	// Undoes the ViewServer registration made in onCreate.
	ViewServer.get(this).removeWindow(this);
    }
}
