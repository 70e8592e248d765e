/*
 * Supplies one shared GameRepository, backed by StickFighterDatabase.
 */
package com.mitatix.stickfighter.storage;

import com.mitatix.stickfighter.StickFighterApplication;

public class GameRepositoryHolder {
    private static GameRepository instance;

    public static GameRepository getInstance() {
        // Built on the first call with the application context, then the same instance is
        // returned.
        if (instance == null) {
            instance = new StickFighterDatabase(StickFighterApplication.getAppContext());
        }
        return instance;
    }
}
