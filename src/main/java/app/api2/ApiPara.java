/*
 * Holds three parallel string lists, where the same index in each list describes one entry.
 * check() enforces that pairing, and toString prints all three lists.
 */
package app.api2;

import androidx.annotation.NonNull;

import app.util4.StringHelper;
import network.StringList;

public class ApiPara {
    @NonNull
    public final StringList libUidList = new StringList();
    @NonNull
    public final StringList acctList = new StringList();
    @NonNull
    public final StringList m2bUm2List = new StringList();

    /**
     * Throws when any list length differs from libUidList. For example, sizes 2, 2 and 3 pass the
     * first test and throw at the second.
     */
    public void check() {
        if(libUidList.size() != acctList.size()) {
            throw new IllegalArgumentException("ApiPara.check(): mLibUidList.size() != mAcctList.size()");
        }

        if(libUidList.size() != m2bUm2List.size()) {
            throw new IllegalArgumentException("ApiPara.check(): mLibUidList.size() != m2bUm2List.size()");
        }
    }

    @NonNull
    @Override
    public String toString() {
        return StringHelper.arrayToString(libUidList, acctList, m2bUm2List);
    }
}
