package com.brivirel.ringtones.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Parcel;

import com.squareup.moshi.Moshi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RingtoneRulesTest {

    @Test
    public void categoriesAndSelectionsAreFoundByIndexAndSlug() throws Exception {
        for (Category category : Category.values()) {
            if (category != Category.DIVIDER) assertSame(category, Category.forIndex(category.index));
        }
        assertSame(Category.DIVIDER, Category.forIndex(42));
        assertSame(Category.RECENT, Category.forIndex(43));
        // Every category the ringtones API names has its grid entry.
        for (String slug : Files.readAllLines(new File(System.getProperty("stubserver.base", "."), "stubs/content/ringtones/categories.txt").toPath())) {
            assertEquals(slug, Category.forSlug(slug).slug);
        }
        assertSame(Category.RECENT_RINGTONES, Category.forSlug("new"));
        assertNull(Category.forSlug("no-such-slug"));
        assertNull(Category.forSlug(null));

        for (Selection selection : Selection.values()) {
            assertSame(selection, Selection.fromIndex(selection.index));
        }
        assertSame(Selection.WALLPAPERS, Selection.fromIndex(3));
    }

    @Test
    public void ringtoneFileNameTakesTheLinksExtension() {
        Ringtone ringtone = new Ringtone();
        ringtone.title = "Office Bell";
        ringtone.link = "http://ringtones-api.example/files/business/Office_Bell.wav";
        assertEquals("Office Bell.wav", ringtone.getFileName());
        ringtone.link = "noextension";
        assertEquals("Office Bell", ringtone.getFileName());
    }

    @Test
    public void responseReadByMoshiSurvivesParcelling() throws Exception {
        String json = "{\"categories\": {\"rock\": {\"ids\": [2, 5], \"ringtones\": [2, 5]}, \"pop\": {\"ids\": [], \"ringtones\": []}},"
                + " \"sounds\": {\"2\": {\"title\": \"Drum Fill\", \"category\": \"rock\", \"duration\": 3, \"link\": \"http://h/a.wav\"},"
                + " \"5\": {\"title\": \"Power Chord\", \"category\": \"rock\", \"link\": \"http://h/b.wav\", \"extra\": 1}}}";
        RingtonesResponse read = new Moshi.Builder().build().adapter(RingtonesResponse.class).fromJson(json);
        read.sounds.get("2").ringtoneId = 2;
        read.sounds.get("2").playbackState = Ringtone.PlaybackState.PLAYING;

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(read, 0);
        parcel.setDataPosition(0);
        RingtonesResponse back = parcel.readParcelable(RingtonesResponse.class.getClassLoader());
        parcel.recycle();

        assertEquals(Arrays.asList(2, 5), back.categories.get("rock").ids);
        assertEquals(Arrays.asList(2, 5), back.categories.get("rock").ringtones);
        assertEquals(0, back.categories.get("pop").ringtones.size());
        Ringtone drum = back.sounds.get("2");
        assertEquals(2, drum.ringtoneId);
        assertEquals("Drum Fill", drum.title);
        assertEquals("rock", drum.category);
        assertEquals(Integer.valueOf(3), drum.duration);
        assertEquals("http://h/a.wav", drum.link);
        assertSame(Ringtone.PlaybackState.PLAYING, drum.playbackState);
        Ringtone chord = back.sounds.get("5");
        assertNull(chord.duration);
        assertSame(Ringtone.PlaybackState.IDLE, chord.playbackState);
    }
}
