/*
 * Shows the signed-in user's profile as a pull-to-refresh list whose adapter switches between
 * followed shows or channels and suggested shows or channels. On resume it checks the shared
 * UserManager's secret-value status: when done with a user it builds the user cell, shows followed
 * shows and asks the manager for fresh data; while loading it registers as a listener; otherwise
 * it pushes the login screen once or shows a sign-in prompt. A successful load shows the followed
 * feed, or, when the user follows nothing, asks a lazily created UserFeedManager for suggestions
 * that come back through onFeedSuggestionsReady. Two segmented switches and an options dialog
 * drive the rest, with _followType and _suggestType remembering which list of each pair is
 * current.
 */
package com.selrario.menassah;

import Font.Farsi;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.selrario.BaseAdapters.ChannelsAdapters.ProfileChannelsAdapter;
import com.selrario.BaseAdapters.ChannelsAdapters.ProfileSuggestedChannelsAdapter;
import com.selrario.BaseAdapters.ChannelsAdapters.SuggestedChannelsAdapter;
import com.selrario.BaseAdapters.ShowsAdapters.ProfileShowsAdapter;
import com.selrario.BaseAdapters.ShowsAdapters.ProfileSuggestedShowsAdapter;
import com.selrario.menassah.customCells.MenuDialogList;
import com.selrario.menassah.customCells.UserCell;
import com.selrario.menassah.customviews.PullToRefreshListView;
import com.selrario.menassah.customviews.SegmentedButtons;
import com.selrario.menassah.sdkExtensions.ConnectionsManager;

import raldebex.Connection.MPCConnection;
import raldebex.DataTypes.Suggestions;
import raldebex.Enums.FeedType;
import raldebex.Enums.SecretValueStatus;
import raldebex.Managers.Classes.UserFeedManager;
import raldebex.Managers.Classes.UserManager;
import raldebex.Managers.Exceptions.ConnectionException;
import raldebex.Managers.Exceptions.MPCException;
import raldebex.Managers.Interfaces.ISecretValueListener;
import raldebex.Managers.Interfaces.IUpdateData;
import raldebex.Managers.Interfaces.OnGetDataFailedListener;
import raldebex.Managers.Interfaces.OnGetDataSucceededListener;
import raldebex.Managers.Interfaces.OnIsGettingDataChangedListener;
import raldebex.Managers.Interfaces.OnUpdateListener;

public class ProfileFragment extends MPCFragment implements
        ISecretValueListener, OnIsGettingDataChangedListener,
        OnGetDataSucceededListener, OnGetDataFailedListener,
        UserFeedManager.onSuggestListener, SuggestedChannelsAdapter.ISuggest, OnUpdateListener,
        PullToRefreshListView.OnRefreshListener,
        SegmentedButtons.OnSegmentedIndexChangedListener, DialogInterface.OnClickListener, ChangeEmailFragment.IemailChanged {
    /**
     * Which followed list viewFeed rebuilds; null until the first viewFollowed call, and the
     * setter accepts only Show or Channel.
     */
    private FeedType _followType;
    /**
     * Which suggestions list onFeedSuggestionsReady shows; set to Show in onCreateView to match
     * the suggested switch's starting index.
     */
    private FeedType _suggestType;
    private UserCell _userCell;
    protected ListView _listView;
    private SegmentedButtons _suggestedSwitch;
    private SegmentedButtons _followedSwitch;
    /**
     * Created only in getDataSucceeded when the user follows nothing; viewSuggestedShows and
     * viewSuggestedChannels read its suggestions, so they need it to exist first.
     */
    private UserFeedManager _feedMngr;
    /**
     * Set true once the shared manager reports it has stopped getting data.
     */
    private boolean _isLoaded;

    public boolean IsLoaded() {
        return _isLoaded;
    }

    public void setLoaded(boolean _isLoaded) {
        this._isLoaded = _isLoaded;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The list layout is inflated separately and handed to addContentView, while the
        // superclass view v is what gets returned; the cast below requires chnl_list to be a
        // PullToRefreshListView.
        View myView = inflater.inflate(R.layout.empty_list_channel_fragemnt, container, false);
        _listView = (ListView) myView.findViewById(R.id.chnl_list);
        ((PullToRefreshListView) _listView).setOnRefreshListener(this);
        _followedSwitch = new SegmentedButtons(getActivity());
        _followedSwitch.addItem(getString(R.string.FollowedChannels));
        _followedSwitch.addItem(getString(R.string.FollowedShows));
        // Index 1 is the shows item, matching the shows-first default used by onResume and
        // setSuggestType below.
        _followedSwitch.setSelectedIndex(1);
        _followedSwitch.setOnSegmentedIndexChanged(this);
        _suggestedSwitch = new SegmentedButtons(getActivity());
        _suggestedSwitch.addItem(getString(R.string.SuggestedChannels));
        _suggestedSwitch.addItem(getString(R.string.SuggestedShows));
        _suggestedSwitch.setSelectedIndex(1);
        _suggestedSwitch.setOnSegmentedIndexChanged(this);
        ((HeaderedActivity) getActivity()).setAllowedToShowMenu(false, true);
        setHasOptionsMenu(true);
        addContentView(myView);
        setTitle(getString(R.string.Account));
        setSuggestType(FeedType.Show);
        Farsi.convertViewtoArabic(_followedSwitch.getView());
        Farsi.convertViewtoArabic(_suggestedSwitch.getView());
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HeaderedActivity) getActivity()).setAllowedToShowMenu(false, true);
        // Creates the shared static UserManager if no screen has yet; RecordActivity uses the same
        // instance.
        if (UserManager.defaultManager == null) {
            UserManager.defaultManager = new UserManager(
                    new ConnectionsManager());
        }
        if (UserManager.defaultManager.getStatus() == SecretValueStatus.Done) {
            if (UserManager.defaultManager.getUser() != null) {
                _userCell = new UserCell(getActivity());
                _userCell.setUser(UserManager.defaultManager.getUser());
                // The cached user's followed shows appear at once, before requestData brings fresh
                // data.
                viewFollowedShows();
                requestData();
            }
        } else if (UserManager.defaultManager.getStatus() == SecretValueStatus.Loading) {
            // The status is still settling, so this fragment waits as a secret-value listener.
            UserManager.defaultManager.addSecretValueListener(this);
        } else {
            // hasShowedLogin stops the login screen from being pushed on every resume; after the
            // first time, the sign-in text is shown instead.
            if (getActivity() instanceof HeaderedActivity && !hasShowedLogin) {
                ((Home) getActivity()).addContentFragment(
                        new LoginFragment(), true);
                UserManager.defaultManager.addSecretValueListener(this);
                hasShowedLogin = true;
            } else {
                setNoResultsText(getString(R.string.PleaseSignIn));
                previewNoResults(true);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Context context = getActivity();
        // This fragment is the dialog's click listener, so item order here fixes the positions
        // onClick checks: a Menassah sign-in gives 0 change password, 1 change email, 2 sign out;
        // other sign-ins give 0 change email, 1 sign out.
        MenuDialogList myMenu = new MenuDialogList(getActivity(), this);
        if (UserManager.defaultManager.getSignInType() == UserManager.SignInType.Menassah) {
            myMenu.addToMenuList(context.getString(R.string.ChangePassword),
                    R.drawable.ic_menu_change_password);
        }
        myMenu.addToMenuList(context.getString(R.string.ChangeEmail),
                R.drawable.ic_menu_change_email);
        myMenu.addToMenuList(context.getString(R.string.SignOut),
                R.drawable.ic_menu_sign_out);
        myMenu.show();
    }

    public void viewFollowedChannels() {
        ProfileChannelsAdapter adapter = new ProfileChannelsAdapter(getActivity(), UserManager.defaultManager.getUser(), this);
        _listView.setAdapter(adapter);
        setFollowType(FeedType.Channel);
    }

    public void viewFollowedShows() {
        ProfileShowsAdapter adapter = new ProfileShowsAdapter(getActivity(), UserManager.defaultManager.getUser(), this);
        _listView.setAdapter(adapter);
        setFollowType(FeedType.Show);
    }

    public void viewSuggestedShows() {
        // setSuggestParent gives the adapter this ISuggest implementation, whose getSuggestSwitch
        // supplies the suggested switch's view.
        ProfileSuggestedShowsAdapter adapter = new ProfileSuggestedShowsAdapter(getActivity(), _feedMngr.getSuggestions(), this);
        adapter.setSuggestParent(this);
        _listView.setAdapter(adapter);
        setSuggestType(FeedType.Show);
    }

    public void viewSuggestedChannels() {
        ProfileSuggestedChannelsAdapter adapter = new ProfileSuggestedChannelsAdapter(getActivity(), _feedMngr.getSuggestions(), this);
        adapter.setSuggestParent(this);
        _listView.setAdapter(adapter);
        setSuggestType(FeedType.Channel);
    }

    /**
     * Does nothing while _followType is still null.
     */
    public void viewFeed() {
        if (getFollowType() == FeedType.Show) {
            viewFollowedShows();
        } else if (getFollowType() == FeedType.Channel) {
            viewFollowedChannels();
        }
    }

    @Override
    public View getSuggestSwitch() {
        return _suggestedSwitch.getView();
    }

    public UserCell getUserCell() {
        return _userCell;
    }

    public void setUserCell(UserCell _userCell) {
        this._userCell = _userCell;
    }

    /**
     * All four listeners are attached to the shared manager before getData, so loading, success,
     * failure and update callbacks reach this fragment.
     */
    public void requestData() {
        UserManager.defaultManager.setOnIsGettingDataChangedListener(this);
        UserManager.defaultManager.setOnGetDataSucceededListener(this);
        UserManager.defaultManager.setOnGetDataFailedListener(this);
        UserManager.defaultManager.setOnUpdateListener(this);
        UserManager.defaultManager.getData();
    }

    @Override
    public void secretValueStatusChanged(SecretValueStatus status) {
        if (status == SecretValueStatus.Done) {

        }
    }

    @Override
    public void getDataFailed(Exception ex) {
        // Only a connection failure with no cached user shows the no-connection view; with a
        // cached user the current list stays.
        if (ex instanceof MPCException) {

        } else if (ex instanceof ConnectionException) {
            if (UserManager.defaultManager.getUser() == null) {
                previewNoConnection(true);
            }
        }
    }

    @Override
    public void getDataSucceeded() {
        // For example, a freshly signed-up user with no follows gets suggestions; one following a
        // single show gets the followed feed.
        if (!UserManager.defaultManager.getUser().hasFollows()) {// Nothing followed yet, so show suggestions
            if (_feedMngr == null) {
                _feedMngr = new UserFeedManager(new ConnectionsManager());
                _feedMngr.setOnSuggestListener(this);
            }
            _feedMngr.getData();
        } else {
            viewFeed();
        }
    }

    @Override
    public void feedIsGettingDataChanged(boolean value) {
        // Starting a load hides any earlier no-connection view; finishing it marks the fragment
        // loaded.
        if (value) {
            previewLoading(true);
            previewNoConnection(false);
        } else {
            previewLoading(false);
            setLoaded(true);
        }
    }

    public View getFollowedSwitch() {
        return _followedSwitch.getView();
    }

    @Override
    public void onFeedSuggestionsReady(Suggestions suggestions) {
        // Null suggestions fall back to the followed feed, which needs _followType to be set to
        // show anything.
        if (suggestions != null) {
            if (getSuggestType() == FeedType.Show) {
                viewSuggestedShows();
            } else if (getSuggestType() == FeedType.Channel) {
                viewSuggestedChannels();
            }
        } else {
            viewFeed();
        }
    }

    public FeedType getSuggestType() {
        return _suggestType;
    }

    public void setSuggestType(FeedType suggestType) {
        // The value changes only to a different Show or Channel; setSuggestType(null) or another
        // type leaves the old value.
        if (_suggestType != suggestType) {
            if (suggestType == FeedType.Show
                    || suggestType == FeedType.Channel) {
                _suggestType = suggestType;
            }
        }
    }

    public FeedType getFollowType() {
        return _followType;
    }

    public void setFollowType(FeedType followType) {
        // Same rule as setSuggestType: only a different Show or Channel replaces the current
        // value.
        if (_followType != followType) {
            if (followType == FeedType.Show
                    || followType == FeedType.Channel) {
                _followType = followType;
            }
        }
    }

    @Override
    public void onUpdateIsLoadingChanged(boolean value) {
        // Ends the pull-to-refresh spinner once the manager's update stops loading.
        if (!value) {
            ((PullToRefreshListView) _listView).onRefreshComplete();
        }
    }

    @Override
    public void onRefresh() {
        // A manager without IUpdateData cannot refresh, so the spinner is closed at once rather
        // than left running.
        if (UserManager.defaultManager instanceof IUpdateData) {
            UserManager.defaultManager.updateData();
        } else {
            ((PullToRefreshListView) _listView).onRefreshComplete();
        }
    }

    @Override
    public void secretValueSucceeded() {

    }

    @Override
    public void secretValueIsLoading(boolean value) {

    }

    @Override
    public void secretValueFailed(MPCConnection connection) {
    }

    @Override
    public void onSegmentedIndexChanged(SegmentedButtons sender, int index) {
        if (sender == _followedSwitch) {
            if (index == 0) {
                // The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter, so the
                // wrapped adapter is checked and the list is rebuilt only when switching to the
                // other type.
                HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) _listView.getAdapter();
                if (!(headerViewListAdapter.getWrappedAdapter() instanceof ProfileChannelsAdapter)) {
                    viewFollowedChannels();
                }
            } else if (index == 1) {
                HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) _listView.getAdapter();
                if (!(headerViewListAdapter.getWrappedAdapter() instanceof ProfileShowsAdapter)) {
                    viewFollowedShows();
                }
            }
        } else if (sender == _suggestedSwitch) {
            // Suggested lists are rebuilt on every index change, with no check of the current
            // adapter.
            if (index == 0) {
                viewSuggestedChannels();
            } else if (index == 1) {
                viewSuggestedShows();
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (getActivity() instanceof HeaderedActivity) {
            // Positions follow the order onPrepareOptionsMenu added items, which depends on the
            // same sign-in type check.
            if (UserManager.defaultManager.getSignInType() == UserManager.SignInType.Menassah) {
                if (which == 0) {
                    ((HeaderedActivity) getActivity())
                            .addContentFragment(new ChangePasswordFragment(),
                                    true);
                } else if (which == 1) {
                    ChangeEmailFragment changeFrag = new ChangeEmailFragment();
                    changeFrag.setEmailChangedListener(this);
                    ((HeaderedActivity) getActivity()).addContentFragment(changeFrag, true);
                } else if (which == 2) {
                    // After signing out, going back only happens when the fragment tagged
                    // CONTENT_FRAGMENT is a profile screen.
                    UserManager.defaultManager.SignOut(true);
                    Fragment mPopFragment = getActivity().getSupportFragmentManager().findFragmentByTag("CONTENT_FRAGMENT");
                    if (mPopFragment instanceof ProfileFragment) {
                        ((HeaderedActivity) getActivity()).contentBack();
                    }
                }
            } else {
                if (which == 0) {
                    ChangeEmailFragment changeFrag = new ChangeEmailFragment();
                    changeFrag.setEmailChangedListener(this);
                    ((HeaderedActivity) getActivity()).addContentFragment(changeFrag, true);
                } else if (which == 1) {
                    UserManager.defaultManager.SignOut(true);
                    Fragment mPopFragment = getActivity().getSupportFragmentManager().findFragmentByTag("CONTENT_FRAGMENT");
                    if (mPopFragment instanceof ProfileFragment) {
                        ((HeaderedActivity) getActivity()).contentBack();
                    }
                }
            }
        }
    }

    @Override
    public void emailChanged() {
        // A changed email reloads the user's data through the same path as pull-to-refresh.
        onRefresh();
    }
}
