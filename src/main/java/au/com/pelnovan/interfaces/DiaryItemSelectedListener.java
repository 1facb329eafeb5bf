/*
 * Single callback passing the tapped Diary entry to the listener.
 */
package au.com.pelnovan.interfaces;

import au.com.pelnovan.listitem.Diary;

/**
 * A diary entry was tapped.
 */
public interface DiaryItemSelectedListener {
    void diarySelected(Diary diary);
}
