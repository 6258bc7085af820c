/*
 * Enumerates the wallpaper and ringtone categories plus a trailing DIVIDER. Each constant carries
 * a view type, string and drawable resource ids, an optional slug and an index. The overloaded
 * constructors all funnel into the seven-argument one, which fills in -1 for absent resources and
 * null for an absent slug. forIndex turns a position back into a constant and forSlug does the
 * same for a slug, so index and slug are the two lookup keys.
 */
package com.brivirel.ringtones.data;

import android.support.annotation.IntDef;

import com.ringtonesapp.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public enum Category {

    /**
     * RECENT and POPULAR use the four-int constructor, so their type is RINGTONE, their card
     * drawable serves as both icon and cover, and they have no slug.
     */
    RECENT (R.string.recent, R.drawable.bg_new_card, R.drawable.bg_new_card, 0),
    POPULAR (R.string.popular, R.drawable.bg_popular_card, R.drawable.bg_popular_card, 1),
    /**
     * These wallpaper entries use the three-int constructor, which gives type CATEGORY, coverRes
     * -1 and no slug.
     */
    ABSTRACTION (R.string.abstraction, R.drawable.ic_abstract, 2),
    ANIMALS (R.string.animals, R.drawable.ic_animals, 3),
    CARTOON (R.string.cartoon, R.drawable.ic_cartoon, 4),
    HOLIDAYS (R.string.holidays, R.drawable.ic_holidays, 5),
    NATURE (R.string.nature, R.drawable.ic_nature, 6),
    SCIFI (R.string.scifi, R.drawable.ic_sci_fi, 7),
    SPORTS (R.string.sports, R.drawable.ic_sports, 8),
    MINIMAL (R.string.minimal, R.drawable.ic_minimal, 9),
    CITIES (R.string.cities, R.drawable.ic_cities, 10),
    THREED (R.string.three_d, R.drawable.ic_threed, 11),
    RANDOM (R.string.random, R.drawable.ic_dynamic_walls, 12),
    /**
     * These are the only constants with type RINGTONE and a slug, e.g. forSlug("new") returns
     * RECENT_RINGTONES.
     */
    RECENT_RINGTONES (Types.RINGTONE, R.string.recent, R.drawable.bg_new_ring_card, R.drawable.bg_recent_cover, "new", 13, true),
    POPULAR_RINGTONES (Types.RINGTONE, R.string.popular, R.drawable.bg_popular_ring_card, R.drawable.bg_popular_cover, "popular", 14, true),

    /**
     * From here to ASSISTANT, the five-argument constructor gives type CATEGORY with a cover and a
     * slug, e.g. forSlug("drum-and-bass") returns DRUM.
     */
    BUSINESS (R.string.business, R.drawable.ic_ring_business, R.drawable.bg_business_cover, "business", 15),
    HOLIDAY (R.string.holiday, R.drawable.ic_ring_holiday, R.drawable.bg_holiday_cover, "holiday", 16),
    PATRIOTIC (R.string.patriotic, R.drawable.ic_ring_patriotic, R.drawable.bg_patriotic_cover, "patriotic", 17),
    GOSPEL (R.string.gospel, R.drawable.ic_ring_gospel, R.drawable.bg_gospel_cover, "gospel", 18),
    ALARM_APP (R.string.alarm_app, R.drawable.ic_ring_alarm_app, R.drawable.bg_alarm_app_cover, "my-alarm-clock-app", 19),
    FUNKY (R.string.funky, R.drawable.ic_ring_funky, R.drawable.bg_funky_cover, "funky", 20),
    ELECTRONIC (R.string.electronic, R.drawable.ic_ring_electronic, R.drawable.bg_electronic_cover, "electronic", 21),
    ROMANTIC (R.string.romantic, R.drawable.ic_ring_romantic, R.drawable.bg_romantic_cover, "romantic", 22),
    JAZZ (R.string.jazz, R.drawable.ic_ring_jazz, R.drawable.bg_jazz_cover, "jazz", 23),
    ROCK (R.string.rock, R.drawable.ic_ring_rock, R.drawable.bg_rock_cover, "rock", 24),
    HIP_HOP (R.string.hip_hop, R.drawable.ic_ring_hiphop, R.drawable.bg_hiphop_cover, "hip-hop", 25),
    DRUM (R.string.drum, R.drawable.ic_ring_drum, R.drawable.bg_drum_cover, "drum-and-bass", 26),
    DANCE (R.string.dance, R.drawable.ic_ring_dance, R.drawable.bg_dance_cover, "dance", 27),
    SOUL (R.string.soul, R.drawable.ic_ring_soul, R.drawable.bg_soul_cover, "soul", 28),
    RNB (R.string.rnb, R.drawable.ic_ring_rnb, R.drawable.bg_rnb_cover, "r-n-b", 29),
    COUNTRY (R.string.country, R.drawable.ic_ring_country, R.drawable.bg_country_cover, "country", 30),
    CLASSICAL (R.string.classical, R.drawable.ic_ring_classical, R.drawable.bg_classical_cover, "classical", 31),
    CULTURAL (R.string.cultural, R.drawable.ic_ring_cultural, R.drawable.bg_cultural_cover, "cultural", 32),
    POP (R.string.pop, R.drawable.ic_ring_pop, R.drawable.bg_pop_cover, "pop", 33),
    VALENTINE (R.string.valentine, R.drawable.ic_ring_valentines, R.drawable.bg_valentines_cover, "valentine-s-day", 34),
    ANIMALS_RINGTONES (R.string.animals_ring, R.drawable.ic_ring_animals, R.drawable.bg_animals_cover, "animals", 35),
    RINGERS (R.string.ringers, R.drawable.ic_ring_ringers, R.drawable.bg_ringers_cover, "ringers", 36),
    SFX (R.string.sfx, R.drawable.ic_ring_sfx, R.drawable.bg_sfx_cover, "sfx", 37),
    SOUNDS (R.string.sounds, R.drawable.ic_ring_sounds, R.drawable.bg_sounds_cover, "sounds", 38),
    BEEPS (R.string.beeps, R.drawable.ic_ring_beeps, R.drawable.bg_beeps_cover, "beeps", 39),
    KIDS (R.string.kids, R.drawable.ic_kids, R.drawable.bg_kids_cover, "kids", 40),
    ASSISTANT (R.string.assistant, R.drawable.ic_assistant, R.drawable.bg_assistant_cover, "assistant", 41),

    /**
     * Uses the no-argument constructor: type DIVIDER, every resource and the index set to -1, and
     * isRingtone false. Its ordinal is 42, one past the last indexed constant.
     */
    DIVIDER;


    /**
     * SOURCE retention means these values are checked only by tooling; at runtime the type field
     * is a plain int.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({Types.CATEGORY, Types.RINGTONE, Types.DIVIDER})
    public @interface Types {
        int CATEGORY = 0;
        int RINGTONE = 1;
        int DIVIDER = 2;
    }

    public final int type;
    public final int titleRes;
    public final int iconRes;
    public final int coverRes;
    public final String slug;
    /**
     * For every constant except DIVIDER this equals the ordinal, so forIndex(c.index) returns c.
     * Inserting or reordering constants breaks this unless the numbers are updated to match.
     */
    public final int index;
    /**
     * True for every constant except DIVIDER, including the wallpaper entries.
     */
    public final boolean isRingtone;


    Category(int type, int titleRes, int iconRes, int coverRes, String slug, int index, boolean isRingtone) {
        this.type = type;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.coverRes = coverRes;
        this.slug = slug;
        this.index = index;
        this.isRingtone = isRingtone;
    }

    Category(int titleRes, int iconRes, int coverRes, int index) {
        this(Types.RINGTONE, titleRes, iconRes, coverRes, null, index, true);
    }

    /**
     * Leaves coverRes at -1 and slug null, and serves as the base of the three-int and no-argument
     * forms.
     */
    Category(int type, int titleRes, int iconRes, int index, boolean isRingtone) {
        this(type, titleRes, iconRes, -1, null, index, isRingtone);
    }

    Category(int titleRes, int iconRes, int coverRes, String slug, int index) {
        this(Types.CATEGORY, titleRes, iconRes, coverRes, slug, index, true);
    }


    Category(int titleRes, int iconRes, int index) {
        this(Types.CATEGORY, titleRes, iconRes, index, true);
    }

    Category() {
        this(Types.DIVIDER, -1, -1, -1, false);
    }

    /**
     * Returns the constant whose ordinal is index, e.g. 13 gives RECENT_RINGTONES and 42 gives
     * DIVIDER, while 43 or more falls back to RECENT. Only the upper bound is checked, so callers
     * must pass a non-negative index.
     */
    public static Category forIndex(int index) {
        return index < values().length? values()[index] : RECENT;
    }

    /**
     * Scans every constant in order. Those with a null slug never match: RECENT, POPULAR, the
     * wallpaper entries and DIVIDER. An unknown or null slug returns null, so callers must handle
     * that result.
     */
    public static Category forSlug(String slug) {
        for (Category cat : values()) {
            if (cat.slug != null && cat.slug.equals(slug)) {
                return cat;
            }
        }
        return null;
    }
}
