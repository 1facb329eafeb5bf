package au.com.pelnovan.constants;

/**
 * Texts and flags shared between screens.
 */
public class StringConstants {

    /**
     * "guide" while a guide screen asks the next sync to download the trip's guides too; reset to
     * "" when that sync ends.
     */
    public static String GUIDE_CHECK = "";

    /**
     * Subtitles shown, one picked at random, when a trip list is empty.
     */
    public static final String[] EMPTY_MESSAGES = {
            "Your next adventure is waiting to be planned.",
            "Time to start dreaming about your next getaway.",
            "Trips booked with us will show up here.",
            "Where will you go next?"
    };
}
