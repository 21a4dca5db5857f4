package com.evraren.player.activity.local;

import com.evraren.player.entity.MediaFile;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders media files by name using Chinese-locale collation instead of raw character order.
 */
public class CollatorComparator implements Comparator<MediaFile> {
    private Collator collator = Collator.getInstance(Locale.CHINA);
    
    @Override
    public int compare(MediaFile o1, MediaFile o2) {
      CollationKey key1 = collator.getCollationKey(o1.getMediaFileNameSuffix());
      CollationKey key2 = collator.getCollationKey(o2.getMediaFileNameSuffix());
      return key1.compareTo(key2);
    }
}
