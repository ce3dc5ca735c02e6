/*
 * Displays one topic's text, read from the app's assets, in a scroll view with its title, a
 * favorite star, a share action, previous and next buttons, an optional card for a related app,
 * and a banner ad view. onCreateView reads the topic position from the fragment arguments, loads
 * the text, records it as the last opened topic and wires the scroll and touch listeners that hide
 * or show the action bar. onStop stores the scroll offset and orientation, and the first global
 * layout of a later view for the same topic uses them to restore the offset. Previous and next
 * replace this fragment with a new instance for the neighbouring topic, taken either from the full
 * title list or from the favorites list.
 */
package com.sydezo.business.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;
import com.sydezo.business.AdsManager;
import com.sydezo.business.AppUtil;
import com.sydezo.business.MainActivity;
import com.sydezo.business.OpenedTopics;
import com.sydezo.business.PrefsUtil;
import com.sydezo.business.R;
import com.sydezo.business.adapters.FavoritesDao;
import com.sydezo.business.adapters.TopicListAdapter;
import com.sydezo.business.ui.AppScrollView;
import com.sydezo.business.ui.OnScrollChangedListener;
import model.FavoriteItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public class TopicFragment extends Fragment {
	/**
	 * Index into OpenedTopics.getTopicTitles() and the number in the asset file name, taken from
	 * the "position" argument.
	 */
	private int position;
	/**
	 * When true, previous and next walk favoriteTopics instead of stepping the position by one.
	 */
	private boolean isFavoriteList = false;
	private String topicText;
	private String topicTitle;
	private LinearLayout contentLayout;
	private AppScrollView scrollView;
	/**
	 * Last scroll offset seen by the scroll listener or captured in onConfigurationChanged; the
	 * tap toggle and the layout-change listener both read it.
	 */
	private int lastScrollY = 0;
	private Button nextButton;
	private Button prevButton;
	private ActionBar actionBar;
	/**
	 * Read once in onCreate; scroll offsets at or below this value always keep the action bar
	 * shown.
	 */
	private int actionBarHeight = 0;
	/**
	 * Static, so the three animations are loaded once with the first instance's context and shared
	 * by later instances.
	 */
	private static Animation[] animations;
	private static Random random = new Random();
	private FavoritesDao favoritesManager = null;
	private boolean isFavorite = false;
	private boolean wasFavorite = false;
	private MenuItem favoriteItem;
	private ArrayList<FavoriteItem> favoriteTopics = new ArrayList<>();
	/**
	 * Position of this topic inside favoriteTopics; it keeps its previous value, initially 0, if
	 * the topic is not in the list.
	 */
	private int favoriteIndex;
	/**
	 * Set after the first global layout so the saved offset is applied once; setRetainInstance
	 * keeps it set across a configuration change.
	 */
	private boolean isLayoutDone = false;
	/**
	 * Nonzero only between onConfigurationChanged and the next layout change of the scroll view.
	 */
	private int contentHeight;
	private ImageButton appButton;
	private LinearLayout appLayout;
	private ImageView appIcon;
	private TextView appLabel;
	private Button openAppButton;
	private int lastTopicId;
	private boolean isAppBarShown = true;
	/**
	 * True from the first scroll event of a gesture until the finger lifts; scrollStartY holds the
	 * offset at that first event.
	 */
	private boolean isScrolling = false;
	private float scrollStartY = 0;
	/**
	 * Absolute distance from scrollStartY, reset to 0 on ACTION_DOWN; the tap toggle needs it to
	 * still be 0.
	 */
	private float scrollDistance = 0;
	private long touchDownTime = 0;

	@Override
	public void onPause() {
		super.onPause();
		isPaused = true;

		// Leaves the action bar visible when the fragment pauses, even if scrolling had hidden it.
		if (!actionBar.isShowing()) {
			actionBar.show();
			isAppBarShown = true;
		}

		try{
			// Favorite changes are saved only here, and only when the state differs from the one
			// last saved (or read at view creation). Toggling the star twice before pausing writes
			// nothing.
			if(wasFavorite != isFavorite) {
				if(isFavorite)
					favoritesManager.insertFavorite(new FavoriteItem(position, topicTitle, position));
				else
					favoritesManager.deleteFavorite(position);
				wasFavorite = isFavorite;
			}
		} catch(Exception e){}
	}

	/**
	 * While true, scroll events change neither the action bar nor lastScrollY.
	 */
	private boolean isPaused = false;
	
	/**
	 * Opens the topic in full-list mode, where previous and next step the position by one.
	 */
	public static TopicFragment newInstance(int position){

		return newInstanceWithFlag(position, false);

	}

	/**
	 * Создание нового фрагмента для показа статьи
	 * @param isFavoritesList флаг режима списка избранного
	 */
	public static TopicFragment newInstanceWithFlag(int position, boolean isFavoritesList) {
		TopicFragment fTopicContent = new TopicFragment();
		// Arguments survive re-creation of the fragment; onCreateView reads both keys back.
		Bundle arguments = new Bundle();
		arguments.putInt("position", position);
		arguments.putBoolean("isFavoriteList", isFavoritesList);
		fTopicContent.setArguments(arguments);
		return fTopicContent;
	}

	/**
	 * Reads "topics/<position>.txt" from assets, e.g. position 7 gives "topics/7.txt", sizing the
	 * buffer with available() and decoding with the platform default charset; returns an empty
	 * string on IOException.
	 */
	private String loadTopicText(int position){
		String result = "";
		InputStream in;
		
		try {
			in = getActivity().getAssets().open("topics/" + position + ".txt");
			byte[] buffer = new byte[in.available()];
			in.read(buffer);
			in.close();
			result = new String(buffer);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		((MainActivity) getActivity()).logScreen("Topic content fragment");
		((MainActivity) getActivity()).hideSystemUi();
		
		// Fields such as isLayoutDone, lastScrollY and contentHeight then persist across a
		// configuration change, which the scroll restore logic relies on.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		
		actionBar = ((MainActivity)getActivity()).getSupportActionBar();
		if(actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(true);

		// The scroll listener compares offsets against this height, so a value of 0 means the bar
		// is toggled at any offset above the top.
		actionBarHeight = actionBar.getHeight();
		favoritesManager = ((MainActivity) getActivity()).getFavoritesDao();
		
		// Loaded only when the static array is still empty; later instances reuse it.
		if(animations == null){
			animations = new Animation[]{AnimationUtils.loadAnimation(getContext(), R.anim.rotate_90),
					AnimationUtils.loadAnimation(getContext(), R.anim.rotate_180),
					AnimationUtils.loadAnimation(getContext(), R.anim.rotate_360)};
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		inflater.inflate(R.menu.topic_actions, menu);
		
		// The menu is built after onCreateView has read isFavorite, so the star starts in the
		// stored state.
		favoriteItem = menu.findItem(R.id.item_favorite);
		
		if(isFavorite)
			favoriteItem.setIcon(android.R.drawable.btn_star_big_on);
		
		final MenuItem shareItem = menu.findItem(R.id.item_share);
		// With a custom action view, taps land on the view rather than the menu item, so the view
		// gets its own click listener below.
		shareItem.setActionView(R.layout.icon_share_layout);
		shareItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				shareTopic();
				return false;
			}
		});
		
		shareItem.getActionView().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				shareTopic();
			}
		});
		
		// animate the share icon with a random animation shortly after the menu appears
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				try{
					if(getActivity() != null){
						getActivity().runOnUiThread(new Runnable(){
							@Override
							public void run() {
								try{
									// Chooses one of the three rotations at random, index 0 to 2.
									Animation anim = animations[random.nextInt(animations.length)];
									shareItem.getActionView().startAnimation(anim);
								} catch(Exception e){}
							};
						});
					}
				} catch(Exception e){}
			}
		}, 1000);
		
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()) {
			case android.R.id.home:
				// The home arrow leaves the topic by popping the back stack instead of finishing
				// the activity.
				getParentFragmentManager().popBackStack();
				break;
			case R.id.item_share:
				shareTopic();
				break;
				
			case R.id.item_favorite:
				// Only the icon and the in-memory flag change here; the database write waits for
				// onPause.
				if(isFavorite){
					favoriteItem.setIcon(android.R.drawable.btn_star_big_off);
					isFavorite = false;
					PrefsUtil.showToast(getActivity(), "\"" + topicTitle + "\" " + getResources().getString(R.string.is_favorite_removed));
				}
				else{
					((MainActivity)getActivity()).logContentEvent("added_to_favorite");
					favoriteItem.setIcon(android.R.drawable.btn_star_big_on);
					isFavorite = true;
					PrefsUtil.showToast(getActivity(), "\"" + topicTitle + "\" " + getResources().getString(R.string.is_favorite_added));
				}
		}
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sends the title, a blank line, the topic text, a blank line and then a line with the app
	 * name and its store link, separated with CRLF, through a plain ACTION_SEND intent.
	 */
	private void shareTopic(){
		((MainActivity)getActivity()).logContentEvent("shared_from_topic");
		String shareText = "";
		final String APP_NAME = getResources().getString(R.string.app_name);
		final String MARKET_URL = "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
		final String SHARE_INTRO = getResources().getString(R.string.share_body);
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareText = topicTitle + "\r\n\r\n" + topicText
				+ "\r\n\r\n" + SHARE_INTRO + " \"" + APP_NAME + " \uD83C\uDFC6\", Google Play:\r\n" + MARKET_URL;
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

		// Started directly with no chooser wrapping the intent.
		startActivity(shareIntent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		actionBar.show();
		isAppBarShown = true;

		String[] titles = OpenedTopics.getTopicTitles();
		position = getArguments().getInt("position");
		isFavoriteList = getArguments().getBoolean("isFavoriteList");

		// The position must be a valid index into the title array.
		topicTitle = titles[position];
		// Read before the position is stored as "LastTopic", so the restore check compares against
		// the previously opened topic.
		lastTopicId = PrefsUtil.getPrefInt(getActivity(), "LastTopic", -1);

		if(isFavoriteList){
			favoriteTopics = ((MainActivity)getActivity()).getFavoritesDao().getFavorites();
			// Linear search by topicId; the first match wins.
			for(int i = 0; i < favoriteTopics.size(); i++){
				if(favoriteTopics.get(i).topicId == position){
					favoriteIndex = i;
					break;
				}
			}
		}

		((MainActivity)getActivity()).getSupportActionBar().setTitle(topicTitle);
		((MainActivity)getActivity()).logContentScreen(position);
		PrefsUtil.setPrefInt(getActivity(), "LastTopic", position);
		topicText = loadTopicText(position);
		// Body text uses the stored size with a default of 20; the title is drawn 2 units larger.
		int textSize = PrefsUtil.getPrefInt(getActivity(), "TextSize", 20);
		// wasFavorite is the baseline that onPause compares against, and moves on with each save.
		wasFavorite = isFavorite = favoritesManager.isFavorite(position);
		OpenedTopics.openTopic(position, getActivity());

		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_topic, container, false);

		TextView tvTitle = view.findViewById(R.id.tvTitle);
		tvTitle.setText(topicTitle);
		tvTitle.setTextSize(textSize + 2);
		
		TextView tvText = view.findViewById(R.id.tvText);
		tvText.setTextSize(textSize);
		tvText.setText(topicText);

		appButton = view.findViewById(R.id.imgClose);
		appLabel = view.findViewById(R.id.tvDown);
		appIcon = view.findViewById(R.id.imgIcon);
		appLayout = view.findViewById(R.id.llApp);
		openAppButton = view.findViewById(R.id.btnOpenApp);

		// Needs the card views found just above, since it sets their visibility and listeners.
		chooseAppCard();
		
		contentLayout = view.findViewById(R.id.llContent);
		scrollView = view.findViewById(R.id.scrollView);
		AppUtil.applyBackground(getActivity(), scrollView);

		// restore the saved scroll position once, if the same topic is reopened in the same orientation
		ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			public void onGlobalLayout() {
				if(!isLayoutDone){
					int lastScrollY = PrefsUtil.getPrefInt(getActivity(), "LastTopicScrollY", 0);
					int lastOrientation = PrefsUtil.getPrefInt(getActivity(), "LastTopicOrientation", -1);
					int orientation = getActivity().getResources().getConfiguration().orientation;
					if(lastTopicId == position && lastOrientation == orientation)
						scrollView.scrollTo(0, lastScrollY);
				}

				isLayoutDone = true;
			}
		};
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
		scrollView.setScrollViewListener(new OnScrollChangedListener() {
			@Override
			public void onScrollChanged(int scrollX, int scrollY, int oldx, int oldy) {
				// The incoming parameter is replaced with the scroll view's current offset.
				scrollY = scrollView.getScrollY();

				if (isPaused) return;

				// The first event of a gesture only records the starting offset; decisions begin
				// with the second event.
				if (!isScrolling) {
					isScrolling = true;
					scrollStartY = scrollY;
					return;
				}

				// Example: start 500, now 540 gives dist -40, whose magnitude exceeds 30 and whose
				// sign means scrolling down, so the bar hides; start 500, now 460 gives +40 and
				// the bar shows again.
				if (scrollY > actionBarHeight) {
					float dist = (scrollStartY - scrollY);
					scrollDistance = Math.abs(dist);

					if (scrollDistance > 30) {
						if (dist < 0) {
							if (isAppBarShown) {
								actionBar.hide();
								isAppBarShown = false;
								Log.i("tag", "appBar.hide; Dist: " + dist + "; scrolY: " + scrollY);
							}
						} else {
							if (!isAppBarShown) {
								actionBar.show();
								isAppBarShown = true;
								Log.i("tag", "appBar.show; Dist: " + dist + "; scrolY: " + scrollY);
							}
						}
					}
				} else {
					actionBar.show();
					isAppBarShown = true;
				}

				// Updated only on events after the first of a gesture and only while not paused.
				lastScrollY = scrollY;
			}
		});

		// a short tap without scrolling toggles the action bar
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false on every event, so the scroll view still handles the touch itself.
				switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchDownTime = System.currentTimeMillis();
						scrollDistance = 0;
						break;

					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						Log.i("tag", "ACTION_CANCEL");
						isScrolling = false;
						// A tap counts when the finger was down under 1200 ms, no scroll distance
						// was recorded since ACTION_DOWN, and the view is scrolled past the action
						// bar height.
						if ((System.currentTimeMillis() - touchDownTime) < 1200
								&& scrollDistance == 0 && lastScrollY > actionBarHeight) {
							if (actionBar.isShowing()) {
								actionBar.hide();
								isAppBarShown = false;
								((MainActivity) getActivity()).hideSystemUi();
							} else {
								actionBar.show();
								isAppBarShown = true;
							}
						}
						break;
				}

				return false;
			}
		});
		// keep the relative scroll position after a configuration change
		scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// contentHeight is set only in onConfigurationChanged and cleared once used, so this
				// acts only on the first layout after a configuration change. Example: lastScrollY
				// 600 with an old height of 2000 gives 30%, and a new height of 3000 gives 900. The
				// percent is truncated by integer division.
				if (contentHeight == 0) return;

				int percent = lastScrollY * 100 / contentHeight;
				int newScrollY = (percent * contentLayout.getHeight()) / 100;
				scrollView.setScrollY(newScrollY);
				contentHeight = 0;
			}
		});

		prevButton = view.findViewById(R.id.btnPrevious);
		nextButton = view.findViewById(R.id.btnNext);

		// If the partner app is missing, the last previewCount titles are left out of next
		// navigation; e.g. 80 titles and a previewCount of 5 hide Next from position 74.
		int skip = 0;
		if(!AppUtil.isFirstPartnerAppInstalled(getActivity()))
			skip = TopicListAdapter.previewCount;

		if(isFavoriteList){
			// In favorites mode Next is hidden on the last favorite, and otherwise it shows the
			// title of the next favorite.
			if(favoriteIndex >= favoriteTopics.size() - 1)
				nextButton.setVisibility(View.GONE);
			else {
				FavoriteItem nextFavorite = favoriteTopics.get(favoriteIndex + 1);
				nextButton.setText(titles[nextFavorite.topicId]);
			}
		} else {
			if (position >= titles.length - 1 - skip)
				nextButton.setVisibility(View.GONE);
			else
				nextButton.setText(titles[position + 1]);
		}
		
		// In favorites mode Previous also hides when the topic's own position is 0, not only at
		// the first favorite.
		if((isFavoriteList && favoriteIndex == 0) || position == 0)
			prevButton.setVisibility(View.GONE);
		
		prevButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Pops the current entry first and then adds the neighbour as a new back-stack
				// entry named after the current position, so the stack does not grow with each
				// step.
				int prevTopicId = position - 1;
				if(isFavoriteList)
					prevTopicId = favoriteTopics.get(favoriteIndex - 1).topicId;
				getParentFragmentManager().popBackStack();
				getParentFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.f_enter, android.R.anim.fade_out, R.anim.f_exit, android.R.anim.fade_out)
				.replace(R.id.llTopic, TopicFragment.newInstanceWithFlag(prevTopicId, isFavoriteList), "TopicContent")
				.addToBackStack("TopicContent" + position)
				.commit();
			}
		});
		
		nextButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Mirrors the Previous handler but with the enter and exit animations swapped.
				int nextTopicId = position + 1;
				if(isFavoriteList)
					nextTopicId = favoriteTopics.get(favoriteIndex + 1).topicId;
				getParentFragmentManager().popBackStack();
				getParentFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.f_exit, android.R.anim.fade_out, R.anim.f_enter, android.R.anim.fade_out)
				.replace(R.id.llTopic, TopicFragment.newInstanceWithFlag(nextTopicId, isFavoriteList), "TopicContent")
				.addToBackStack("TopicContent" + position)
				.commit();
			}
		});
		
		// Appended as the last child of the root layout and left hidden here.
		AdView adView = new AdView(getContext());
		adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
		adView.setVisibility(View.GONE);

		view.addView(adView);

		// Ads are skipped for the instant app and when the "ShowAds" preference is false; the
		// preference defaults to true.
		if(!MainActivity.isInstantApp){
			if(PrefsUtil.getPrefBoolean(getContext(), "ShowAds", true))
				AdsManager.showBannerAd(getActivity());
		}
		
		return view;
	}

	private void chooseAppCard(){
		// Hidden unless a branch matches; the checks are not exclusive, so for 71 the
		// phrasal-verbs card is bound and then replaced by the use-of-English label.
		appLayout.setVisibility(View.GONE);
		if(position == 10 || position == 49){
			bindAppCard(R.string.app_svoistva_predmeta_block_label, R.string.app_svoistva_predmeta_body, R.drawable.pen);
		}

		if(position == 5 || position == 9){
			bindAppCard(R.string.app_grammar_block_label, R.string.app_grammar_package, R.drawable.grammar);
		}

		if(position == 12 || position == 71){
			bindAppCard(R.string.app_grammar_phrasal_verbs_label, R.string.app_grammar_package, R.drawable.grammar);
		}

		if(position == 7){
			bindAppCard(R.string.app_grammar_group_label, R.string.app_grammar_package, R.drawable.grammar);
		}

		if(position == 16){
			bindAppCard(R.string.app_grammar_errors_label, R.string.app_grammar_package, R.drawable.grammar);
		}

		if(position == 71){
			bindAppCard(R.string.app_grammar_use_of_english_label, R.string.app_grammar_package, R.drawable.grammar);
		}

		if(position == 3 || position == 19 || position == 34 || position == 42 || position == 44 || position == 64 || position == 73){
			bindAppCard(R.string.app_grammar_pravila_label, R.string.app_grammar_package, R.drawable.grammar);
		}

		if(position == 54 || position == 69 || position == 76){
			bindAppCard(R.string.app_english_course_label, R.string.app_english_course_package, R.drawable.english_course_logo);
		}
	}

	/**
	 * appPackage is a string resource id holding the package name; an installed app gets an open
	 * button, and otherwise the whole card and the arrow button open the store page.
	 */
	private void bindAppCard(int labelId, final int appPackage, int appIconId){
		if(AppUtil.isAppInstalled(appPackage, getActivity())){
			openAppButton.setVisibility(View.VISIBLE);
			appButton.setVisibility(View.GONE);
		} else {
			openAppButton.setVisibility(View.GONE);
			appButton.setVisibility(View.VISIBLE);
		}
		final String packageName = getResources().getString(appPackage);
		appLabel.setText(labelId);
		appLayout.setVisibility(View.VISIBLE);
		appIcon.setImageResource(appIconId);

		// Installation is checked again here, so the listeners match the buttons made visible
		// above.
		if(AppUtil.isAppInstalled(appPackage, getActivity())){
			openAppButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((MainActivity)getActivity()).logContentEvent("open_app_click" + "_" + packageName);
					AppUtil.launchApp(packageName, getActivity());
				}
			});
		} else {
			View.OnClickListener openMarketListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((MainActivity)getActivity()).logContentEvent("topic_app_click" + "_" + packageName);
					AppUtil.openInPlayStore(packageName, getActivity());
				}
			};
			appLayout.setOnClickListener(openMarketListener);
			appButton.setOnClickListener(openMarketListener);

			appLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent e) {
					try {
						appButton.getBackground().setState(new int[]{android.R.attr.state_selected});
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					return false;
				}
			});

			// show the pressed arrow while touched, reset it after a delay
			appLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent e) {
					// Both handlers return false, so the card's click listener still fires after
					// the arrow image changes.
					int action = e.getAction();
					if (action == MotionEvent.ACTION_DOWN) {
						appButton.setImageResource(R.drawable.arrow_down_pressed);
						Handler h = new Handler();
						// Resets the arrow after 2000 ms through the activity's UI thread, in case
						// no ACTION_UP arrives; the reset is skipped once the fragment has no
						// activity.
						h.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									if (getActivity() != null) {
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												try{appButton.setImageResource(R.drawable.arrow_down);}catch(Exception e){}
											}
										});
									}
								}catch(Exception e){}
							}
						}, 2000);
					}
					// On a normal release the arrow resets at once, before the delayed reset runs.
					if(action == MotionEvent.ACTION_UP){
						appButton.setImageResource(R.drawable.arrow_down);
					}
					return false;
				}
			});
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);

		// Captured before the new layout, so the layout-change listener can map the old offset to
		// the new content height.
		lastScrollY = scrollView.getScrollY();
		contentHeight = contentLayout.getHeight();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Saved on every stop and read in the first global layout of a later view, where the
		// offset is applied only if the orientation and topic still match.
		PrefsUtil.setPrefInt(getActivity(), "LastTopicOrientation", getActivity().getResources().getConfiguration().orientation);
		PrefsUtil.setPrefInt(getActivity(), "LastTopicScrollY", scrollView.getScrollY());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets scroll events control the action bar again after onPause set the flag.
		isPaused = false;
	}
}
