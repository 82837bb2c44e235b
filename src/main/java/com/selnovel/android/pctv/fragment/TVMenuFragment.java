/*
 * Menu fragment with one list that switches between two data sets: live channels sorted and merged
 * with optional AV inputs (TV mode), and gallery videos (gallery mode). Channel data arrives
 * through onChannelsLoaded and gallery data through a request started in each onStart. Each set is
 * cached in a field and pushed to the adapter only while its own mode is active. A plain item
 * click posts a ChannelEvent on the bus. A long click opens a dialog whose chosen label routes to
 * an external player chooser, a download hook or a ChannelEvent carrying a window type. The mode
 * button toggles the mode and swaps the list data halfway through a fade animation.
 */
package com.selnovel.android.pctv.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.OnItemLongClick;

import com.selnovel.android.pctv.BusProvider;
import com.selnovel.android.pctv.R;
import com.selnovel.android.pctv.activity.BaseActivity;
import com.selnovel.android.pctv.activity.SettingsActivity;
import com.selnovel.android.pctv.event.ChannelEvent;
import com.selnovel.android.pctv.event.EPGEvent;
import com.selnovel.android.pctv.model.AVInput;
import com.selnovel.android.pctv.model.AbsChannel;
import com.selnovel.android.pctv.model.Channel;
import com.selnovel.android.pctv.model.Config;
import com.selnovel.android.pctv.model.EPGDataSet;
import com.selnovel.android.pctv.model.Gallery;
import com.selnovel.android.pctv.net.RequestFinishedCallback;
import com.selnovel.android.pctv.net.Response;
import com.selnovel.android.pctv.net.executor.SwitchChannelExecutor;
import com.selnovel.android.pctv.net.request.AVInputsRequest;
import com.selnovel.android.pctv.net.request.GalleryRequest;
import com.selnovel.android.pctv.service.VLCVideoService;
import com.selnovel.android.pctv.util.AnimHelper;
import com.selnovel.android.pctv.util.ArrayUtils;
import com.selnovel.android.pctv.util.PCTVPreferences;
import com.selnovel.android.pctv.util.StringUtils;
import com.selnovel.android.pctv.widget.ChannelListAdapter;
import com.squareup.otto.Subscribe;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class TVMenuFragment extends ChannelFragment {

    /**
     * The mode button flips between these two values. getContextData throws for any other value.
     */
    static final int MODE_TV = 1;
    static final int MODE_GALLERY = 2;

    private View mContentView;

    @InjectView(R.id.channel_list)
    ListView mListView;

    @InjectView(R.id.channel_list_container)
    ViewGroup mListViewContainer;

    @InjectView(R.id.btn_mode)
    View mModeButton;

    @IntDef({MODE_TV, MODE_GALLERY})
    private @interface Mode {
    }

    @Mode
    private int mMode = MODE_TV;

    /**
     * Latest data for each mode, kept so onRefreshMode can swap lists without reloading. They stay
     * null until the first load, and that null is handed to setData if the mode is switched
     * earlier.
     */
    private AbsChannel[] mTVs;
    private AbsChannel[] mVideos;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.menu, null);
        return mContentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    void init() {
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // An adapter is installed at once, so later loads can cast getAdapter() to
        // ChannelListAdapter and call setData without a null check.
        mListView.setAdapter(onCreateAdapter(getActivity(), new AbsChannel[0]));//empty set
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onViewCreated, so the list and its adapter already exist when the gallery
        // response arrives.
        onReloadGallery();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the checked row so a stale highlight does not survive a stop and restart.
        mListView.clearChoices();
    }

    @Override
    protected void onChannelsLoaded(final Channel[] channels) {
        // A null channel array is ignored, and the list keeps whatever it showed before.
        if (channels != null) {
            if (getPreferences().showExtInputs()) {
                onReloadAVInputs(new RequestFinishedCallback<AVInput[]>() {

                    @Override
                    public void onRequestFinished(Response<AVInput[]> avResponse) {
                        BaseActivity activity = getBaseActivity();
                        // The response can arrive after the fragment lost its activity. In that
                        // case the result is dropped.
                        if (activity != null) {
                            // An error only shows a toast. The merge still runs with whatever
                            // getData returns, and mergeChannels treats null as having no inputs.
                            if (avResponse.hasError()) {
                                showToast(avResponse.getErrorMessage());
                            }

                            AbsChannel[] result = mergeChannels(channels, avResponse.getData());
                            onChannelsAVLoaded(result);
                        }
                    }

                });
            } else {
                AbsChannel[] result = mergeChannels(channels, null);
                onChannelsAVLoaded(result);
            }
        }
    }

    @Override
    protected boolean shouldShowProgressBar() {
        // Becomes false once init has installed the adapter, so requests started after
        // onViewCreated pass false as their progress flag.
        return mListView.getAdapter() == null;
    }

    protected void onReloadGallery() {
        startRequest(new GalleryRequest(shouldShowProgressBar()), new RequestFinishedCallback<Gallery>() {
            @Override
            public void onRequestFinished(Response<Gallery> response) {
                if (response.hasError()) {
                    showToast(response.getErrorMessage());
                } else {
                    onGalleryLoaded(response.getData());
                }
            }
        });
    }

    /**
     * Videos are cached in every mode, but the list is updated only in gallery mode, with guide
     * entries cleared because videos carry none.
     */
    public void onGalleryLoaded(Gallery gallery) {
        mVideos = gallery.getVideos();

        if (MODE_GALLERY == getMode()) {
            ChannelListAdapter adapter = (ChannelListAdapter) mListView.getAdapter();
            adapter.setEPGEntries(null);
            adapter.setData(mVideos);
        }
    }

    /**
     * Both arrays are sorted in place, so the caller's arrays are reordered too. Example: 3
     * channels and 2 inputs give a 5-slot array with the sorted channels in slots 0 to 2 and the
     * sorted inputs in slots 3 and 4. Inputs therefore always follow channels.
     */
    private static AbsChannel[] mergeChannels(@NotNull AbsChannel[] tvs, @Nullable AbsChannel[] avs) {
        Arrays.sort(tvs);
        if (avs != null) {
            Arrays.sort(avs);
            AbsChannel[] result = new AbsChannel[tvs.length + avs.length];
            System.arraycopy(tvs, 0, result, 0, tvs.length);
            System.arraycopy(avs, 0, result, tvs.length, avs.length);       //merge data
            tvs = result;
        }
        return tvs;
    }

    /**
     * The data is cached in every mode. In TV mode the list and its guide entries, taken from the
     * application's current EPG data, are refreshed right away.
     */
    protected void onChannelsAVLoaded(@NotNull AbsChannel[] data) {
        mTVs = data;
        if (MODE_TV == getMode()) {
            ChannelListAdapter adapter = (ChannelListAdapter) mListView.getAdapter();
            adapter.setData(data);
            EPGDataSet[] dataset = getPCTVApplication().getEPGDataSet();
            setEPGToAdapter(adapter, dataset);
        }
    }

    ChannelListAdapter onCreateAdapter(Context context, @NotNull AbsChannel[] data) {
        ChannelListAdapter channelListAdapter = new ChannelListAdapter(context, data);
        Config config = getPCTVApplication().getConfig();
        // Without a config the adapter gets an offset of 0.
        channelListAdapter.setTimeZoneDifference(config != null ? config.getServerTimeOffset() : 0);
        return channelListAdapter;
    }

    protected void onReloadAVInputs(final RequestFinishedCallback<AVInput[]> callback) {
        // The progress flag is true only while no adapter is set. The outer callback just forwards
        // the response unchanged.
        startRequest(new AVInputsRequest(mListView.getAdapter() == null), new RequestFinishedCallback<AVInput[]>() {
            @Override
            public void onRequestFinished(Response<AVInput[]> response) {
                callback.onRequestFinished(response);
            }
        });
    }

    @OnItemClick(R.id.channel_list)
    protected void onChannelSelected(AdapterView<?> parent, View view, int position, long id) {
        // Items are cast to AbsChannel, so the adapter may hold only AbsChannel items. The same
        // holds for the long-click handler.
        AbsChannel item = (AbsChannel) parent.getAdapter().getItem(position);
        long channelId = item.getChannelId();
        int type = item.getType();
        String context = getContextData(mMode, item);
        // WIN_UNSPECIFIED marks a plain click, as opposed to the window types chosen through the
        // long-click dialog.
        BusProvider.post(new ChannelEvent(channelId, type, context, ChannelEvent.WIN_UNSPECIFIED));
    }

    /**
     * In gallery mode the item's own context data is used. In TV mode the channel name is used,
     * passed through StringUtils.fixAccent when the accent fix preference is on.
     */
    String getContextData(@Mode int mode, AbsChannel item) {
        String context;
        if (mode == MODE_GALLERY) {
            context = item.getContextData();
        } else if (mode == MODE_TV) {
            context = item.getChannelName();
            if (getPreferences().useEPGAccentFix()) {
                context = StringUtils.fixAccent(context);
            }
        } else {
            throw new UnsupportedOperationException("Not implemented for mode:" + mode);
        }
        return context;
    }

    @OnClick(R.id.btn_settings)
    protected void dispatchSettingsClick() {
        Context context = getActivity();
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    @OnClick(R.id.btn_mode)
    protected void dispatchModeClick() {
        // Gallery switches to TV, and any other value switches to gallery.
        @Mode int mode = getMode() == MODE_GALLERY ? MODE_TV : MODE_GALLERY;
        setMode(mode);
    }

    @OnItemLongClick(R.id.channel_list)
    protected boolean onChannelLongClickedSelected(AdapterView<?> parent, View view, final int position, long id) {
        AbsChannel item = (AbsChannel) parent.getAdapter().getItem(position);
        final long channelId = item.getChannelId();
        final int type = item.getType();
        // Captured as finals because the OK listener runs later, after the dialog closes.
        final String context = getContextData(mMode, item);
        AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
        builder.setTitle(R.string.preview_mode);
        // The first entry starts checked and there is no item listener, so the choice is read only
        // when OK is pressed.
        builder.setSingleChoiceItems(onCreateDialogArray(mMode), 0, null);
        builder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog ad = (AlertDialog) dialog;
                ListView listView = ad.getListView();
                // The checked entry's label text, not its index, is handed on.
                // onContextModeSelected and onChannelSelectedExtra compare it against string
                // resources, so the array entries must match those strings exactly.
                String extra = String.valueOf(listView.getItemAtPosition(listView.getCheckedItemPosition()));
                onContextModeSelected(channelId, type, context, extra, position);
            }

        });
        builder.setNegativeButton(R.string.action_cancel, null);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // View.setAlpha exists only from Honeycomb on. The alpha is read as a float dimension
        // resource through TypedValue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            View decorView = alertDialog.getWindow().getDecorView();
            TypedValue outValue = new TypedValue();
            getResources().getValue(R.dimen.menu_dialog_alpha, outValue, true);
            decorView.setAlpha(outValue.getFloat());
        }
        // Returning true consumes the long click, so the item click handler does not also post an
        // event.
        return true;
    }

    String[] onCreateDialogArray(int mode) {
        // TV items get the TV action list and videos get the video list. When the VLC service is
        // the configured player, the audio-only entry is removed, so that label can never reach
        // onChannelSelectedExtra.
        String[] values = getResources().getStringArray(mode == MODE_TV ? R.array.channel_dialog_tv_items : R.array.channel_dialog_video_items);
        Class videoPlayerClass = getPreferences().getVideoPlayerClass();
        if (VLCVideoService.class == videoPlayerClass) {
            values = ArrayUtils.removeItem(values, getString(R.string.action_audio_only));
        }
        return values;
    }

    protected void onContextModeSelected(long channelId, @AbsChannel.Types int type, @NotNull String context, @NotNull String extra, int position) {
        // Download and external player have their own handlers. Every other label is treated as a
        // window type.
        if (extra.equals(getString(R.string.action_download))) {
            onVideoSelectedExtra(channelId, type, context, extra);
        } else if (extra.equals(getString(R.string.external_player))) {
            onExternalPlayerSelected(channelId, type, context, extra);
        }else{
            onChannelSelectedExtra(channelId, type, context, extra);
        }

        // Reached only if the chosen handler did not throw. The row is then checked so the list
        // shows the chosen item.
        mListView.setItemChecked(position, true);
    }

    protected void onExternalPlayerSelected(long channelId, @AbsChannel.Types int type, @NotNull String context, @NotNull String extra) {
        PCTVPreferences preferences = getPreferences();
        String profile = preferences.getProfile();
        String server = preferences.getServer();
        // type 2 is an external video input, type 3 a recorded video whose file is the context
        boolean isExtVideoInput = type == AbsChannel.TYPE_EXT_INPUT;
        String lang = preferences.getPreferredLangCode();
        // profile must contain a '.', because substring(0, -1) throws. Example: "abc.def" passes
        // "abc".
        String endPoint = SwitchChannelExecutor.buildURL(new SwitchChannelExecutor.Options(channelId, profile.substring(0, profile.indexOf('.')), profile, isExtVideoInput, type == AbsChannel.TYPE_VIDEO ? context : null, lang));

        // The final URL is the server preference with the endpoint appended directly.
        String url = server + endPoint;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String mimeType = "video/h264";
        intent.setDataAndType(Uri.parse(url), mimeType);
        try {
            // A chooser lets the user pick a player for the stream. Any exception here, for
            // example when no app can handle the intent, becomes a toast.
            startActivity(Intent.createChooser(intent, getString(R.string.select_external_player)));
        } catch (Exception ex) {
            showToast(R.string.unable_to_finish);
        }
    }

    protected void onVideoSelectedExtra(long channelId, @AbsChannel.Types int type, @NotNull String context, @NotNull String extra) {

    }

    protected void onChannelSelectedExtra(long channelId, @AbsChannel.Types int type, @NotNull String context, @NotNull String extra) {
        final int winType;
        // Maps each label to a window type. For example the popup label gives WIN_EXTERNAL. Any
        // unmatched label throws and no event is posted.
        if (extra.equals(getString(R.string.action_default))) {
            winType = ChannelEvent.WIN_INTERNAL;
        } else if (extra.equals(getString(R.string.action_popup))) {
            winType = ChannelEvent.WIN_EXTERNAL;
        } else if (extra.equals(getString(R.string.action_audio_only))) {
            winType = ChannelEvent.WIN_NO_WINDOW;
        } else {
            throw new UnsupportedOperationException(String.format("Extra:%s is not implemented", extra));
        }

        BusProvider.post(new ChannelEvent(channelId, type, context, winType));
    }

    @Subscribe
    public void onLoadEPGDataSet(EPGEvent event) {
        // Guide updates are ignored in gallery mode. The instanceof check skips the update while
        // no ChannelListAdapter is installed.
        if (MODE_TV == getMode()) {//just for tv
            EPGDataSet[] dataset = event.getData();

            ListAdapter adapter = mListView.getAdapter();
            if (adapter instanceof ChannelListAdapter) {
                ChannelListAdapter cla = (ChannelListAdapter) adapter;
                setEPGToAdapter(cla, dataset);
            }
        }
    }

    void onRefreshMode(final @Mode int mode) {
        // The data set is chosen when the call starts, so a load arriving during the fade is not
        // shown until the next refresh.
        final AbsChannel[] data = mode == MODE_TV ? mTVs : mVideos;
        int animatorRes = mode == MODE_TV ? R.animator.rotate_right : R.animator.rotate_left;
        Animator animator = AnimatorInflater.loadAnimator(getActivity(), animatorRes);
        animator.setTarget(mModeButton);
        animator.start();
        // The fade takes half the rotation time and the fade-in the other half. For example, a
        // duration of 400 gives 200 out and 200 in, so the data swap lands midway through the
        // rotation.
        final int duration = getResources().getInteger(R.integer.rotation_anim_duration) >> 1;
        ObjectAnimator alphaDown = ObjectAnimator.ofFloat(mListViewContainer, View.ALPHA.getName(), 1, 0.1f);
        alphaDown.setDuration(duration);
        alphaDown.addListener(new AnimHelper.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Data and empty-state text follow the captured mode, while the guide entries and
                // display mode read mMode when the fade ends. The two differ only if the mode is
                // toggled again before then.
                ChannelListAdapter adapter = (ChannelListAdapter) mListView.getAdapter();
                adapter.setData(data);
                boolean showEpg = getPCTVApplication().getPreferences().showEPGInMenu();
                adapter.setEPGEntries(showEpg && mMode == MODE_TV ? getPCTVApplication().getEPGDataSet() : null);
                adapter.setMode(mMode == MODE_TV ? ChannelListAdapter.SHOW_EPG : ChannelListAdapter.SHOW_DESCRIPTION);
                // Clears choices because checked positions referred to the previous data set.
                mListView.clearChoices();
                setNoDataText(mode == MODE_TV ? R.string.no_data : R.string.no_recorder_videos);
                mListViewContainer.animate().alpha(1).setDuration(duration).start();
            }
        });
        alphaDown.start();
    }

    /**
     * With the EPG preference off the adapter gets null entries, which clears any guide data
     * already shown.
     */
    private void setEPGToAdapter(ChannelListAdapter adapter, EPGDataSet[] dataset) {
        PCTVPreferences preferences = getPreferences();
        if (preferences.showEPGInMenu()) {
            adapter.setFixAccent(preferences.useEPGAccentFix());
            adapter.setEPGEntries(dataset);
        } else {
            adapter.setEPGEntries(null);
        }
    }

    protected void setMode(@Mode int mode) {
        // The field is set before the refresh, so the animation end listener already reads the new
        // mode.
        mMode = mode;
        onRefreshMode(mMode);
    }

    @Mode
    protected int getMode() {
        return mMode;
    }
}
