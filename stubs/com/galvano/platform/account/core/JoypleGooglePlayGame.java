// Stand-in for the maker's Play Games sign-in (a sign-in service, not to be had): not logged in,
// unless a test's own call says otherwise.
package com.galvano.platform.account.core;

public class JoypleGooglePlayGame {
    private static final JoypleGooglePlayGame instance = new JoypleGooglePlayGame();
    private boolean loggedIn = false;

    public static JoypleGooglePlayGame getInstance() {
        return instance;
    }

    public boolean isPlayGmaeLoginIn() {
        return loggedIn;
    }

    public void setPlayGameLoginInForTest(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
