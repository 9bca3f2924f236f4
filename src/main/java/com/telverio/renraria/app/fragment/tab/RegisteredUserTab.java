package com.telverio.renraria.app.fragment.tab;

/**
 * Tab of the user screen: the institute's registered users, one row per membership.
 */
public class RegisteredUserTab extends UserListTab {

    public RegisteredUserTab() {
        super("REGISTERED", "Registered");
    }

    /** Opens the filter screen for this tab when it is the one shown. */
    public static void filterItem() {
        filterShown(RegisteredUserTab.class);
    }
}
