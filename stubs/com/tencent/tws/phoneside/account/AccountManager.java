// Stand-in for the TWS host's AccountManager: only the singleton, which the code holds but never uses.
package com.tencent.tws.phoneside.account;

public class AccountManager {
    private static final AccountManager instance = new AccountManager();

    public static AccountManager getInstance() {
        return instance;
    }
}
