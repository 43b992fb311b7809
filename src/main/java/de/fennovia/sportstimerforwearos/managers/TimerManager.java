/*
 * Builds the four preset timers (soccer, handball, ice hockey, basketball) from string and
 * drawable resources, and converts a Timer to and from JSON with Gson. getDefaultTimers calls one
 * builder per sport. Each builder sets the name, description and icon, sets the custom flag to
 * false and attaches the list made by the matching section builder. The Context is used only to
 * resolve resources, so the texts follow the language active when the list is built. Nothing is
 * cached, and every call creates new Timer and Section objects.
 */
package de.fennovia.sportstimerforwearos.managers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.fennovia.sportstimerforwearos.R;
import de.fennovia.sportstimerforwearos.models.Section;
import de.fennovia.sportstimerforwearos.models.Timer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers only; no state is kept between calls.
 */
public class TimerManager {
    /**
     * Returns a new list in a fixed order: soccer, handball, ice hockey, basketball.
     */
    public static List<Timer> getDefaultTimers(Context context) {
        List<Timer> defaultTimers = new ArrayList<>();

        defaultTimers.add(createSoccerTimer(context));
        defaultTimers.add(createHandBallTimer(context));
        defaultTimers.add(createIceHockeyTimer(context));
        defaultTimers.add(createBasketballTimer(context));

        return defaultTimers;
    }

    /**
     * Each preset is built the same way, with the custom flag always set to false.
     */
    private static Timer createSoccerTimer(Context context) {
        Timer soccerTimer = new Timer();

        soccerTimer.setName(getString(context, R.string.timer_soccer_name));
        soccerTimer.setDescription(getString(context, R.string.timer_soccer_desc));
        soccerTimer.setDrawableId(R.drawable.timer_soccer_white, context);
        soccerTimer.setCustomTimer(false);
        soccerTimer.setSections(createSoccerSections(context));

        return soccerTimer;
    }

    /**
     * Durations are given in milliseconds through TimeUnit; for example, 45 minutes becomes 45 ×
     * 60 × 1000 = 2,700,000 ms.
     */
    private static List<Section> createSoccerSections(Context context) {
        List<Section> sections = new ArrayList<>();

        sections.add(new Section(getString(context, R.string.timer_soccer_section1_name), TimeUnit.MINUTES.toMillis(45)));
        sections.add(new Section(getString(context, R.string.timer_soccer_section2_name), TimeUnit.MINUTES.toMillis(15), false, true));
        // Unlike the first section, the third passes a second 45-minute value.
        sections.add(new Section(getString(context, R.string.timer_soccer_section3_name), TimeUnit.MINUTES.toMillis(45), TimeUnit.MINUTES.toMillis(45)));

        return sections;
    }

    private static Timer createHandBallTimer(Context context) {
        Timer handballTimer = new Timer();

        handballTimer.setName(getString(context, R.string.timer_handball_name));
        handballTimer.setDescription(getString(context, R.string.timer_handball_desc));
        handballTimer.setDrawableId(R.drawable.timer_handball_white, context);
        handballTimer.setCustomTimer(false);
        handballTimer.setSections(createHandballSections(context));

        return handballTimer;
    }

    /**
     * Three sections of 30, 10 and 30 minutes, 70 minutes in all, which is 4,200,000 ms.
     */
    private static List<Section> createHandballSections(Context context) {
        List<Section> sections = new ArrayList<>();

        sections.add(new Section(getString(context, R.string.timer_handball_section1_name), TimeUnit.MINUTES.toMillis(30), true));
        sections.add(new Section(getString(context, R.string.timer_handball_section2_name), TimeUnit.MINUTES.toMillis(10), false, true));
        sections.add(new Section(getString(context, R.string.timer_handball_section3_name), TimeUnit.MINUTES.toMillis(30), TimeUnit.MINUTES.toMillis(30), true));

        return sections;
    }

    private static Timer createIceHockeyTimer(Context context) {
        Timer icehockeyTimer = new Timer();

        icehockeyTimer.setName(getString(context, R.string.timer_icehockey_name));
        icehockeyTimer.setDescription(getString(context, R.string.timer_icehockey_desc));
        icehockeyTimer.setDrawableId(R.drawable.timer_icehockey_white, context);
        icehockeyTimer.setCustomTimer(false);
        icehockeyTimer.setSections(createIceHockeySections(context));

        return icehockeyTimer;
    }

    /**
     * Three 20-minute sections separated by two 15-minute ones, 90 minutes in total.
     */
    private static List<Section> createIceHockeySections(Context context) {
        List<Section> sections = new ArrayList<>();

        sections.add(new Section(getString(context, R.string.timer_icehockey_section1_name), TimeUnit.MINUTES.toMillis(20), true));
        sections.add(new Section(getString(context, R.string.timer_icehockey_section2_name), TimeUnit.MINUTES.toMillis(15), false, true));
        sections.add(new Section(getString(context, R.string.timer_icehockey_section3_name), TimeUnit.MINUTES.toMillis(20), TimeUnit.MINUTES.toMillis(20), true));
        sections.add(new Section(getString(context, R.string.timer_icehockey_section4_name), TimeUnit.MINUTES.toMillis(15), false, true));
        // The first duration stays at 20 minutes, while the second millisecond value rises from 20
        // minutes in the third section to 40 here.
        sections.add(new Section(getString(context, R.string.timer_icehockey_section5_name), TimeUnit.MINUTES.toMillis(20), TimeUnit.MINUTES.toMillis(40), true));

        return sections;
    }

    private static Timer createBasketballTimer(Context context) {
        Timer basketballTimer = new Timer();

        basketballTimer.setName(getString(context, R.string.timer_basketball_name));
        basketballTimer.setDescription(getString(context, R.string.timer_basketball_desc));
        basketballTimer.setDrawableId(R.drawable.timer_basketball_white, context);
        basketballTimer.setCustomTimer(false);
        basketballTimer.setSections(createBasketballSections(context));

        return basketballTimer;
    }

    /**
     * Four 10-minute sections alternate with three 3-minute ones (180,000 ms each), which adds up
     * to 49 minutes.
     */
    private static List<Section> createBasketballSections(Context context) {
        List<Section> sections = new ArrayList<>();

        sections.add(new Section(getString(context, R.string.timer_basketball_section1_name), TimeUnit.MINUTES.toMillis(10), true));
        sections.add(new Section(getString(context, R.string.timer_basketball_section2_name), TimeUnit.MINUTES.toMillis(3), false, true));
        sections.add(new Section(getString(context, R.string.timer_basketball_section3_name), TimeUnit.MINUTES.toMillis(10), true));
        sections.add(new Section(getString(context, R.string.timer_basketball_section4_name), TimeUnit.MINUTES.toMillis(3), false, true));
        sections.add(new Section(getString(context, R.string.timer_basketball_section5_name), TimeUnit.MINUTES.toMillis(10), true));
        sections.add(new Section(getString(context, R.string.timer_basketball_section6_name), TimeUnit.MINUTES.toMillis(3), false, true));
        sections.add(new Section(getString(context, R.string.timer_basketball_section7_name), TimeUnit.MINUTES.toMillis(10), true));

        return sections;
    }

    /**
     * An unknown resource id makes Context.getString throw Resources.NotFoundException.
     */
    private static String getString(Context context, int id) {
        return context.getString(id);
    }

    /**
     * Uses a fresh default Gson, so Timer's field names become the JSON keys.
     */
    public static String timerToJSON(Timer t) {
        Gson gson = new Gson();
        return gson.toJson(t);
    }

    /**
     * The TypeToken yields the plain Timer type. The JSON must follow the layout timerToJSON
     * produces for its fields to be filled in.
     */
    public static Timer jsonToTimer(String json) {
        Gson gson = new Gson();
        Type timerType = new TypeToken<Timer>() {
        }.getType();
        return gson.fromJson(json, timerType);
    }
}
