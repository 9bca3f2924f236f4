package com.telverio.renraria.app.marketing;

import androidx.appcompat.app.AppCompatActivity;

import com.telverio.renraria.rest.pojo.UserPojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the people a marketing message goes to. UserShareAdapter reports each pick here.
 */
public class BeepBatchUserSelectionActivity extends AppCompatActivity {

    private final List<UserPojo> selectedUsers = new ArrayList<>();

    public void updateUserSelection(UserPojo userPojo, boolean selected) {
        selectedUsers.remove(userPojo);
        if (selected) {
            selectedUsers.add(userPojo);
        }
    }
}
