package com.telverio.renraria.app.fragment.tab;

/**
 * Tab of the user screen: the institute's invited users who have not registered yet.
 */
public class InvitedUserTab extends UserListTab {

    public InvitedUserTab() {
        super("INVITED", "Invited");
    }

    /** Opens the filter screen for this tab when it is the one shown. */
    public static void filterItem() {
        filterShown(InvitedUserTab.class);
    }
}
