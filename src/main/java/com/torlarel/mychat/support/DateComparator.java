/*
 * Orders recent chats newest first, since the arguments are swapped; a null lastTime throws.
 */
package com.torlarel.mychat.support;

import com.torlarel.mychat.model.MRecent;

import java.util.Comparator;

public class DateComparator implements Comparator<MRecent> {

    @Override
    public int compare(MRecent mRecent, MRecent t1) {
        return t1.lastTime.compareTo(mRecent.lastTime);
    }
}
