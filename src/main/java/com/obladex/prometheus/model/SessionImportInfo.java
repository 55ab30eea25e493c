/*
 * Collects session import entries in a list and prints them; toString puts each entry's text at
 * the front, so entries print newest-first, and an empty list prints an empty string.
 */
package com.obladex.prometheus.model;

import java.util.ArrayList;
import java.util.List;

public class SessionImportInfo {
    public List<SessionItemInfoEntry> infos;

    public SessionImportInfo () {
        infos = new ArrayList<SessionItemInfoEntry>();
    }

    public void addInfo (SessionItemInfoEntry entry) {
        infos.add(entry);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        for (SessionItemInfoEntry entry : infos)
            sb.insert(0, entry.toString() + "\n");

        return sb.toString();
    }
}
