/*
 * Drives a home-screen hero widget and its numeric badge for one of several games through the
 * HomeManager library, and keeps a chain of elapsed-time alarms that refresh that widget. Game
 * code calls the static on... entry points, which write shared static fields (level, lives or
 * stars, texts, icon URIs, row count) and then build a GroupedListHeroWidget from those fields and
 * push it. The activity instance supplies the HomeManager, the Context for each ListEntry, and
 * later the alarm receiver, PendingIntent and AlarmManager. When the alarm fires, the receiver
 * runs the refresh path that matches GAME_NAME, and that path may arm the next alarm.
 */
package com.velviro.player;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Window;

import com.amazon.device.home.GroupedListHeroWidget;
import com.amazon.device.home.GroupedListHeroWidget.EmptyListProperty;
import com.amazon.device.home.GroupedListHeroWidget.Group;
import com.amazon.device.home.GroupedListHeroWidget.ListEntry;
import com.amazon.device.home.GroupedListHeroWidget.MiniVisualStyle;
import com.amazon.device.home.GroupedListHeroWidget.VisualStyle;
import com.amazon.device.home.HeroWidgetActivityStarterIntent;
import com.amazon.device.home.HeroWidgetIntent;
import com.amazon.device.home.HomeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * All widget state is static, so it is shared by every instance and kept between calls from game
 * code; thisUnityPlayer and mHomeManager hold whatever the most recent onCreate set.
 */
public class UnityPlayerNativeActivity extends com.ixsafen.UnityPlayerNativeActivity
{
    public static final String EXTRA_KEY = "data";
    /**
     * Stays null when getInstance throws, and every use checks for null, so badge and widget calls
     * then do nothing.
     */
    protected static HomeManager mHomeManager;
    /**
     * Set in onCreate; each group builder passes it as the Context of every ListEntry it creates.
     */
    protected static UnityPlayerNativeActivity thisUnityPlayer;
    /**
     * am and pi are filled by SetupAlarm and reused by every am.set and am.cancel, so arming with
     * the same PendingIntent replaces any alarm still pending rather than adding a second one.
     */
    private static AlarmManager am;
    private static PendingIntent pi;   
  	protected static final String TAG = "Bridge";
    /**
     * GAME_APK goes into every launch_app: intent; GAME_NAME selects the image folder in the URIs
     * and the receiver branch that runs. Both are replaced by onInitHeroWidget.
     */
    public static String GAME_APK = "com.velviro.HeroWidget";
    public static String GAME_NAME = "SnowSpin";
    /**
     * Delay between lives used by UpdateLives: 1500000 ms is 25 minutes.
     */
    private static int msecLife = 1500000;
	/**
	 * Counted only by onIncrementBadge; the other badge calls set the badge directly and leave
	 * this counter unchanged.
	 */
	private static int mBadgeNumber = 0;
	private static Uri thumbUri = Uri.parse("http://cdn.example/images-amazon/icons/SnowSpin.png");
	private static Uri lifeUri = Uri.parse("http://cdn.example/images-amazon/SnowSpin/life.png");
	private static Uri hintUri = Uri.parse("http://cdn.example/images-amazon/Snowboard/hint.png");
	private static Uri bonusUri = Uri.parse("http://cdn.example/images-amazon/TeamAwesome/coinpile1.png");
	/**
	 * Holds lives on the baseline path but star counts on the Snowboard and Awesome paths.
	 */
	private static int currentLives = 0;
	private static int maxLevel = 1;
	private static String description = "Welcome to Snow Spin!";
	private static String hint = "Replay levels to increase your score";
	private static boolean quitting = false;
	private static boolean showBonus = false;
	/**
	 * Appended after GAME_APK in the data of the first row's intent on the baseline path.
	 */
	private static String quickStart = "";
	private static int starsInt= 0;
	private static String levelStr="1-1";
	private static int outfitInt = 1;
	/**
	 * Number of rows the group builders produce; each update path sets it before building.
	 */
	private static int SAMPLE_GROUP_SIZE = 2;
  /**
   * Class names used as targets of the HeroWidgetIntent of every row.
   */
  private static final String WIDGET_BROADCAST_RECEIVER = WidgetBroadcastReceiver.class.getName();
  private static final String LIST_TARGET_ACTIVITY = TargetActivity.class.getName();
  
  /**
   * Handler() binds to the looper of the thread that loads this class, and badgeDelay runs there.
   */
  private static Handler  handler = new Handler();
  private static Runnable badgeDelay = new Runnable() {
    @Override
    public void run() {
		    Log.w(TAG, "Finished waiting, now increment");
		    onIncrementBadge();
    }
  };
	
  @Override
	protected void onCreate(Bundle savedInstanceState)
  {
    // Window features must be requested before content is added, so this runs ahead of
    // super.onCreate.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    thisUnityPlayer = this;
  
    try {
    	// A failure is logged and leaves mHomeManager at its earlier value, which is null unless a
    	// previous instance found one.
    	mHomeManager=HomeManager.getInstance(this);
    	Log.w(TAG, "Found HomeManager!!");
    } 
    catch (IllegalArgumentException e) {
        Log.e(TAG, "No HomeManager instance is available for this application", e);
    }
  
  	// Set up the alarm receiver after a short delay
   	StartAlarm();
  }
  
    /**
     * Per instance, so onDestroy removes only this instance's pending SetupAlarm.
     */
    private final Handler alarmHandler = new Handler();
    private void StartAlarm(){
      // SetupAlarm runs 10 seconds after creation, unless onDestroy comes first. Until then br, pi
      // and am are still null: widget updates arm no alarm, and an alarm broadcast would find no
      // receiver.
      alarmHandler.postDelayed(new Runnable() {
        public void run() {
          SetupAlarm();
        }
      }, 10000);  
  }  
   
  /**
   * Kept so onDestroy can unregister the receiver that SetupAlarm created.
   */
  BroadcastReceiver br;
  private String alarmToken;
  
  private void SetupAlarm() {
    // A new random token on each SetupAlarm, so a PendingIntent built by an earlier instance no
    // longer passes the receiver's check.
    alarmToken = UUID.randomUUID().toString();
    // Register the alarm broadcast receiver
    br = new BroadcastReceiver() {
      @Override
      public void onReceive(Context c, Intent i) {
            String passedToken = i.getStringExtra("token");
            // Only broadcasts that carry the token made by this activity's SetupAlarm are acted
            // on. Any other sender of the "com.velviro.player" action is ignored, and so is a
            // broadcast that arrives before the token exists.
            if (alarmToken == null || !alarmToken.equals(passedToken)) {
                return;
            }
            // The "id" extra holds GAME_NAME as it was when SetupAlarm built the intent, while the
            // comparison uses the current GAME_NAME; if onInitHeroWidget changes the name
            // afterwards, no branch matches and only the log line runs.
            String passedGameName = i.getStringExtra("id");
           	if ("TeamAwesome".equals(passedGameName) && GAME_NAME.equals("TeamAwesome")){
           		ShowDailyBonus();
            } else if ("Diversion".equals(passedGameName) && GAME_NAME.equals("Diversion")){
            	ShowDailyMegaBonus();
            } else if ("SnowSpin".equals(passedGameName) && GAME_NAME.equals("SnowSpin")){
            	UpdateLives();
            }
    		Log.w(TAG, "Unity the Alarm has gone in: " + GAME_NAME + ", called by: " + passedGameName);
        }
    };
    registerReceiver(br, new IntentFilter("com.velviro.player"));
    Log.w(TAG, "Setup Alarm for: " + GAME_NAME);
    Intent newIntent = new Intent("com.velviro.player");
    // setPackage limits delivery of this broadcast to this app's own package.
    newIntent.setPackage(getPackageName());
    newIntent.putExtra("id",GAME_NAME);
    newIntent.putExtra("token", alarmToken);
    // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and swaps in these
    // extras, so the latest id and token apply to alarms armed from now on.
    pi = PendingIntent.getBroadcast(this, 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    am = (AlarmManager) getSystemService(ALARM_SERVICE);  
  }
  
  @Override
  protected void onDestroy(){
    // Drops a SetupAlarm still waiting, cancels the shared alarm and unregisters the runtime
    // receiver, so none outlives this activity instance.
    alarmHandler.removeCallbacksAndMessages(null);
    if (am != null)
      am.cancel(pi);
    if (br != null)
      unregisterReceiver(br);
  	super.onDestroy();
  }

  
  /**
   * Alarm handler for "SnowSpin": adds one life, shows it, and re-arms for msecLife until five
   * lives. Example: 3 lives becomes 4, the icon becomes life4 and the next alarm is msecLife away;
   * at the next alarm 4 becomes 5 and no further alarm is set.
   */
  public void UpdateLives(){
  		Log.w(TAG, GAME_NAME + " Finished waiting, now increment: " + currentLives);
  		currentLives++;
  		// The badge is raised to 1 only on the step from zero to one life; later lives leave the
  		// badge as it is.
  		if (currentLives == 1){
	        if (mHomeManager != null) mHomeManager.updateNumericBadge(currentLives);
    	}
    	// The life image name carries the count, for example life4 for four lives.
    	lifeUri = Uri.parse("http://cdn.example/images-amazon/" + GAME_NAME + "/life"+currentLives+".png");
    	getAndUpdateBaselineWidget(false, GroupedListHeroWidget.MiniVisualStyle.THUMBNAILS);
  	    if (currentLives < 5)
  	    	am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+msecLife, pi); 
  }
  
	/**
	 * Sets the badge directly; the increment counter is left alone, so a later onIncrementBadge
	 * continues from its own count.
	 */
	public static void onChangeBadge(int newNumber) {
        if (mHomeManager != null) mHomeManager.updateNumericBadge(newNumber);
		  Log.w(TAG, "Change the badge to " + newNumber);
    }
    
	public static void onIncrementBadge() {
		mBadgeNumber++;
        if (mHomeManager != null) mHomeManager.updateNumericBadge(mBadgeNumber);
		  Log.w(TAG, "Increment the badge to " + mBadgeNumber);
    }   
    
	/**
	 * Removing badgeDelay first means repeated calls restart the wait instead of queuing several
	 * increments. Example: a call with 5000 and a second call with 2000 one second later give one
	 * increment about 3 seconds after the first call.
	 */
	public static void onIncrementBadgeDelay(int howLong) {
		Log.w(TAG, "Start the delay for " + howLong + " msecs");
        handler.removeCallbacks(badgeDelay);
        handler.postDelayed(badgeDelay, howLong);   			
    }    
    
    /**
     * Only stores the game identity and life delay and clears showBonus; nothing is pushed to the
     * widget until an update call.
     */
    public static void onInitHeroWidget(String apkToLaunch, String gameName, int msecToChargeLife) {
		GAME_APK = apkToLaunch;
		GAME_NAME = gameName;
		msecLife = msecToChargeLife;
		showBonus = false;
		Log.w(TAG, "InitHeroWidget: " + GAME_APK + " " + GAME_NAME + " " + msecLife);
				
    }
    
    public static void onUpdateHeroWidget(int level, String iconName, String desc, int livesNow, int msecsToNextLife, boolean hardQuit, String quickStartLevel) 
    {
	        // Clears the badge and cancels any pending alarm, so only the delay given in this call
	        // can be armed below.
	        if (mHomeManager != null) mHomeManager.updateNumericBadge(0);
        	if (am != null) am.cancel(pi); 
		currentLives = livesNow;
		maxLevel = level;
		description = desc;
		quitting = hardQuit;
		quickStart = quickStartLevel;
		// A hard quit with zero lives leaves one row, the level row; otherwise a lives row is
		// added.
		if (quitting && currentLives == 0)
			SAMPLE_GROUP_SIZE = 1;
		else
			SAMPLE_GROUP_SIZE = 2;
		// Built from the current GAME_NAME, so onInitHeroWidget has to run first for these URIs to
		// point at this game's folder.
		thumbUri = Uri.parse("http://cdn.example/images-amazon/" + GAME_NAME + "/" + iconName + ".png");
    	lifeUri = Uri.parse("http://cdn.example/images-amazon/" + GAME_NAME + "/life"+currentLives+".png");
    	// On a hard quit the full-lives image replaces the count image.
    	if (quitting)
    		lifeUri = Uri.parse("http://cdn.example/images-amazon/" + GAME_NAME + "/life5.png");
	  	Log.w(TAG, "CALLED onUpdateHeroWidget");
        getAndUpdateBaselineWidget(false, GroupedListHeroWidget.MiniVisualStyle.THUMBNAILS);
	    // Re-armed only while playing on with fewer than five lives; while am is still null no
	    // alarm is set and the widget still updates.
	    if (!quitting && currentLives < 5 && am != null){
	    	Log.w(TAG, "Start the delay for " + msecsToNextLife + " msecs");
	    	am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+msecsToNextLife, pi);   
	    }
				
    }
   
  
   /**
    * Rebuilds the baseline widget from the current static fields without changing any of them.
    */
   public static void onSetGroup() {
        Log.w(TAG, "CALLED onSetGroup");
        getAndUpdateBaselineWidget(false, GroupedListHeroWidget.MiniVisualStyle.THUMBNAILS);
    }   
    
   /**
    * Takes the widget off the home screen rather than showing the empty-list label.
    */
   public static void onSetEmptyGroup() {
        Log.w(TAG, "CALLED onSetEmptyGroup");
        if (mHomeManager != null) mHomeManager.removeWidget();
    }
   

  /**
   * Builds a one-group widget from the static fields and pushes it; an IllegalArgumentException
   * raised while building is logged here, so the game-facing call returns normally.
   */
  private static void getAndUpdateBaselineWidget(boolean empty, MiniVisualStyle miniStyle) 
    throws IllegalArgumentException {
    try {
      GroupedListHeroWidget widget = new GroupedListHeroWidget();
  
      List<Group> groups = new ArrayList<Group>();
      
      // The empty form shows only a label and a tap intent that launches GAME_APK.
      if (empty) {
        EmptyListProperty emptyListProperty = new EmptyListProperty();
        emptyListProperty.setLabel("Snow Spin");

        HeroWidgetIntent heroWidgetIntent = new HeroWidgetIntent(WIDGET_BROADCAST_RECEIVER);
        heroWidgetIntent.setData("launch_app:" + GAME_APK);
        emptyListProperty.setContentIntent(heroWidgetIntent);

        widget.setEmptyListProperty(emptyListProperty);
      } else {
        Group groupWithIcon =
            createSampleGroup(VisualStyle.DEFAULT, "Recent Activity", SAMPLE_GROUP_SIZE,
            true /* with text line */, false /* start activity */);
        groups.add(groupWithIcon);
        widget.setGroups(groups);
      }
      if (mHomeManager != null) mHomeManager.updateWidget(widget);	
    } catch (IllegalArgumentException e) {
      Log.e(TAG, null, e);
    }
  }

 /**
  * Row 0 is the level row; each later row describes lives. Lives rows for one or more lives are
  * inserted at the front, the others appended. Example with two rows: 3 lives gives "3 Suns
  * charged!" then the level row; 0 lives gives the level row then "Suns are charging...".
  */
 private static Group createSampleGroup(VisualStyle visualStyle, String groupName, int groupSize,
      boolean showExtraText, boolean startActivity) {

    // A negative size returns null; zero gives a group with an empty list.
    if (groupSize < 0) {
      return null;
    }
    Group group = new Group();

    List<ListEntry> listEntries = new ArrayList<ListEntry>();
    for (int i = 0; i < groupSize; i++) {
    	HeroWidgetIntent heroWidgetIntent;

      	if (startActivity) {
        	heroWidgetIntent = new HeroWidgetActivityStarterIntent(LIST_TARGET_ACTIVITY);
      	} 
      	else {
        	heroWidgetIntent = new HeroWidgetIntent(WIDGET_BROADCAST_RECEIVER);
      	}
        heroWidgetIntent.setData("launch_app:" + GAME_APK);

      ListEntry listEntry = new ListEntry(thisUnityPlayer);
      if (i == 0) {
      	// Replaces the plain launch data set just above, adding quickStart for the first row only.
      	heroWidgetIntent.setData("launch_app:" + GAME_APK + ":" + quickStart);
        listEntry
            .setContentIntent(heroWidgetIntent)
            .setVisualStyle(visualStyle)
            .setPrimaryText("Level " + maxLevel)
    	    .setStarRating((i % 10) / 2.f);
        listEntry.setSecondaryText(description);
        listEntry.setPrimaryIcon(thumbUri);
      		listEntries.add(listEntry);
      }
      else {
        listEntry
            .setContentIntent(heroWidgetIntent)
            .setVisualStyle(visualStyle)
    	    .setStarRating(5f);
        listEntry.setPrimaryIcon(lifeUri);
      	// A hard quit is checked first, so it wins over the lives count, and that row is appended
      	// after the level row.
      	if (quitting){
	        listEntry.setPrimaryText("Charged and ready");
            listEntry.setSecondaryText("You are charged and ready to play - what are you waiting for?!");
			listEntries.add(listEntry);      		
      	}
      	else if (currentLives >= 5){
	        listEntry.setPrimaryText("Suns FULLY Charged!");
            listEntry.setSecondaryText("Your suns are fully charged - what are you waiting for?!");
            // Also overwrites the static lifeUri, so the full-lives image stays in place until an
            // update call rebuilds it.
            lifeUri = Uri.parse("http://cdn.example/images-amazon/" + GAME_NAME + "/life5.png");
            listEntry.setPrimaryIcon(lifeUri);
			listEntries.add(0,listEntry);
		}
		else if (currentLives == 1){
	        listEntry.setPrimaryText("One Sun Charged");
            listEntry.setSecondaryText("You have recharged a sun and are ready to continue your adventure!");
            listEntries.add(0,listEntry);
		}
		else if (currentLives > 0){
	        listEntry.setPrimaryText("" + currentLives + " Suns charged!");
            listEntry.setSecondaryText("You have " + currentLives + " suns charged and are ready to play - get in there!");
            listEntries.add(0,listEntry);
		}
		else {
		        listEntry.setPrimaryText("Suns are charging...");
         listEntry.setSecondaryText("Your suns are charging and will be ready soon.");
		      	listEntries.add(listEntry);
		}
      };
    }
    group.setListEntries(listEntries);
    return group;
  }

 //Update Snowboard Widget
	public static void onUpdateSnowboardHeroWidget(int level, int stars, String mHint) {
	        // Stores the star count in currentLives, sets three rows (level, stars, hint) and
	        // pushes; this path arms no alarm.
	        if (mHomeManager != null) mHomeManager.updateNumericBadge(0);
		currentLives = stars;
		maxLevel = level;
		hint = mHint;
		SAMPLE_GROUP_SIZE = 3;
		thumbUri = Uri.parse("http://cdn.example/images-amazon/icons/" + GAME_NAME + ".png");
    	lifeUri = Uri.parse("http://cdn.example/images-amazon/" + GAME_NAME + "/star.png");
    	hintUri = Uri.parse("http://cdn.example/images-amazon/" + GAME_NAME + "/hintbox.png");
		Log.w(TAG, "CALLED onUpdateSnowboardHeroWidget");
        getAndUpdateSnowboardWidget(false, GroupedListHeroWidget.MiniVisualStyle.THUMBNAILS);				
    }

  /**
   * Same build-and-push flow as the baseline widget, but its rows come from createSnowboardGroup.
   */
  private static void getAndUpdateSnowboardWidget(boolean empty, MiniVisualStyle miniStyle) 
    throws IllegalArgumentException {
    try {
      GroupedListHeroWidget widget = new GroupedListHeroWidget();
  
      List<Group> groups = new ArrayList<Group>();
      
      if (empty) {
        EmptyListProperty emptyListProperty = new EmptyListProperty();
        emptyListProperty.setLabel("Crazy Snowboard");

        HeroWidgetIntent heroWidgetIntent = new HeroWidgetIntent(WIDGET_BROADCAST_RECEIVER);
        heroWidgetIntent.setData("launch_app:" + GAME_APK);
        emptyListProperty.setContentIntent(heroWidgetIntent);

        widget.setEmptyListProperty(emptyListProperty);
      } else {
        Group groupWithIcon =
            createSnowboardGroup(VisualStyle.DEFAULT, "Recent Activity", SAMPLE_GROUP_SIZE,
            true /* with text line */, false /* start activity */);
        groups.add(groupWithIcon);
        widget.setGroups(groups);
      }
      if (mHomeManager != null) mHomeManager.updateWidget(widget);
    } catch (IllegalArgumentException e) {
      Log.e(TAG, null, e);
    }
  }

 /**
  * Rows are fixed by index: 0 is the level, 1 the stars, any later row the hint text.
  */
 private static Group createSnowboardGroup(VisualStyle visualStyle, String groupName, int groupSize,
      boolean showExtraText, boolean startActivity) {

    if (groupSize < 0) {
      return null;
    }
    Group group = new Group();

    List<ListEntry> listEntries = new ArrayList<ListEntry>();
    for (int i = 0; i < groupSize; i++) {
    	HeroWidgetIntent heroWidgetIntent;

      	if (startActivity) {
        	heroWidgetIntent = new HeroWidgetActivityStarterIntent(LIST_TARGET_ACTIVITY);
      	} 
      	else {
        	heroWidgetIntent = new HeroWidgetIntent(WIDGET_BROADCAST_RECEIVER);
      	}

      ListEntry listEntry = new ListEntry(thisUnityPlayer);
      if (i == 0) {
	        // The level row's launch data carries the level number after GAME_APK.
	        heroWidgetIntent.setData("launch_app:" + GAME_APK + ":" + maxLevel);
        listEntry
            .setContentIntent(heroWidgetIntent)
            .setVisualStyle(visualStyle)
            .setPrimaryText("Level " + maxLevel)
    	    .setStarRating((i % 10) / 2.f);
    	  // At level 30 or above the secondary text talks about replaying instead of the highest
    	  // unlocked level.
    	  if (maxLevel >=30)
	        listEntry.setSecondaryText("Replay levels to increase your total score and ranking");
	      else 
	        listEntry.setSecondaryText("Highest unlocked level");
        listEntry.setPrimaryIcon(thumbUri);
      	listEntries.add(listEntry);
      }
      else if (i == 1) {
		heroWidgetIntent.setData("launch_app:" + GAME_APK);
        listEntry
            .setContentIntent(heroWidgetIntent)
            .setVisualStyle(visualStyle)
    	    .setStarRating(5f);
        listEntry.setPrimaryIcon(lifeUri);
	        listEntry.setPrimaryText(currentLives + " Stars Earned");
	        // Progress is stars out of 90, rounded. Example: 45 stars gives 0.5 * 100, shown as
	        // 50% Complete.
	        int percent = Math.round((currentLives*1.0f/90.0f)*100);
            listEntry.setSecondaryText(percent + "% Complete");
	      	listEntries.add(listEntry);
      }
      else{
		 heroWidgetIntent.setData("launch_app:" + GAME_APK);
        listEntry
            .setContentIntent(heroWidgetIntent)
            .setVisualStyle(visualStyle)
    	    .setStarRating(5f);
        listEntry.setPrimaryIcon(hintUri);
	    listEntry.setPrimaryText("Hint");
	    listEntry.setSecondaryText(hint);
	      	listEntries.add(listEntry);
      	}
      };
    group.setListEntries(listEntries);
    return group;
  }
  
 /**
  * Alarm handler for "TeamAwesome": sets the badge to 1 and rebuilds the widget with the bonus row
  * on top.
  */
 public void ShowDailyBonus(){
  		Log.w(TAG, "Finished waiting, now show daily bonus and incr badge");
	    if (mHomeManager != null) mHomeManager.updateNumericBadge(1);
  	    showBonus = true;
    	getAndUpdateAwesomeWidget(false, GroupedListHeroWidget.MiniVisualStyle.THUMBNAILS);
  	    	
  }

	
//Update Team Awesome Widget
	public static void onUpdateAwesomeHeroWidget(int level, String iconName, String desc, int stars, int msecsToNextBonus) {
        	// Clears the badge and cancels the pending alarm, then stores this game's values and
        	// pushes the widget before arming the next bonus alarm.
        	if (mHomeManager != null) mHomeManager.updateNumericBadge(0);
        	if (am != null) am.cancel(pi); 		
		currentLives = stars;
		maxLevel = level;
		description = desc;
		thumbUri = Uri.parse("http://cdn.example/images-amazon/" + GAME_NAME + "/" + iconName + ".png");
		SAMPLE_GROUP_SIZE = 2;
    	lifeUri = Uri.parse("http://cdn.example/images-amazon/" + GAME_NAME + "/star.png");
		Log.w(TAG, "CALLED onUpdateAwesomeHeroWidget");
        getAndUpdateAwesomeWidget(false, GroupedListHeroWidget.MiniVisualStyle.THUMBNAILS);
	    Log.w(TAG, "Start the delay for " + msecsToNextBonus + " msecs");
	    // Armed on every call whenever am exists; the alarm then shows the bonus only if GAME_NAME
	    // is still "TeamAwesome".
	    if (am != null) am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+msecsToNextBonus, pi);   						
    }

  private static void getAndUpdateAwesomeWidget(boolean empty, MiniVisualStyle miniStyle) 
    throws IllegalArgumentException {
    try {
      GroupedListHeroWidget widget = new GroupedListHeroWidget();
  
      List<Group> groups = new ArrayList<Group>();
      
      if (empty) {
        EmptyListProperty emptyListProperty = new EmptyListProperty();
        emptyListProperty.setLabel("Team Awesome");

        HeroWidgetIntent heroWidgetIntent = new HeroWidgetIntent(WIDGET_BROADCAST_RECEIVER);
        heroWidgetIntent.setData("launch_app:" + GAME_APK);
        emptyListProperty.setContentIntent(heroWidgetIntent);

        widget.setEmptyListProperty(emptyListProperty);
      } else {
  			// With a bonus the row count rises to 3, and it stays 3 until an update call sets it
  			// back to 2.
  			if (showBonus)
    			SAMPLE_GROUP_SIZE = 3;
        Group groupWithIcon =
            createAwesomeGroup(VisualStyle.DEFAULT, "Recent Activity", SAMPLE_GROUP_SIZE,
            true /* with text line */, false /* start activity */);
        groups.add(groupWithIcon);
        widget.setGroups(groups);
      }
      if (mHomeManager != null) mHomeManager.updateWidget(widget);
	
    } catch (IllegalArgumentException e) {
      Log.e(TAG, null, e);
    }
  }

 /**
  * Rows are placed by counting from the end: groupSize - 2 is the level row, groupSize - 1 the
  * stars row. With three rows and showBonus, index 0 is the bonus, 1 the level and 2 the stars.
  */
 private static Group createAwesomeGroup(VisualStyle visualStyle, String groupName, int groupSize,
      boolean showExtraText, boolean startActivity) {

    if (groupSize < 0) {
      return null;
    }
    Group group = new Group();

    List<ListEntry> listEntries = new ArrayList<ListEntry>();
    for (int i = 0; i < groupSize; i++) {
    	HeroWidgetIntent heroWidgetIntent;

      	if (startActivity) {
        	heroWidgetIntent = new HeroWidgetActivityStarterIntent(LIST_TARGET_ACTIVITY);
      	} 
      	else {
        	heroWidgetIntent = new HeroWidgetIntent(WIDGET_BROADCAST_RECEIVER);
      	}

      ListEntry listEntry = new ListEntry(thisUnityPlayer);
      if (i == 0 && showBonus) {
		heroWidgetIntent.setData("launch_app:" + GAME_APK);
        listEntry
            .setContentIntent(heroWidgetIntent)
            .setVisualStyle(visualStyle)
    	    .setStarRating(5f);
        listEntry.setPrimaryIcon(bonusUri);
	    	listEntry.setPrimaryText("Daily Bonus Ready!");
	    	listEntry.setSecondaryText("Play now to collect your daily bonus!");
	      	listEntries.add(listEntry);      	
      }
      // A separate if, not else-if, so at index 0 the bonus check and the level check are tested
      // independently.
      if (i == groupSize - 2) {
	        heroWidgetIntent.setData("launch_app:" + GAME_APK + ":" + maxLevel);
        listEntry
            .setContentIntent(heroWidgetIntent)
            .setVisualStyle(visualStyle)
            .setPrimaryText("Level " + maxLevel);
        listEntry.setSecondaryText(description);
        listEntry.setPrimaryIcon(thumbUri);
      	listEntries.add(listEntry);
      }
      else if (i == groupSize - 1) {
		heroWidgetIntent.setData("launch_app:" + GAME_APK);
        listEntry
            .setContentIntent(heroWidgetIntent)
            .setVisualStyle(visualStyle)
    	    .setStarRating(5f);
        listEntry.setPrimaryIcon(lifeUri);
	        listEntry.setPrimaryText(currentLives + " Stars Earned");
	        // Progress is stars out of 150, rounded. Example: 75 stars gives 50% Complete.
	        int percent = Math.round((currentLives*1.0f/150.0f)*100);
            listEntry.setSecondaryText(percent + "% Complete");
	      	listEntries.add(listEntry);
      	}
      };
    group.setListEntries(listEntries);
    // Clearing showBonus here means the bonus row appears in one build only; the next rebuild
    // leaves it out.
    showBonus = false;
    return group;
  }
  
  /**
   * Alarm handler for "Diversion": sets the badge to 1 and rebuilds the Diversion widget with its
   * bonus row.
   */
  public void ShowDailyMegaBonus(){
  		Log.w(TAG, "Finished waiting, now show daily bonus and incr badge");
	    if (mHomeManager != null) mHomeManager.updateNumericBadge(1);
  	    showBonus = true;
    	getAndUpdateDiversionWidget(false, GroupedListHeroWidget.MiniVisualStyle.THUMBNAILS);
  	    	
  }

	
//Update Diversion Widget
	public static void onUpdateDiversionHeroWidget(int outfitCount, String level, int stars, int msecsToNextBonus) {
        	// Clears the badge and cancels the pending alarm before storing this game's values,
        	// pushing the widget and arming the next alarm.
        	if (mHomeManager != null) mHomeManager.updateNumericBadge(0);
        	if (am != null) am.cancel(pi); 		
		starsInt = stars;
		levelStr = level;
		outfitInt = outfitCount;
		//Change to megabonus
		bonusUri = Uri.parse("http://cdn.example/images-amazon/" + GAME_NAME + "/token.png");
		SAMPLE_GROUP_SIZE = 2;
		thumbUri = Uri.parse("http://cdn.example/images-amazon/icons/" + GAME_NAME + ".png");
    	lifeUri = Uri.parse("http://cdn.example/images-amazon/" + GAME_NAME + "/star.png");
		Log.w(TAG, "CALLED onUpdateDiversionHeroWidget");
        getAndUpdateDiversionWidget(false, GroupedListHeroWidget.MiniVisualStyle.THUMBNAILS);
	    Log.w(TAG, "Start the delay for " + msecsToNextBonus + " msecs");
	    // Armed on every call whenever am exists; the alarm leads to ShowDailyMegaBonus only if
	    // GAME_NAME is still "Diversion".
	    if (am != null) am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+msecsToNextBonus, pi);   						
    }

  private static void getAndUpdateDiversionWidget(boolean empty, MiniVisualStyle miniStyle) 
    throws IllegalArgumentException {
    try {
      GroupedListHeroWidget widget = new GroupedListHeroWidget();
  
      List<Group> groups = new ArrayList<Group>();
      
      if (empty) {
        EmptyListProperty emptyListProperty = new EmptyListProperty();
        emptyListProperty.setLabel("Diversion");

        HeroWidgetIntent heroWidgetIntent = new HeroWidgetIntent(WIDGET_BROADCAST_RECEIVER);
        heroWidgetIntent.setData("launch_app:" + GAME_APK);
        emptyListProperty.setContentIntent(heroWidgetIntent);

        widget.setEmptyListProperty(emptyListProperty);
      } else {
  			// Same rule as the Awesome path: three rows while a bonus is shown, and the count
  			// stays there until the next update call.
  			if (showBonus)
    			SAMPLE_GROUP_SIZE = 3;
        Group groupWithIcon =
            createDiversionGroup(VisualStyle.DEFAULT, "", SAMPLE_GROUP_SIZE,
            true /* with text line */, false /* start activity */);
        groups.add(groupWithIcon);
        widget.setGroups(groups);
      }
      if (mHomeManager != null) mHomeManager.updateWidget(widget);
	
    } catch (IllegalArgumentException e) {
      Log.e(TAG, null, e);
    }
  }

 /**
  * Same end-relative layout as createAwesomeGroup, but the level is the string levelStr and
  * progress uses starsInt.
  */
 private static Group createDiversionGroup(VisualStyle visualStyle, String groupName, int groupSize,
      boolean showExtraText, boolean startActivity) {

    if (groupSize < 0) {
      return null;
    }
    Group group = new Group();

    List<ListEntry> listEntries = new ArrayList<ListEntry>();
    for (int i = 0; i < groupSize; i++) {
    	HeroWidgetIntent heroWidgetIntent;

      	if (startActivity) {
        	heroWidgetIntent = new HeroWidgetActivityStarterIntent(LIST_TARGET_ACTIVITY);
      	} 
      	else {
        	heroWidgetIntent = new HeroWidgetIntent(WIDGET_BROADCAST_RECEIVER);
      	}

      ListEntry listEntry = new ListEntry(thisUnityPlayer);
      if (i == 0 && showBonus) {
		heroWidgetIntent.setData("launch_app:" + GAME_APK);
        listEntry
            .setContentIntent(heroWidgetIntent)
            .setVisualStyle(visualStyle)
    	    .setStarRating(5f);
        listEntry.setPrimaryIcon(bonusUri);
	    listEntry.setPrimaryText("Daily Mega Bonus Ready!");
	    listEntry.setSecondaryText("Play now to unlock the daily mega bonus area!");
	      	listEntries.add(listEntry);      	
      }
      if (i == groupSize - 2) {
	        // levelStr is appended as it stands to the launch data after GAME_APK.
	        heroWidgetIntent.setData("launch_app:" + GAME_APK + ":" + levelStr);
        listEntry
            .setContentIntent(heroWidgetIntent)
            .setVisualStyle(visualStyle)
            .setPrimaryText("Level " + levelStr);
	    listEntry.setSecondaryText("Highest unlocked level");
        listEntry.setPrimaryIcon(thumbUri);
      	listEntries.add(listEntry);
      }
      else if (i == groupSize - 1) {
		heroWidgetIntent.setData("launch_app:" + GAME_APK);
        listEntry
            .setContentIntent(heroWidgetIntent)
            .setVisualStyle(visualStyle)
    	    .setStarRating(5f);
        listEntry.setPrimaryIcon(lifeUri);
	        listEntry.setPrimaryText(starsInt + " Stars Earned");
	        // Progress is stars out of 480, rounded. Example: 240 stars gives 50% Complete.
	        int percent = Math.round((starsInt*1.0f/480.0f)*100);
            listEntry.setSecondaryText(percent + "% Complete");
	      	listEntries.add(listEntry);
      }
      };
    group.setListEntries(listEntries);
    // Clears showBonus after one build, so the mega bonus row is dropped on the next rebuild.
    showBonus = false;
    return group;
  }
}
