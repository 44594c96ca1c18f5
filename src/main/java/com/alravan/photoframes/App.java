/*
 * Application subclass that, when the process starts, opens one SharedPreferences file, loads the
 * saved favorites, and fills static catalogs of drawable ids that activities read directly.
 * Frames, greetings and quotes each get a category list and a matching list of id lists, paired by
 * index. The same preferences hold the favorites, saved as a Gson-encoded JSON array, and the
 * rate-prompt state, kept as a launch count, a first-launch time and extra delays. Every static
 * member is filled in onCreate, so none of them is usable before the Application has been created.
 */
package com.alravan.photoframes;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

public class App extends Application {
    /**
     * Index i names the category whose ids are frameLists.get(i). onCreate adds both in the same
     * order, and CategoryActivity depends on that pairing when it looks up a list and its title
     * with one index.
     */
    public static ArrayList<FrameCategory> frameCategories;
    public static ArrayList<ArrayList<Integer>> frameLists;
    public static ArrayList<FrameCategory> greetingCategories;
    public static ArrayList<FrameCategory> quoteCategories;
    public static ArrayList<ArrayList<Integer>> greetingLists;
    public static ArrayList<ArrayList<Integer>> quoteLists;
    /**
     * Drawable ids the user marked as favorites. They are loaded in onCreate and written back by
     * saveFavorites, and CategoryActivity shows this same list object for its favorites view.
     */
    public static ArrayList<Integer> favoriteFrames;

    /**
     * Per-category id lists. Each is added to one of the static lists of lists, so the static
     * structures hold these same list objects.
     */
    private ArrayList<Integer> newYearFrameIds;
    private ArrayList<Integer> romanticFrameIds;
    private ArrayList<Integer> flowerFrameIds;
    private ArrayList<Integer> woodenFrameIds;
    private ArrayList<Integer> wallFrameIds;
    private ArrayList<Integer> morningFrameIds;
    private ArrayList<Integer> birthdayFrameIds;
    private ArrayList<Integer> anniversaryFrameIds;
    private ArrayList<Integer> motivationalFrameIds;
    private ArrayList<Integer> loveFrameIds;
    private ArrayList<Integer> happinessFrameIds;

    private String prefsName = "save_fav_pref";
    /**
     * Shared by all the static helpers below. Both stay null until onCreate assigns them, so the
     * helpers must not be called earlier; only readIntList and disableRatePrompt check for null.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;
    private static String favoritesKey = "save_fav_key";

    /**
     * Reads a JSON array of ints stored under key. Any parse error is printed and the fresh empty
     * list is returned instead, so callers never receive an exception.
     */
    private ArrayList<Integer> readIntList(String key)
    {
        ArrayList<Integer> list = new ArrayList<>();
        try {
            if (prefs != null) {
                // When the key is absent, the default text is an empty JSON object, which Gson
                // cannot read as a list. The exception is caught and the empty list is kept, so
                // favorites start out empty on a fresh install.
                String arrayStr = prefs.getString(key, new JSONObject().toString());
                list = new Gson().fromJson(arrayStr, new TypeToken<ArrayList<Integer>>() {}.getType());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Serializes the whole favorites list as a JSON array under the favorites key, replacing the
     * earlier value. commit writes synchronously, so the data is stored when this returns.
     */
    public static void saveFavorites()
    {
        SharedPreferences.Editor edit = prefs.edit();
        String arrayStr = new Gson().toJson(favoriteFrames);
        edit.putString(favoritesKey, arrayStr);
        edit.commit();
    }


    private static int firstRateDays = 1; // min days before prompting to rate
    private static int minLaunches = 2; // min launches before prompting to rate
    private static long extraDays; // extra delay in ms that postpones the prompt
    private static long extraLaunches; // extra launches required before prompting

    /**
     * Adds to the stored launch threshold, and the amount accumulates across calls. For example, a
     * stored 0 followed by addExtraLaunches(3) stores 3, so with minLaunches 2 the prompt waits
     * for launch 5.
     */
    public static void addExtraLaunches(int launches)
    {
        long currentLaunches = prefs.getLong("extra_launches", 0);
        long newLaunches = currentLaunches + launches;
        prefsEditor.putLong("extra_launches", newLaunches);
        prefsEditor.commit();
    }

    public static void addExtraDays(int days)
    {
        long currentDays = prefs.getLong("extra_days", 0);
        // The 1000L makes the product long, so a large day count cannot overflow int. For example,
        // addExtraDays(2) adds 172,800,000 ms to the stored delay.
        long newExtraDays = (days*1000L*60*60*24) + currentDays;
        prefsEditor.putLong("extra_days", newExtraDays);
        prefsEditor.commit();
    }

    /**
     * Counts one launch per call and decides whether to ask for a rating. Once disableRatePrompt
     * has set its flag, this returns false at once and counts nothing. Otherwise both limits must
     * hold: the launch count is at least minLaunches plus the extra launches, and the current time
     * is at least the first-launch time plus one day plus the extra delay.
     */
    public static boolean shouldShowRating()
    {
        if (prefs.getBoolean("dontshowagain", false)) {
            return false;
        }
        extraDays = prefs.getLong("extra_days", 0);
        extraLaunches = prefs.getLong("extra_launches", 0);

        // The count is raised and saved on every call, so calling this more than once per launch
        // counts that launch more than once.
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        prefsEditor.putLong("launch_count", launchCount);

        // Get date of first launch
        long dateFirstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no first launch has been recorded yet, so the current time becomes the start
        // of the waiting period.
        if (dateFirstLaunch == 0) {
            dateFirstLaunch = System.currentTimeMillis();
            prefsEditor.putLong("date_firstlaunch", dateFirstLaunch);
        }
        // One commit saves the new count and, on the first call, the first-launch time.
        prefsEditor.commit();

        // Wait for enough launches and days before prompting
        if (launchCount >= (minLaunches + extraLaunches)) {
            // Worked example with no extras: a first call at time T stores count 1 and returns
            // false. A second call at T plus 90,000,000 ms has count 2, which is at least 2, and
            // is past T plus 86,400,000, so it returns true.
            if (System.currentTimeMillis() >= dateFirstLaunch +
                    (firstRateDays * 24 * 60 * 60 * 1000) + extraDays) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the flag that shouldShowRating checks first, after which it always returns false. Does
     * nothing if onCreate has not run yet.
     */
    public static void disableRatePrompt()
    {
        if(prefsEditor != null)
        {
            prefsEditor.putBoolean("dontshowagain", true);
            prefsEditor.commit();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Mode 0 keeps the file private to the app. prefs must be set before readIntList runs,
        // because readIntList returns an empty list when prefs is null.
        prefs = getApplicationContext().getSharedPreferences(prefsName, 0);
        prefsEditor = prefs.edit();
        favoriteFrames = readIntList(favoritesKey);
        frameCategories = new ArrayList<>(5);
        frameLists = new ArrayList<>(5);

        // Each category carries a display name and a thumbnail drawable. The order used here must
        // match the order in which the id lists are added to frameLists below.
        FrameCategory fc = new FrameCategory("New Year", R.drawable.fr_newyear_5);
        frameCategories.add(fc);

        fc = new FrameCategory("Romantic", R.drawable.fr_romantic_4);
        frameCategories.add(fc);
        fc = new FrameCategory("Flower", R.drawable.fr_flower_5);
        frameCategories.add(fc);
        fc = new FrameCategory("Wooden", R.drawable.fr_wooden_10);
        frameCategories.add(fc);
        fc = new FrameCategory("Wall", R.drawable.fr_wall_6);
        frameCategories.add(fc);

        // The constructor argument only sizes the backing array, and the list grows past it if
        // more ids are added.
        newYearFrameIds = new ArrayList<>(10);
        newYearFrameIds.add(R.drawable.fr_newyear_1);
        newYearFrameIds.add(R.drawable.fr_newyear_2);
        newYearFrameIds.add(R.drawable.fr_newyear_3);
        newYearFrameIds.add(R.drawable.fr_newyear_4);
        newYearFrameIds.add(R.drawable.fr_newyear_5);
        newYearFrameIds.add(R.drawable.fr_newyear_6);
        newYearFrameIds.add(R.drawable.fr_newyear_7);
        newYearFrameIds.add(R.drawable.fr_newyear_8);
        newYearFrameIds.add(R.drawable.fr_newyear_9);
        newYearFrameIds.add(R.drawable.fr_newyear_10);
        frameLists.add(newYearFrameIds);
        
        romanticFrameIds = new ArrayList<>(10);
        romanticFrameIds.add(R.drawable.fr_romantic_1);
        romanticFrameIds.add(R.drawable.fr_romantic_2);
        romanticFrameIds.add(R.drawable.fr_romantic_3);
        romanticFrameIds.add(R.drawable.fr_romantic_4);
        romanticFrameIds.add(R.drawable.fr_romantic_5);
        romanticFrameIds.add(R.drawable.fr_romantic_6);
        romanticFrameIds.add(R.drawable.fr_romantic_7);
        romanticFrameIds.add(R.drawable.fr_romantic_8);
        romanticFrameIds.add(R.drawable.fr_romantic_9);
        romanticFrameIds.add(R.drawable.fr_romantic_10);
        frameLists.add(romanticFrameIds);
        
        flowerFrameIds = new ArrayList<>(10);
        flowerFrameIds.add(R.drawable.fr_flower_1);
        flowerFrameIds.add(R.drawable.fr_flower_2);
        flowerFrameIds.add(R.drawable.fr_flower_3);
        flowerFrameIds.add(R.drawable.fr_flower_4);
        flowerFrameIds.add(R.drawable.fr_flower_5);
        flowerFrameIds.add(R.drawable.fr_flower_6);
        flowerFrameIds.add(R.drawable.fr_flower_7);
        flowerFrameIds.add(R.drawable.fr_flower_8);
        flowerFrameIds.add(R.drawable.fr_flower_9);
        flowerFrameIds.add(R.drawable.fr_flower_10);
        frameLists.add(flowerFrameIds);

        woodenFrameIds = new ArrayList<>(12);
        woodenFrameIds.add(R.drawable.fr_wooden_1);
        woodenFrameIds.add(R.drawable.fr_wooden_2);
        woodenFrameIds.add(R.drawable.fr_wooden_3);
        woodenFrameIds.add(R.drawable.fr_wooden_4);
        woodenFrameIds.add(R.drawable.fr_wooden_5);
        woodenFrameIds.add(R.drawable.fr_wooden_6);
        woodenFrameIds.add(R.drawable.fr_wooden_7);
        woodenFrameIds.add(R.drawable.fr_wooden_8);
        woodenFrameIds.add(R.drawable.fr_wooden_9);
        woodenFrameIds.add(R.drawable.fr_wooden_10);
        woodenFrameIds.add(R.drawable.fr_wooden_11);
        woodenFrameIds.add(R.drawable.fr_wooden_12);
        frameLists.add(woodenFrameIds);

        wallFrameIds = new ArrayList<>(8);
        wallFrameIds.add(R.drawable.fr_wall_1);
        wallFrameIds.add(R.drawable.fr_wall_2);
        wallFrameIds.add(R.drawable.fr_wall_3);
        wallFrameIds.add(R.drawable.fr_wall_4);
        wallFrameIds.add(R.drawable.fr_wall_5);
        wallFrameIds.add(R.drawable.fr_wall_6);
        wallFrameIds.add(R.drawable.fr_wall_7);
        wallFrameIds.add(R.drawable.fr_wall_8);
        frameLists.add(wallFrameIds);

        // Greetings and quotes follow the same paired layout: three categories each, then three id
        // lists in the same order.
        greetingCategories = new ArrayList<>(3);
        greetingLists = new ArrayList<>(3);
        // Unlike the other categories, the Morning thumbnail is a drawable that is not in its own
        // id list.
        fc = new FrameCategory("Morning", R.drawable.morning);
        greetingCategories.add(fc);
        fc = new FrameCategory("Birthday", R.drawable.gr_birthday_6);
        greetingCategories.add(fc);
        fc = new FrameCategory("Anniversary", R.drawable.gr_ann_8);
        greetingCategories.add(fc);

        morningFrameIds = new ArrayList<>(8);
        morningFrameIds.add(R.drawable.gr_gm_1);
        morningFrameIds.add(R.drawable.gr_gm_2);
        morningFrameIds.add(R.drawable.gr_gm_3);
        morningFrameIds.add(R.drawable.gr_gm_4);
        morningFrameIds.add(R.drawable.gr_gm_5);
        morningFrameIds.add(R.drawable.gr_gm_6);
        morningFrameIds.add(R.drawable.gr_gm_7);
        morningFrameIds.add(R.drawable.gr_gm_8);
        greetingLists.add(morningFrameIds);

        birthdayFrameIds = new ArrayList<>(8);
        birthdayFrameIds.add(R.drawable.gr_birthday_1);
        birthdayFrameIds.add(R.drawable.gr_birthday_2);
        birthdayFrameIds.add(R.drawable.gr_birthday_3);
        birthdayFrameIds.add(R.drawable.gr_birthday_4);
        birthdayFrameIds.add(R.drawable.gr_birthday_5);
        birthdayFrameIds.add(R.drawable.gr_birthday_6);
        birthdayFrameIds.add(R.drawable.gr_birthday_7);
        birthdayFrameIds.add(R.drawable.gr_birthday_8);
        greetingLists.add(birthdayFrameIds);

        anniversaryFrameIds = new ArrayList<>(8);
        anniversaryFrameIds.add(R.drawable.gr_ann_1);
        anniversaryFrameIds.add(R.drawable.gr_ann_2);
        anniversaryFrameIds.add(R.drawable.gr_ann_3);
        anniversaryFrameIds.add(R.drawable.gr_ann_4);
        anniversaryFrameIds.add(R.drawable.gr_ann_5);
        anniversaryFrameIds.add(R.drawable.gr_ann_6);
        anniversaryFrameIds.add(R.drawable.gr_ann_7);
        anniversaryFrameIds.add(R.drawable.gr_ann_8);
        greetingLists.add(anniversaryFrameIds);


        quoteCategories = new ArrayList<>(3);
        quoteLists = new ArrayList<>(3);
        fc = new FrameCategory("Motivational", R.drawable.q_motivational_3);
        quoteCategories.add(fc);
        fc = new FrameCategory("Love", R.drawable.q_love_1);
        quoteCategories.add(fc);
        fc = new FrameCategory("Happiness", R.drawable.q_happy_7);
        quoteCategories.add(fc);

        motivationalFrameIds = new ArrayList<>(8);
        motivationalFrameIds.add(R.drawable.q_motivational_1);
        motivationalFrameIds.add(R.drawable.q_motivational_2);
        motivationalFrameIds.add(R.drawable.q_motivational_3);
        motivationalFrameIds.add(R.drawable.q_motivational_4);
        motivationalFrameIds.add(R.drawable.q_motivational_5);
        motivationalFrameIds.add(R.drawable.q_motivational_6);
        motivationalFrameIds.add(R.drawable.q_motivational_7);
        motivationalFrameIds.add(R.drawable.q_motivational_8);
        quoteLists.add(motivationalFrameIds);

        loveFrameIds = new ArrayList<>(8);
        loveFrameIds.add(R.drawable.q_love_1);
        loveFrameIds.add(R.drawable.q_love_2);
        loveFrameIds.add(R.drawable.q_love_3);
        loveFrameIds.add(R.drawable.q_love_4);
        loveFrameIds.add(R.drawable.q_love_5);
        loveFrameIds.add(R.drawable.q_love_6);
        loveFrameIds.add(R.drawable.q_love_7);
        loveFrameIds.add(R.drawable.q_love_8);
        quoteLists.add(loveFrameIds);

        happinessFrameIds = new ArrayList<>(8);
        happinessFrameIds.add(R.drawable.q_happy_1);
        happinessFrameIds.add(R.drawable.q_happy_2);
        happinessFrameIds.add(R.drawable.q_happy_3);
        happinessFrameIds.add(R.drawable.q_happy_4);
        happinessFrameIds.add(R.drawable.q_happy_5);
        happinessFrameIds.add(R.drawable.q_happy_6);
        happinessFrameIds.add(R.drawable.q_happy_7);
        happinessFrameIds.add(R.drawable.q_happy_8);
        quoteLists.add(happinessFrameIds);
    }
}
