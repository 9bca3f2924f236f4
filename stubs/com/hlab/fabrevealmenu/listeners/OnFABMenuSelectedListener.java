// Stand-in for com.hlab.fabrevealmenu.listeners.OnFABMenuSelectedListener (the FABRevealMenu library
// by hlab, not on Maven Central): called with the tapped row and its menu item id.
package com.hlab.fabrevealmenu.listeners;

import android.view.View;

public interface OnFABMenuSelectedListener {
    void onMenuItemSelected(View view, int id);
}
