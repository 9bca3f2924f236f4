// Stand-in for net.rimoto.intlphoneinput.IntlPhoneInput (a modified copy of the IntlPhoneInput library, not published):
// a phone-number field with a country picker, public fields mCountrySpinner, mPhoneEdit, iv_email and tl, and the
// number in E.164 form built from the country codes it holds.
package net.rimoto.intlphoneinput;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IntlPhoneInput extends LinearLayout {
    // ISO code, dialling code, shortest and longest national significant number
    private static final Object[][] COUNTRIES = {
            {"IN", "91", 10, 10}, {"US", "1", 10, 10}, {"CA", "1", 10, 10}, {"GB", "44", 9, 10},
            {"AU", "61", 9, 9}, {"AE", "971", 8, 9}, {"SA", "966", 8, 9}, {"SG", "65", 8, 8},
            {"MY", "60", 8, 10}, {"NP", "977", 8, 10}, {"BD", "880", 8, 10}, {"LK", "94", 9, 9},
            {"PK", "92", 9, 10}, {"DE", "49", 6, 13}, {"FR", "33", 9, 9}, {"ZA", "27", 9, 9},
            {"NG", "234", 8, 10}, {"KE", "254", 9, 9}, {"QA", "974", 8, 8}, {"KW", "965", 8, 8}};

    public Spinner mCountrySpinner;
    public EditText mPhoneEdit;
    public ImageView iv_email;
    public TextInputLayout tl;

    public IntlPhoneInput(Context context) {
        this(context, null);
    }

    public IntlPhoneInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        int icon = (int) (24 * getResources().getDisplayMetrics().density);
        iv_email = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(icon, icon);
        iconParams.setMarginEnd(icon / 2);
        addView(iv_email, iconParams);

        List<String> names = new ArrayList<>();
        int selected = 0;
        for (int i = 0; i < COUNTRIES.length; i++) {
            names.add(COUNTRIES[i][0] + " +" + COUNTRIES[i][1]);
            if (COUNTRIES[i][0].equals(Locale.getDefault().getCountry())) {
                selected = i;
            }
        }
        mCountrySpinner = new Spinner(context);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCountrySpinner.setAdapter(adapter);
        mCountrySpinner.setSelection(selected);
        addView(mCountrySpinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        tl = new TextInputLayout(context);
        mPhoneEdit = new TextInputEditText(tl.getContext());
        tl.addView(mPhoneEdit, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(tl, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /** The number in E.164 form ("+" country code, national number without trunk zeros), or null if unusable. */
    public String getNumber() {
        String national = getNationalNumber();
        if (national == null) {
            return null;
        }
        // The result only joins "+", the table's dialling code and the national digits, whereas
        // the published library parses the number and formats it as E.164 with libphonenumber.
        return "+" + COUNTRIES[mCountrySpinner.getSelectedItemPosition()][1] + national;
    }

    public String getText() {
        return getNumber();
    }

    /** True when the national number has a length the selected country uses. */
    public boolean isValid() {
        // Only the digit count is checked against the table's range, whereas the published library
        // asks libphonenumber whether the whole number is valid, so a number of the right length
        // with an unused prefix passes here.
        String national = getNationalNumber();
        if (national == null) {
            return false;
        }
        Object[] country = COUNTRIES[mCountrySpinner.getSelectedItemPosition()];
        return national.length() >= (Integer) country[2] && national.length() <= (Integer) country[3];
    }

    private String getNationalNumber() {
        String digits = mPhoneEdit.getText().toString().trim();
        if (!digits.matches("[0-9]+")) {
            return null;
        }
        digits = digits.replaceFirst("^0+", "");
        String code = (String) COUNTRIES[mCountrySpinner.getSelectedItemPosition()][1];
        if (digits.isEmpty() || code.length() + digits.length() > 15) {
            return null;
        }
        return digits;
    }
}
